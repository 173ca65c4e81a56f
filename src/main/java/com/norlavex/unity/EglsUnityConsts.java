/*
 * Holds the shared vocabulary of the Unity bridge. It contains the Unity method name, the numeric
 * action codes used in both directions, the JSON keys, and the string and int values that requests
 * and callbacks carry. EglsUnity writes the action codes and result keys into its outgoing JSON.
 * EglsUnityHelper reads the action code and request keys from incoming JSON and compares the type
 * values to decide which handler method to call.
 */
package com.norlavex.unity;

public class EglsUnityConsts {
    /**
     * This field is not final, so reassigning it changes the Unity method that every callback from
     * EglsUnity targets.
     */
    public static String NAME_METHOD_ON_HANDLE_NAV_MSG = "OnHandleNativeMessage";


    /**
     * Action codes go into the "action" key. EglsUnity writes them as JSON ints, and
     * EglsUnityHelper parses the incoming value as an int. A value of 1001 in either direction
     * means login.
     */
    public static final int ACTION_SDK_INIT = 1000;
    public static final int ACTION_SDK_LOGIN = 1001;
    public static final int ACTION_SDK_LOGOUT = 1002;
    public static final int ACTION_SDK_USER_CENTER = 1003;
    public static final int ACTION_SDK_SWITCH = 1004;
    public static final int ACTION_SDK_FLOATE_ENABLE = 1005;
    public static final int ACTION_SDK_PURCHASE = 1006;
    public static final int ACTION_SDK_CUSTOMER_SERVICE = 1007;
    public static final int ACTION_SDK_BIND = 1008;
    public static final int ACTION_SDK_GET_PLAYER_INFO = 1009;
    /**
     * The show-ad code is used both for the request Unity sends and for the result EglsUnity sends
     * back.
     */
    public static final int ACTION_SDK_SHOW_AD = 1012;

    /**
     * These modes are parsed from loginMode and passed unchanged to sdkLoginClassic as an int.
     */
    public static final int MODE_LOGIN_COMMON = 0;
    public static final int MODE_LOGIN_AUTO = 1;
    public static final int MODE_LOGIN_FAST = 2;
    /**
     * The login and bind type strings are matched with equals. TYPE_LOGIN_CLASSIC and
     * TYPE_BIND_CLASSIC have the same value, as do the two lightly values, so a request may use
     * either constant.
     */
    public static final String TYPE_LOGIN_CLASSIC = "classic";      // 登陆控件
    public static final String TYPE_LOGIN_LIGHTLY = "lightly";     // 轻量登陆

    public static final String TYPE_BIND_CLASSIC = "classic";      // 经典绑定
    public static final String TYPE_BIND_LIGHTLY = "lightly";     // 轻量绑定

    /**
     * Account type codes are strings, not ints. For example, a lightly login with accountType "2"
     * is passed to sdkLoginLighty as "2".
     */
    public static final String TYPE_USER_ACCOUNT_DEFAULT = "";      // 未定义
    public static final String TYPE_USER_ACCOUNT_GUEST = "0";       // 访客
    public static final String TYPE_USER_ACCOUNT_EGLS = "1";
    public static final String TYPE_USER_ACCOUNT_GOOGLE = "2";      // Google
    public static final String TYPE_USER_ACCOUNT_FACEBOOK = "3";    // Facebook
    public static final String TYPE_USER_ACCOUNT_WECHAT = "4";      // WeChat
    public static final String TYPE_USER_ACCOUNT_QQ = "5";          // QQ
    public static final String TYPE_USER_ACCOUNT_CR = "6";
    public static final String TYPE_USER_ACCOUNT_APPLE = "7";          // 苹果
    public static final String TYPE_USER_ACCOUNT_STEAM = "10";      // Steam

    /**
     * Orientation codes are paired with KEY_ORIENTATION.
     */
    public static final int MODE_ORIENTATION_VERTICAL = 1;
    public static final int MODE_ORIENTATION_HORIZONTAL = 2;

    /**
     * Unity only sends this code as a request, which EglsUnityHelper routes to sdkTrackEvent. No
     * callback in EglsUnity sends it back.
     */
    public static final int ACTION_SDK_TRACK_EVENT = 1011;

    /**
     * Ad event names are paired with KEY_AD_EVENT.
     */
    public static final String EVENT_AD_SHOW = "ad_show";
    public static final String EVENT_AD_SKIP = "ad_skip";
    public static final String EVENT_AD_CLOSE = "ad_close";
    public static final String EVENT_AD_ERROR = "ad_error";

    /**
     * Tracking channel and type names are paired with KEY_TRACK_CHANNEL and KEY_TRACK_TYPE.
     */
    public static final String CHANNEL_TRACK_APPS_FLYER = "apps_flyer";
    public static final String CHANNEL_TRACK_ADJUST = "adjust";
    public static final String CHANNEL_TRACK_TALKING_DATA = "talking_data";
    public static final String TYPE_TRACK_TALKING_DATA_CUSTOM = "talking_data_custom";

    /**
     * Keys from here to KEY_BUGLY_DEBUG appear in the JSON that EglsUnity sends to Unity. The
     * device and app keys from KEY_EGLS_APP_ID onward appear only inside the init callback's
     * nested message.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_STATE = "state";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_UID = "uid";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_ACCOUNT_TYPE = "accountType";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EGLS_APP_ID = "eglsAppId";
    public static final String KEY_SERVER_TYPE = "serverType";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_CLIENT_VERSION = "clientVersion";
    public static final String KEY_SDK_TYPE = "sdkType";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_MAC = "mac";
    public static final String KEY_UDID = "udid";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_CHIP = "chip";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_PLATFORM_VERSION = "platformVersion";
    public static final String KEY_PLATFORM_IS_ROOT = "platformIsRoot";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_ADID = "adid";
    public static final String KEY_BUGLY_ENABLE = "buglyEnable";
    public static final String KEY_BUGLY_DEBUG = "buglyDebug";

    /**
     * Keys in this group name fields of Unity's request JSON. EglsUnityHelper reads the login,
     * bind, enable, purchase, extra and ad keys. KEY_PLAYER_INFO is used in the opposite
     * direction, by the player-info callback.
     */
    public static final String KEY_LOGIN_MODE = "loginMode";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_BIND_TYPE = "bindType";
    public static final String KEY_IS_ENABLE = "isEnable";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String KEY_IDENTITY_NUMBER = "identityNumber";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_ROLE_LEVEL = "roleLevel";
    public static final String KEY_VIP_LEVEL = "vipLevel";
    public static final String KEY_IS_SUBSCRIPTION = "isSubscription";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_PLAYER_INFO = "playerInfo";
    public static final String KEY_AD_DATA = "adData";
    public static final String KEY_AD_TYPE = "adType";

    public static final String KEY_GAME_OBJECT = "gameObject";
    public static final String KEY_ORDER_INFO = "orderInfo";
    public static final String KEY_ORIENTATION = "orientation";

    /**
     * KEY_TRACK_EVENT and KEY_TRACK_DATA are read by the track-event request handler.
     */
    public static final String KEY_TRACK_TYPE = "trackType";
    public static final String KEY_TRACK_CHANNEL = "trackChannel";
    public static final String KEY_TRACK_EVENT = "trackEvent";
    public static final String KEY_TRACK_DATA = "trackData";
    public static final String KEY_REWARD_NAME = "rewardName";
    public static final String KEY_REWARD_AMOUNT = "rewardAmount";
    public static final String KEY_AD_CHANNEL = "adChannel";
    public static final String KEY_AD_EVENT = "adEvent";
    public static final String KEY_IS_SHOW = "isShow";

}
