/*
 * Java bridge to the eglsnative library. Every method declared native is implemented there, and
 * the static block loads that library when the class is first initialized, which comes before any
 * native call. Setters hand device, app, user and channel values across, getters read values back,
 * and the request and pay methods return nothing to Java. initApplication is the only public way
 * to reach the private initialize. handleNativeMessage keeps the last request, response and
 * message for the three getPassport getters, then turns the values into an app-wide broadcast.
 */
package com.norlavex.nat.components;

import android.app.Application;
import android.content.Intent;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

public class EglsNative {
    private static volatile int passportRequestAction = -1;
    private static volatile int passportResponse = -1;
    private static volatile String passportMessage = "";

    public static native String getPortalURL();

    /**
     * All setters take String arguments, including flag-like ones such as enable_log,
     * platform_is_root and wifi, so callers must convert booleans or numbers to text before
     * passing them.
     */
    public static native void setSdkVersion(String sdk_version);

    public static native void setPlatform(String platform);

    public static native void setPlatformVersion(String platform_version);

    public static native void setPlatformIsRoot(String platform_is_root);

    public static native void setImei(String imei);

    public static native void setAppId(String app_id);

    public static native void setGame(String game);

    public static native void setLocale(String locale);

    public static native void setChannel(String channel);

    public static native void setBrand(String brand);

    public static native void setDevice(String device);

    public static native void setUserRoleId(String uid);

    public static native void setUserLevel(String level);

    public static native void setUserIdentityNumber(String identity);

    public static native void setUserVipLevel(String vip_level);

    public static native void setUserSubgame(String subgame);

    public static native void setFrom(String from);

    public static native void setChip(String chip);

    public static native void setPayAppId(String pay_app_id);

    public static native void setClientVersion(String client_version);

    public static native void setPackage(String package_name);

    public static native void setWifi(String wifi);

    public static native void setMac(String mac);

    public static native void setSerialNo(String serial_no);

    public static native void setEnableLog(String enable_log);

    public static native void setAdid(String adid);

    public static native void setAndroidId(String deviceId);

    public static native void setUdid(String udid);

    public static native void setPassportUrl(String passport_url);

    public static native void setFacebookApplicationId(String applicationId);

    public static native void setQQAppId(String qqAppId);

    public static native void setWeChatAppId(String weChatAppId);

    public static native void setAliAppId(String aliAppId);

    public static native void setGoogleClientId(String googleClientId);

    public static native void setOneStoreAppId(String onestoreAppId);

    /**
     * Getters return values held on the native side, so each call crosses JNI again; only the
     * last passport answer is kept here (see handleNativeMessage).
     */
    public static native String getPassportUrl();

    public static native String getUserId();

    public static native String getUserToken();

    public static native String getUserMobile();

    public static native String getUserMail();

    public static native String getUserPassport();

    public static native String getUserIdentityNumber();

    public static native String getUserNewSign();

    public static native String getTradeResult();

    public static native String getChannelOpenId();

    public static native String getChannelAccessToken();

    public static native String getClientVersionStatus();

    public static native String getAgreementURI();

    public static native String getPolicyURI();

    /**
     * The activity getters all take an activity_id key; the image count and the image array come
     * from two separate native calls.
     */
    public static native String getActivityTitle(String activity_id);

    public static native String getActivityLink(String activity_id);

    public static native String getActivityDescription(String activity_id);

    public static native int getActivityImageNum(String activity_id);

    public static native String[] getActivityImages(String activity_id);

    public static native String[] getAreaCodeInfos();

    public static native String getChargeDetail();

    /**
     * Request methods are void, so the call itself gives no outcome back to the Java caller.
     */
    public static native void requestEglsGuestLogin(String uuid);

    public static native void requestEglsAccountLogin(String login_account, String password);

    public static native void requestEglsPasswordReset(String account, String captcha);

    public static native void requestEglsMailRegister(String register_mail, String password, String captcha);

    public static native void requestEglsMobileRegister(String register_mobile, String password, String captcha);

    public static native void requestEglsPasswordModify(String old_password, String new_password);

    public static native void requestEglsMailVerifyForBind(String mail);

    public static native void requestEglsMobileVerifyForBind(String mobile);

    public static native void requestEglsMailVerifyForRegister(String mail);

    public static native void requestEglsMobileVerifyForRegister(String mobile);

    public static native void requestEglsMailBind(String mail, String password, String captcha, String old_token);

    public static native void requestEglsMobileBind(String mobile, String password, String captcha, String old_token);

    public static native void requestEglsMailRebind(String mail, String captcha);

    public static native void requestEglsMobileRebind(String mobile, String captcha);

    public static native void requestEglsCaptchaSend(String account, String action_lock, String area_code);

    public static native void requestEglsCaptchaValidate(String captcha);

    public static native void requestChannelAuth(String channel, String channel_open_id, String channel_access_token, String channel_user_name);

    public static native void requestChannelBind(String channel, String channel_open_id, String channel_access_token, String channel_user_name);

    public static native void requestEglsSdkProfile(String token);

    public static native boolean isHaveUserRecord();

    public static native void requestIdentityCardVerify(String identity_number, String real_name);

    public static native void requestEglsSdkActivity(String channel);

    public static native void requestEglsAccountQuery();

    /**
     * Most pay methods take price, currency and product name as strings. adyenPay, myCardPay,
     * gashPay and cardPay add product, game-data, country, return URL or account fields, and
     * queryPay takes no arguments.
     */
    public static native void wxPay(String total_price, String currency, String product_name);

    public static native void aliPay(String total_price, String currency, String product_name);

    public static native void aliPayWeb(String total_price, String currency, String product_name);

    public static native void ecPay(String total_price, String currency,String product_name);

    public static native void ebPay(String total_price, String currency, String product_name);

    public static native void googlePay(String total_price, String currency, String product_name);

    public static native void adyenPay(String total_price, String currency, String product_name, String country, String return_url, String order_info, String userId);

    public static native void queryPay();

    public static native void myCardPay(String price, String currency, String product_name, String product_id, String game_data, String account);

    public static native void gashPay(String price, String currency, String product_name, String product_id, String game_data);

    public static native void cardPay(String price, String currency, String product_name, String product_id, String game_data, String account);

    public static native void oneStorePay(String total_price, String currency, String product_name);

    /* 初始化C++对象 */
    private static native void initialize();

    /**
     * The Application argument is not used; the method's only effect is to run the native
     * initialize, which is private and has no other caller in this class.
     */
    public static void initApplication(Application application) {
        initialize();
    }

    /**
     * Unlike initialize, release is public and native, so callers reach it directly rather than
     * through a Java wrapper.
     */
    public static native void release();

    static {
        // Runs once when the class is initialized, whatever its position in the file, so the
        // library is loaded before any native method above is first invoked. If loading fails, the
        // class fails to initialize.
        System.loadLibrary("eglsnative");
    }
    /**
     * Logs the four values, then sends them as an implicit broadcast with action
     * com.norlavex.support.RECEIVER through EglsBase's Application.
     */
    public static void handleNativeMessage(int message_id, int result, int code, String message) {
        LogUtil.debug("EglsNative -> handleNativeMessage(" + message_id + "," + result + "," + code + "," + message + ")");
        passportRequestAction = result;
        passportResponse = code;
        passportMessage = message;

        // 发送广播给客户端
        Intent i = new Intent("com.norlavex.support.RECEIVER");
        // Extra keys differ from the parameter names: message_id goes under state, result under
        // requestCode, code under responseCode, and message under message. For example, (3, 0,
        // 200, "ok") arrives as state=3, requestCode=0, responseCode=200, message="ok".
        i.putExtra("state", message_id);
        i.putExtra("requestCode", result);
        i.putExtra("responseCode", code);
        i.putExtra("message", message);
        // Depends on EglsBase already holding an Application; the broadcast goes through it
        // rather than through an Activity, so no screen needs to be open.
        EglsBase.getApplication().sendBroadcast(i);
    }

    /* 最近一次应答的请求, 结果和消息 */
    public static int getPassportRequestAction() {
        return passportRequestAction;
    }

    public static int getPassportResponse() {
        return passportResponse;
    }

    public static String getPassportMessage() {
        return passportMessage;
    }
}
