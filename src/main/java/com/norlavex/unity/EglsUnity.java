/*
 * Bridges a Unity game and the native SDK in both directions. Results go out through the static
 * callback methods: each builds a JSON object carrying an action code and a state from
 * EglsUnityConsts, then sends it with UnitySendMessage to the Unity object named by defaultObject.
 * Requests come in as JSON strings through onHandleUnityMessage, which hands them to
 * EglsUnityHelper on the UI thread. initApplication stores version fields in the shared Settings,
 * and the init callback reports them later. initActivity must run before any request arrives,
 * because it installs the handler that EglsUnityHelper dispatches to.
 */
package com.norlavex.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.WindowManager;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.tencent.TencentBuglyHelper;
import com.norlavex.support.utils.AppUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsUnity {

    /**
     * Every callback targets the Unity GameObject with this name, so the scene needs an object of
     * exactly this name with a method named by EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG.
     */
    private static final String defaultObject = "EglsSDK";

    /**
     * Controls whether the game window may draw into the display cutout area.
     */
    public static void setEnableDisplayCutoutMode(Activity activity, boolean isEnable) {
        // Cutout modes exist only from API 28, so on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            if (isEnable) {
                // SHORT_EDGES lets the content extend into the cutout on the short edges of the
                // screen; NEVER keeps it out of the cutout area.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            // The edited attributes only take effect once they are written back to the window.
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Keeps the SDK type, SDK version and app version that handleSdkInitCallback reports.
     */
    public static void initApplication(Application application, int sdkType, String sdkVersion, String appVersion) {
        Settings.sdkType = sdkType;
        Settings.sdkVersion = sdkVersion;
        // The app version is stored as Settings.clientVersion, which handleSdkInitCallback sends
        // under the key clientVersion.
        Settings.clientVersion = appVersion;
    }

    /**
     * The helper may finish the activity or end the process here instead of initialising, so
     * callers should not rely on code after this call running.
     */
    public static void initActivity(Activity activity, int sdkType, String sdkVersion, EglsUnityMessageHandler handler) {
        EglsUnityHelper.getInstance().initActivity(activity, sdkType, sdkVersion, handler);
    }

    /**
     * The message argument is not sent. The message field is filled with app, device and
     * crash-reporter details instead.
     */
    public static void handleSdkInitCallback(int state, String message) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_INIT);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            // The details go into a nested object that is serialised to a string, so Unity must
            // parse the message field as JSON a second time.
            JSONObject messageJson = new JSONObject();
            messageJson.put(EglsUnityConsts.KEY_EGLS_APP_ID, Settings.eglsAppId);
            messageJson.put(EglsUnityConsts.KEY_SERVER_TYPE, Settings.eglsPlatformServer);
            messageJson.put(EglsUnityConsts.KEY_PACKAGE, Settings.packageName);
            messageJson.put(EglsUnityConsts.KEY_CLIENT_VERSION, Settings.clientVersion);
            // sdkType is an int, but it is sent as a string, for example 3 becomes "3".
            messageJson.put(EglsUnityConsts.KEY_SDK_TYPE, Settings.sdkType + "");
            messageJson.put(EglsUnityConsts.KEY_SDK_VERSION, Settings.sdkVersion);
            // The mac value is the serial number concatenated with the device's unique number,
            // while udid below is the unique number alone. Both are read through
            // EglsBase.gameActivity, which must already be set.
            messageJson.put(EglsUnityConsts.KEY_MAC, AppUtil.getSerialNumber() + AppUtil.getUniqueNumber(EglsBase.gameActivity));
            messageJson.put(EglsUnityConsts.KEY_UDID, AppUtil.getUniqueNumber(EglsBase.gameActivity));
            messageJson.put(EglsUnityConsts.KEY_DEVICE, AppUtil.getModelName());
            messageJson.put(EglsUnityConsts.KEY_BRAND, Settings.deviceBrand);
            messageJson.put(EglsUnityConsts.KEY_CHIP, Settings.deviceCoreModel);
            messageJson.put(EglsUnityConsts.KEY_PLATFORM, "Android");
            messageJson.put(EglsUnityConsts.KEY_PLATFORM_VERSION, Settings.deviceVersion);
            // Booleans in this nested object are sent as the strings "true" or "false", not as
            // JSON booleans.
            messageJson.put(EglsUnityConsts.KEY_PLATFORM_IS_ROOT, AppUtil.isRootSystem() + "");
            messageJson.put(EglsUnityConsts.KEY_LOCALE, Settings.locale);
            messageJson.put(EglsUnityConsts.KEY_ADID, Settings.adid);
            // These two fields report the Bugly helper's ready and debug flags at the moment the
            // callback runs.
            messageJson.put(EglsUnityConsts.KEY_BUGLY_ENABLE, TencentBuglyHelper.getInstance().isReady() + "");
            messageJson.put(EglsUnityConsts.KEY_BUGLY_DEBUG, TencentBuglyHelper.getInstance().isDebug() + "");
            resultJson.put(EglsUnityConsts.KEY_MESSAGE, messageJson.toString());
            // The send is the last step in the try block, so if building the JSON fails, nothing
            // reaches Unity.
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The login fields sit at the top level next to action and state. With Android's JSONObject, a
     * null value passed to put leaves that key out of the payload.
     */
    public static void handleSdkLoginCallback(int state, String token, String uid, String accountType, String nickName, String message) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_LOGIN);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            resultJson.put(EglsUnityConsts.KEY_TOKEN, token);
            resultJson.put(EglsUnityConsts.KEY_UID, uid);
            resultJson.put(EglsUnityConsts.KEY_ACCOUNT_TYPE, accountType);
            resultJson.put(EglsUnityConsts.KEY_NICKNAME, nickName);
            resultJson.put(EglsUnityConsts.KEY_MESSAGE, message);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only the action and the state, for example {"action":1002,"state":0}. The next five
     * callbacks follow the same pattern with their own action codes.
     */
    public static void handleSdkLogoutCallback(int state) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_LOGOUT);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void handleSdkUserCenterCallback(int state) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_USER_CENTER);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void handleSdkSwitchCallback(int state) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_SWITCH);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void handleSdkFloateEnableCallback(int state) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_FLOATE_ENABLE);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void handleSdkPurchaseCallback(int state) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_PURCHASE);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void handleSdkCustomerServiceCallback(int state) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_CUSTOMER_SERVICE);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the account type and nickname of the bound account along with the state.
     */
    public static void handleSdkBindCallback(int state, String accountType, String nickName) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_BIND);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            resultJson.put(EglsUnityConsts.KEY_ACCOUNT_TYPE, accountType);
            resultJson.put(EglsUnityConsts.KEY_NICKNAME, nickName);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * playerInfo is sent as the string it arrives as, without being parsed.
     */
    public static void handleSdkGetPlayerInfoCallback(int state, String playerInfo) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_GET_PLAYER_INFO);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            resultJson.put(EglsUnityConsts.KEY_PLAYER_INFO, playerInfo);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the init callback, this one sends the message argument unchanged.
     */
    public static void handleSdkShowAdCallback(int state, String message) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(EglsUnityConsts.KEY_ACTION, EglsUnityConsts.ACTION_SDK_SHOW_AD);
            resultJson.put(EglsUnityConsts.KEY_STATE, state);
            resultJson.put(EglsUnityConsts.KEY_MESSAGE, message);
            UnityPlayer.UnitySendMessage(defaultObject, EglsUnityConsts.NAME_METHOD_ON_HANDLE_NAV_MSG, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unity calls this on its own thread, so the work is posted to the game activity's UI thread.
     * The method returns before the message is handled.
     */
    public static void onHandleUnityMessage(final String data) {
        EglsBase.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EglsUnityHelper.getInstance().onHandleUnityMessage(data);
            }
        });
    }


}
