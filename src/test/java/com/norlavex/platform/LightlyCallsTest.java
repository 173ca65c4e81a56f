/*
 * Covers the facade's screenless "Lightly" calls: channel login, mail and mobile registration and
 * binding, password reset and change, and account query. Each call ends either in the game's
 * SDKActionHandler or in a callback(tag) whose line reads "tag code message". Codes and passwords
 * are read back with sent(address), which returns what the test passport server last sent there.
 * Most calls are separated by cooldown(), because the gated facade calls share one timer.
 */
package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.facebook.FacebookSignInActivity;
import com.norlavex.support.google.signin.GoogleSignInClientActivity;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The facade's calls without screens ("Lightly"), each ending in the game's handler or the caller's callback. */
public class LightlyCallsTest extends PlatformTestBase {

    @Test
    public void channelLoginLightlyForEachChannelAndTheLastAccount() {
        startGame("wx_app_id", "wx5a1b2c3d4e5f6a7b", "qq_app_id", "1101234567");
        // Signs out of any channel first so the chain below starts from a clean session.
        new EglsPlatform().channelLogoutLightly("");
        cooldown();
        guestLogin();
        EglsPlatform.channelLoginLightly(game, "2");
        // Channel 2 is answered through its own sign-in screen, which gets the result back.
        answer(screen(GoogleSignInClientActivity.class));
        assertTrue(next().startsWith("login 0 2 player"));
        cooldown();
        EglsPlatform.channelLoginLightly(game, "3");
        answer(screen(FacebookSignInActivity.class));
        assertTrue(next().startsWith("login 0 3 Facebook Player"));
        cooldown();
        EglsPlatform.channelLoginLightly(game, "4");
        // Channel 4 only needs its entry screen built; it reports without a result round trip.
        screen(WeChatSocialEntryActivity.class);
        assertTrue(next().startsWith("login 0 4 WeChat "));
        cooldown();
        EglsPlatform.channelLoginLightly(game, "5");
        // Channel 5 starts an activity for a result from the game, and answer() passes the result
        // on through EglsPlatform.onActivityResult.
        answer(game);
        assertTrue(next().startsWith("login 0 5 QQ Player"));
        cooldown();
        EglsPlatform.channelLoginLightly(game, "6");
        crunchyrollSignIn();
        expect("login 0 6 Crunchyroll Player");
        cooldown();
        // A null channel logs in again with the last account, here channel 6, and starts no
        // screen.
        EglsPlatform.channelLoginLightly(game, null);
        expect("login 0 6 Crunchyroll Player");
        assertNull(started());
    }

    @Test
    public void mailAndMobileRegisterWithThePrintedCodeThenLogIn() {
        startGame();
        String mail = unique("lightly") + "@mail.example";
        registerMail(mail, "secret1");
        EglsPlatform.mailLoginLightly(game, mail, "secret1");
        expect("login 0 1 " + mail);
        cooldown();

        String mobile = uniqueMobile("138");
        EglsPlatform.mobileRegisterVerifyLightly(mobile, callback("code"));
        expect("code 0 The code was sent to " + mobile);
        cooldown();
        EglsPlatform.mobileRegisterRequestLightly(mobile, "secret2", sent(mobile));
        // Registration logs the new account in, but the recorded nickname is null.
        expect("login 0 1 null");
        cooldown();
        EglsPlatform.mobileLoginLightly(game, mobile, "secret2");
        expect("login 0 1 " + mobile);
    }

    @Test
    public void anEmptyOrTakenAccountIsRefused() {
        startGame();
        String mail = unique("taken") + "@mail.example";
        registerMail(mail, "secret1");
        EglsPlatform.mailRegisterVerifyLightly(mail, callback("code"));
        // Code 2 means refused; the mail registered above cannot be registered again.
        expect("code 2 " + mail + " is already registered");
        cooldown();
        EglsPlatform.mobileRegisterVerifyLightly("", callback("code"));
        // An empty address is refused before anything is sent.
        expect("code 2 address missing");
        cooldown();
        EglsPlatform.mailLoginLightly(game, mail, "secret2");
        // A wrong password reports code 2 and type 1 with no nickname.
        expect("login 2 1");
    }

    @Test
    public void bindVerifyAndRequestLightlyBindTheGuest() {
        startGame();
        guestLogin();
        String mail = unique("bind") + "@mail.example";
        EglsPlatform.mailBindVerifyLightly(mail, callback("code"));
        // The guest from guestLogin is the account the mail gets bound to.
        expect("code 0 The code was sent to " + mail);
        EglsPlatform.mailBindRequestLightLy(mail, "secret1", sent(mail));
        expect("bind 0 1 " + mail);
        EglsPlatform.mailLoginLightly(game, mail, "secret1");
        // The bound mail logs in with the password given at bind time.
        expect("login 0 1 " + mail);
        cooldown();

        String mobile = uniqueMobile("137");
        EglsPlatform.mobileBindVerifyLightly(mobile, callback("code"));
        expect("code 0 The code was sent to " + mobile);
        // After the mail login, the mobile is bound to that account in the same way.
        EglsPlatform.mobileBindRequestLightly(mobile, "secret2", sent(mobile));
        expect("bind 0 1 " + mobile);
        EglsPlatform.mobileLoginLightly(game, mobile, "secret2");
        expect("login 0 1 " + mobile);
    }

    @Test
    public void passwordResetAndModifyLightly() {
        startGame();
        String mail = unique("reset") + "@mail.example";
        registerMail(mail, "secret1");
        EglsPlatform.pwdResetCaptchaLightly(mail, callback("captcha"));
        expect("captcha 0 The code was sent to " + mail + " by mail");
        cooldown();
        EglsPlatform.pwdResetRequestLightly(mail, sent(mail), callback("reset"));
        expect("reset 0 A new password was sent to " + mail);
        cooldown();
        // The reset mailed a new password, so sent(mail) now returns that password, not the code.
        EglsPlatform.mailLoginLightly(game, mail, sent(mail));
        expect("login 0 1 " + mail);
        cooldown();
        // Changes the password of the account just signed in, so the old mailed password is no
        // longer used below.
        EglsPlatform.pwdModifyLightly("secret9", callback("modify"));
        expect("modify 0 ok");
        cooldown();
        EglsPlatform.mailLoginLightly(game, mail, "secret9");
        expect("login 0 1 " + mail);
    }

    @Test
    public void accountQueryAnswersWithTheSignedInAccount() throws Exception {
        startGame();
        EglsPlatform.accountQuery(callback("query"));
        // With no account signed in the query answers code 2 and an empty JSON object.
        expect("query 2 {}");
        String mail = unique("query") + "@mail.example";
        registerMail(mail, "secret1");
        EglsPlatform.accountQuery(callback("query"));
        String answer = next();
        assertTrue(answer, answer.startsWith("query 0 "));
        // Skips "query 0 ", which is 8 characters, leaving the JSON text.
        JSONObject account = new JSONObject(answer.substring(8));
        assertEquals(mail, account.getString("bindEmail"));
        // The uid is a string of digits only.
        assertTrue(account.getString("eglsUid").matches("\\d+"));
    }
}
