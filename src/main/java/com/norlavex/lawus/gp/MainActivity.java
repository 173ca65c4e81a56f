package com.norlavex.lawus.gp;

import android.content.Intent;
import android.os.Bundle;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.support.base.Constants;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsAdvertiser;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.unity.EglsUnity;
import com.norlavex.unity.EglsUnityMessageHandler;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Unity calls to the platform SDK and sends SDK results back to Unity. Each lifecycle hook
 * calls the superclass first, then relays to EglsPlatform or EglsAdvertiser.
 */
public class MainActivity extends UnityPlayerActivity implements EglsUnityMessageHandler {

    /**
     * The shown code reads these flags only in the successful init callback. Changing them after
     * init has no effect until sdkInit runs again.
     */
    private boolean isEnableGoogleSignIn = true;        // SDK是否启用Google登录
    private boolean isEnableFacebookSignIn = true;        // SDK是否启用Facebook登录
    private boolean isEnableCRSignIn = false;        // SDK是否启用CR登录
    private boolean isEnableShowFloateMenu = true;        // SDK是否启用显示浮标
    private boolean isEnableBannerSwitch = false;       // SDK是否启用显示Banner切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK type is sent as an enum ordinal, so reordering Constants.SdkType changes the
        // number sent.
        super.onCreate(savedInstanceState);

        // 在Activity初始化后添加调用
        EglsUnity.initActivity(this, Constants.SdkType.EGLS.ordinal(), "4.8.6", this);
        EglsAdvertiser.getInstance().onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 在Activity的onResume()中添加调用
        EglsPlatform.onResume();
        EglsAdvertiser.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 在Activity的onPause()中添加调用
        EglsPlatform.onPause();
        EglsAdvertiser.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 在Activity的onDestroy()中添加调用
        EglsPlatform.onDestroy();
        EglsAdvertiser.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 在Activity的onNewIntent()中添加调用
        EglsPlatform.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 在Activity的onRequestPermissionsResult()中添加调用
        EglsPlatform.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 在Activity的onActivityResult()中添加调用
        EglsPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every callback below ends in an EglsUnity call or does nothing. Handlers marked 无 send
     * nothing to Unity.
     */
    @Override
    public void sdkInit() {
        EglsPlatform.initActivity(this, AppUtil.getVersionName(this), new SDKActionHandler() {
            @Override
            public void onHandleInit(int resultCode, String message) {
                // The settings are applied only when resultCode is 0. The init result still
                // reaches Unity for every code.
                if (resultCode == 0) {
                    // 显示／隐藏浮标
                    EglsPlatform.setEnableShowFloateMenu(isEnableShowFloateMenu);

                    // 设置显示Banner切换
                    EglsPlatform.setEnableBannerSwitch(isEnableBannerSwitch);

                    // 设置是否启用和谷歌登录
                    EglsPlatform.setEnableGoogleSignIn(isEnableGoogleSignIn);

                    // 设置是否启用和Facebook登录
                    EglsPlatform.setEnableFacebookSignIn(isEnableFacebookSignIn);

                    // 设置是否启用和CR登录
                    EglsPlatform.setEnableCRSignIn(isEnableCRSignIn);
                }

                EglsUnity.handleSdkInitCallback(resultCode, message);
            }

            @Override
            public void onHandleProfile(int resultCode, String uid) {
                // 无
            }

            @Override
            public void onHandleAgreement(boolean isAgree) {
                // A declined agreement reaches Unity as a login result with code 1 and every field
                // null. Unity's login handling must accept null user data.
                if (!isAgree) {
                    EglsUnity.handleSdkLoginCallback(1, null, null, null, null, null);
                }
            }

            @Override
            public void onHandleLogin(int resultCode, String userToken, String uid, String loginType, String nickname, String message) {
                EglsUnity.handleSdkLoginCallback(resultCode, userToken, uid, loginType, nickname, message);
            }

            @Override
            public void onHandleChannelBind(int resultCode, String loginType, String nickname, String message) {
                // The SDK message is dropped; only the code, login type and nickname reach Unity.
                EglsUnity.handleSdkBindCallback(resultCode, loginType, nickname);
            }

            @Override
            public void onHandleTokenFailure() {
                // 无
            }

            @Override
            public void onHandlePurchase(int resultCode, TradeInfo tradeInfo) {
                // Only the result code is forwarded; tradeInfo does not reach Unity.
                EglsUnity.handleSdkPurchaseCallback(resultCode);
            }

            @Override
            public void onHandleShare(int resultCode, int shareChannel, String message) {
                // 无
            }

            @Override
            public void onHandleExit(boolean isExit) {
                // 无
            }

            @Override
            public void onHandleAppsFlyerData(int resultCode, int status, Map<String, String> appsflyerData) {
                // 无
            }

            @Override
            public void onAdShow() {
                // All four ad events use result code 0. Unity tells them apart only by adEvent,
                // e.g. {"adEvent":"ad_show"}.
                JSONObject dataJson = new JSONObject();

                try {
                    dataJson.put("adEvent", "ad_show");
                    EglsUnity.handleSdkShowAdCallback(0, dataJson.toString());
                } catch (JSONException e) {
                    // If put throws, Unity gets no callback for this event.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdSkip() {
                JSONObject dataJson = new JSONObject();

                try {
                    dataJson.put("adEvent", "ad_skip");
                    EglsUnity.handleSdkShowAdCallback(0, dataJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClose() {
                JSONObject dataJson = new JSONObject();

                try {
                    dataJson.put("adEvent", "ad_close");
                    EglsUnity.handleSdkShowAdCallback(0, dataJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdError() {
                JSONObject dataJson = new JSONObject();

                try {
                    dataJson.put("adEvent", "ad_error");
                    EglsUnity.handleSdkShowAdCallback(0, dataJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sdkLoginClassic(int loginMode) {
        EglsPlatform.eglsLogin(loginMode);
    }

    @Override
    public void sdkLoginLighty(String accountType) {
        EglsPlatform.channelLoginLightly(this, accountType);
    }

    @Override
    public void sdkLogout() {
        EglsPlatform.eglsLogout();
    }

    @Override
    public void sdkUserCenter() {
        EglsPlatform.eglsUserCenter();
    }

    @Override
    public void sdkSwitch() {
        EglsPlatform.eglsSwitch();
    }

    @Override
    public void sdkFloateEnable(boolean isEnable) {
        if (isEnable) {
            EglsPlatform.showFloateMenu();
        } else {
            EglsPlatform.hideFloateMenu();
        }
    }

    @Override
    public void sdkPurchase(String amount, String productId, String productName, String orderInfo, String serverId, String roleId, int roleLevel, int vipLevel, boolean isSubscription, String extra) {
        // Role info is set before every purchase or subscription.
        Bundle bundle = new Bundle();
        bundle.putString("roleId", roleId);
        bundle.putString("serverId", serverId);
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        EglsPlatform.setRoleInfo(bundle);

        if (isSubscription) {
            EglsPlatform.eglsSubscribe(amount, productId, productName, orderInfo);
        } else {
            EglsPlatform.eglsPurchase(amount, productId, productName, orderInfo, 0);
        }
    }

    @Override
    public void sdkCustomerService() {
        // 无
    }

    @Override
    public void sdkBind() {
        EglsPlatform.eglsBind();
    }

    @Override
    public void sdkBindLightly(String accountType) {
        // If FormatUtil.isEmpty reports accountType empty, nothing is called and Unity gets no bind
        // callback.
        if (!FormatUtil.isEmpty(accountType)) {
            EglsPlatform.channelBindLightly(this, accountType);
        }
    }

    @Override
    public void sdkGetPlayerInfo() {
        String identityNumber = EglsNative.getUserIdentityNumber();

        // Unity always receives identityNumber as a string. Anything FormatUtil.isEmpty rejects is
        // sent as "".
        if (FormatUtil.isEmpty(identityNumber)) {
            identityNumber = "";
        }

        JSONObject dataJson = new JSONObject();

        try {
            dataJson.put("identityNumber", identityNumber);
            EglsUnity.handleSdkGetPlayerInfoCallback(0, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sdkTrackEvent(String trackName, String trackData) {
        EglsTracker.getInstance().trackEventCustom(trackName, trackData);
    }

    @Override
    public void sdkAdShow(String adType, String adData) {
        EglsAdvertiser.getInstance().showAd(adType, adData);
    }

    /**
     * The JSON text from Unity is passed on unchanged.
     */
    @Override
    public void onHandleUnityMessage(String jsonStr) {
        // 处理U3D的消息
        EglsUnity.onHandleUnityMessage(jsonStr);
    }

}
