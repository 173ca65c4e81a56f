/*
 * Decodes the JSON requests Unity sends and turns each one into a call on the
 * EglsUnityMessageHandler installed by initActivity. initActivity validates the activity and the
 * handler, starts the SDK through EglsBase, and calls sdkInit on the handler when initialisation
 * succeeds. onHandleUnityMessage reads the action code and switches to a per-action method, which
 * pulls typed fields out of the JSON with defaults before calling the handler. Every per-action
 * method dereferences the stored handler, so initActivity has to complete before requests are
 * routed here.
 */
package com.norlavex.unity;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsUnityHelper {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so the handler set by
     * initActivity is seen by later requests.
     */
    private static EglsUnityHelper instance;
    /**
     * Stays null until initActivity assigns it. The per-action methods call it without a null
     * check.
     */
    private EglsUnityMessageHandler mUnityMessageHandler; // 用于处理和游戏之间的事务

    public static EglsUnityHelper getInstance() {
        if (instance == null) {
            instance = new EglsUnityHelper();
        }
        return instance;
    }

    /**
     * The action is read with optString and then parsed as an int, so both 1006 and "1006" select
     * the purchase path. A missing action becomes 0, which matches no case, so the request is
     * ignored.
     */
    public void onHandleUnityMessage(String data) {
        LogUtil.debug("EglsUnityHelper -> onHandleUnityMessage():data = " + data);
        try {
            JSONObject dataJSon = new JSONObject(data);
            int action = Integer.parseInt(dataJSon.optString(EglsUnityConsts.KEY_ACTION, "0"));
            // Only the listed actions are routed. Any other code, including user center and
            // customer service, falls through without a call.
            switch (action) {
                case EglsUnityConsts.ACTION_SDK_LOGIN:
                    handleSdkLoginAction(dataJSon);
                    break;
                case EglsUnityConsts.ACTION_SDK_LOGOUT:
                    handleSdkLogoutAction();
                    break;
                case EglsUnityConsts.ACTION_SDK_SWITCH:
                    handleSdkSwitchAction();
                    break;
                case EglsUnityConsts.ACTION_SDK_FLOATE_ENABLE:
                    handleSdkFloateEnable(dataJSon);
                    break;
                case EglsUnityConsts.ACTION_SDK_PURCHASE:
                    handleSdkPurchaseAction(dataJSon);
                    break;
                case EglsUnityConsts.ACTION_SDK_BIND:
                    handleSdkBindAction(dataJSon);
                    break;
                case EglsUnityConsts.ACTION_SDK_GET_PLAYER_INFO:
                    handleSdkGetPlayerInfo();
                    break;
                case EglsUnityConsts.ACTION_SDK_TRACK_EVENT:
                    handleSdkTrackEventAction(dataJSon);
                    break;
                case EglsUnityConsts.ACTION_SDK_SHOW_AD:
                    handleSdkShowAdAction(dataJSon);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Activity与SDK, 参数无效时退出游戏
     */
    public void initActivity(Activity activity, int sdkType, String sdkVersion, EglsUnityMessageHandler handler) {
        // This case covers an activity that is not the root of its task but was started by a
        // launcher MAIN intent, meaning another activity already roots the task. The activity is
        // finished, and initialisation is skipped.
        if (activity != null && !activity.isTaskRoot()) {
            Intent mainIntent = activity.getIntent();
            String action = mainIntent.getAction();
            boolean needFinish = mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN);
            if (needFinish) {
                activity.finish();
                return;
            }
        }
        // exitGame ends the process, so after any failed check below, the rest of the method never
        // runs.
        if (activity == null) {
            exitGame();
        }
        if (handler == null) {
            exitGame();
        }
        // The activity itself must implement EglsUnityMessageHandler, even though the handler
        // stored below is the separate handler argument.
        if (!(activity instanceof EglsUnityMessageHandler)) {
            exitGame();
        }
        mUnityMessageHandler = handler;
        // The listener decides the outcome: state 0 hands control to the game through sdkInit,
        // state 2 exits the game, and any other state is ignored.
        EglsBase.initActivity(activity, 66866, sdkType, sdkVersion, null, new BaseInitProcessListener() {
            @Override
            public void onInitProcess(int state) {
                switch (state) {
                    case 0: // 初始化成功
                        mUnityMessageHandler.sdkInit();
                        break;
                    case 2: // 初始化失败
                        exitGame();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void handleSdkLoginAction(JSONObject dataJSon) {
        // loginType defaults to classic. A value that is neither classic nor lightly reads no
        // fields and calls no handler method.
        String loginType = dataJSon.optString(EglsUnityConsts.KEY_LOGIN_TYPE, EglsUnityConsts.TYPE_LOGIN_CLASSIC);
        int loginMode = EglsUnityConsts.MODE_LOGIN_COMMON;
        String accountType = EglsUnityConsts.TYPE_USER_ACCOUNT_DEFAULT;
        if (loginType.equals(EglsUnityConsts.TYPE_LOGIN_CLASSIC)) {
            // loginMode is read as a string and parsed, so "2" and 2 both give MODE_LOGIN_FAST. A
            // missing loginMode gives MODE_LOGIN_COMMON.
            loginMode = Integer.parseInt(dataJSon.optString(EglsUnityConsts.KEY_LOGIN_MODE, "0"));
        } else if (loginType.equals(EglsUnityConsts.TYPE_LOGIN_LIGHTLY)) {
            // Only lightly logins read accountType. Classic logins ignore it.
            accountType = dataJSon.optString(EglsUnityConsts.KEY_ACCOUNT_TYPE, "");
        }
        if (loginType.equals(EglsUnityConsts.TYPE_LOGIN_CLASSIC)) {
            mUnityMessageHandler.sdkLoginClassic(loginMode);
        } else if (loginType.equals(EglsUnityConsts.TYPE_LOGIN_LIGHTLY)) {
            mUnityMessageHandler.sdkLoginLighty(accountType);
        }
    }

    public void handleSdkLogoutAction() {
        mUnityMessageHandler.sdkLogout();
    }

    public void handleSdkSwitchAction() {
        mUnityMessageHandler.sdkSwitch();
    }

    public void handleSdkFloateEnable(JSONObject dataJSon) {
        if (dataJSon != null) {
            // When isEnable is absent, the float enable call is made with true.
            boolean isEnable = dataJSon.optBoolean(EglsUnityConsts.KEY_IS_ENABLE, true);
            mUnityMessageHandler.sdkFloateEnable(isEnable);
        }
    }

    public void handleSdkPurchaseAction(JSONObject dataJSon) {
        if (dataJSon != null) {
            // amount is passed on as text, with "0.0" when it is absent. roleLevel and vipLevel
            // default to 0 and isSubscription defaults to false. All other missing fields become
            // empty strings.
            String amount = dataJSon.optString(EglsUnityConsts.KEY_AMOUNT, "0.0");
            String productId = dataJSon.optString(EglsUnityConsts.KEY_PRODUCT_ID, "");
            String productName = dataJSon.optString(EglsUnityConsts.KEY_PRODUCT_NAME, "");
            String orderInfo = dataJSon.optString(EglsUnityConsts.KEY_ORDER_INFO, "");
            String serverId = dataJSon.optString(EglsUnityConsts.KEY_SERVER_ID, "");
            String roleId = dataJSon.optString(EglsUnityConsts.KEY_ROLE_ID, "");
            int roleLevel = dataJSon.optInt(EglsUnityConsts.KEY_ROLE_LEVEL, 0);
            int vipLevel = dataJSon.optInt(EglsUnityConsts.KEY_VIP_LEVEL, 0);
            boolean isSubscription = dataJSon.optBoolean(EglsUnityConsts.KEY_IS_SUBSCRIPTION, false);
            String extra = dataJSon.optString(EglsUnityConsts.KEY_EXTRA, "");

            mUnityMessageHandler.sdkPurchase(amount, productId, productName, orderInfo,
                    serverId, roleId, roleLevel, vipLevel, isSubscription, extra);
        }
    }

    public void handleSdkBindAction(JSONObject dataJSon) {
        if (dataJSon != null) {
            // bindType defaults to classic, which calls sdkBind without reading accountType. A
            // lightly bind also passes accountType. Any other value calls nothing.
            String bindType = dataJSon.optString(EglsUnityConsts.KEY_BIND_TYPE, EglsUnityConsts.TYPE_BIND_CLASSIC);
            if (bindType.equals(EglsUnityConsts.TYPE_BIND_CLASSIC)) {
                mUnityMessageHandler.sdkBind();
            } else if (bindType.equals(EglsUnityConsts.TYPE_BIND_LIGHTLY)) {
                String accountType = dataJSon.optString(EglsUnityConsts.KEY_ACCOUNT_TYPE, "");
                mUnityMessageHandler.sdkBindLightly(accountType);
            }
        }
    }

    public void handleSdkGetPlayerInfo() {
        mUnityMessageHandler.sdkGetPlayerInfo();
    }

    /**
     * Missing track fields are passed on as empty strings.
     */
    public void handleSdkTrackEventAction(JSONObject dataJSon) {
        if (dataJSon != null) {
            String trackEvent = dataJSon.optString(EglsUnityConsts.KEY_TRACK_EVENT, "");
            String trackData = dataJSon.optString(EglsUnityConsts.KEY_TRACK_DATA, "");
            mUnityMessageHandler.sdkTrackEvent(trackEvent, trackData);
        }
    }

    /**
     * Missing ad fields are passed on as empty strings.
     */
    public void handleSdkShowAdAction(JSONObject dataJSon) {
        if (dataJSon != null) {
            String adType = dataJSon.optString(EglsUnityConsts.KEY_AD_TYPE, "");
            String adData = dataJSon.optString(EglsUnityConsts.KEY_AD_DATA, "");
            mUnityMessageHandler.sdkAdShow(adType, adData);
        }
    }

    /**
     * The game activity, if present, is finished first. System.exit(0) then ends the process, so
     * no caller continues after this call.
     */
    public void exitGame() {
        if (EglsBase.gameActivity != null) {
            EglsBase.gameActivity.finish();
        }
        System.exit(0);
    }
}
