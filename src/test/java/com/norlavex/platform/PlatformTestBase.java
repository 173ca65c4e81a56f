package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlavex.lawus.gp.AppDriver;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.crunchyroll.CRSignInActivity;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the platform tests share: a fresh start of the SDK as the game makes it (one process per
 * test: the platform's singletons and the passport session are dropped first), a game handler
 * recording every callback, and the screens the SDK starts, run through their lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    protected Activity game;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        for (String name : new String[]{"components.PlatformManager", "components.EglsFloatMenuManager",
                "components.BannerManager", "components.AdIdProvider"}) {
            Field instance = Class.forName("com.norlavex.platform." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        EglsPlatform.mOperationCDT.cancel();
        EglsPlatform.isCanOperate = true;
        EglsPlatform.isCheckedAgreement = false;
        EglsPlatform.isCheckedPolicy = false;
        EglsPlatform.isEnableCRSignIn = false;
        EglsPlatform.isWebMode = false;
        EglsPlatform.setLoginMode(0);
        EglsNative.release();
    }

    @After
    public void clearStandInChoices() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stub.")) {
                System.clearProperty(name);
            }
        }
    }

    /** Starts the game with the given manifest meta-data (key, value, ...) and waits for init. */
    protected void startGame(String... meta) {
        Bundle bundle = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // WeChat's API is answered by the passport stand-in, never by WeChat's own server.
        bundle.putString("wx_api_url", "http://" + eglsnative.PassportServer.address());
        for (int i = 0; i < meta.length; i += 2) {
            bundle.putString(meta[i], meta[i + 1]);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EglsPlatform.initApplication(app);
        EglsPlatform.initActivity(game, "1.0.0", new Recorder());
        expect("init 0");
    }

    /** Waits for the next callback to the game and checks it. */
    protected void expect(String event) {
        assertEquals(event, next());
    }

    protected String next() {
        for (int i = 0; i < 500; i++) {
            idle();
            if (!events.isEmpty()) {
                idle();
                return events.remove(0);
            }
            sleep(20);
        }
        fail("no callback to the game");
        return null;
    }

    protected void expectNothing() {
        idle();
        assertEquals(List.of(), events);
    }

    /** The screen started last, created and shown; earlier starts are dropped. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T screen(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        shadowOf(app).clearNextStartedActivities();
        assertEquals(type, activityClass(intent));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Runs the screen host started for a result and hands the answer back: to the game through
     * EglsPlatform.onActivityResult, as the game's activity does, or to the screen itself.
     */
    protected void answer(Activity host) {
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 250 && request == null; i++) {
            idle();
            request = shadowOf(host).getNextStartedActivityForResult();
            sleep(request == null ? 20 : 0);
        }
        assertNotNull("nothing started for a result", request);
        shadowOf(app).clearNextStartedActivities();
        Activity answering = Robolectric.buildActivity(activityClass(request.intent), request.intent).setup().get();
        int resultCode = shadowOf(answering).getResultCode();
        Intent data = shadowOf(answering).getResultIntent();
        if (host == game) {
            EglsPlatform.onActivityResult(request.requestCode, resultCode, data);
        } else {
            shadowOf(host).receiveResult(request.intent, resultCode, data);
        }
        idle();
    }

    /** The Crunchyroll sign-in page, played as the phone's web view: the passport's page returns. */
    protected void crunchyrollSignIn() {
        Activity page = screen(CRSignInActivity.class);
        assertTrue(AppDriver.followWebPage((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)));
        idle();
    }

    /** The shared cooldown of the gated facade calls runs out. */
    protected void cooldown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        idle();
    }

    /** A callback of the facade's "Lightly" calls, recorded as "tag code message". */
    protected OnSimpleActionCallback callback(String tag) {
        return (code, message) -> events.add(tag + " " + code + " " + message);
    }

    protected void guestLogin() {
        EglsPlatform.channelLoginLightly(game, "0");
        expect("login 0 0 Guest");
        cooldown();
    }

    /** A mail account registered with the printed code; it ends signed in. */
    protected void registerMail(String mail, String password) {
        EglsPlatform.mailRegisterVerifyLightly(mail, callback("code"));
        assertTrue(next().startsWith("code 0 "));
        cooldown();
        EglsPlatform.mailRegisterRequestLightly(mail, password, sent(mail));
        expect("login 0 1 null");
        cooldown();
    }

    protected EglsSignInActivity openSignIn() {
        EglsPlatform.isCheckedAgreement = true;
        EglsPlatform.eglsLogin(0);
        return screen(EglsSignInActivity.class);
    }

    /** Switch account: the last account's page, then "other methods". */
    protected EglsSignInActivity switchToChannelSelect() {
        EglsPlatform.eglsSwitch();
        EglsSignInActivity signIn = screen(EglsSignInActivity.class);
        click(signIn, R.id.btn_signin_channel);
        return signIn;
    }

    /** Switch account, through the saved accounts to the account and password page. */
    protected EglsSignInActivity switchToEglsPage() {
        EglsSignInActivity signIn = switchToChannelSelect();
        click(signIn, R.id.ib_signin_egls);
        click(signIn, R.id.btn_signin_add);
        return signIn;
    }

    @SuppressWarnings("unchecked")
    private Class<Activity> activityClass(Intent intent) {
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        try {
            return (Class<Activity>) Class.forName(info.targetActivity != null ? info.targetActivity : info.name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    /** Runs the main looper; screens that finished are taken down as Android would. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
            if (controller.get().isFinishing()) {
                screens.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code or password the passport stand-in sent to an address. */
    protected static String sent(String address) {
        return eglsnative.PassportServer.lastSent(address);
    }

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A mobile number no test has used: the prefix and eight random digits. */
    protected static String uniqueMobile(String prefix) {
        return prefix + String.format("%08d", Math.floorMod(UUID.randomUUID().getMostSignificantBits(), 100_000_000L));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The game's SDKActionHandler: each callback becomes one line in events. */
    private class Recorder implements SDKActionHandler {
        @Override
        public void onHandleInit(int resultCode, String message) {
            events.add("init " + resultCode);
        }

        @Override
        public void onHandleAgreement(boolean isSuccess) {
            events.add("agreement " + isSuccess);
        }

        @Override
        public void onHandleLogin(int resultCode, String token, String uid, String type, String nickname, String message) {
            events.add("login " + resultCode + " " + type + (resultCode == 0 ? " " + nickname : ""));
        }

        @Override
        public void onHandleChannelBind(int resultCode, String type, String nickname, String message) {
            events.add("bind " + resultCode + " " + type + " " + nickname);
        }

        @Override
        public void onHandleProfile(int resultCode, String message) {
        }

        @Override
        public void onHandlePurchase(int resultCode, TradeInfo tradeInfo) {
            events.add("purchase " + resultCode + (tradeInfo == null ? "" : " " + tradeInfo.getProductId()));
        }

        @Override
        public void onHandleShare(int resultCode, int channel, String message) {
            events.add("share " + resultCode + " " + channel);
        }

        @Override
        public void onHandleTokenFailure() {
            events.add("token failure");
        }

        @Override
        public void onHandleAppsFlyerData(int resultCode, int afInstall, Map<String, String> afData) {
        }

        @Override
        public void onHandleExit(boolean isPermit) {
            events.add("exit " + isPermit);
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdError() {
        }

        @Override
        public void onAdSkip() {
        }

        @Override
        public void onAdClose() {
        }
    }
}
