/*
 * Keeps one shared helper for Facebook login, sharing, game invitations and friend lookups.
 * checkState marks it ready only when Settings.facebookAppId is set, and until then most public
 * methods do nothing. initFacebook starts the SDK once and creates the one CallbackManager;
 * onActivityResult has to forward results to it so that share and invite dialogs can report back,
 * and share results pass through mSharerResultCallback to the caller's FacebookShareCallback.
 * Friend and invitee lookups need a token stored with setAccessToken and run as asynchronous Graph
 * requests; the invitee lookups are chained one after another through the static index and count.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.OnResultActionCallback;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * checkState chooses between this and the missing-app-id code, and the chosen code is only
     * logged.
     */
    private static final int RESULT_INIT_FACEBOOK_SUCCESS = 0;    // 成功初始化Facebook插件
    private static final int RESULT_INIT_FACEBOOK_WITHOUT_APPID = 1;    // 未配置Facebook的appId
    private static final int RESULT_INIT_FACEBOOK_WITHOUT_SECRET = 2;    // 未配置Facebook的appSecret
    private static final int RESULT_INIT_FACEBOOK_WITHOUT_APP = 3;    // 未安装Facebook客户端

    // 邀请好友数量
    private static int invitedFriendNum = 0;
    // 邀请好友列表的Index
    private static int invitedFriendIndex = 0;

    private static FacebookHelper instance = null;

    // Facebook返回数据所需要的监听器
    private FacebookSignInCallback mFacebookSignInCallback = null;

    // 分享数据所需要的监听器
    private FacebookShareCallback mFacebookShareCallback = null;

    // Facebook登录所需要的管理器
    private CallbackManager mCallbackManager;

    // Facebook分享所需要的对象
    private ShareDialog mShareDialog;
    // Facebook分享所需监听
    private FacebookCallback<Sharer.Result> mSharerResultCallback;

    // 是否获取userFriend权限
    private boolean isSetUserFriend = false;

    // 是否获取邮箱权限
    private boolean isSetEmail = false;

    // 获取的AccessToken
    private AccessToken mAccessToken = null;

    // userFriend的列表
    private List<FacebookUserFriend> fbUFList = null;

    // 邀请好友的列表
    private List<FacebookInvitedFriend> fbIFList = null;

    // 是否准备好Facebook需要的插件
    private boolean checkState = false;

    /**
     * Only stored, returned and logged in this class.
     */
    private boolean isNeedLogout = false;

    /**
     * Callback of the current invitation; onRequestUserInfoCallback reads it to decide whether to
     * keep chaining lookups.
     */
    private OnResultActionCallback invitedUserInfoResponseCallback = null;

    /**
     * Recipient ids from the latest successful game request; requestInvitedFriends walks it by
     * invitedFriendIndex.
     */
    private List<String> toList = null;

    private FacebookHelper() {
    }

    /**
     * Creates the single instance on first use; synchronized so concurrent first calls share one
     * helper.
     */
    public static synchronized FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    /**
     * 在onActivityResult中调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> onActivityResult():requestCode = " + requestCode);
            LogUtil.debug("FacebookHelper -> onActivityResult():resultCode = " + resultCode);
            // The manager exists only after initFacebook has run; until then results are dropped
            // here.
            if (mCallbackManager != null) {
                // Handing the result to the manager is what lets the SDK deliver share and invite
                // results registered against it.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 检测系统环境
     *
     * @param activity
     */
    public void checkState(Activity activity) {
        int resultCode = RESULT_INIT_FACEBOOK_SUCCESS;

        // Only the app id is checked. An empty id gives resultCode 1 and leaves the helper not
        // ready, which turns later calls into no-ops.
        if (FormatUtil.isEmpty(Settings.facebookAppId)) {
            resultCode = RESULT_INIT_FACEBOOK_WITHOUT_APPID;
            checkState = false;
        } else {
            checkState = true;
        }

        LogUtil.debug("FacebookHelper -> checkState():resultCode = " + resultCode);
    }

    /**
     * 获取检测结果
     *
     * @return
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * 激活应用
     *
     * @param activity
     */
    public void activateApp(Activity activity) {
        if (isReady()) {
            AppEventsLogger.activateApp(activity);
        }
    }

    /**
     * 中断应用
     *
     * @param activity
     */
    public void deactivateApp(Activity activity) {
        if (isReady()) {
            AppEventsLogger.deactivateApp(activity);
        }
    }

    /**
     * 请求登录
     *
     * @param activity
     * @param facebookSignInCallback
     */
    public void requestLogin(Activity activity,
                             FacebookSignInCallback facebookSignInCallback) {
        if (isReady()) {
            EglsTester.printDebug("FacebookHelper -> requestLogin():isNeedLogout = " + isNeedLogout);

            // Stored before FacebookSignInActivity starts; getFacebookSignInCallback returns it,
            // and a later call replaces it.
            mFacebookSignInCallback = facebookSignInCallback;

            if (activity != null) {
                Intent intent = new Intent(activity, FacebookSignInActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 分享图片
     *
     * @param activity
     * @param bitmap
     * @param facebookShareCallback
     */
    public void shareImage(Activity activity, Bitmap bitmap,
                           FacebookShareCallback facebookShareCallback) {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> shareImage()");
            if (bitmap != null) {
                // Must come before the dialog registers, because it creates mCallbackManager on
                // first use and rebuilds mSharerResultCallback.
                initFacebook(activity);

                // The share callback built in initFacebook reads this field when the dialog
                // reports, so the latest caller is the one told of the result.
                mFacebookShareCallback = facebookShareCallback;

                // Checks for the Facebook app package; without it the caller gets a toast and then
                // onCancel rather than an error.
                if (checkInstallation(activity)) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    mShareDialog = new ShareDialog(activity);
                    mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        mShareDialog.show(content);
                    }
                } else {
                    LogUtil.toast(
                            activity,
                            activity.getString(R.string.egls_share_fb_uninstalled));
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onCancel();
                    }
                }
            }
        }
    }

    /**
     * 分享图片
     *
     * @param activity
     * @param imageFilePath
     * @param facebookShareCallback
     */
    public void shareImage(Activity activity, String imageFilePath,
                           FacebookShareCallback facebookShareCallback) {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> shareImage()");
            // An empty path, a missing file or a directory ends the call before the callback is
            // stored.
            if (!FormatUtil.isEmpty(imageFilePath)) {
                File file = new File(imageFilePath);
                if (file.exists() && file.isFile()) {
                    initFacebook(activity);

                    mFacebookShareCallback = facebookShareCallback;

                    if (checkInstallation(activity)) {
                        // The file is decoded only after the app check, so it is read only when a
                        // dialog will be built.
                        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build();
                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        mShareDialog = new ShareDialog(activity);
                        mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
                        if (ShareDialog.canShow(SharePhotoContent.class)) {
                            mShareDialog.show(content);
                        }
                    } else {
                        LogUtil.toast(
                                activity,
                                activity.getString(R.string.egls_share_fb_uninstalled));
                        if (mFacebookShareCallback != null) {
                            mFacebookShareCallback.onCancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * 分享连接
     *
     * @param activity
     * @param url
     * @param facebookShareCallback
     */
    public void shareLink(Activity activity, String url,
                          FacebookShareCallback facebookShareCallback) {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> shareLink()");
            // An empty url ends the call before initFacebook or the callback is touched.
            if (!FormatUtil.isEmpty(url)) {
                initFacebook(activity);

                mFacebookShareCallback = facebookShareCallback;

                if (checkInstallation(activity)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(url))
                            .build();

                    mShareDialog = new ShareDialog(activity);
                    mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
                    ShareDialog.canShow(ShareLinkContent.class);
                    mShareDialog.show(linkContent);
                } else {
                    LogUtil.toast(
                            activity,
                            activity.getString(R.string.egls_share_fb_uninstalled));
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onCancel();
                    }
                }
            }
        }
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissionName
     */
    public void requestPermission(Activity activity, String permissionName) {
        if (isReady()) {
            // Starts a login that asks for this single read permission; its outcome comes back
            // through the activity result, not through this method.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissionName));
        }
    }

    /**
     * 通过AccessToken检测权限
     *
     * @param activity
     * @param loginResult
     * @param permissionName
     * @return
     */
    public boolean isGrantedPermission(Activity activity,
                                       LoginResult loginResult, String permissionName) {
        boolean isGranted = false;
        if (isReady()) {
            // Only permissions granted by this login result count, so asking about "email" gives
            // true only if this login just granted it.
            Set<String> set = loginResult.getRecentlyGrantedPermissions();
            isGranted = set.contains(permissionName);
        }
        return isGranted;
    }

    /**
     * 发送游戏邀请
     *
     * @param activity
     * @param title
     * @param message
     * @param invitedUserInfoResponseCallback
     */
    public void requestGameInvitation(Activity activity, String title, String message,
                                      OnResultActionCallback invitedUserInfoResponseCallback) {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> requestGameInvitation()");
            // Without an access token no dialog is shown and the callback is not stored.
            if (mAccessToken != null) {

                this.invitedUserInfoResponseCallback = invitedUserInfoResponseCallback;

                // Makes sure mCallbackManager exists before the dialog registers against it.
                initFacebook(activity);

                GameRequestDialog requestDialog = new GameRequestDialog(activity);
                requestDialog.registerCallback(mCallbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {

                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {

                                // Each successful request resets the list and both counters, so
                                // results from an earlier invitation are dropped.
                                fbIFList = new ArrayList<>();

                                invitedFriendIndex = 0;
                                invitedFriendNum = 0;
                                toList = result.getRequestRecipients();

                                LogUtil.debug("GameRequestDialog.Result -> onSuccess()");

                                if (toList != null) {
                                    // Starts the per-recipient lookup chain with the stored
                                    // callback, which onRequestUserInfoCallback then reuses for
                                    // each later recipient.
                                    requestInvitedFriends(FacebookHelper.this.invitedUserInfoResponseCallback);
                                }
                            }

                            @Override
                            public void onError(FacebookException fbException) {
                                LogUtil.debug("GameRequestDialog.Result -> onError():message = " + fbException.getMessage());
                            }

                            @Override
                            public void onCancel() {
                                LogUtil.debug("GameRequestDialog.Result -> onCancel()");
                            }
                        });

                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                if (!FormatUtil.isEmpty(title)) {
                    builder.setTitle(title);
                }
                if (!FormatUtil.isEmpty(message)) {
                    builder.setMessage(message);
                }
                // Limits the picker to friends who do not use the app yet.
                builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

                GameRequestContent gameRequestContent = builder.build();
                requestDialog.show(gameRequestContent);

            }
        }
    }

    /**
     * 获取用户好友情况
     *
     * @param activity
     * @param responseCallback
     */
    public void getUserFriends(Activity activity, OnResultActionCallback responseCallback) {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> getUserFriends()");
            try {
                if (mAccessToken != null) {
                    // Lookups run only with a stored token; any exception while starting the
                    // request is printed rather than passed on.
                    requestUserFriends(activity, responseCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取Facebook认证结果
     *
     * @return
     */
    public FacebookUser getFacebookUser() {
        if (isReady()) {
            LogUtil.debug("FacebookHelper -> getFacebookUser()");
            // Returns null when the helper is not ready or no token is stored.
            if (mAccessToken != null) {
                FacebookUser fbUsr = new FacebookUser();
                fbUsr.setUid(mAccessToken.getUserId());
                // Without a current SDK profile the nickname stays unset, while uid and picture
                // URL are still filled in.
                if (Profile.getCurrentProfile() != null) {
                    fbUsr.setNickName(Profile.getCurrentProfile().getName());
                }
                fbUsr.setPicUrl(getUserPictureUrl(mAccessToken.getUserId()));

                return fbUsr;
            }
        }

        return null;
    }

    /**
     * 获取Facebook返回的AccessToken
     *
     * @return
     */
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * 设置AccessToken
     *
     * @param accessToken
     */
    public void setAccessToken(AccessToken accessToken) {
        // Friend lookups, invitations and getFacebookUser all depend on the token stored here.
        mAccessToken = accessToken;
    }

    /**
     * 获取Facebook的管理器
     *
     * @return
     */
    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * 获取userFriend权限是否设置
     *
     * @return
     */
    public boolean isSetUserFriendPermission() {
        return this.isSetUserFriend;
    }

    /**
     * 设置userFriend权限是否设置
     *
     * @param isSet
     */
    public void setUserFriendPermission(boolean isSet) {
        this.isSetUserFriend = isSet;
    }

    /**
     * 获取邮箱权限是否设置
     *
     * @return
     */
    public boolean isSetEmailPermission() {
        return this.isSetEmail;
    }

    /**
     * 设置邮箱权限是否设置
     *
     * @param isSet
     */
    public void setEmailPermission(boolean isSet) {
        this.isSetEmail = isSet;
    }

    /**
     * 设定用户退出
     *
     * @param isNeedLogout
     */
    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    /**
     * 是否需要用户退出
     *
     * @return
     */
    public boolean isNeedLogout() {
        return this.isNeedLogout;
    }

    /**
     * 初始化Facebook
     *
     * @param activity
     */
    public void initFacebook(Activity activity) {
        if (isReady()) {
            // SDK start-up and manager creation happen once; later calls keep the same manager, so
            // callbacks registered earlier still arrive.
            if (mCallbackManager == null) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                mCallbackManager = CallbackManager.Factory.create();
            }

            // 分享相关回调
            mSharerResultCallback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtil.debug("FacebookCallback<Sharer.Result> -> onSuccess()");
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.debug("FacebookCallback<Sharer.Result> -> onCancel()");
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.debug("FacebookCallback<Sharer.Result> -> onError():error = " + error.getMessage());
                    if (mFacebookShareCallback != null) {
                        // Share errors reach the caller with a fixed code of 2 and the SDK's
                        // message.
                        mFacebookShareCallback.onError(2, error.getMessage());
                    }
                }
            };
        }
    }

    public FacebookSignInCallback getFacebookSignInCallback() {
        return mFacebookSignInCallback;
    }

    private String getUserPictureUrl(String userId) {
        // User id 123 gives the Graph path /123/picture?type=large.
        return "https://graph.facebook.com/"
                + userId + "/picture?type=large";
    }

    /**
     * 请求Facebook的用户好友
     *
     * @param activity
     * @param responseCallback
     */
    private void requestUserFriends(Activity activity, OnResultActionCallback responseCallback) {
        // Uses mAccessToken without a null check; getUserFriends checks it before calling.
        LogUtil.debug("FacebookHelper -> requestUserFriends():userId = " + mAccessToken.getUserId());
        GraphRequest request = new GraphRequest(
                mAccessToken, "/" + mAccessToken.getUserId() + "/friends",
                null, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    JSONObject jsonData = response.getJSONObject();

                    if (jsonData != null) {
                        JSONArray jsonArray = jsonData.getJSONArray("data");

                        // An empty friend array yields null rather than an empty list.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            fbUFList = null;
                        } else {
                            fbUFList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FacebookUserFriend fbuf = new FacebookUserFriend();
                                fbuf.setUid(jsonArray.getJSONObject(i).optString("id"));
                                fbuf.setNickName(jsonArray
                                        .getJSONObject(i)
                                        .optString("name"));
                                // The picture URL is built from the friend's id, not read from the
                                // response.
                                fbuf.setPicUrl(getUserPictureUrl(fbuf.getUid()));

                                LogUtil.debug("FacebookHelper -> requestUserFriends():fbuf.getUid = "
                                        + fbuf.getUid());
                                LogUtil.debug("FacebookHelper -> requestUserFriends():fbuf.getNickName() = "
                                        + fbuf.getNickName());
                                LogUtil.debug("FacebookHelper -> requestUserFriends():fbuf.getPicUrl() = "
                                        + fbuf.getPicUrl());

                                fbUFList.add(fbuf);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the caller is answered even when parsing throws,
                    // receiving the current value of fbUFList.
                    if (responseCallback != null) {
                        responseCallback.onResult(fbUFList);
                    }
                }
            }
        });
        // Runs off the calling thread; the result arrives later through onCompleted.
        request.executeAsync();
    }

    /**
     * 请求邀请好友列表
     *
     * @param invitedUserInfoResponseCallback
     */
    private void requestInvitedFriends(OnResultActionCallback invitedUserInfoResponseCallback) {
        // Looks up one recipient at a time. With three recipients, index 0, 1 and 2 each start a
        // lookup, and once the index reaches 3 the collected list goes to the callback.
        if (toList != null && toList.size() > 0) {
            invitedFriendNum = toList.size();
            if (invitedFriendIndex >= invitedFriendNum) {
                if (invitedUserInfoResponseCallback != null) {
                    invitedUserInfoResponseCallback.onResult(fbIFList);
                }
            } else {
                requestInvitedFriendInfo(toList.get(invitedFriendIndex), onRequestUserInfoCallback);
            }
        }
    }

    /**
     * After each lookup, whether or not it parsed, it moves the index on and starts the next;
     * chaining stops when no invitation callback is stored.
     */
    private OnRequestUserInfoCallback onRequestUserInfoCallback = new OnRequestUserInfoCallback() {

        @Override
        public void onCompleted() {
            if (invitedUserInfoResponseCallback != null) {
                invitedFriendIndex++;
                requestInvitedFriends(invitedUserInfoResponseCallback);
            }
        }
    };

    /**
     * 请求邀请好友信息
     *
     * @param fbUserId
     * @param callback
     */
    private void requestInvitedFriendInfo(final String fbUserId, final OnRequestUserInfoCallback callback) {

        Bundle parameters = new Bundle();
        // Asks Graph for just these fields of the recipient.
        parameters.putString("fields", "id,name,picture");
        GraphRequest request = new GraphRequest(
                mAccessToken, "/" + fbUserId,
                parameters, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {

                try {
                    JSONObject jsonObject = response.getJSONObject();

                    if (jsonObject != null) {
                        String id = jsonObject.optString("id", "");
                        String name = jsonObject.optString("name", "");
                        String picture = jsonObject.optString("picture", "");
                        String data = "";
                        String pictureUrl = "";
                        // The picture URL sits under picture.data.url; each level is read as a
                        // string and parsed again as JSON.
                        if (picture != null) {
                            data = new JSONObject(picture).optString("data", "");
                            pictureUrl = new JSONObject(data).optString("url", "");
                        }

                        FacebookInvitedFriend fbifd = new FacebookInvitedFriend();
                        fbifd.setUid(id);
                        fbifd.setNickName(name);
                        fbifd.setPicUrl(pictureUrl);

                        // Lookups run one after another, so the list keeps the order of toList.
                        fbIFList.add(fbifd);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called outside the try so the chain advances even when this response fails to
                // parse.
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });

        request.executeAsync();

    }

    /**
     * 是否安装过Facebook客户端
     *
     * @param activity
     * @return
     */
    private boolean checkInstallation(Activity activity) {

        boolean installed = false;
        try {
            // Looks up the Facebook app's package; NameNotFoundException means it is not
            // installed.
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    "com.facebook.katana", 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    // 用于获取邀请好友信息完成之后的回调
    public interface OnRequestUserInfoCallback {
        /**
         * Fired once per recipient lookup after its response is handled, whether or not parsing
         * succeeded.
         */
        void onCompleted();
    }

    // 监听Facebook登录
    public interface FacebookSignInCallback {

        void onSuccess(String token, String uid, String nickname);

        void onCancel();

        void onError();
    }

    // 监听Facebook分享
    public interface FacebookShareCallback {

        void onSuccess();

        void onCancel();

        /**
         * For share errors this class passes code 2 together with the SDK error message.
         */
        void onError(int code, String message);
    }
}
