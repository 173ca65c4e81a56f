/*
 * Exercises the game-facing services of EglsPlatform: sharing to numbered channels, the exit
 * dialog, operation pages, web mode and onAccountEnter. Each call's outcome is read from one of
 * three places. These are the line recorded by the game's handler or a local callback, the intent
 * the SDK started, and the WebView's last loaded URL. Channels that start an activity for a result
 * are run through answer(), which hands the result back to the game or to the screen that asked.
 */
package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.lawus.gp.AppDriver;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.others.EglsOperationActivity;
import com.norlavex.support.google.signin.GoogleSignInClientActivity;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share, the exit dialog, the operation pages, the web mode and onAccountEnter, through the facade. */
public class GameServicesTest extends PlatformTestBase {

    @Test
    public void shareReachesEachChannel() {
        // Meta-data pairs given to startGame as key, value; channels 1 and 5 are configured
        // through these ids.
        startGame("wx_app_id", "wx5a1b2c3d4e5f6a7b", "qq_app_id", "1101234567");
        for (String packageName : new String[]{"com.sina.weibo", "com.facebook.katana", "jp.naver.line.android", "com.nhn.android.navercafe"}) {
            // Installing these packages lets share and the operation pages find the apps they hand
            // off to.
            AppDriver.installApp(app, packageName);
        }
        EglsPlatform.eglsShare(game, 1, "Lawus", "Come and play", null, null, false);
        // Channel 1 starts the WeChat entry screen, and building it brings the share result back.
        screen(WeChatSocialEntryActivity.class);
        expect("share 0 1");
        EglsPlatform.eglsShare(game, 2, "Lawus", "Come and play", null, null, false);
        expect("share 0 2");
        EglsPlatform.eglsShare(game, 3, "Lawus", "Come and play", null, null, false);
        // Channel 3 starts an activity for a result from the game. answer() runs it and passes the
        // result through EglsPlatform.onActivityResult.
        answer(game);
        expect("share 0 3");
        // Channel 4 shares a link with empty text.
        EglsPlatform.eglsShare(game, 4, "Lawus", "", null, "https://lawus.example", false);
        answer(game);
        expect("share 0 4");
        EglsPlatform.eglsShare(game, 5, "Lawus", "Come and play", null, null, false);
        expect("share 0 5");
        EglsPlatform.eglsShare(game, 6, "Lawus", "Come and play", null, null, false);
        expect("share 0 6");
    }

    @Test
    public void exitDialogAnswersYesOrNo() {
        startGame();
        // The dialog is opened twice, once per button: positive reports "exit true" and negative
        // "exit false".
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            EglsPlatform.eglsExit();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.egls_agp_sys_tip_67), shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            expect(button == DialogInterface.BUTTON_POSITIVE ? "exit true" : "exit false");
        }
    }

    @Test
    public void operationPagesOpenTheirLinksAndAnswer() {
        startGame();
        AppDriver.installApp(app, "com.facebook.katana");
        EglsPlatform.openFiveStarReview(game, callback("rating"));
        click(screen(EglsOperationActivity.class), R.id.btn_operation_primary);
        // The primary button opens the store page for the app's own package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), started().getData());
        // The callback line ends in a space because the message is empty: the tag, code 0, then
        // "".
        expect("rating 0 ");

        EglsPlatform.openFacebookOperation(game, true, true, callback("join"), callback("share"));
        EglsOperationActivity facebook = screen(EglsOperationActivity.class);
        click(facebook, R.id.btn_operation_primary);
        assertEquals(Uri.parse("https://facebook.example/lawus"), started().getData());
        expect("join 0 ");
        // Share on the page starts an activity for a result from the page itself, so answer()
        // returns it to that screen.
        click(facebook, R.id.btn_operation_share);
        answer(facebook);
        expect("share 0 ");
        // After the share answer the page finishes, and idle() tears it down.
        assertTrue(facebook.isDestroyed());

        EglsPlatform.openLINEPromotion(game, callback("line"));
        click(screen(EglsOperationActivity.class), R.id.ib_operation_close);
        // Closing the page reports code 1 to its callback.
        expect("line 1 ");
    }

    @Test
    public void webModeOpensThePortalAfterLoginAndCallsJavaScript() {
        // Set before startGame so the game's content view becomes a WebView, taken as the
        // content's first child below.
        EglsPlatform.isWebMode = true;
        startGame();
        WebView web = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        guestLogin();
        // After a login the portal on the passport server is loaded with the login ticket in the
        // query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://" + eglsnative.PassportServer.address() + "/portal?eglsticket="));
        EglsPlatform.Web.callJSMethodWithParams("f", new String[]{"a", "b"});
        // Each parameter is wrapped in single quotes and joined with commas.
        assertEquals("javascript:f('a','b')", shadowOf(web).getLastLoadedUrl());
        EglsPlatform.Web.callJSMethodWithJsonStr("g", "{\"k\":1}");
        assertEquals("javascript:g('{\"k\":1}')", shadowOf(web).getLastLoadedUrl());
        EglsPlatform.Web.callJSMethodWithParams("f", new String[]{"O'Neil", "a\\b"});
        // Quotes and backslashes in a parameter are escaped: O'Neil becomes O\'Neil and a\b
        // becomes a\\b.
        assertEquals("javascript:f('O\\'Neil','a\\\\b')", shadowOf(web).getLastLoadedUrl());
        EglsPlatform.Web.callJSMethodWithJsonStr("g", "{\"name\":\"O'Neil\"}");
        // The JSON string is escaped the same way, so the quote inside the name cannot end the
        // argument.
        assertEquals("javascript:g('{\"name\":\"O\\'Neil\"}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void onAccountEnterOpensTheNaverCafeOnceAndFollowsTheGoogleSignIn() {
        startGame("EGLS_PUBLISHMENT_AREA", "KR");
        // Signs out of channel 2 first, so its sign-in starts from nothing.
        new EglsPlatform().channelLogoutLightly("2");
        cooldown();
        EglsPlatform.channelLoginLightly(game, "2");
        answer(screen(GoogleSignInClientActivity.class));
        // Only the prefix is checked; the nickname after channel 2 is not fixed here.
        assertTrue(next().startsWith("login 0 2 "));
        cooldown();
        // After a channel 2 login under KR, onAccountEnter opens the cafe link, and the signed-in
        // Google account remains.
        EglsPlatform.onAccountEnter();
        Intent cafe = started();
        assertEquals(Intent.ACTION_VIEW, cafe.getAction());
        assertEquals(Uri.parse("https://cafe.naver.example/lawus"), cafe.getData());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));

        guestLogin();
        EglsPlatform.onAccountEnter();
        // After a guest login nothing is started and no Google account is left signed in.
        assertNull(started());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }
}
