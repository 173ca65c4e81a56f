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
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.StringUtil;

import eglsnative.PassportServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The native bridge as the program joins it: each request through EglsNative's natives ends in
 * the com.norlavex.support.RECEIVER broadcast, and EglsNative's getters then give its values.
 * The server keeps its accounts for the whole run, so every case uses addresses of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class EglsNativeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EglsBase.initApplication(app);
        EglsNative.setPayAppId(app.getPackageName());
    }

    @Test
    public void guestLoginEndsInTheBroadcastAndTheGettersGiveTheAccount() {
        String device = unique("device");
        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(device)));
        String uid = EglsNative.getUserId();
        String token = EglsNative.getUserToken();
        assertFalse(uid.isEmpty());
        assertFalse(token.isEmpty());
        assertEquals("0", EglsNative.getUserNewSign());
        assertTrue(EglsNative.isHaveUserRecord());

        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(device)));
        assertEquals(uid, EglsNative.getUserId());
        assertEquals("1", EglsNative.getUserNewSign());
        assertNotEquals(token, EglsNative.getUserToken());

        assertEquals(Response.SUCCESS, answer(Request.QUERY_ACCOUNT, EglsNative::requestEglsAccountQuery));
        assertEquals(uid, EglsNative.getUserId());

        EglsNative.release();
        assertFalse(EglsNative.isHaveUserRecord());
        assertEquals(Response.LOGIN_FAIL, answer(Request.QUERY_ACCOUNT, EglsNative::requestEglsAccountQuery));
    }

    @Test
    public void registerNeedsTheCodeSentAndLoginAndResetCheckTheSecrets() {
        String mobile = "09" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L);
        assertEquals(Response.SUCCESS, answer(Request.SEND_MOBILE_REGISTER_AUTH_CODE,
                () -> EglsNative.requestEglsMobileVerifyForRegister(mobile)));
        String code = PassportServer.lastSent(mobile);
        assertEquals(Response.AUTH_CODE_WRONG, answer(Request.REGISTER_MOBILE,
                () -> EglsNative.requestEglsMobileRegister(mobile, "first-pass", other(code))));
        assertEquals(Response.SUCCESS, answer(Request.REGISTER_MOBILE,
                () -> EglsNative.requestEglsMobileRegister(mobile, "first-pass", code)));
        assertEquals(Response.ACCOUNT_REPEAT, answer(Request.REGISTER_MOBILE,
                () -> EglsNative.requestEglsMobileRegister(mobile, "first-pass", code)));

        assertEquals(Response.AUTHENTICATION_FAIL, answer(Request.LOGIN,
                () -> EglsNative.requestEglsAccountLogin(mobile, "other-pass")));
        assertEquals(Response.SUCCESS, answer(Request.LOGIN, () -> EglsNative.requestEglsAccountLogin(mobile, "first-pass")));
        assertEquals(mobile, EglsNative.getUserMobile());

        assertEquals(Response.AUTHENTICATION_FAIL, answer(Request.CHANGE_PASSWORD,
                () -> EglsNative.requestEglsPasswordModify("other-pass", "second-pass")));
        assertEquals(Response.SUCCESS, answer(Request.CHANGE_PASSWORD,
                () -> EglsNative.requestEglsPasswordModify("first-pass", "second-pass")));

        // The caller names its request by ordinal, and the answer echoes it.
        String reset = String.valueOf(Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal());
        assertEquals(Response.SUCCESS, answer(Request.CAPTCHA_SEND_FOR_PASSWORD_RESET,
                () -> EglsNative.requestEglsCaptchaSend(mobile, "MOBILE", reset)));
        String resetCode = PassportServer.lastSent(mobile);
        assertEquals(Response.AUTH_CODE_WRONG, answer(Request.RESET_PASSWORD,
                () -> EglsNative.requestEglsPasswordReset(mobile, other(resetCode))));
        assertEquals(Response.SUCCESS, answer(Request.RESET_PASSWORD,
                () -> EglsNative.requestEglsPasswordReset(mobile, resetCode)));
        String newPassword = PassportServer.lastSent(mobile);
        assertEquals(Response.AUTHENTICATION_FAIL, answer(Request.LOGIN,
                () -> EglsNative.requestEglsAccountLogin(mobile, "second-pass")));
        assertEquals(Response.SUCCESS, answer(Request.LOGIN, () -> EglsNative.requestEglsAccountLogin(mobile, newPassword)));
    }

    @Test
    public void bindsAttachToTheSignedInAccountAndTakenOnesAreRefused() {
        String googleId = unique("google");
        String mail = unique("player") + "@mail.example";
        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(unique("device"))));
        String uid = EglsNative.getUserId();

        String bindGoogle = String.valueOf(Request.BIND_THIRD_GOOGLE.ordinal());
        assertEquals(Response.SUCCESS, answer(Request.BIND_THIRD_GOOGLE,
                () -> EglsNative.requestChannelBind(bindGoogle, googleId, "google-token", "")));
        assertEquals(Response.SUCCESS, answer(Request.SEND_MAIL_AUTH_CODE, () -> EglsNative.requestEglsMailVerifyForBind(mail)));
        String code = PassportServer.lastSent(mail);
        assertEquals(Response.AUTH_CODE_WRONG, answer(Request.BIND_MAIL,
                () -> EglsNative.requestEglsMailBind(mail, "mail-pass", other(code), "")));
        assertEquals(Response.SUCCESS, answer(Request.BIND_MAIL, () -> EglsNative.requestEglsMailBind(mail, "mail-pass", code, "")));
        assertEquals(mail, EglsNative.getUserMail());
        assertEquals(Response.SUCCESS, answer(Request.REAL_NAME_AUTHENTICATION,
                () -> EglsNative.requestIdentityCardVerify("A123456789", "Lin")));
        assertEquals("A123456789", EglsNative.getUserIdentityNumber());

        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(unique("device"))));
        assertEquals(Response.ACCOUNT_REPEAT, answer(Request.BIND_THIRD_GOOGLE,
                () -> EglsNative.requestChannelBind(bindGoogle, googleId, "google-token", "")));
        assertEquals(Response.ACCOUNT_REPEAT, answer(Request.SEND_MAIL_AUTH_CODE, () -> EglsNative.requestEglsMailVerifyForBind(mail)));

        String loginGoogle = String.valueOf(Request.LOGIN_THIRD_GOOGLE.ordinal());
        assertEquals(Response.SUCCESS, answer(Request.LOGIN_THIRD_GOOGLE,
                () -> EglsNative.requestChannelAuth(loginGoogle, googleId, "google-token-2", "")));
        assertEquals(uid, EglsNative.getUserId());
        assertEquals("1", EglsNative.getUserNewSign());
        assertEquals("google-token-2", EglsNative.getChannelAccessToken());
        assertEquals(Response.SUCCESS, answer(Request.LOGIN, () -> EglsNative.requestEglsAccountLogin(mail, "mail-pass")));
        assertEquals(uid, EglsNative.getUserId());
    }

    @Test
    public void payRequestsMakeOrdersInTheFormsThePurchaseBranchesParse() throws Exception {
        EglsNative.release();
        assertEquals(Response.LOGIN_FAIL, answer(Request.GOOGLE, () -> EglsNative.googlePay("gem_1", "0.99", "cp-1")));
        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(unique("device"))));

        assertEquals(Response.SUCCESS, answer(Request.GOOGLE, () -> EglsNative.googlePay("gem_1", "0.99", "cp-1")));
        String googleOrder = EglsNative.getTradeResult();
        assertTrue(googleOrder, FormatUtil.isEGLSOrderId(googleOrder));
        assertEquals(Response.SUCCESS, answer(Request.GOOGLE, () -> EglsNative.googlePay("gem_1", "0.99", "cp-1")));
        assertNotEquals(googleOrder, EglsNative.getTradeResult());

        assertEquals(Response.SUCCESS, answer(Request.GASH, () -> EglsNative.gashPay("gem_2", "150", "cp-2", "TWD", "10.0.0.2")));
        String[] gash = EglsNative.getTradeResult().split("\\|");
        assertEquals(2, gash.length);
        assertTrue(FormatUtil.isEGLSOrderId(gash[0]));

        assertEquals(Response.SUCCESS, answer(Request.ADYEN,
                () -> EglsNative.adyenPay("gem_3", "4.99", "cp-3", "TW", "zh_TW", "sdk-token", "app://return")));
        String[] adyen = EglsNative.getTradeResult().split("\\|");
        JSONObject session = new JSONObject(new String(Base64.getDecoder().decode(URLDecoder.decode(adyen[1], "UTF-8")),
                StandardCharsets.UTF_8));
        assertEquals(adyen[0], session.getString("orderId"));
        assertEquals("sdk-token", session.getString("sdkToken"));

        assertEquals(Response.SUCCESS, answer(Request.EC, () -> EglsNative.ecPay("gem_4", "30", "cp-4")));
        JSONObject ec = new JSONObject(EglsNative.getTradeResult());
        assertTrue(FormatUtil.isEGLSOrderId(new JSONObject(ec.getString("order")).getString("MerchantTradeNo")));
        assertTrue(ec.getString("callbackURL").startsWith("http://"));

        assertEquals(Response.SUCCESS, answer(Request.WX, () -> EglsNative.wxPay("gem_5", "6", "cp-5")));
        JSONObject wx = new JSONObject(EglsNative.getTradeResult());
        for (String key : new String[]{"partnerid", "prepayid", "noncestr", "timestamp", "sign"}) {
            assertFalse(key, wx.getString(key).isEmpty());
        }

        assertEquals(Response.FAIL, answer(Request.CARD, () -> EglsNative.cardPay("gem_6", "50", "cp-6", "m", "123456", "654321")));
    }

    @Test
    public void serverServesTheProfileTextsAndAcceptsOnlyItsOwnOrdersOnNotify() throws Exception {
        assertEquals(Response.SUCCESS, answer(Request.REQUEST_POLICY, () -> EglsNative.requestEglsSdkProfile("0")));
        String host = EglsNative.getPassportUrl();
        assertEquals(PassportServer.address(), host);
        assertTrue(EglsNative.getAgreementURI().contains("egls"));
        assertTrue(load("http://" + host + EglsNative.getAgreementURI()).startsWith("User agreement"));
        assertTrue(load("http://" + host + EglsNative.getPolicyURI()).startsWith("Privacy policy"));

        assertEquals(Response.SUCCESS, answer(Request.LOGIN_QUICK, () -> EglsNative.requestEglsGuestLogin(unique("device"))));
        assertEquals(Response.SUCCESS, answer(Request.GOOGLE, () -> EglsNative.googlePay("gem_1", "0.99", "cp-1")));
        String google = EglsNative.getTradeResult();
        String notify = "http://" + host + "/paycenter/google/notify";
        String form = "appId=app&orderId=GPA.1&signature=sig&data=%7B%7D&purchaseTime=1&eglsOrder=";
        assertEquals("success", http("POST", notify, form + google));
        assertEquals(google, http("POST", notify, form + google));
        assertEquals("fail", http("POST", notify, form + "EGLS0000000000"));

        assertEquals(Response.SUCCESS, answer(Request.MYCARD,
                () -> EglsNative.myCardPay("gem_2", "150", "cp-2", "Gems", "1", "false")));
        String authCode = EglsNative.getTradeResult();
        String myCardOrder = authCode.substring(0, authCode.indexOf('-'));
        String myCard = "http://" + host + "/paycenter/mycard/notify?facTradeSeq=" + myCardOrder + "&authCode=";
        assertEquals("fail", http("GET", myCard + "wrong", null));
        assertEquals("success", http("GET", myCard + URLEncoder.encode(authCode, "UTF-8"), null));

        // The ONE store helper calls the same host:port over https.
        assertEquals(Response.SUCCESS, answer(Request.ONE_STORE, () -> EglsNative.oneStorePay("gem_3", "1200", "cp-3")));
        String oneStore = "https://" + host + "/paycenter/onestore/notify";
        String purchase = "sandbox=false&apiVersion=5&purchaseData=" + URLEncoder.encode(
                new JSONObject().put("orderId", "ONE-77").put("developerPayload", EglsNative.getTradeResult()).toString(), "UTF-8");
        assertEquals("success", http("POST", oneStore + "?" + purchase, purchase));
        assertEquals("ONE-77", http("POST", oneStore + "?" + purchase, purchase));
        assertEquals("fail", http("POST", oneStore, "purchaseData=" + URLEncoder.encode("{\"developerPayload\":\"" + google + "\"}", "UTF-8")));
    }

    private Response answer(Request expected, Runnable request) {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        app.registerReceiver(receiver, new IntentFilter("com.norlavex.support.RECEIVER"), Context.RECEIVER_NOT_EXPORTED);
        try {
            request.run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            app.unregisterReceiver(receiver);
        }
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).getIntExtra("state", 0));
        assertEquals(expected.ordinal(), EglsNative.getPassportRequestAction());
        return Response.values()[EglsNative.getPassportResponse()];
    }

    /** StringUtil's own load, waited for on the main looper. */
    private static String load(String url) throws InterruptedException {
        AtomicReference<String> text = new AtomicReference<>();
        StringUtil.uriToString(url, text::set);
        for (int i = 0; i < 200 && text.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.get();
    }

    /** A call as the pay helpers make it: the form in the body of a POST, the answer's text. */
    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }

    private static String other(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }
}
