/*
 * Keeps one WeChat Pay connection for the app. initApplication must run first: it creates the
 * IWXAPI and sets the ready flag that requestPurchase checks, so a purchase before it, or without
 * a wxAppId, fails at once through the callback. requestPurchase stores the callback so that
 * WeChat's later answer can be routed to it through getWeChatPurchaseCallback. getIWXAPI lets the
 * answering activity reach the same registered API.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;
import android.app.Application;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay: registers the app with WeChat under Settings.wxAppId and sends the pay request the
 * server prepared. WeChat answers through WeChatPayEntryActivity, which hands the result to the
 * callback kept here.
 */
public class WeChatPayHelper {
    private static WeChatPayHelper instance;

    private IWXAPI mIWXAPI;
    private WeChatPurchaseCallback mWeChatPurchaseCallback;
    /**
     * True only after registerApp succeeded; stays false when no app id is set.
     */
    private boolean checkState = false;

    private WeChatPayHelper() {
    }

    public static synchronized WeChatPayHelper getInstance() {
        if (instance == null) {
            instance = new WeChatPayHelper();
        }
        return instance;
    }

    public void initApplication(Application application) {
        if (FormatUtil.isEmpty(Settings.wxAppId)) {
            checkState = false;
            LogUtil.debug("WeChatPayHelper -> initApplication():no wx_app_id");
            return;
        }
        // The last argument asks WeChat to check the app's signature, and registerApp's result
        // becomes the ready flag.
        mIWXAPI = WXAPIFactory.createWXAPI(application, Settings.wxAppId, true);
        checkState = mIWXAPI.registerApp(Settings.wxAppId);
        LogUtil.debug("WeChatPayHelper -> initApplication():checkState = " + checkState);
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Sends the pay request; the callback gets WeChat's answer, or an error at once when the
     * request cannot be sent.
     */
    public void requestPurchase(Activity activity, String partnerId, String prepayId, String nonceStr,
                                String timeStamp, String sign, WeChatPurchaseCallback callback) {
        // Stored before sending so the answer, which arrives later through another activity, can
        // find it; each call replaces the previous callback.
        mWeChatPurchaseCallback = callback;
        boolean sent = false;
        if (isReady()) {
            PayReq req = new PayReq();
            req.appId = Settings.wxAppId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            // The fixed package value WeChat expects for app payments; the other fields come from
            // the server's prepared order.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            sent = mIWXAPI.sendReq(req);
        }
        LogUtil.debug("WeChatPayHelper -> requestPurchase():sent = " + sent);
        // When the helper is not ready or sendReq returns false, the callback hears at once with
        // ERR_SENT_FAILED; a null callback hears nothing.
        if (!sent && callback != null) {
            callback.onError(BaseResp.ErrCode.ERR_SENT_FAILED, "WeChat pay request not sent");
        }
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public WeChatPurchaseCallback getWeChatPurchaseCallback() {
        return mWeChatPurchaseCallback;
    }

    /**
     * The outcome of a pay request: success, an error with WeChat's code and a message, or a
     * cancel by the user.
     */
    public interface WeChatPurchaseCallback {
        void onSuccess();

        void onError(int code, String message);

        void onCancel();
    }
}
