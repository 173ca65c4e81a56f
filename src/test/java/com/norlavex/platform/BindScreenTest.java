/*
 * Drives the guest's bind screen opened by EglsPlatform.eglsBind, and the screenless
 * channelBindLightly. Each test first logs in as a guest, then binds by mail or mobile with the
 * code the test passport server sent, or picks a channel or closes the screen. A success is read
 * from two sides: the "bind code type nickname" line the game's handler records, and the result
 * code the bind screen sets, which is an Action.Step ordinal.
 */
package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Action;
import com.norlavex.support.facebook.FacebookSignInActivity;
import com.norlavex.support.google.signin.GoogleSignInClientActivity;

import org.junit.Test;

/** The bind screen from EglsPlatform.eglsBind, and channelBindLightly. */
public class BindScreenTest extends PlatformTestBase {

    @Test
    public void mailBindWithTheCodeReplacesTheGuest() {
        startGame();
        guestLogin();
        String mail = unique("screen") + "@mail.example";
        EglsChannelBindActivity bind = openBind();
        click(bind, R.id.ib_guestbind_egls);
        type(bind, R.id.et_guestbind_input1, mail);
        click(bind, R.id.asmstv_guestbind_getverifycode);
        // The bind code toast ends after the address, unlike the retrieve screen's "by mail"
        // wording.
        assertEquals("The code was sent to " + mail, toast());
        type(bind, R.id.et_guestbind_input2, sent(mail));
        type(bind, R.id.et_guestbind_input3, "secret1");
        click(bind, R.id.btn_guestbind_confirm);
        expect("bind 0 1 " + mail);
        assertTrue(bind.isDestroyed());
        // The screen's result code is the ordinal of the matching Action.Step.
        assertEquals(Action.Step.BIND_EMAIL_SUCCESS.ordinal(), shadowOf(bind).getResultCode());
        // The guest now logs in with the bound mail and password, showing the bind took over the
        // guest account.
        EglsPlatform.mailLoginLightly(game, mail, "secret1");
        expect("login 0 1 " + mail);
    }

    @Test
    public void mobileBindOnTheCnLayout() {
        startGame("EGLS_PUBLISHMENT_AREA", "CN");
        guestLogin();
        // The prefix and eight random digits, e.g. "136" followed by "04821937".
        String mobile = uniqueMobile("136");
        EglsChannelBindActivity bind = openBind();
        // On the CN layout the first field asks for a mail or a mobile number.
        assertEquals(app.getString(R.string.egls_agp_hint_mail_or_mobile),
                ((EditText) bind.findViewById(R.id.et_guestbind_input1)).getHint().toString());
        click(bind, R.id.ib_guestbind_egls);
        type(bind, R.id.et_guestbind_input1, mobile);
        click(bind, R.id.asmstv_guestbind_getverifycode);
        type(bind, R.id.et_guestbind_input2, sent(mobile));
        type(bind, R.id.et_guestbind_input3, "secret1");
        click(bind, R.id.btn_guestbind_confirm);
        expect("bind 0 1 " + mobile);
        assertEquals(Action.Step.BIND_MOBILE_SUCCESS.ordinal(), shadowOf(bind).getResultCode());
    }

    @Test
    public void aMailOfAnotherAccountGetsNoCode() {
        startGame();
        String mail = unique("owned") + "@mail.example";
        // The mail is registered before the guest logs in, so it belongs to a different account.
        registerMail(mail, "secret1");
        guestLogin();
        EglsChannelBindActivity bind = openBind();
        click(bind, R.id.ib_guestbind_egls);
        type(bind, R.id.et_guestbind_input1, mail);
        click(bind, R.id.asmstv_guestbind_getverifycode);
        assertEquals(mail + " belongs to another account", toast());
        // With no code sent, the button keeps its initial label.
        assertEquals(app.getString(R.string.egls_agp_newaccount_text_3), text(bind, R.id.asmstv_guestbind_getverifycode));
    }

    @Test
    public void cancelThenCrunchyrollBindThenCancelledFacebookAndGoogleBindsLightly() {
        startGame();
        // Enabling this makes the channel 6 button usable on the bind screen.
        EglsPlatform.setEnableCRSignIn(true);
        guestLogin();
        click(openBind(), R.id.ib_guestbind_close);
        expect("bind 1 null null");

        EglsChannelBindActivity bind = openBind();
        click(bind, R.id.ib_guestbind_cr);
        // The sign-in web page is followed inside the screen, and the passport page hands the
        // account back.
        crunchyrollSignIn();
        expect("bind 0 6 Crunchyroll Player");
        assertTrue(bind.isDestroyed());

        System.setProperty("stub.facebook.login", "cancel");
        // Channel "3" starts its sign-in screen. The property above makes that screen cancel, and
        // answer() returns its result to the screen that asked.
        EglsPlatform.channelBindLightly(game, "3");
        answer(screen(FacebookSignInActivity.class));
        expect("bind 1 null null");
        EglsPlatform.channelBindLightly(game, "2");
        // Pressing back on the channel "2" screen cancels it, which reports the same code 1 line.
        screen(GoogleSignInClientActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        expect("bind 1 null null");
    }

    /**
     * Every bind test opens the screen this way, and screen() checks the started activity really
     * is the bind screen.
     */
    private EglsChannelBindActivity openBind() {
        EglsPlatform.eglsBind();
        return screen(EglsChannelBindActivity.class);
    }
}
