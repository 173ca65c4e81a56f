/*
 * Drives sign-in from EglsPlatform.eglsLogin and eglsSwitch through the terms screen
 * EglsCheckRulesActivity and then EglsSignInActivity, checking the strings the game receives plus
 * toasts and view states. A login event reads login, a result code, then a channel number and a
 * name. Channel 0 is guest, 1 mail or mobile, 2 Google, 3 Facebook, 4 WeChat, 5 QQ and 6
 * Crunchyroll. The first eglsLogin starts the sign-in screen and the terms screen after it, so
 * tests take both with screen() in that order. Area meta-data such as CN or KR changes which
 * buttons and hints the layouts show.
 */
package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Settings;
import com.norlavex.support.facebook.FacebookSignInActivity;
import com.norlavex.support.google.signin.GoogleSignInClientActivity;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;

import org.junit.Test;

/** The sign-in screen and the terms before it, from EglsPlatform.eglsLogin/eglsSwitch to the game's callbacks. */
public class SignInScreenTest extends PlatformTestBase {

    @Test
    public void initReportsZeroAndTheTermsScreensShowTheServersTexts() {
        startGame();
        // The terms texts start as the loading string and are replaced once the server's texts
        // arrive.
        String loading = app.getString(R.string.egls_agp_text_loading);
        // Polls at most 250 times with 20 ms sleeps, about five seconds, idling the looper each
        // round so the download's result can be applied.
        for (int i = 0; i < 250 && (loading.equals(Settings.agreementText) || loading.equals(Settings.policyText)); i++) {
            idle();
            sleep(20);
        }
        // The text doubles as the failure message, so a failed check shows what actually arrived.
        assertTrue(Settings.agreementText, Settings.agreementText.contains(app.getPackageName()));
        assertTrue(Settings.policyText, Settings.policyText.startsWith("Privacy policy"));

        EglsPlatform.setEnableCRSignIn(true);
        EglsPlatform.eglsLogin(0);
        // The sign-in screen is started first and the terms screen over it, so they must be taken
        // in this order.
        screen(EglsSignInActivity.class);
        EglsCheckRulesActivity rules = screen(EglsCheckRulesActivity.class);
        // The KR-named fields hold the texts here even outside the KR area.
        assertEquals(Settings.agreementText, text(rules, R.id.tv_checkrules_agreement_kr));
        assertEquals(Settings.policyText, text(rules, R.id.tv_checkrules_policy_kr));
    }

    @Test
    public void disagreeTellsTheGameAndAgreeOpensTheSignIn() {
        startGame();
        EglsPlatform.eglsLogin(0);
        screen(EglsSignInActivity.class);
        click(screen(EglsCheckRulesActivity.class), R.id.btn_checkrules_disagree);
        // Disagreeing reports false to the game and opens nothing further.
        expect("agreement false");
        assertNull(started());

        // The first eglsLogin armed the gate, so a second one before the cooldown would do
        // nothing.
        cooldown();
        EglsPlatform.eglsLogin(0);
        screen(EglsSignInActivity.class);
        click(screen(EglsCheckRulesActivity.class), R.id.btn_checkrules_agree);
        expect("agreement true");
        EglsSignInActivity signIn = screen(EglsSignInActivity.class);
        // After agreement the sign-in screen opens on its first page, whose confirm label is index
        // text 1.
        assertEquals(app.getString(R.string.egls_agp_index_text_1), text(signIn, R.id.tv_signin_confirm));
    }

    @Test
    public void guestLoginWelcomesThePlayerWithTheBannerAndTheFloatMenu() {
        startGame();
        EglsSignInActivity signIn = openSignIn();
        click(signIn, R.id.iv_signin_confirm);
        // A guest sign-in reports code 0, channel 0 and the name Guest, and closes the screen.
        expect("login 0 0 Guest");
        assertTrue(signIn.isDestroyed());
        // The banner and float menu belong to the game's own window, so they are found through its
        // decor view.
        View decor = game.getWindow().getDecorView();
        assertEquals("Welcome, Guest", text(game, R.id.tv_banner_text));
        assertEquals(View.VISIBLE, decor.findViewById(R.id.tv_float_menu).getVisibility());
    }

    @Test
    public void registerByMailWithThePrintedCodeThenAWrongPasswordGoesBackToTheAccountPage() {
        startGame();
        String mail = unique("reg") + "@mail.example";
        EglsSignInActivity signIn = openSignIn();
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.btn_signin_register);
        type(signIn, R.id.et_signin_input1, mail);
        click(signIn, R.id.asmstv_signin_getverifycode);
        // The toast names the address the code went to.
        assertEquals("The code was sent to " + mail, toast());
        // In the register form, input2 takes the code and input3 the password.
        type(signIn, R.id.et_signin_input2, sent(mail));
        type(signIn, R.id.et_signin_input3, "secret1");
        click(signIn, R.id.iv_signin_confirm);
        // A fresh registration reports channel 1 with a null name.
        expect("login 0 1 null");

        signIn = switchToEglsPage();
        type(signIn, R.id.et_signin_input1, mail);
        type(signIn, R.id.et_signin_input3, "secret2");
        click(signIn, R.id.iv_signin_confirm);
        // A wrong password gives code 2 and no name; the page stays with the address kept, so a
        // retry needs only the password.
        expect("login 2 1");
        assertEquals("wrong password", toast());
        assertEquals(View.VISIBLE, visibility(signIn, R.id.et_signin_input3));
        assertEquals(mail, text(signIn, R.id.et_signin_input1));
        type(signIn, R.id.et_signin_input3, "secret1");
        click(signIn, R.id.iv_signin_confirm);
        // On a later sign-in the mail address is the reported name.
        expect("login 0 1 " + mail);
    }

    @Test
    public void lastAccountComesFirstAndTheSavedAccountsListSignsIn() {
        startGame();
        guestLogin();
        String mail = unique("list") + "@mail.example";
        // Guest first, then a mail account, leaves two saved accounts with the mail one the
        // latest.
        registerMail(mail, "secret1");

        EglsPlatform.eglsSwitch();
        EglsSignInActivity signIn = screen(EglsSignInActivity.class);
        // Switching shows the latest account first, its address masked by hideEmail.
        assertEquals(FormatUtil.hideEmail(mail), text(signIn, R.id.tv_signin_nickname));
        click(signIn, R.id.iv_signin_confirm);
        expect("login 0 1 " + mail);

        EglsPlatform.eglsSwitch();
        signIn = screen(EglsSignInActivity.class);
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_egls);
        ListView list = signIn.findViewById(R.id.lv_signin_list);
        // Both saved accounts are listed; position 1 is the older guest.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Guest", text(list.getAdapter().getView(1, null, list), R.id.tv_player_name));
        // A null view is enough for performItemClick to reach the list's item listener for
        // position 1.
        list.performItemClick(null, 1, 1);
        expect("login 0 0 Guest");
    }

    @Test
    public void registerByMobileOnTheCnLayout() {
        startGame("EGLS_PUBLISHMENT_AREA", "CN");
        String mobile = uniqueMobile("139");
        EglsSignInActivity signIn = openSignIn();
        // On the CN layout the first field takes mail or mobile, and WeChat is shown where Google
        // is hidden.
        assertEquals(app.getString(R.string.egls_agp_hint_mail_or_mobile),
                ((EditText) signIn.findViewById(R.id.et_signin_input1)).getHint().toString());
        assertEquals(View.VISIBLE, visibility(signIn, R.id.ib_signin_wechat));
        assertEquals(View.GONE, visibility(signIn, R.id.btn_signin_google));
        // On this layout the EGLS icon opens the account page.
        click(signIn, R.id.ib_signin_egls);
        click(signIn, R.id.btn_signin_register);
        type(signIn, R.id.et_signin_input1, mobile);
        click(signIn, R.id.asmstv_signin_getverifycode);
        type(signIn, R.id.et_signin_input2, sent(mobile));
        type(signIn, R.id.et_signin_input3, "secret1");
        click(signIn, R.id.iv_signin_confirm);
        // A mobile registration reports the same channel 1 as mail.
        expect("login 0 1 null");
    }

    @Test
    public void krAsksForBothTermsThenShowsItsGuestButton() {
        startGame("EGLS_PUBLISHMENT_AREA", "KR");
        EglsPlatform.eglsLogin(0);
        screen(EglsSignInActivity.class);
        EglsCheckRulesActivity rules = screen(EglsCheckRulesActivity.class);
        // In KR the single agree button is hidden and each of the two terms is ticked on its own.
        assertEquals(View.GONE, visibility(rules, R.id.btn_checkrules_agree));
        click(rules, R.id.ib_checkrules_agreement_kr);
        // One tick alone opens nothing.
        assertNull(started());
        click(rules, R.id.ib_checkrules_policy_kr);
        expect("agreement true");

        EglsSignInActivity signIn = screen(EglsSignInActivity.class);
        assertEquals(View.VISIBLE, visibility(signIn, R.id.btn_signin_google));
        assertEquals(View.VISIBLE, visibility(signIn, R.id.tv_signin_warning_kr));
        // The KR page shows Google and a warning, hides the channel button, and offers guest
        // sign-in on a button of its own.
        assertEquals(View.GONE, visibility(signIn, R.id.btn_signin_channel));
        click(signIn, R.id.btn_signin_guest_kr);
        expect("login 0 0 Guest");
    }

    @Test
    public void googleFacebookAndCrunchyrollLogins() {
        startGame();
        click(openSignIn(), R.id.btn_signin_google);
        answer(screen(GoogleSignInClientActivity.class));
        // Google reports channel 2, with a generated example.com address as the name.
        assertTrue(next().matches("login 0 2 player\\w+@example.com"));

        // Each later channel is reached by switching back to the channel select page.
        click(switchToChannelSelect(), R.id.ib_signin_facebook);
        answer(screen(FacebookSignInActivity.class));
        assertTrue(next().startsWith("login 0 3 Facebook Player"));

        EglsPlatform.setEnableCRSignIn(true);
        click(switchToChannelSelect(), R.id.ib_signin_cr);
        crunchyrollSignIn();
        // Crunchyroll reports channel 6 once it is enabled.
        expect("login 0 6 Crunchyroll Player");
    }

    @Test
    public void weChatAndQQLoginsOnTheCnScreen() {
        startGame("EGLS_PUBLISHMENT_AREA", "CN", "wx_app_id", "wx5a1b2c3d4e5f6a7b", "qq_app_id", "1101234567");
        click(openSignIn(), R.id.ib_signin_wechat);
        screen(WeChatSocialEntryActivity.class);
        // WeChat completes through its entry activity alone, with nothing to answer.
        assertTrue(next().startsWith("login 0 4 WeChat "));

        EglsSignInActivity signIn = switchToChannelSelect();
        click(signIn, R.id.ib_signin_qq);
        // QQ's screen is started for result by the sign-in screen, so the answer goes back to that
        // screen.
        answer(signIn);
        assertTrue(next().startsWith("login 0 5 QQ Player"));
    }

    @Test
    public void closingTheFirstPageOrCancellingAChannelTellsTheGame() {
        startGame();
        EglsSignInActivity signIn = openSignIn();
        // Makes the Facebook login come back cancelled.
        System.setProperty("stub.facebook.login", "cancel");
        click(signIn, R.id.btn_signin_facebook);
        answer(screen(FacebookSignInActivity.class));
        // A cancelled channel reports code 1 with its channel number, and the sign-in screen stays
        // open.
        expect("login 1 3");
        click(signIn, R.id.ib_signin_close);
        // Closing the first page reports code 1 with a null channel and destroys the screen.
        expect("login 1 null");
        assertTrue(signIn.isDestroyed());
    }
}
