/*
 * Exercises the channel helpers for Facebook, Google, QQ, WeChat, Crunchyroll, LINE, Weibo, Naver
 * and Google Games under Robolectric on a bare Activity. startGame writes manifest meta-data and
 * runs EglsBase.initActivity. Each helper is then called with one shared Callbacks object, which
 * appends a short string to got for every outcome. screen() and answer() build and run whatever
 * activities the helpers start, so results land in got in call order and tests compare that list.
 * Outcomes are chosen through stub.* system properties, which are cleared after every test.
 */
package com.norlavex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.lawus.gp.AppDriver;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookUser;
import com.norlavex.support.google.games.GoogleGamesHelper;
import com.norlavex.support.google.signin.GoogleSignInClientActivity;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.naver.NaverHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.wechat.WeChatSocialHelper;

import eglsnative.PassportServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Sign-in and share through the channel helpers as the program joins them: the game starts,
 * EglsBase readies the helpers, results of screens opened from the game come back through
 * EglsBase.onActivityResult as the game's activity hands them on. The stand-ins' outcomes are
 * chosen through their stub.* system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndShareTest {
    /**
     * The Robolectric application, through which meta-data and started activities are read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the LINE test polls its size with waitFor while sign-in work can finish
     * off the test thread.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * One object serves every channel; which onSuccess or onError overload runs decides the
     * recorded string.
     */
    private final Callbacks callbacks = new Callbacks();
    /**
     * Set by startGame; answer() compares hosts against it to choose how a result is delivered.
     */
    private Activity game;

    @After
    public void clearStandInChoices() {
        // stringPropertyNames returns a set not backed by the properties, so clearing inside the
        // loop is allowed.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stub.")) {
                System.clearProperty(name);
            }
        }
    }

    @Test
    public void facebookSignInGivesTokenIdAndNameOrCancelOrError() {
        startGame();
        String uid = signInToFacebook();
        // A Facebook uid here is 10 followed by 13 digits, 15 in all.
        assertTrue(uid.matches("10\\d{13}"));
        Profile.setCurrentProfile(null); // the SDK has not loaded the profile yet
        assertEquals(uid, FacebookHelper.getInstance().getFacebookUser().getUid());

        // Each round forces a fresh login so the dialog opens and answers with the chosen outcome.
        for (String outcome : new String[]{"cancel", "error"}) {
            System.setProperty("stub.facebook.login", outcome);
            FacebookHelper.getInstance().setNeedLogout(true);
            FacebookHelper.getInstance().requestLogin(game, callbacks);
            answer(screen());
        }
        // signInToFacebook already removed the success, so only the two failures remain, in order.
        assertEquals(List.of("cancel", "error"), got);
    }

    @Test
    public void needLogoutForcesAFreshLogin() {
        startGame();
        String uid = signInToFacebook();

        // Without needLogout the kept session answers at once.
        FacebookHelper.getInstance().requestLogin(game, callbacks);
        screen();
        // The screen built from this request started no login dialog of its own.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, got.size());
        // The one result carries a token starting EAA and the same uid.
        assertTrue(got.get(0).startsWith("ok EAA") && got.get(0).contains(uid));

        got.clear();
        FacebookHelper.getInstance().setNeedLogout(true);
        FacebookHelper.getInstance().requestLogin(game, callbacks);
        Activity signIn = screen();
        // With needLogout nothing arrives until the dialog is answered.
        assertTrue(got.isEmpty());
        answer(signIn);
        assertEquals(1, got.size());
        // A completed login clears the flag.
        assertFalse(FacebookHelper.getInstance().isNeedLogout());
    }

    @Test
    public void facebookFriendsPermissionAndGameInvitation() {
        startGame();
        String uid = signInToFacebook();
        List<Object> results = new ArrayList<>();
        FacebookHelper facebook = FacebookHelper.getInstance();

        // Asked before user_friends is granted, so the first result is null.
        facebook.getUserFriends(game, results::add);
        idle();
        facebook.requestPermission(game, "user_friends");
        // The permission dialog is answered to the game.
        answer(game);
        facebook.getUserFriends(game, results::add);
        idle();
        assertNull(results.get(0));
        List<?> friends = (List<?>) results.get(1);
        assertEquals(2, friends.size());
        FacebookUser friend = (FacebookUser) friends.get(0);
        // Friend names follow the player pattern: for a uid 100000000001234, substring(11) gives
        // 1234 and the name Facebook Player 1234.
        assertEquals("Facebook Player " + friend.getUid().substring(11), friend.getNickName());
        // A friend's picture url asks for the large size.
        assertEquals("https://graph.facebook.com/" + friend.getUid() + "/picture?type=large", friend.getPicUrl());

        facebook.requestGameInvitation(game, "Lawus", "Play with me", results::add);
        answer(game);
        // The invitation reports a list of invited users; the first of them is not the signed-in
        // user.
        List<?> invited = (List<?>) results.get(2);
        assertEquals(2, invited.size());
        FacebookUser first = (FacebookUser) invited.get(0);
        assertFalse(first.getUid().equals(uid));
        // Invitation picture urls carry no size parameter, unlike the friends list.
        assertEquals("https://graph.facebook.com/" + first.getUid() + "/picture", first.getPicUrl());
    }

    @Test
    public void googleSignInGivesCodeIdAndAccountOrErrorOrCancelOnBack() {
        startGame();
        GoogleSignInHelper google = GoogleSignInHelper.getInstance();
        google.setNeedLogout(true);
        google.requestLogin(game, callbacks);
        answer(screen());
        // Split on spaces: ok, the one-time code, the id, then the account.
        String[] ok = got.remove(0).split(" ");
        assertTrue(ok[1].startsWith("4/"));
        // The account is player plus the id's last six characters at example.com.
        assertEquals("player" + ok[2].substring(ok[2].length() - 6) + "@example.com", ok[3]);
        assertFalse(google.isNeedLogout());

        // The kept account signs in again without the screen, with a fresh one-time code.
        google.requestLogin(game, callbacks);
        // The kept account lets the screen close by itself, so no answer() is needed.
        screen();
        String[] again = got.remove(0).split(" ");
        assertEquals(ok[2], again[2]);
        // Same id with a code that differs from the first.
        assertTrue(again[1].startsWith("4/") && !again[1].equals(ok[1]));

        System.setProperty("stub.google.login", "error");
        google.setNeedLogout(true);
        google.requestLogin(game, callbacks);
        // Records error.
        answer(screen());

        // The sign-in screen covers the activity and returns: it is not opened a second time.
        google.requestLogin(game, callbacks);
        // Built here instead of through screen() so the controller can be paused, stopped and
        // resumed.
        Intent started = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<GoogleSignInClientActivity> signIn = Robolectric.buildActivity(
                GoogleSignInClientActivity.class, started).setup();
        // Once created, the screen starts Google's sign-in for result.
        assertNotNull(shadowOf(signIn.get()).getNextStartedActivityForResult());
        // Stopping and restarting must not start that sign-in again.
        signIn.pause().stop().restart().resume();
        assertNull(shadowOf(signIn.get()).getNextStartedActivityForResult());
        // Back with no result reports cancel.
        signIn.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("error", "cancel"), got);
    }

    @Test
    public void qqSignInGivesOpenIdTokenAndNicknameOrCancelOrError() {
        startGame("qq_app_id", "1101234567");
        TencentHelper qq = TencentHelper.getInstance();
        // An empty outcome gives success, then cancel and error follow.
        for (String outcome : new String[]{"", "cancel", "error"}) {
            System.setProperty("stub.qq.login", outcome);
            qq.setNeedLogout(true);
            qq.requestLogin(game, callbacks);
            answer(game);
        }
        // A limit of 4 keeps the nickname's spaces in ok[3].
        String[] ok = got.remove(0).split(" ", 4);
        // Both the openid and the token are 32 uppercase hex characters.
        assertTrue(ok[1].matches("[0-9A-F]{32}") && ok[2].matches("[0-9A-F]{32}"));
        // substring(28) of the 32-character openid is its last four, appended to QQ Player.
        assertEquals("QQ Player " + ok[1].substring(28), ok[3]);
        assertEquals(List.of("cancel", "error"), got);
    }

    @Test
    public void weChatSignInGivesTheAuthCodeOrCancelOrErrorAndUserInfoAlwaysAnswers() {
        startGame("wx_app_id", "wx5a1b2c3d4e5f6a7b");
        for (String outcome : new String[]{"", "cancel", "error"}) {
            System.setProperty("stub.wechat.login", outcome);
            WeChatSocialHelper.getInstance().setNeedLogout(true);
            WeChatSocialHelper.getInstance().requestLogin(game, callbacks);
            // The entry activity finishes as soon as it is created and reports without any
            // answer().
            Activity entry = screen();
            assertTrue(entry.isFinishing());
        }
        // Success passes a single code: wx plus 32 lowercase hex characters.
        assertTrue(got.remove(0).matches("ok wx[0-9a-f]{32}"));
        assertEquals(List.of("cancel", "error"), got);

        List<String> userInfo = new ArrayList<>();
        // Empty arguments still call back once; the nickname and code joined read -1.
        WeChatSocialHelper.getInstance().requestUserInfo("", "", (nickname, code, message) -> userInfo.add(nickname + code));
        assertEquals(List.of("-1"), userInfo);
    }

    @Test
    public void crunchyrollSignInReadsThePassportReturnOrErrorOrCancelOnBack() {
        startGame();
        CrunchyRollHelper cr = CrunchyRollHelper.getInstance();
        String passport = PassportServer.address();
        EglsNative.setPackage(app.getPackageName()); // as the platform's init tells the passport
        cr.setNeedLogout(true);
        // needLogout makes it open the sign-in page.
        cr.requestLogin(game, passport, callbacks);
        Activity signIn = screen();
        // The flag is cleared as soon as the page opens, before any answer.
        assertFalse(cr.isNeedLogout());
        // The page's WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://" + passport + "/passport/crunchyroll", shadowOf(page).getLastLoadedUrl());
        // Addresses other than the return are left to load inside the view.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://" + passport + "/next"));
        // followWebPage drives the page on to the return, after which the screen finishes.
        assertTrue(AppDriver.followWebPage(page));
        assertTrue(signIn.isFinishing());
        // Success carries 32 hex characters, then cr plus 32 hex, then the package set above.
        assertTrue(got.remove(0).matches("ok [0-9a-f]{32} cr[0-9a-f]{32} " + app.getPackageName()));

        // A passport that refuses puts an error in the return address.
        cr.requestLogin(game, passport, callbacks);
        page = (WebView) ((ViewGroup) screen().findViewById(android.R.id.content)).getChildAt(0);
        // The return address is intercepted; with an error in it the callback gets error.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://" + passport + "/passport/crunchyroll/return?error=denied"));
        cr.requestLogin(game, passport, callbacks);
        // Back without a return reports cancel.
        screen().onBackPressed();
        assertEquals(List.of("error", "cancel"), got);
    }

    @Test
    public void lineSignInThenReusesTheSession() throws Exception {
        startGame("line_channel_id", "1650000000");
        LINEHelper line = LINEHelper.getInstance();
        line.setNeedLogout(true);
        line.requestLogin(game, callbacks);
        // An array of one lets the lambda keep the request it finds.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // The LINE request is started for result only after some work, so it is polled for.
        waitFor(() -> (request[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
        answer(game, request[0]);
        // Without needLogout the session is reused and gives the same result.
        line.requestLogin(game, callbacks);
        // Stops once both results are in, or after 500 rounds.
        waitFor(() -> got.size() >= 2);
        assertEquals(2, got.size());
        assertTrue(got.get(0).matches("ok [0-9a-f]{32} U[0-9a-f]{32} LINE Player [0-9a-f]{4}"));
        assertEquals(got.get(0), got.get(1));
    }

    @Test
    public void aMissingAppIdLeavesTheHelperNotReady() {
        startGame("facebook_app_id", "");
        // With an empty Facebook app id, the three requests start nothing and report nothing.
        FacebookHelper.getInstance().requestLogin(game, callbacks);
        TencentHelper.getInstance().requestLogin(game, callbacks);
        LINEHelper.getInstance().requestLogin(game, callbacks);
        assertFalse(FacebookHelper.getInstance().isReady() || TencentHelper.getInstance().isReady()
                || LINEHelper.getInstance().isReady());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(got.isEmpty());
    }

    @Test
    public void shareToWeChatTextImageAndLinkOrRefusedOrCancelOrError() throws Exception {
        startGame("wx_app_id", "wx5a1b2c3d4e5f6a7b");
        WeChatSocialHelper weChat = WeChatSocialHelper.getInstance();
        String image = image();
        // Each share opens WeChat's entry screen, whose creation reports the result.
        weChat.shareText(game, "Lawus", false, callbacks);
        screen();
        weChat.shareImage(game, image, true, callbacks);
        screen();
        weChat.shareLink(game, "Lawus", "Come and play", image, "https://lawus.example", false, callbacks);
        screen();
        // Empty text fails at once with error, before any screen.
        weChat.shareText(game, "", false, callbacks);
        for (String outcome : new String[]{"cancel", "error"}) {
            System.setProperty("stub.wechat.share", outcome);
            weChat.shareText(game, "Lawus", false, callbacks);
            screen();
        }
        // Three shares, the empty text, then the cancel and error outcomes, in call order.
        assertEquals(List.of("shared", "shared", "shared", "error", "cancel", "error"), got);
    }

    @Test
    public void shareToQQTextImageAndLinkOrCancelOrError() throws Exception {
        startGame("qq_app_id", "1101234567");
        TencentHelper qq = TencentHelper.getInstance();
        qq.shareText(game, "Lawus", "Come and play", callbacks);
        answer(game);
        qq.shareImage(game, image(), callbacks);
        answer(game);
        // A link with an empty summary still shares.
        qq.shareLink(game, "Lawus", "", "https://lawus.example", callbacks);
        answer(game);
        for (String outcome : new String[]{"cancel", "error"}) {
            System.setProperty("stub.qq.share", outcome);
            qq.shareText(game, "Lawus", "Come and play", callbacks);
            answer(game);
        }
        assertEquals(List.of("shared", "shared", "shared", "cancel", "error"), got);
    }

    @Test
    public void shareToFacebookImageAndLinkOrCancelOrError() throws Exception {
        startGame();
        FacebookHelper facebook = FacebookHelper.getInstance();
        // Facebook's app is not installed yet, so this link share reports cancel.
        facebook.shareLink(game, "https://lawus.example", callbacks);
        // With the package installed, later shares go through the share dialog.
        AppDriver.installApp(app, "com.facebook.katana");
        facebook.shareImage(game, image(), callbacks);
        answer(game);
        facebook.shareLink(game, "https://lawus.example", callbacks);
        answer(game);
        for (String outcome : new String[]{"cancel", "error"}) {
            System.setProperty("stub.facebook.share", outcome);
            facebook.shareLink(game, "https://lawus.example", callbacks);
            answer(game);
        }
        assertEquals(List.of("cancel", "shared", "shared", "cancel", "error"), got);
    }

    @Test
    public void shareToLINETextImageAndLinkOrError() throws Exception {
        startGame();
        LINEHelper line = LINEHelper.getInstance();
        // LINE not installed: error.
        line.shareText(game, "Lawus", callbacks);
        AppDriver.installApp(app, "jp.naver.line.android");
        line.shareText(game, "Come and play", callbacks);
        assertEquals(Uri.parse("line://msg/text/Come+and+play"), shadowOf(app).getNextStartedActivity().getData());
        line.shareImage(game, image(), callbacks);
        line.shareLink(game, "https://lawus.example", callbacks);
        // Empty text gives error.
        line.shareText(game, "", callbacks);
        assertEquals(List.of("error", "shared", "shared", "shared", "error"), got);
    }

    @Test
    public void shareToWeiboTextImageAndLinkOrCancelOrError() throws Exception {
        startGame();
        WeiBoHelper weibo = WeiBoHelper.getInstance();
        // Weibo not installed: cancel.
        weibo.shareText(game, "Lawus", "Come and play", callbacks);
        AppDriver.installApp(app, "com.sina.weibo");
        weibo.shareText(game, "Lawus", "Come and play", callbacks);
        // Title and text are joined with a space into EXTRA_TEXT.
        assertEquals("Lawus Come and play", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        weibo.shareImage(game, "Lawus", "", image(), callbacks);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        // The image file is passed as a content uri, not a file path.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        weibo.shareLink(game, "Lawus", "Come", null, "https://lawus.example", callbacks);
        // Title, text and url are joined with spaces; a null image is accepted.
        assertEquals("Lawus Come https://lawus.example", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Empty text gives error.
        weibo.shareText(game, "Lawus", "", callbacks);
        assertEquals(List.of("cancel", "shared", "shared", "shared", "error"), got);
    }

    @Test
    public void naverCafeOpensAndSharesTextAndImageOrCancelOrError() throws Exception {
        startGame();
        NaverHelper naver = NaverHelper.getInstance();
        // The cafe opens as an ACTION_VIEW intent on its web address.
        naver.requestNaverCafe(game, 0, "10001", false, false);
        Intent cafe = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cafe.getAction());
        assertEquals(Uri.parse("https://cafe.naver.example/lawus"), cafe.getData());

        // The cafe app is missing: cancel.
        naver.shareText(game, "Lawus", "Come and play", callbacks);
        AppDriver.installApp(app, "com.nhn.android.navercafe");
        naver.shareText(game, "Lawus", "Come and play", callbacks);
        naver.shareImage(game, "Lawus", "Come and play", image(), callbacks);
        assertEquals("com.nhn.android.navercafe", shadowOf(app).getNextStartedActivity().getPackage());
        // Empty text and an empty image path give error.
        naver.shareImage(game, "Lawus", "", "", callbacks);
        assertEquals(List.of("cancel", "shared", "shared", "error"), got);
    }

    @Test
    public void googleGamesSignInAndSignOut() {
        startGame();
        GoogleGamesHelper.getInstance().signInAchievement();
        // Sign-in and sign-out are checked through the last signed-in account.
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));
        GoogleGamesHelper.getInstance().signOutAchievement();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    /** Sets the given manifest meta-data, then starts the game, whose init readies the helpers. */
    private void startGame(String... meta) {
        // Edits the installed package's meta-data in place, which init then reads.
        Bundle bundle = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Keys sit at even indexes with their values next, so the count must be even.
        for (int i = 0; i < meta.length; i += 2) {
            bundle.putString(meta[i], meta[i + 1]);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> init = new ArrayList<>();
        // Init reports its codes to init; exactly one 0 is expected.
        EglsBase.initActivity(game, 86868, 0, "4.8.6", "1.0.0", init::add);
        assertEquals(List.of(0), init);
    }

    /** A fresh Facebook sign-in through its dialog; the signed-in user's id. */
    private String signInToFacebook() {
        FacebookHelper.getInstance().setNeedLogout(true);
        FacebookHelper.getInstance().requestLogin(game, callbacks);
        answer(screen());
        // ok, token, uid, name; a limit of 4 keeps the name's spaces.
        String[] ok = got.remove(0).split(" ", 4);
        assertEquals("ok", ok[0]);
        assertTrue(ok[1].startsWith("EAA"));
        assertEquals("Facebook Player " + ok[2].substring(11), ok[3]);
        return ok[2];
    }

    /** The screen started last (an alias stands for its target), created and shown; earlier starts are dropped. */
    private Activity screen() {
        // Only the latest start is used; clearing keeps older starts out of later checks.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // An alias resolves to its target, which is the class to build.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity activity = Robolectric.buildActivity(load(info.targetActivity != null ? info.targetActivity : info.name),
                intent).setup().get();
        // Runs whatever the screen posted while starting.
        idle();
        return activity;
    }

    private void answer(Activity host) {
        // Answers the request the host started for result last.
        answer(host, shadowOf(host).getNextStartedActivityForResult());
    }

    /**
     * Runs the screen host started for result and hands its answer back: to the game through
     * EglsBase, as the game's activity does, or to any other host itself.
     */
    private void answer(Activity host, ShadowActivity.IntentForResult request) {
        // Drops earlier starts so later checks see only what this screen starts.
        shadowOf(app).clearNextStartedActivities();
        Activity answering = Robolectric.buildActivity(load(request.intent.getComponent().getClassName()),
                request.intent).setup().get();
        // The answering screen sets its result during setup, so it can be read straight away.
        int resultCode = shadowOf(answering).getResultCode();
        Intent data = shadowOf(answering).getResultIntent();
        // Results for the game go through EglsBase as its activity would pass them on; any other
        // host receives them directly.
        if (host == game) {
            EglsBase.onActivityResult(request.requestCode, resultCode, data);
        } else {
            shadowOf(host).receiveResult(request.intent, resultCode, data);
        }
        // Lets callbacks posted while handling the result run.
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> load(String name) {
        try {
            // Unchecked cast; only activity class names are passed here.
            return (Class<Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the platform tests wait for a pool task. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, then returns even if the condition is
        // still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A last idle handles a result that landed during the final sleep.
        idle();
    }

    private String image() throws Exception {
        // Each call rewrites the same cache file.
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 PNG is enough for the share paths.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Every channel's callback, recording what reached it. */
    private class Callbacks implements FacebookHelper.FacebookSignInCallback, FacebookHelper.FacebookShareCallback,
            GoogleSignInHelper.GoogleSignInCallback, TencentHelper.TencentSignInCallback,
            TencentHelper.TencentShareCallback, CrunchyRollHelper.CRSignInCallback, LINEHelper.LINESignInCallback,
            LINEHelper.LINEShareCallback, WeChatSocialHelper.WeChatSignInCallback,
            WeChatSocialHelper.WeChatShareCallback, WeiBoHelper.WeiBoShareCallback, NaverHelper.NaverShareCallback {
        @Override
        public void onSuccess(String token, String uid, String name) {
            got.add("ok " + token + " " + uid + " " + name);
        }

        @Override
        public void onSuccess(String code) {
            got.add("ok " + code);
        }

        @Override
        public void onSuccess() {
            got.add("shared");
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }

        @Override
        public void onError() {
            got.add("error");
        }

        @Override
        public void onError(String message) {
            got.add("error");
        }

        @Override
        public void onError(int code, String message) {
            got.add("error");
        }
    }
}
