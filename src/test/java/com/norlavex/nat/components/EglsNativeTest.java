/*
 * Exercises the EglsNative bridge through its static natives and getters. Each request runs inside
 * answer. answer registers a receiver for the com.norlavex.support.RECEIVER broadcast, runs the
 * request, and idles the main looper so the broadcast is delivered. It then checks that exactly
 * one intent with state 1 arrived and that getPassportRequestAction names the expected Request.
 * The outcome is read back as a Response ordinal. The getters are read only after answer returns,
 * so they show the state the finished request left.
 */
package com.norlavex.nat.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norlavex.support.base.Action.Request;
import com.norlavex.support.base.Action.Response;
import com.norlavex.support.components.EglsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The native bridge as the program joins it: each request through EglsNative's natives ends in
 * the com.norlavex.support.RECEIVER broadcast, and EglsNative's getters then give its values.
 */
@RunWith(RobolectricTestRunner.class)
public class EglsNativeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EglsBase.initApplication(app);
        // The pay app id is set to the package name before each test, after EglsBase has its
        // application.
        EglsNative.setPayAppId(app.getPackageName());
    }

    @Test
    public void guestLoginEndsInTheBroadcastAndTheGettersGiveTheAccount() {
        // A UUID-suffixed device makes the first login's new-user sign "0" independent of device
        // names used elsewhere.
        String device = unique("device");
        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(device)));
        String uid = EglsNative.getUserId();
        String token = EglsNative.getUserToken();
        assertFalse(uid.isEmpty());
        assertFalse(token.isEmpty());
        assertEquals("0", EglsNative.getUserNewSign());
        assertTrue(EglsNative.isHaveUserRecord());

        // The same device logging in again keeps its uid and gets sign "1", but receives a
        // different token.
        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(device)));
        assertEquals(uid, EglsNative.getUserId());
        assertEquals("1", EglsNative.getUserNewSign());
        assertNotEquals(token, EglsNative.getUserToken());

        assertEquals(Response.SUCCESS, answer(Request.QUERY_ACCOUNT, EglsNative::requestEglsAccountQuery));
        assertEquals(uid, EglsNative.getUserId());

        // After release the getters report no record, and an account query still broadcasts once
        // with state 1 but answers LOGIN_FAIL.
        EglsNative.release();
        assertFalse(EglsNative.isHaveUserRecord());
        assertEquals(Response.LOGIN_FAIL, answer(Request.QUERY_ACCOUNT, EglsNative::requestEglsAccountQuery));
    }

    private Response answer(Request expected, Runnable request) {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // The receiver is registered before the request runs so a broadcast sent during run is not
        // missed. RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
        app.registerReceiver(receiver, new IntentFilter("com.norlavex.support.RECEIVER"), Context.RECEIVER_NOT_EXPORTED);
        try {
            request.run();
            // Idling delivers the broadcast on the main looper before the checks below. The
            // finally block unregisters the receiver even when the request throws.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            app.unregisterReceiver(receiver);
        }
        assertEquals(1, received.size());
        // The default of 0 makes a broadcast that lacks the state extra fail this check.
        assertEquals(1, received.get(0).getIntExtra("state", 0));
        assertEquals(expected.ordinal(), EglsNative.getPassportRequestAction());
        // The response is kept as an ordinal. values() maps it back, and an out-of-range number
        // would throw ArrayIndexOutOfBoundsException here.
        return Response.values()[EglsNative.getPassportResponse()];
    }

    private static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }
}
