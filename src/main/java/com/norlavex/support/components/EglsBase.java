/*
 * Start-up runs in two steps that share the static fields. initApplication keeps the Application
 * and loads the manifest values into Settings. initActivity then keeps the game activity, loads
 * the values again, adds version, screen and device numbers, and reports 0 or 2 to its listener.
 * The publishment and pay-channel checks compare the loaded Settings strings, and the lifecycle
 * methods forward to the Facebook, Tencent and LINE helpers with the activity held in
 * gameActivity.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlavex.support.base.Settings;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's core: it holds the game's activity, the Application and the game's two handlers,
 * reads the build's configuration from the manifest into Settings, answers the publishment and
 * pay-channel questions, and hands the game's lifecycle on to the support helpers.
 */
public class EglsBase {
    /**
     * It is null until initActivity receives a non-null activity; the lifecycle and result
     * forwards pass it on as it is, null included.
     */
    public static Activity gameActivity;
    /* 游戏运行必需的权限 */
    public static List<String> necPermList = new ArrayList<>();

    /**
     * It is set by initApplication or, if that was not called first, from the activity in
     * initActivity.
     */
    private static Application application;
    private static SDKActionHandler sdkActionHandler;
    private static SDKPurchaseHandler sdkPurchaseHandler;

    public static void initApplication(Application app) {
        application = app;
        loadSettings(app);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Called once by the Unity bridge and once by the platform at start-up; each listener gets 0
     * when the SDK may go on and 2 when the build cannot run (no activity or no EGLS app id).
     */
    public static void initActivity(Activity activity, int code, int sdkType, String sdkVersion, String appVersion, BaseInitProcessListener listener) {
        LogUtil.debug("EglsBase -> initActivity(" + code + "," + sdkType + "," + sdkVersion + "," + appVersion + ")");
        // A null activity ends with 2 before any field or setting changes.
        if (activity == null) {
            listener.onInitProcess(2);
            return;
        }
        gameActivity = activity;
        if (application == null) {
            application = activity.getApplication();
        }
        // The manifest values are loaded again, overwriting those from initApplication, so
        // initActivity also works when initApplication was never called.
        loadSettings(activity);
        Settings.useSdkVersion = sdkVersion;
        // A null appVersion keeps whatever clientVersion held before, the empty default on a first
        // run.
        if (appVersion != null) {
            Settings.clientVersion = appVersion;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Settings.devicePhysicalWidth = metrics.widthPixels;
        Settings.devicePhysicalHeight = metrics.heightPixels;
        Settings.deviceSerialNumber = AppUtil.getSerialNumber();
        Settings.deviceUniqueNumber = AppUtil.getUniqueNumber(activity);

        // The app id is checked after the device values are stored, so Settings is filled even
        // when init fails with 2; the sign-in helpers below are then not readied.
        if (FormatUtil.isEmpty(Settings.eglsAppId)) {
            LogUtil.error("EglsBase -> initActivity(): EGLS_APP_ID is missing from the manifest");
            listener.onInitProcess(2);
            return;
        }
        // The sign-in helpers that nothing else readies; each stays not ready without its app id.
        FacebookHelper.getInstance().checkState(activity);
        TencentHelper.getInstance().checkState(activity);
        LINEHelper.getInstance().checkState(activity);
        CrunchyRollHelper.getInstance().checkState(activity);
        listener.onInitProcess(0);
    }

    private static void loadSettings(Context context) {
        Bundle meta = AppUtil.getAppMeta(context);
        // Every string value goes through metaString, so a missing key gives the default shown and
        // a numeric value gives its text.
        Settings.eglsAppId = metaString(meta, "EGLS_APP_ID", "");
        Settings.eglsPublishmentArea = metaString(meta, "EGLS_PUBLISHMENT_AREA", "");
        Settings.eglsPayChannel = metaString(meta, "EGLS_PAY_CHANNEL", "");
        Settings.eglsPayCurrency = metaString(meta, "EGLS_PAY_CURRENCY", "");
        // Example: EGLS_PLATFORM_SERVER written as 2 arrives as an Integer, metaString gives "2"
        // and parseInt gives 2. A missing key gives "0" and so 0, while text such as "test" throws
        // NumberFormatException.
        Settings.eglsPlatformServer = Integer.parseInt(metaString(meta, "EGLS_PLATFORM_SERVER", "0"));
        // Booleans are read with getBoolean directly: a true or false in the manifest arrives as a
        // Boolean, and a value of any other type returns the false default.
        Settings.eglsCPGame = meta.getBoolean("EGLS_CP_GAME", false);
        Settings.googleClientId = metaString(meta, "google_client_id", "");
        Settings.googlePublicKey = metaString(meta, "google_public_key", "");
        Settings.facebookAppId = metaString(meta, "facebook_app_id", "");
        Settings.facebookUserFriendsEnable = meta.getBoolean("facebook_user_friends_enable", false);
        Settings.lineChannelId = metaString(meta, "line_channel_id", "");
        Settings.qqAppId = metaString(meta, "qq_app_id", "0");
        Settings.wxAppId = metaString(meta, "wx_app_id", "");
        Settings.alipayAppId = metaString(meta, "alipay_app_id", "");
        Settings.oneStoreAppId = metaString(meta, "one_store_app_id", "");

        Settings.packageName = context.getPackageName();
        Settings.deviceBrand = Build.BRAND;
        Settings.deviceCoreModel = Build.HARDWARE;
        Settings.deviceVersion = Build.VERSION.RELEASE;
        // Locale.toString joins language and country with an underscore, such as en_US, while
        // getCountry gives just US.
        Settings.locale = Locale.getDefault().toString();
        Settings.country = Locale.getDefault().getCountry();
    }

    /**
     * aapt stores a value that reads as a number as a number, so each value is read as text.
     */
    private static String metaString(Bundle meta, String key, String defaultValue) {
        Object value = meta.get(key);
        // Only a missing key, or one stored as null, falls back to the default; an empty string in
        // the manifest comes back empty.
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean isCNPublishment() {
        // The match is exact and case-sensitive: an area of "cn" or " CN" is not a CN publishment.
        return "CN".equals(Settings.eglsPublishmentArea);
    }

    public static boolean isKRPublishment() {
        return "KR".equals(Settings.eglsPublishmentArea);
    }

    public static boolean isCPGame() {
        return Settings.eglsCPGame;
    }

    public static boolean isGooglePay() {
        // Settings holds a single pay channel, so at most one of these checks is true; an empty or
        // unknown channel makes all of them false, isNonePay included.
        return "GOOGLE".equals(Settings.eglsPayChannel);
    }

    public static boolean isMycardPay() {
        return "MYCARD".equals(Settings.eglsPayChannel);
    }

    public static boolean isOneStorePay() {
        return "ONESTORE".equals(Settings.eglsPayChannel);
    }

    public static boolean isGashPay() {
        return "GASH".equals(Settings.eglsPayChannel);
    }

    public static boolean isAdyenPay() {
        return "ADYEN".equals(Settings.eglsPayChannel);
    }

    public static boolean isEglsPay() {
        return "EGLS".equals(Settings.eglsPayChannel);
    }

    public static boolean isNonePay() {
        return "NONE".equals(Settings.eglsPayChannel);
    }

    public static void setSDKActionHandler(SDKActionHandler handler) {
        sdkActionHandler = handler;
    }

    public static boolean isHaveSDKActionHandler() {
        // This is false until setSDKActionHandler stores a non-null handler, and false again if
        // null is set later.
        return sdkActionHandler != null;
    }

    public static SDKActionHandler getSDKActionHandler() {
        return sdkActionHandler;
    }

    public static void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
        sdkPurchaseHandler = handler;
    }

    public static boolean isHaveSDKPurchaseHandler() {
        return sdkPurchaseHandler != null;
    }

    public static SDKPurchaseHandler getSDKPurchaseHandler() {
        return sdkPurchaseHandler;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("EglsBase -> onActivityResult(" + requestCode + "," + resultCode + ")");
        // Each result goes to all three helpers whatever its request code; EglsOperationActivity
        // sends its own results here as well.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // LINE alone receives the game activity, so a result arriving before initActivity passes
        // it null.
        LINEHelper.getInstance().onActivityResult(gameActivity, requestCode, resultCode, data);
    }

    public static void onResume() {
        LogUtil.debug("EglsBase -> onResume()");
        // Only Facebook takes part in resume and pause, and only LINE in destroy.
        FacebookHelper.getInstance().activateApp(gameActivity);
    }

    public static void onPause() {
        LogUtil.debug("EglsBase -> onPause()");
        FacebookHelper.getInstance().deactivateApp(gameActivity);
    }

    public static void onDestroy() {
        LogUtil.debug("EglsBase -> onDestroy()");
        LINEHelper.getInstance().onDestroy(gameActivity);
    }
}
