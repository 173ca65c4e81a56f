package com.norlavex.support.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.StringUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;

/**
 * WeChat sign-in and sharing for the app id Settings.wxAppId. Sign-in hands back WeChat's auth
 * code, which the passport turns into the player's account; requestUserInfo then fetches the
 * player's nickname. WeChat answers through WeChatSocialEntryActivity (the app's
 * wxapi.WXEntryActivity), which passes the answer to onResp. Without an app id WeChat refuses
 * every request and the caller hears onError.
 */
public class WeChatSocialHelper {
    /* WeChat's API; the manifest meta-data wx_api_url may name another address for it */
    private static final String API_URL = "https://api.weixin.qq.com";

    private static WeChatSocialHelper instance = null;

    private IWXAPI mIWXAPI = null;
    private String mAppId = null;
    private Context mContext = null;
    private WeChatSignInCallback mWeChatSignInCallback = null;
    private WeChatShareCallback mWeChatShareCallback = null;
    private boolean isNeedLogout = false;

    private WeChatSocialHelper() {
    }

    public static synchronized WeChatSocialHelper getInstance() {
        if (instance == null) {
            instance = new WeChatSocialHelper();
        }
        return instance;
    }

    /**
     * The API registered for the current app id; made again when that id or the application
     * changes.
     */
    public IWXAPI getIWXAPI(Context context) {
        if (mIWXAPI == null || !Settings.wxAppId.equals(mAppId) || context.getApplicationContext() != mContext) {
            mAppId = Settings.wxAppId;
            mContext = context.getApplicationContext();
            mIWXAPI = WXAPIFactory.createWXAPI(context, mAppId, true);
            mIWXAPI.registerApp(mAppId);
        }
        return mIWXAPI;
    }

    public void requestLogin(Activity activity, WeChatSignInCallback weChatSignInCallback) {
        LogUtil.debug("WeChatSocialHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
        mWeChatSignInCallback = weChatSignInCallback;
        // WeChat keeps no session on this side: every sign-in asks WeChat for a fresh code, so a
        // pending logout is already satisfied.
        isNeedLogout = false;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "egls" + System.currentTimeMillis();
        if (!getIWXAPI(activity).sendReq(req) && mWeChatSignInCallback != null) {
            mWeChatSignInCallback.onError(BaseResp.ErrCode.ERR_COMM, "WeChat refused the sign-in request");
        }
    }

    /**
     * Asks WeChat for the nickname of the player the passport signed in. The callback always
     * runs, on the UI thread: with the nickname, or with "" and WeChat's error code and message.
     */
    public void requestUserInfo(final String accessToken, final String openId, final RequestUserInfoCallback callback) {
        if (FormatUtil.isEmpty(accessToken) || FormatUtil.isEmpty(openId)) {
            LogUtil.error("WeChatSocialHelper -> requestUserInfo(): no access token or open id");
            callback.onResponse("", BaseResp.ErrCode.ERR_COMM, "no access token or open id");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String nickname = "";
                int errCode = BaseResp.ErrCode.ERR_OK;
                String errMessage = "";
                try {
                    String api = AppUtil.getAppMeta(EglsBase.getApplication()).getString("wx_api_url", API_URL);
                    JSONObject json = new JSONObject(StringUtil.load(api + "/sns/userinfo?access_token="
                            + URLEncoder.encode(accessToken, "utf-8") + "&openid=" + URLEncoder.encode(openId, "utf-8")));
                    if (json.has("errcode") && json.optInt("errcode") != 0) {
                        errCode = json.optInt("errcode");
                        errMessage = json.optString("errmsg");
                    } else {
                        nickname = json.optString("nickname", "");
                    }
                } catch (Exception e) {
                    errCode = BaseResp.ErrCode.ERR_COMM;
                    errMessage = String.valueOf(e);
                }
                LogUtil.debug("WeChatSocialHelper -> requestUserInfo():errCode = " + errCode + ", errMessage = " + errMessage);
                final String finalNickname = nickname;
                final int finalErrCode = errCode;
                final String finalErrMessage = errMessage;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(finalNickname, finalErrCode, finalErrMessage);
                    }
                });
            }
        }).start();
    }

    public void shareText(Activity activity, String text, boolean isToTimeline, WeChatShareCallback weChatShareCallback) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        share(activity, message, isToTimeline, weChatShareCallback);
    }

    /**
     * imageUrl is the path of the image file.
     */
    public void shareImage(Activity activity, String imageUrl, boolean isToTimeline, WeChatShareCallback weChatShareCallback) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = imageUrl;
        share(activity, new WXMediaMessage(imageObject), isToTimeline, weChatShareCallback);
    }

    /**
     * imageUrl, the path of an image file, gives the link's thumbnail when it names one.
     */
    public void shareLink(Activity activity, String title, String description, String imageUrl, String link,
                          boolean isToTimeline, WeChatShareCallback weChatShareCallback) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = link;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = description;
        if (!FormatUtil.isEmpty(imageUrl) && new File(imageUrl).isFile()) {
            message.setThumbImage(BitmapFactory.decodeFile(imageUrl));
        }
        share(activity, message, isToTimeline, weChatShareCallback);
    }

    /**
     * To a chat, or to the timeline when isToTimeline. A message WeChat refuses is an error.
     */
    private void share(Activity activity, WXMediaMessage message, boolean isToTimeline, WeChatShareCallback weChatShareCallback) {
        LogUtil.debug("WeChatSocialHelper -> share():isToTimeline = " + isToTimeline);
        mWeChatShareCallback = weChatShareCallback;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = isToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!getIWXAPI(activity).sendReq(req) && mWeChatShareCallback != null) {
            mWeChatShareCallback.onError(BaseResp.ErrCode.ERR_COMM, "WeChat refused the message");
        }
    }

    /**
     * WeChat's answer, from the entry activity, goes to the sign-in or the share callback.
     */
    void onResp(BaseResp resp) {
        LogUtil.debug("WeChatSocialHelper -> onResp():type = " + resp.getType() + ", errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && mWeChatSignInCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                mWeChatSignInCallback.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                mWeChatSignInCallback.onCancel();
            } else {
                mWeChatSignInCallback.onError(resp.errCode, resp.errStr);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && mWeChatShareCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                mWeChatShareCallback.onSuccess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                mWeChatShareCallback.onCancel();
            } else {
                mWeChatShareCallback.onError(resp.errCode, resp.errStr);
            }
        }
    }

    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    /**
     * Sign-in result; onSuccess carries WeChat's auth code.
     */
    public interface WeChatSignInCallback {
        void onCancel();

        void onError(int errCode, String message);

        void onSuccess(String authCode);
    }

    public interface RequestUserInfoCallback {
        void onResponse(String nickname, int errCode, String errMessage);
    }

    public interface WeChatShareCallback {
        void onSuccess();

        void onError(int errCode, String message);

        void onCancel();
    }
}
