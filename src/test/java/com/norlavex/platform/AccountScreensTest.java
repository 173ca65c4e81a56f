/*
 * Runs the account screens that follow a sign-in, using the PlatformTestBase helpers under
 * Robolectric. Each test starts the game, creates accounts through the facade's "Lightly" calls,
 * then opens a screen through EglsPlatform. It types into fields and clicks buttons, then checks
 * the toast, the screen's lifecycle and the recorded handler lines of the form "login code type
 * nickname". cooldown() sits between gated facade calls; without it the next call would not be
 * run.
 */
package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsRetrieveActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.usercenter.EglsAuthenticationActivity;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.support.utils.FormatUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Password reset, real-name verification, the user center, switch and logout. */
public class AccountScreensTest extends PlatformTestBase {

    @Test
    public void retrieveSendsACodeThenAWrongCodeIsToldAndTheRightOneResetsThePassword() {
        startGame();
        String mail = unique("forgot") + "@mail.example";
        registerMail(mail, "secret1");
        // switchToEglsPage walks switch account, other methods, the account page and "add" before
        // the forgot button can be clicked.
        click(switchToEglsPage(), R.id.btn_signin_forget);
        EglsRetrieveActivity retrieve = screen(EglsRetrieveActivity.class);
        // With no area meta-data given to startGame, only mail retrieval is offered.
        assertEquals(View.GONE, visibility(retrieve, R.id.btn_retrieve_mobile));
        click(retrieve, R.id.btn_retrieve_email);
        type(retrieve, R.id.et_retrieve_account, mail);
        click(retrieve, R.id.asmstv_retrieve_verify);
        assertEquals("The code was sent to " + mail + " by mail", toast());
        String code = sent(mail);
        // The typed code is chosen to differ from the one sent: if the mail got "000000" the test
        // types "111111", otherwise "000000".
        type(retrieve, R.id.et_retrieve_verify, "000000".equals(code) ? "111111" : "000000");
        click(retrieve, R.id.btn_retrieve_confirm);
        assertEquals("wrong code", toast());
        // After a refused code the progress dialog is closed and the screen stays open for a
        // second try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(retrieve.isFinishing());
        type(retrieve, R.id.et_retrieve_verify, code);
        click(retrieve, R.id.btn_retrieve_confirm);
        assertEquals("A new password was sent to " + mail, toast());
        // isDestroyed holds because idle() tears down screens that called finish.
        assertTrue(retrieve.isDestroyed());

        // The old password no longer works; on a failure the recorder drops the nickname, so the
        // line is just code 2 and type 1.
        EglsPlatform.mailLoginLightly(game, mail, "secret1");
        expect("login 2 1");
        cooldown();
        // sent() returns what was last sent to the address, which is now the new password rather
        // than the earlier code.
        EglsPlatform.mailLoginLightly(game, mail, sent(mail));
        expect("login 0 1 " + mail);
    }

    @Test
    public void realNameIsAskedAfterASignInUnderCnGovernment() {
        // The passport server reads this property; the base class clears every "stub." property
        // after each test.
        System.setProperty("stub.passport.versionStatus", "GOVERNMENT");
        startGame("EGLS_PUBLISHMENT_AREA", "CN");
        String mail = unique("real") + "@mail.example";
        registerMail(mail, "secret1");
        // registerMail left the mail account signed in, so switch shows it on the sign-in screen
        // and confirm logs in with it.
        EglsPlatform.eglsSwitch();
        click(screen(EglsSignInActivity.class), R.id.iv_signin_confirm);
        expect("login 0 1 " + mail);
        EglsAuthenticationActivity real = screen(EglsAuthenticationActivity.class);
        // Confirming with both fields empty is refused with the name tip.
        click(real, R.id.btn_authentication_confirm);
        assertEquals(app.getString(R.string.egls_agp_authentication_tip_name), toast());
        type(real, R.id.et_authentication_name, "Li Lei");
        type(real, R.id.et_authentication_idcard, "110101199001011234");
        click(real, R.id.btn_authentication_confirm);
        assertEquals("ok", toast());
        assertTrue(real.isDestroyed());
        // After the server accepts, the identity number is kept by the native layer.
        assertEquals("110101199001011234", EglsNative.getUserIdentityNumber());
    }

    @Test
    public void theFloatMenuOpensTheBindScreenForAGuestAndTheUserCenterOtherwise() {
        startGame();
        // With the agreement marked as accepted, eglsLogin(0) goes straight to the sign-in screen.
        EglsPlatform.isCheckedAgreement = true;
        EglsPlatform.eglsLogin(0);
        click(screen(EglsSignInActivity.class), R.id.iv_signin_confirm);
        expect("login 0 0 Guest");
        // The float menu is a view added to the game's own window. For a guest it opens the bind
        // screen.
        game.getWindow().getDecorView().findViewById(R.id.tv_float_menu).performClick();
        click(screen(EglsChannelBindActivity.class), R.id.ib_guestbind_close);
        // Closing the bind screen reports code 1 with a null type and nickname.
        expect("bind 1 null null");

        String mail = unique("center") + "@mail.example";
        cooldown();
        registerMail(mail, "secret1");
        EglsPlatform.eglsUserCenter();
        EglsUserCenterActivity center = screen(EglsUserCenterActivity.class);
        assertEquals(mail, text(center, R.id.tv_usercenter_nickname));
        assertTrue(text(center, R.id.tv_usercenter_uid).matches("\\d+"));
        // The mail line shows the address masked the way FormatUtil.hideEmail does it.
        assertEquals(FormatUtil.hideEmail(mail), text(center, R.id.tv_usercenter_mail));
        assertEquals(app.getString(R.string.egls_agp_usercenter_unbound), text(center, R.id.tv_usercenter_mobile));
        click(center, R.id.ib_usercenter_close);
        assertTrue(center.isDestroyed());
    }

    @Test
    public void autoLoginAfterLogoutShowsTheScreenAndSwitchShowsTheLastAccount() {
        startGame();
        EglsPlatform.eglsSwitch();
        // Before any account exists, switch starts no screen.
        assertNull(started());
        guestLogin();

        // With a remembered guest, mode 1 logs in by itself: the screen starts, reports the guest
        // and finishes.
        EglsPlatform.eglsLogin(1);
        EglsSignInActivity signIn = screen(EglsSignInActivity.class);
        expect("login 0 0 Guest");
        assertTrue(signIn.isDestroyed());

        cooldown();
        EglsPlatform.eglsLogout();
        // After logout the same call shows the screen and reports nothing until the player acts.
        EglsPlatform.eglsLogin(1);
        signIn = screen(EglsSignInActivity.class);
        expectNothing();
        assertEquals(View.VISIBLE, visibility(signIn, R.id.ll_signin_root));

        EglsPlatform.eglsSwitch();
        signIn = screen(EglsSignInActivity.class);
        // Switch shows the last account's nickname on the sign-in screen.
        assertEquals("Guest", text(signIn, R.id.tv_signin_nickname));
        assertEquals(View.VISIBLE, visibility(signIn, R.id.tv_signin_nickname));
    }
}
