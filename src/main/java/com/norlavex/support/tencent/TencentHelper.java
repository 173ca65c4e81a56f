/*
 * Wraps the Tencent QQ SDK for sign-in and for sharing text, images and links from an Activity.
 * checkState must run first: it marks the helper ready only when Settings.qqAppId holds a usable
 * id, and every public action is a no-op otherwise. The first login or share call lazily creates
 * the Tencent instance together with one login listener and one share listener, and these are
 * reused from then on. Each call stores its callback in a field, so a later call replaces the
 * callback of an earlier one. The host must forward onActivityResult here, because that is where
 * SDK results are routed to those listeners. A successful login stores the token and then fetches
 * the profile before it reports success.
 */
package com.norlavex.support.tencent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {
    private static TencentHelper instance = null;

    private boolean checkState = false;
    private Tencent mTencent;
    private UserInfo mUserInfo;
    private IUiListener mLoginIUiListener;
    private IUiListener mShareIUiListener;
    /**
     * Only the most recent caller's callbacks are kept; the shared listeners always report to
     * whatever is stored here when a result arrives.
     */
    private TencentSignInCallback mTencentSignInCallback;
    private TencentShareCallback mTencentShareCallback;
    /**
     * Set through setNeedLogout and consumed by the next requestLogin, which clears it.
     */
    private boolean isNeedLogout = false;

    /**
     * Used only in debug log output.
     */
    private static final int RESULT_INIT_QQ_SUCCESS = 0x00;
    private static final int RESULT_INIT_QQ_WITHOUT_APPID = 0x01;
    private static final int RESULT_INIT_QQ_WITHOUT_SECRET = 0x02;
    private static final int RESULT_INIT_QQ_WITHOUT_APP = 0x03;


    private TencentHelper() {
    }

    public static synchronized TencentHelper getInstance() {
        if (null == instance) {
            instance = new TencentHelper();
        }
        return instance;
    }

    /**
     * Request code 11101 goes to the login listener and 10103 or 10104 to the share listener. A
     * listener is non-null only after initTencent has run, so results that arrive before any login
     * or share are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isReady()) {
            if (mLoginIUiListener != null && requestCode == 11101) {
                LogUtil.debug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
                LogUtil.debug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
                // Any other login result is reported as a cancel, while a non-OK share result
                // reports nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Tencent.handleResultData(data, mLoginIUiListener);
                } else {
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onCancel();
                    }
                }
            }
            if (mShareIUiListener != null && (requestCode == 10103 || requestCode == 10104)) {
                LogUtil.debug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
                LogUtil.debug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    Tencent.handleResultData(data, mShareIUiListener);
                }
            }
        }
    }

    /**
     * Readiness depends only on Settings.qqAppId: an empty id or "0" leaves the helper not ready.
     * The activity argument is not read.
     */
    public void checkState(Activity activity) {
        if (FormatUtil.isEmpty(Settings.qqAppId) || Settings.qqAppId.equals("0")) {
            LogUtil.debug("TencentHelper -> checkState():resultCode = " + RESULT_INIT_QQ_WITHOUT_APPID);
            checkState = false;
        } else {
            LogUtil.debug("TencentHelper -> checkState():resultCode = " + RESULT_INIT_QQ_SUCCESS);
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public void requestLogin(Activity activity, TencentSignInCallback tencentSignInCallback) {
        if (isReady()) {
            EglsTester.printDebug("TencentHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
            // The flag is cleared before logout, so one setNeedLogout(true) forces at most one
            // logout of a still-valid session.
            if (mTencent != null && mTencent.isSessionValid() && isNeedLogout) {
                isNeedLogout = false;
                mTencent.logout(activity);
            }
            // Stored before initTencent so that the login listener, which may be created now,
            // reports to this caller.
            mTencentSignInCallback = tencentSignInCallback;
            try {
                initTencent(activity);
                // Without a valid session the SDK login UI starts and its result comes back
                // through onActivityResult. With a valid session the login step is skipped and the
                // profile is fetched straight away with the stored openId and token.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(activity, "all", mLoginIUiListener);
                } else {
                    updateUserInfo(mTencent.getOpenId(), mTencent.getAccessToken(), activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* Share */
    public void shareText(Activity activity, String title, String summary, TencentShareCallback tencentShareCallback) {
        // A null or empty summary ends the call without storing the callback or notifying anyone.
        if (isReady() && !FormatUtil.isEmpty(summary)) {
            if (FormatUtil.isEmpty(title)) {
                title = "";
            }
            try {
                mTencentShareCallback = tencentShareCallback;
                initTencent(activity);
                Bundle bundle = new Bundle();
                // shareText and shareLink both send req_type 1; shareLink additionally sets
                // targetUrl.
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                if (mTencent != null) {
                    mTencent.shareToQQ(activity, bundle, mShareIUiListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareImage(Activity activity, String imageLocalUrl, TencentShareCallback tencentShareCallback) {
        if (isReady() && !FormatUtil.isEmpty(imageLocalUrl)) {
            File imageLocalFile = new File(imageLocalUrl);
            // The path must name an existing regular file; otherwise nothing is shared and no
            // callback fires.
            if (imageLocalFile.exists() && imageLocalFile.isFile()) {
                try {
                    mTencentShareCallback = tencentShareCallback;
                    initTencent(activity);
                    Bundle bundle = new Bundle();
                    bundle.putInt("req_type", 5);
                    bundle.putString("imageLocalUrl", imageLocalUrl);
                    if (mTencent != null) {
                        mTencent.shareToQQ(activity, bundle, mShareIUiListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void shareLink(Activity activity, String title, String summary, String targetUrl, TencentShareCallback tencentShareCallback) {
        if (isReady()) {
            if (FormatUtil.isEmpty(title)) {
                title = "";
            }
            // An empty summary falls back to the target URL, so a link can be shared with only a
            // URL.
            if (FormatUtil.isEmpty(summary)) {
                summary = targetUrl;
            }
            // An empty target URL ends the call silently, after title and summary have already
            // been normalized.
            if (!FormatUtil.isEmpty(targetUrl)) {
                try {
                    mTencentShareCallback = tencentShareCallback;
                    initTencent(activity);
                    Bundle bundle = new Bundle();
                    bundle.putInt("req_type", 1);
                    bundle.putString("title", title);
                    bundle.putString("summary", summary);
                    bundle.putString("targetUrl", targetUrl);
                    if (mTencent != null) {
                        mTencent.shareToQQ(activity, bundle, mShareIUiListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    /**
     * openId and accessToken are captured for the listener and passed to onSuccess as given. If
     * there is no valid session, no request is made and no callback fires.
     */
    private void updateUserInfo(final String openId, final String accessToken, Activity activity) {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    JSONObject jsonResponse = (JSONObject) response;
                    String nickname = "";
                    // The nickname stays "" when the key is missing or cannot be read, and success
                    // is still reported.
                    if (jsonResponse.has("nickname")) {
                        try {
                            nickname = jsonResponse.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.debug("UserInfoIUiListener -> onComplete");
                    // Success is reported before the avatar is fetched, so an avatar failure
                    // cannot turn a sign-in into an error.
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onSuccess(openId, accessToken, nickname);
                    }
                    JSONObject jsonObject = (JSONObject) response;
                    // Presence is checked for "figureurl" but the value is read from
                    // "figureurl_qq_2". If that key is absent, getString throws a JSONException,
                    // which is caught here.
                    if (jsonObject.has("figureurl")) {
                        try {
                            ImageUtil.uriToBitmap(jsonObject.getString("figureurl_qq_2"), new ImageUtil.OnLoadImageCallback() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    LogUtil.debug("UserInfoIUiListener -> onError)");
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onError();
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.debug("UserInfoIUiListener -> onCancel()");
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onCancel();
                    }
                }
            };
            // A new UserInfo is built from the current QQ token on each call and replaces the
            // previous one.
            mUserInfo = new UserInfo(activity, mTencent.getQQToken());
            mUserInfo.getUserInfo(listener);
        }
    }

    /**
     * Everything is created only once; later calls reuse the instance and listeners. The login
     * listener therefore keeps the activity from the first call and passes it to updateUserInfo.
     */
    private void initTencent(final Activity activity) {
        if (isReady()) {
            if (mTencent == null) {
                mTencent = Tencent.createInstance(Settings.qqAppId, activity.getApplicationContext());
                mLoginIUiListener = new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        LogUtil.debug("LoginIUiListener -> onComplete()");
                        // A null response and an empty JSON object are both reported as errors.
                        if (response == null) {
                            if (mTencentSignInCallback != null) {
                                mTencentSignInCallback.onError();
                            }
                        } else {
                            JSONObject jsonResponse = (JSONObject) response;
                            if (jsonResponse != null && jsonResponse.length() == 0) {
                                if (mTencentSignInCallback != null) {
                                    mTencentSignInCallback.onError();
                                }
                            } else {
                                try {
                                    // getString throws if a key is missing; the catch below then
                                    // swallows it and no callback fires.
                                    String accessToken = jsonResponse.getString("access_token");
                                    String expiresIn = jsonResponse.getString("expires_in");
                                    String openId = jsonResponse.getString("openid");
                                    // The token and openId are stored only when all three values
                                    // are non-empty. updateUserInfo is called either way, and it
                                    // does nothing unless the session is then valid.
                                    if (!FormatUtil.isEmpty(accessToken) && !FormatUtil.isEmpty(expiresIn) && !FormatUtil.isEmpty(openId)) {
                                        mTencent.setAccessToken(accessToken, expiresIn);
                                        mTencent.setOpenId(openId);
                                    }
                                    updateUserInfo(openId, accessToken, activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtil.debug("LoginIUiListener -> onError()");
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug("LoginIUiListener -> onCancel()");
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onCancel();
                        }
                    }
                };
                mShareIUiListener = new IUiListener() {
                    public void onError(UiError uiError) {
                        LogUtil.debug("ShareIUiListener -> onError()");
                        if (mTencentShareCallback != null) {
                            // Forwards the SDK's own error code and message unchanged.
                            mTencentShareCallback.onError(uiError.errorCode, uiError.errorMessage);
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        LogUtil.debug("ShareIUiListener -> onComplete()");
                        if (mTencentShareCallback != null) {
                            mTencentShareCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug("ShareIUiListener -> onCancel()");
                        if (mTencentShareCallback != null) {
                            mTencentShareCallback.onCancel();
                        }
                    }
                };
            }
        }
    }

    /**
     * Sign-in results. onSuccess carries the QQ openId, access token and a nickname that may be
     * "".
     */
    public interface TencentSignInCallback {
        void onSuccess(String openId, String accessToken, String nickname);

        void onError();

        void onCancel();
    }

    /**
     * Share results. onError receives the SDK error code and message.
     */
    public interface TencentShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);

        void onCancel();
    }
}
