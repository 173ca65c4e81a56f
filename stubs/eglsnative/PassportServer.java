/*
 * Stand-in for the passport and pay server that the eglsnative library talks to, together with
 * the values that library keeps. Neither is available: eglsnative.c forwards every native of
 * EglsNative here, and each request is worked out from its input and the state held below
 * (accounts, sign-in tokens, codes sent, channel accounts and pay orders), then answered through
 * EglsNative.handleNativeMessage(1, request ordinal, response ordinal, message), which is posted to
 * the main looper as an answer over the network arrives after the request has returned.
 *
 * Codes for register, bind and password reset, and new passwords after a reset, go where a person
 * running the app reads them, as an SMS or mail gateway would: standard output, each line starting
 * with "[passport]". Tests read them through lastSent(address). PassportHttp serves the texts and
 * the pay notify calls; the profile answers with its host:port. Setting (Java system property):
 *   stub.passport.versionStatus  the client version status the profile gives (REVIEW, BETA,
 *                                RELEASE or GOVERNMENT; default RELEASE)
 */
package eglsnative;

import android.os.Handler;
import android.os.Looper;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.support.base.Action.Request;
import com.norlavex.support.base.Action.Response;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PassportServer {
    static final String AGREEMENT_URI = "/egls/agreement";
    static final String POLICY_URI = "/egls/policy";

    /**
     * Carrier prepaid cards (cardPay) are checked by the carrier, which is not rebuilt: the card
     * is refused unless test code sets this to true.
     */
    public static volatile boolean carrierCardsPaid = false;

    /* Values the app set and values of the last operation, named as EglsNative's set/get methods. */
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> sent = new ConcurrentHashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextUid = 10000001;
    private static int nextOrder = 1;
    private static String captchaAddress;
    private static Request captchaRequest = Request.CAPTCHA_SEND_FOR_PASSWORD_RESET;

    private static final class Account {
        final String uid;
        String passport;
        String password;
        String mobile = "";
        String mail = "";
        String device;
        String identityNumber = "";
        String realName = "";
        final Map<String, String> channels = new HashMap<>();

        Account() {
            uid = String.valueOf(nextUid++);
            accounts.add(this);
        }
    }

    static final class Order {
        final String id;
        final Request request;
        final String productId;
        final String amount;
        String secret = "";
        String channelOrderId = "";
        boolean paid;

        Order(Request request, String productId, String amount) {
            this.id = "EGLS" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + String.format(Locale.US, "%04d", nextOrder++ % 10000);
            this.request = request;
            this.productId = productId;
            this.amount = amount;
        }
    }

    private PassportServer() {
    }

    /* ---- Java API for tests and the start ---- */

    /** The passport server's host:port on this machine (starts it if needed). */
    public static String address() {
        return PassportHttp.start();
    }

    /** The last code or new password sent to a mobile number or mail address, or null. */
    public static String lastSent(String address) {
        return sent.get(address);
    }

    /* ---- values ---- */

    public static void set(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public static String get(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    public static synchronized boolean isHaveUserRecord() {
        return session("") != null;
    }

    /** Creates the library's state: the server the profile names is started here. */
    public static void initialize() {
        try {
            PassportHttp.start();
        } catch (RuntimeException e) {
            LogUtil.error("PassportServer -> initialize():" + e);
        }
    }

    /** Drops the signed-in user the library holds. */
    public static synchronized void release() {
        for (String name : new String[]{"UserId", "UserToken", "UserPassport", "UserMobile", "UserMail",
                "UserIdentityNumber", "UserNewSign", "ChannelOpenId", "ChannelAccessToken", "TradeResult"}) {
            values.remove(name);
        }
    }

    /* ---- profile and account requests ---- */

    public static void requestEglsSdkProfile(String server) {
        String host;
        try {
            host = PassportHttp.start();
        } catch (RuntimeException e) {
            answer(Request.REQUEST_POLICY, Response.FAIL, "passport server not reachable: " + e.getMessage());
            return;
        }
        values.put("PassportUrl", host);
        values.put("AgreementURI", AGREEMENT_URI);
        values.put("PolicyURI", POLICY_URI);
        values.put("ClientVersionStatus", System.getProperty("stub.passport.versionStatus", "RELEASE"));
        values.put("PortalURL", "http://" + host + "/portal");
        answer(Request.REQUEST_POLICY, Response.SUCCESS, "ok");
    }

    public static void requestEglsSdkActivity(String channel) {
        answer(Request.SDK_ACTIVITY, Response.SUCCESS, "ok");
    }

    public static synchronized void requestEglsGuestLogin(String uuid) {
        if (empty(uuid)) {
            answer(Request.LOGIN_QUICK, Response.FAIL, "device id missing");
            return;
        }
        Account account = null;
        for (Account a : accounts) {
            if (uuid.equals(a.device)) account = a;
        }
        boolean created = account == null;
        if (created) {
            account = new Account();
            account.device = uuid;
            account.passport = "guest" + account.uid;
        }
        signIn(account, created);
        answer(Request.LOGIN_QUICK, Response.SUCCESS, "ok");
    }

    public static synchronized void requestEglsAccountLogin(String login, String password) {
        Account account = find(login);
        if (account == null) {
            answer(Request.LOGIN, Response.FAIL, "account not found");
        } else if (account.password == null || !account.password.equals(password)) {
            answer(Request.LOGIN, Response.AUTHENTICATION_FAIL, "wrong password");
        } else {
            signIn(account, false);
            answer(Request.LOGIN, Response.SUCCESS, "ok");
        }
    }

    public static synchronized void requestEglsMobileVerifyForRegister(String mobile) {
        sendRegisterCode(Request.SEND_MOBILE_REGISTER_AUTH_CODE, mobile);
    }

    public static synchronized void requestEglsMailVerifyForRegister(String mail) {
        sendRegisterCode(Request.SEND_MAIL_REGISTER_AUTH_CODE, mail);
    }

    public static synchronized void requestEglsMobileRegister(String mobile, String password, String captcha) {
        register(Request.REGISTER_MOBILE, true, mobile, password, captcha);
    }

    public static synchronized void requestEglsMailRegister(String mail, String password, String captcha) {
        register(Request.REGISTER_MAIL, false, mail, password, captcha);
    }

    public static synchronized void requestEglsMobileVerifyForBind(String mobile) {
        sendBindCode(Request.SEND_MOBILE_AUTH_CODE, mobile);
    }

    public static synchronized void requestEglsMailVerifyForBind(String mail) {
        sendBindCode(Request.SEND_MAIL_AUTH_CODE, mail);
    }

    public static synchronized void requestEglsMobileBind(String mobile, String password, String captcha, String token) {
        bind(Request.BIND_MOBILE, true, mobile, password, captcha, token);
    }

    public static synchronized void requestEglsMailBind(String mail, String password, String captcha, String token) {
        bind(Request.BIND_MAIL, false, mail, password, captcha, token);
    }

    /** Moves the signed-in account to another mobile number, with a bind code sent to it. */
    public static synchronized void requestEglsMobileRebind(String mobile, String captcha) {
        bind(Request.BIND_MOBILE, true, mobile, null, captcha, "");
    }

    public static synchronized void requestEglsMailRebind(String mail, String captcha) {
        bind(Request.BIND_MAIL, false, mail, null, captcha, "");
    }

    /** Sends a password reset code; the caller names its request by ordinal in requestCode. */
    public static synchronized void requestEglsCaptchaSend(String account, String via, String requestCode) {
        Request request = Request.values()[Integer.parseInt(requestCode.trim())];
        if (byAddress(account) == null) {
            answer(request, Response.FAIL, "no account has this " + ("MAIL".equals(via) ? "mail address" : "mobile number"));
            return;
        }
        captchaAddress = account;
        captchaRequest = request;
        sendCode("reset", account);
        answer(request, Response.SUCCESS, "The code was sent to " + account + " by " + ("MAIL".equals(via) ? "mail" : "SMS"));
    }

    public static synchronized void requestEglsCaptchaValidate(String captcha) {
        String code = captchaAddress == null ? null : codes.get("reset " + captchaAddress);
        if (code != null && code.equals(captcha)) {
            answer(captchaRequest, Response.SUCCESS, "ok");
        } else {
            answer(captchaRequest, Response.AUTH_CODE_WRONG, "wrong code");
        }
    }

    /** Resets the password with the code sent to the account and sends the new one there. */
    public static synchronized void requestEglsPasswordReset(String login, String captcha) {
        Account account = byAddress(login);
        if (account == null) {
            answer(Request.RESET_PASSWORD, Response.FAIL, "account not found");
        } else if (!useCode("reset", login, captcha)) {
            answer(Request.RESET_PASSWORD, Response.AUTH_CODE_WRONG, "wrong code");
        } else {
            account.password = hex(4);
            sent.put(login, account.password);
            System.out.println("[passport] new password for " + login + ": " + account.password);
            answer(Request.RESET_PASSWORD, Response.SUCCESS, "A new password was sent to " + login);
        }
    }

    /** Changes the signed-in account's password; a null old password is not checked. */
    public static synchronized void requestEglsPasswordModify(String oldPassword, String newPassword) {
        Account account = session("");
        if (account == null) {
            answer(Request.CHANGE_PASSWORD, Response.LOGIN_FAIL, "not signed in");
        } else if (empty(newPassword)) {
            answer(Request.CHANGE_PASSWORD, Response.FAIL, "password missing");
        } else if (oldPassword != null && !oldPassword.equals(account.password)) {
            answer(Request.CHANGE_PASSWORD, Response.AUTHENTICATION_FAIL, "wrong password");
        } else {
            account.password = newPassword;
            answer(Request.CHANGE_PASSWORD, Response.SUCCESS, "ok");
        }
    }

    /** Signs in with a channel account, making the passport account the first time. */
    public static synchronized void requestChannelAuth(String channel, String openId, String accessToken, String userName) {
        Request request = Request.values()[Integer.parseInt(channel.trim())];
        String name = channelName(request);
        String[] credentials = credentials(name, openId, accessToken);
        openId = credentials[0];
        accessToken = credentials[1];
        if (empty(openId) || empty(accessToken)) {
            answer(request, Response.LOGIN_FAIL, name + " sign-in not accepted");
            return;
        }
        Account account = byChannel(name, openId);
        boolean created = account == null;
        if (created) {
            account = new Account();
            account.passport = name.toLowerCase(Locale.US) + account.uid;
            account.channels.put(name, openId);
        }
        signIn(account, created);
        values.put("ChannelOpenId", openId);
        values.put("ChannelAccessToken", accessToken);
        answer(request, Response.SUCCESS, "ok");
    }

    /**
     * The open id and access token of a channel sign-in. WeChat sends only its auth code: the
     * passport exchanges it for the user's open id and an access token.
     */
    private static String[] credentials(String name, String openId, String accessToken) {
        if (name.equals("WE_CHAT") && empty(openId) && !empty(accessToken)) {
            openId = derived("o", accessToken);
            return new String[]{openId, derived("at", openId)};
        }
        return new String[]{openId, accessToken};
    }

    /** Attaches a channel account to the signed-in account. */
    public static synchronized void requestChannelBind(String channel, String openId, String accessToken, String userName) {
        Request request = Request.values()[Integer.parseInt(channel.trim())];
        String name = channelName(request);
        Account account = session("");
        String[] credentials = credentials(name, openId, accessToken);
        openId = credentials[0];
        accessToken = credentials[1];
        Account owner = byChannel(name, openId);
        if (account == null) {
            answer(request, Response.LOGIN_FAIL, "not signed in");
        } else if (empty(openId) || empty(accessToken)) {
            answer(request, Response.LOGIN_FAIL, name + " sign-in not accepted");
        } else if (owner != null && owner != account) {
            answer(request, Response.ACCOUNT_REPEAT, "this " + name + " account belongs to another account");
        } else {
            account.channels.put(name, openId);
            values.put("ChannelOpenId", openId);
            values.put("ChannelAccessToken", accessToken);
            answer(request, Response.SUCCESS, "ok");
        }
    }

    public static synchronized void requestIdentityCardVerify(String identityNumber, String realName) {
        Account account = session("");
        if (account == null) {
            answer(Request.REAL_NAME_AUTHENTICATION, Response.LOGIN_FAIL, "not signed in");
        } else if (empty(identityNumber) || empty(realName)) {
            answer(Request.REAL_NAME_AUTHENTICATION, Response.FAIL, "name and identity number are needed");
        } else {
            account.identityNumber = identityNumber.trim();
            account.realName = realName.trim();
            values.put("UserIdentityNumber", account.identityNumber);
            answer(Request.REAL_NAME_AUTHENTICATION, Response.SUCCESS, "ok");
        }
    }

    public static synchronized void requestEglsAccountQuery() {
        Account account = session("");
        if (account == null) {
            answer(Request.QUERY_ACCOUNT, Response.LOGIN_FAIL, "not signed in");
        } else {
            putUser(account);
            answer(Request.QUERY_ACCOUNT, Response.SUCCESS, "ok");
        }
    }

    /* ---- pay orders: each makes an EGLS order and the trade result its channel needs ---- */

    public static synchronized void googlePay(String productId, String amount, String gameOrderInfo) {
        Order order = order(Request.GOOGLE, productId, amount);
        if (order != null) trade(order, order.id);
    }

    public static synchronized void oneStorePay(String productId, String amount, String gameOrderInfo) {
        Order order = order(Request.ONE_STORE, productId, amount);
        if (order != null) trade(order, order.id);
    }

    public static synchronized void aliPay(String productId, String amount, String gameOrderInfo) {
        Order order = order(Request.ALI, productId, amount);
        if (order == null) return;
        String content = "app_id=" + encode(get("AliAppId")) + "&out_trade_no=" + order.id
                + "&total_amount=" + encode(amount) + "&subject=" + encode(productId);
        trade(order, content + "&sign=" + sign(content));
    }

    public static synchronized void wxPay(String productId, String amount, String gameOrderInfo) {
        Order order = order(Request.WX, productId, amount);
        if (order == null) return;
        String partner = empty(get("WeChatAppId")) ? get("PayAppId") : get("WeChatAppId");
        String nonce = hex(8);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + order.id;
        String content = "noncestr=" + nonce + "&partnerid=" + partner + "&prepayid=" + prepay + "&timestamp=" + timestamp;
        trade(order, json("partnerid", partner, "prepayid", prepay, "noncestr", nonce, "timestamp", timestamp,
                "sign", sign(content)));
    }

    public static synchronized void ecPay(String productId, String amount, String gameOrderInfo) {
        Order order = order(Request.EC, productId, amount);
        if (order == null) return;
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        String content = json("MerchantTradeNo", order.id, "MerchantTradeDate", date, "TotalAmount", amount,
                "ItemName", productId, "TradeDesc", gameOrderInfo);
        String fields = json("MerchantTradeNo", order.id, "MerchantTradeDate", date, "TotalAmount", amount,
                "ItemName", productId, "TradeDesc", gameOrderInfo, "CheckMacValue", sign(content));
        trade(order, json("order", fields, "callbackURL", "http://" + address() + "/paycenter/ec/web"));
    }

    public static synchronized void ebPay(String productId, String amount, String gameOrderInfo) {
        Order order = order(Request.EB, productId, amount);
        if (order == null) return;
        String content = json("OrderId", order.id, "Amount", amount, "ProductName", productId);
        String fields = json("OrderId", order.id, "Amount", amount, "ProductName", productId, "Sign", sign(content));
        trade(order, json("order", fields, "callbackURL", "http://" + address() + "/paycenter/eb/web"));
    }

    /** The result is "orderId|session", the session being URL-encoded Base64 JSON for the Adyen UI. */
    public static synchronized void adyenPay(String productId, String amount, String gameOrderInfo, String country,
                                             String locale, String sdkToken, String returnUrl) {
        Order order = order(Request.ADYEN, productId, amount);
        if (order == null) return;
        String session = json("orderId", order.id, "amount", amount, "product", productId, "countryCode", country,
                "shopperLocale", locale, "sdkToken", sdkToken, "returnUrl", returnUrl);
        trade(order, order.id + "|" + encode(Base64.getEncoder().encodeToString(session.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Pay mode "2" (denomination) pays in the browser, so the result is the pay page; otherwise
     * it is the auth code for the MyCard client, "orderId-amount-currency-secret" (the trade as it
     * is registered with MyCard, in TWD), which the notify must bring back.
     */
    public static synchronized void myCardPay(String productId, String amount, String gameOrderInfo, String productName,
                                              String payMode, String draft) {
        Order order = order(Request.MYCARD, productId, amount);
        if (order == null) return;
        order.secret = order.id + "-" + order.amount + "-TWD-" + hex(8);
        if ("2".equals(payMode)) {
            trade(order, "http://" + address() + "/paycenter/mycard/web?facTradeSeq=" + order.id + "&authCode=" + order.secret);
        } else {
            trade(order, order.secret);
        }
    }

    /** The result is "orderId|token", the token being Base64 of the Gash order fields. */
    public static synchronized void gashPay(String productId, String amount, String gameOrderInfo, String currency, String ip) {
        Order order = order(Request.GASH, productId, amount);
        if (order == null) return;
        String content = "COID=" + order.id + "&CUID=" + currency + "&AMOUNT=" + amount + "&IP=" + ip;
        order.secret = Base64.getEncoder().encodeToString((content + "&ERQC=" + sign(content)).getBytes(StandardCharsets.UTF_8));
        trade(order, order.id + "|" + order.secret);
    }

    /** A carrier prepaid card: the carrier's answer decides (see carrierCardsPaid). */
    public static synchronized void cardPay(String productId, String amount, String gameOrderInfo, String payType,
                                            String cardId, String password) {
        Order order = order(Request.CARD, productId, amount);
        if (order == null) return;
        values.put("TradeResult", order.id);
        if (empty(cardId) || empty(password)) {
            answer(Request.CARD, Response.FAIL, "card number and password are needed");
        } else if (!carrierCardsPaid) {
            answer(Request.CARD, Response.FAIL, "The card was not accepted: order " + order.id + " is not paid");
        } else {
            order.paid = true;
            answer(Request.CARD, Response.SUCCESS, "Order " + order.id + " is paid");
        }
    }

    /* ---- pay notify calls (PassportHttp) ---- */

    /** Google Play: "success" for an order issued here; its id again once it was delivered. */
    static synchronized String googleNotify(Map<String, String> form) {
        Order order = orders.get(form.get("eglsOrder"));
        if (order == null || order.request != Request.GOOGLE) return "fail";
        if (order.paid) return order.id;
        order.paid = true;
        order.channelOrderId = nonNull(form.get("orderId"));
        return "success";
    }

    /** MyCard: the order must have been issued here with the auth code sent back. */
    static synchronized String myCardNotify(Map<String, String> query) {
        Order order = orders.get(query.get("facTradeSeq"));
        if (order == null || order.request != Request.MYCARD || !order.secret.equals(query.get("authCode"))) {
            return "fail";
        }
        order.paid = true;
        return "success";
    }

    /** ONE store: the purchase data names the order as its developerPayload. */
    static synchronized String oneStoreNotify(Map<String, String> form) {
        JSONObject purchase;
        try {
            purchase = new JSONObject(nonNull(form.get("purchaseData")));
        } catch (JSONException e) {
            return "fail";
        }
        Order order = orders.get(purchase.optString("developerPayload"));
        if (order == null || order.request != Request.ONE_STORE) return "fail";
        if (order.paid) return order.channelOrderId;
        order.paid = true;
        order.channelOrderId = purchase.optString("orderId");
        return "success";
    }

    static synchronized Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    static String agreementText() {
        return "User agreement\n\nThese terms apply to your passport account in " + get("Package")
                + " (app " + get("AppId") + "). Keep your password to yourself; the account and what you buy"
                + " with it are yours alone and are not traded.";
    }

    static String policyText() {
        return "Privacy policy\n\n" + get("Package") + " keeps your account id, the device id (" + get("Udid")
                + ") and the mobile number or mail address you bind, to sign you in and to send you codes.";
    }

    /* ---- helpers ---- */

    private static void answer(Request request, Response response, String message) {
        LogUtil.debug("PassportServer -> " + request + ":" + response + "," + message);
        new Handler(Looper.getMainLooper()).post(
                () -> EglsNative.handleNativeMessage(1, request.ordinal(), response.ordinal(), message));
    }

    private static void sendRegisterCode(Request request, String address) {
        if (empty(address)) {
            answer(request, Response.FAIL, "address missing");
        } else if (find(address) != null) {
            answer(request, Response.ACCOUNT_REPEAT, address + " is already registered");
        } else {
            sendCode("register", address);
            answer(request, Response.SUCCESS, "The code was sent to " + address);
        }
    }

    private static void sendBindCode(Request request, String address) {
        Account owner = find(address);
        if (session("") == null) {
            answer(request, Response.LOGIN_FAIL, "not signed in");
        } else if (empty(address)) {
            answer(request, Response.FAIL, "address missing");
        } else if (owner != null && owner != session("")) {
            answer(request, Response.ACCOUNT_REPEAT, address + " belongs to another account");
        } else {
            sendCode("bind", address);
            answer(request, Response.SUCCESS, "The code was sent to " + address);
        }
    }

    private static void register(Request request, boolean mobile, String address, String password, String captcha) {
        if (empty(address) || empty(password)) {
            answer(request, Response.FAIL, "account and password are needed");
        } else if (find(address) != null) {
            answer(request, Response.ACCOUNT_REPEAT, address + " is already registered");
        } else if (!useCode("register", address, captcha)) {
            answer(request, Response.AUTH_CODE_WRONG, "wrong code");
        } else {
            Account account = new Account();
            account.passport = address;
            account.password = password;
            if (mobile) account.mobile = address; else account.mail = address;
            answer(request, Response.SUCCESS, "ok");
        }
    }

    private static void bind(Request request, boolean mobile, String address, String password, String captcha, String token) {
        Account account = session(token);
        Account owner = find(address);
        if (account == null) {
            answer(request, Response.LOGIN_FAIL, "not signed in");
        } else if (empty(address)) {
            answer(request, Response.FAIL, "address missing");
        } else if (owner != null && owner != account) {
            answer(request, Response.ACCOUNT_REPEAT, address + " belongs to another account");
        } else if (!useCode("bind", address, captcha)) {
            answer(request, Response.AUTH_CODE_WRONG, "wrong code");
        } else {
            if (mobile) account.mobile = address; else account.mail = address;
            if (!empty(password)) account.password = password;
            putUser(account);
            answer(request, Response.SUCCESS, "ok");
        }
    }

    private static void sendCode(String purpose, String address) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(purpose + " " + address, code);
        sent.put(address, code);
        System.out.println("[passport] " + purpose + " code for " + address + ": " + code);
    }

    /** A right code is used up; a wrong one leaves the sent code in place. */
    private static boolean useCode(String purpose, String address, String captcha) {
        String code = codes.get(purpose + " " + address);
        if (code == null || !code.equals(captcha == null ? null : captcha.trim())) return false;
        codes.remove(purpose + " " + address);
        return true;
    }

    private static Order order(Request request, String productId, String amount) {
        if (session("") == null) {
            answer(request, Response.LOGIN_FAIL, "not signed in");
            return null;
        }
        if (empty(productId)) {
            answer(request, Response.FAIL, "product missing");
            return null;
        }
        Order order = new Order(request, productId, nonNull(amount));
        orders.put(order.id, order);
        return order;
    }

    private static void trade(Order order, String result) {
        values.put("TradeResult", result);
        answer(order.request, Response.SUCCESS, "order " + order.id);
    }

    private static void signIn(Account account, boolean created) {
        String token = hex(16);
        tokens.put(token, account);
        values.put("UserToken", token);
        values.put("UserNewSign", created ? "0" : "1");
        putUser(account);
    }

    private static void putUser(Account account) {
        values.put("UserId", account.uid);
        values.put("UserPassport", account.passport);
        values.put("UserMobile", account.mobile);
        values.put("UserMail", account.mail);
        values.put("UserIdentityNumber", account.identityNumber);
    }

    /** The account of the given token, or of the token the library holds when it is empty. */
    private static Account session(String token) {
        return tokens.get(empty(token) ? get("UserToken") : token);
    }

    private static Account find(String login) {
        if (empty(login)) return null;
        for (Account a : accounts) {
            if (login.equals(a.passport) || login.equals(a.mobile) || login.equals(a.mail)) return a;
        }
        return null;
    }

    /** The account a code can reach: by its mobile number or mail address. */
    private static Account byAddress(String address) {
        if (empty(address)) return null;
        for (Account a : accounts) {
            if (address.equals(a.mobile) || address.equals(a.mail)) return a;
        }
        return null;
    }

    private static Account byChannel(String name, String openId) {
        for (Account a : accounts) {
            if (openId != null && openId.equals(a.channels.get(name))) return a;
        }
        return null;
    }

    /**
     * WeChat's user info (/sns/userinfo) for an open id this passport got from a WeChat code,
     * given with the access token it made for it; WeChat's own error otherwise.
     */
    static synchronized String weChatUserInfo(Map<String, String> query) {
        String openId = query.get("openid");
        if (empty(openId) || !derived("at", openId).equals(query.get("access_token"))) {
            return json("errcode", "40001", "errmsg", "invalid credential");
        }
        return json("openid", openId, "nickname", "WeChat " + openId.substring(1, 7));
    }

    /**
     * The query of the address the Crunchyroll page returns to: the Crunchyroll account of this
     * app on this device (its uid), a fresh token and the app as ext.
     */
    static synchronized String crunchyrollReturn() {
        return "token=" + hex(16) + "&uid=" + derived("cr", get("Package") + "/" + get("Udid"))
                + "&ext=" + encode(get("Package"));
    }

    /** The same value for the same input, as a server-side lookup would give. */
    private static String derived(String prefix, String from) {
        return prefix + UUID.nameUUIDFromBytes(from.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** GOOGLE from LOGIN_THIRD_GOOGLE or BIND_THIRD_GOOGLE, and so on. */
    private static String channelName(Request request) {
        return request.name().replace("LOGIN_THIRD_", "").replace("BIND_THIRD_", "");
    }

    private static String json(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put(pairs[i], nonNull(pairs[i + 1]));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((get("PayAppId") + "&" + content).getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (byte b : digest) text.append(String.format(Locale.US, "%02x", b));
            return text.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) text.append(String.format(Locale.US, "%02x", b));
        return text.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(nonNull(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
