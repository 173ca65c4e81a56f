/*
 * Drives MainActivity the way Unity would. Each test sends a JSON action message to
 * onHandleUnityMessage, lets the app's queued work run with driver.settle, and checks the JSON
 * strings the app sends back to Unity. Those strings are collected through the static
 * UnityPlayer.unitySide hook. Before each test the app is launched through AppDriver with a new
 * Facebook helper and app id. After each test the billing flag, the open screens and the hook are
 * reset. Tests that need an account first log in as a guest and call cooldown before their next
 * action.
 */
package com.norlavex.lawus.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.norlavex.platform.PlatformTestBase;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.support.facebook.FacebookHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each Unity action through MainActivity as the app joins it, with the passport, store, sign-in
 * and ad stand-ins answering; Unity's side records what is sent.
 */
public class MainActivityTest extends PlatformTestBase {
    /**
     * Every message the app sends to Unity, in arrival order. The hook set in launch fills it, and
     * send empties it before each message.
     */
    private final List<String> unity = new ArrayList<>();
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // The hook is static and is installed before driver.launch, so the init message (action
        // 1000) sent during start-up is caught. leave sets it back to null so it does not outlive
        // the test.
        UnityPlayer.unitySide = (gameObject, method, message) -> unity.add(message);
        // The passport stand-in lives as long as the JVM: a Facebook app of its own (and a fresh
        // Facebook helper, as in a new process) gives this test a Facebook user no other test has bound.
        Field facebook = FacebookHelper.class.getDeclaredField("instance");
        // The field is private, so setAccessible must come first. It is static, so set takes null
        // as its target object.
        facebook.setAccessible(true);
        facebook.set(null, null);
        // The app id goes into the package's meta-data before launch so the starting app can find
        // it there. unique gives each test its own value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.facebook.sdk.ApplicationId", unique("fb"));
        // AppSession passes System.out here, while this test passes null.
        driver = new AppDriver(null);
        // Launching records the init reply in unity, which startSendsInitWithTheDeviceMessage
        // reads without sending anything.
        main = driver.launch();
    }

    @After
    public void leave() {
        // paid is static, so a test that set it would otherwise leave later tests' purchases paid.
        BillingClient.paid = false;
        driver.finishAll();
        UnityPlayer.unitySide = null;
    }

    private void send(String json) throws Exception {
        // Clearing first means sent and the isEmpty checks see only replies caused by this one
        // message.
        unity.clear();
        main.onHandleUnityMessage(json);
        // Runs the work the message queued, so its replies are in the list before the caller
        // checks them.
        driver.settle();
    }

    /** The one message Unity got since the last send, for that action. */
    private JSONObject sent(int action) throws Exception {
        // The whole list is the failure text, so a wrong count shows every reply that arrived.
        assertEquals(unity.toString(), 1, unity.size());
        JSONObject message = new JSONObject(unity.get(0));
        assertEquals(action, message.getInt("action"));
        return message;
    }

    private void loginAsGuest() throws Exception {
        // A lightly login with account type 0 needs no screens, so it is the quickest way to have
        // an account for the tests that need one.
        send("{\"action\":1001,\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        assertEquals("0", sent(1001).getString("accountType"));
        cooldown();
    }

    @Test
    public void startSendsInitWithTheDeviceMessage() throws Exception {
        // The init message is the last one recorded during launch. Its message field is itself
        // JSON text, so it is parsed a second time to read eglsAppId.
        JSONObject init = new JSONObject(unity.get(unity.size() - 1));
        assertEquals(1000, init.getInt("action"));
        assertEquals(0, init.getInt("state"));
        assertEquals("1001", new JSONObject(init.getString("message")).getString("eglsAppId"));
    }

    @Test
    public void classicLoginRunsTheSignInScreens() throws Exception {
        // Action 1001 without a loginType opens the rules screen first. Agreeing leads to the
        // sign-in screen, and confirming there yields the single 1001 reply.
        send("{\"action\":1001}");
        assertTrue(driver.top() instanceof EglsCheckRulesActivity);
        driver.click("btn_checkrules_agree");
        assertTrue(driver.top() instanceof EglsSignInActivity);
        driver.click("iv_signin_confirm");
        JSONObject login = sent(1001);
        assertEquals(0, login.getInt("state"));
        assertEquals("0", login.getString("accountType"));
        assertFalse(login.getString("token").isEmpty());
        assertFalse(login.getString("uid").isEmpty());
    }

    @Test
    public void declinedTermsReachUnityAsLoginState1() throws Exception {
        send("{\"action\":1001}");
        // Disagreeing ends the flow with a 1001 reply whose state is 1 instead of 0.
        driver.click("btn_checkrules_disagree");
        assertEquals(1, sent(1001).getInt("state"));
    }

    @Test
    public void lightlyLoginSignsInWithEachChannelOfTheBuild() throws Exception {
        // Each account type gets its own login. cooldown runs between them before the next send,
        // and each reply must echo the type it was sent with.
        for (String type : new String[]{"0", "2", "3"}) {
            send("{\"action\":1001,\"loginType\":\"lightly\",\"accountType\":\"" + type + "\"}");
            JSONObject login = sent(1001);
            assertEquals(0, login.getInt("state"));
            assertEquals(type, login.getString("accountType"));
            cooldown();
        }
    }

    @Test
    public void logoutSendsNothingAndSwitchOpensTheSignInScreen() throws Exception {
        loginAsGuest();
        // Logout (1002) gives Unity no reply, while switch (1004) answers by opening the sign-in
        // screen instead.
        send("{\"action\":1002}");
        assertTrue(unity.isEmpty());
        send("{\"action\":1004}");
        assertTrue(driver.top() instanceof EglsSignInActivity);
    }

    @Test
    public void floatEnableHidesAndShowsTheMenu() throws Exception {
        loginAsGuest();
        // isEnable false sets the float menu view to GONE, and true makes it VISIBLE again. The
        // float menu is only looked up after the guest login.
        send("{\"action\":1005,\"isEnable\":false}");
        assertEquals(View.GONE, driver.find("tv_float_menu").getVisibility());
        send("{\"action\":1005,\"isEnable\":true}");
        assertEquals(View.VISIBLE, driver.find("tv_float_menu").getVisibility());
    }

    @Test
    public void purchaseEndsInTheStoreAnswer() throws Exception {
        loginAsGuest();
        send("{\"action\":1006,\"amount\":\"0.99\",\"productId\":\"gem_1\",\"productName\":\"Gem\",\"orderInfo\":\"cp-1\"}");
        // With BillingClient.paid still false the store answers unpaid, and Unity gets state 1.
        assertEquals(1, sent(1006).getInt("state"));
        cooldown();
        // Setting paid lets the next purchase succeed with state 0. leave resets the flag.
        BillingClient.paid = true;
        send("{\"action\":1006,\"amount\":\"4.99\",\"productId\":\"gem_5\",\"productName\":\"Gems\",\"orderInfo\":\"cp-2\"}");
        assertEquals(0, sent(1006).getInt("state"));
    }

    @Test
    public void bindByScreenAndLightly() throws Exception {
        loginAsGuest();
        // A bind without bindType opens the bind screen, and leaving it with back reports state 1.
        // The lightly bind with type 3 then succeeds and echoes "3".
        send("{\"action\":1008}");
        assertTrue(driver.top() instanceof EglsChannelBindActivity);
        driver.back();
        assertEquals(1, sent(1008).getInt("state"));
        send("{\"action\":1008,\"bindType\":\"lightly\",\"accountType\":\"3\"}");
        JSONObject bind = sent(1008);
        assertEquals(0, bind.getInt("state"));
        assertEquals("3", bind.getString("accountType"));
    }

    @Test
    public void playerInfoCarriesTheIdentityNumber() throws Exception {
        loginAsGuest();
        // The identity check is requested through PlatformManager directly, and settle lets it
        // complete before action 1009 asks for the player info. That info arrives as nested JSON
        // text.
        PlatformManager.getInstance().requestIdentityCardVerify("Li Lei", "110101199001011234");
        driver.settle();
        send("{\"action\":1009}");
        assertEquals("110101199001011234",
                new JSONObject(sent(1009).getString("playerInfo")).getString("identityNumber"));
    }

    @Test
    public void trackEventReachesTheTracker() throws Exception {
        send("{\"action\":1011,\"trackEvent\":\"level_up\",\"trackData\":\"5\"}");
        // Tracking sends nothing to Unity. The only evidence is the EGLS log line naming the event
        // and its data.
        assertTrue(unity.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("EGLS").stream()
                .anyMatch(log -> log.msg.contains("EglsTracker -> trackEventCustom(level_up,5)")));
    }

    @Test
    public void showAdSendsShowThenClose() throws Exception {
        send("{\"action\":1012,\"adType\":\"reward\"}");
        // Exactly two replies, show first and then close. Each reply's message field is compared
        // as JSON text.
        assertEquals(2, unity.size());
        assertEquals("{\"adEvent\":\"ad_show\"}", new JSONObject(unity.get(0)).getString("message"));
        assertEquals("{\"adEvent\":\"ad_close\"}", new JSONObject(unity.get(1)).getString("message"));
    }

    @Test
    public void malformedMessagesChangeNothing() throws Exception {
        // Neither text that is not JSON nor the unknown action 1234 may reply, start a screen or
        // replace MainActivity as the top screen.
        send("not json");
        send("{\"action\":1234}");
        assertTrue(unity.isEmpty());
        assertTrue(driver.top() == main);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
