/*
 * Runs EglsAdvertiser under Robolectric and checks the order of the ad callbacks it sends to the
 * game. setUp passes the application to EglsAdvertiser, gives EglsBase a fresh activity, and
 * installs a dynamic proxy as the SDK action handler that records the name of each ad callback.
 * The stub AdMob behaviour is steered by the system properties stub.admob.load and
 * stub.admob.show. Each call is followed by idle(), which runs what is queued on the main looper,
 * before the recorded list is compared.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norlavex.support.interfaces.SDKActionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The rewarded ad as the game asks for it: AdMobHelper's events reach the SDK action handler. */
@RunWith(RobolectricTestRunner.class)
public class EglsAdvertiserTest {
    private final List<String> adEvents = new ArrayList<>();

    @Before
    public void setUp() {
        EglsAdvertiser.initApplication(RuntimeEnvironment.getApplication());
        EglsBase.gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        EglsBase.setSDKActionHandler((SDKActionHandler) Proxy.newProxyInstance(
                SDKActionHandler.class.getClassLoader(), new Class<?>[]{SDKActionHandler.class},
                (proxy, method, args) -> {
                    // Only methods whose names start with onAd are recorded, in call order; every
                    // call, recorded or not, returns null.
                    if (method.getName().startsWith("onAd")) {
                        adEvents.add(method.getName());
                    }
                    return null;
                }));
    }

    @After
    public void tearDown() {
        // The handler on EglsBase and the stub properties are static, so they are reset here or
        // they would carry into the next test.
        EglsAdvertiser.getInstance().onDestroy();
        EglsBase.setSDKActionHandler(null);
        System.clearProperty("stub.admob.load");
        System.clearProperty("stub.admob.show");
    }

    @Test
    public void rewardedAdShownOnRequestEndsInShowThenCloseOrSkip() {
        EglsAdvertiser.getInstance().onCreate();
        idle();
        EglsAdvertiser.getInstance().showAd("reward", "shop");
        idle();
        assertEquals(List.of("onAdShow", "onAdClose"), adEvents);

        // The closed ad loads the next one; a viewer who closes it before the end skips it.
        adEvents.clear();
        // From here the stub's show reports a skip, so the second show is expected to end in
        // onAdSkip rather than onAdClose.
        System.setProperty("stub.admob.show", "skip");
        EglsAdvertiser.getInstance().showAd("reward", "shop");
        idle();
        assertEquals(List.of("onAdShow", "onAdSkip"), adEvents);
    }

    @Test
    public void failedLoadEndsInAdError() {
        // Set before onCreate so the very first load already fails and gives the first onAdError.
        System.setProperty("stub.admob.load", "fail");
        EglsAdvertiser.getInstance().onCreate();
        idle();
        EglsAdvertiser.getInstance().showAd("reward", "shop");
        idle();
        // The show finds no ad, loads again and fails again: no ad_show.
        assertEquals(List.of("onAdError", "onAdError"), adEvents);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
