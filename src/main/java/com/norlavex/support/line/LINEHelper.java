package com.norlavex.support.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

public class LINEHelper {
    private static final int RESULT_INIT_LINE_SUCCESS = 0;
    private static final int RESULT_INIT_LINE_WITHOUT_CHANNEL_ID = 1;
    private static final int RESULT_INIT_LINE_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_LINE_WITHOUT_APP = 3;

    /**
     * Login results; onSuccess carries the access token, the LINE user id and the display name.
     */
    public interface LINESignInCallback {
        void onSuccess(String accessToken, String uid, String name);
        void onError(String errorMessage);
        void onCancel();
    }

    /**
     * Share results; success means the LINE app was opened, not that anything was sent.
     */
    public interface LINEShareCallback {
        void onSuccess();
        void onError(String errorMessage);
        void onCancel();
    }

    private static LINEHelper instance;
    /**
     * Kept after requestLogin so onActivityResult can report the outcome later; replaced on every
     * request.
     */
    private LINESignInCallback mLINESignInCallback = null;
    private LINEShareCallback mLINEShareCallback = null;
    /**
     * Null until checkState sees a non-empty channel id.
     */
    private LineApiClient mLineApiClient = null;
    private boolean checkState = false;
    /**
     * When true, requestLogin ignores any cached session and always shows the login screen.
     */
    private boolean isNeedLogout = false;

    private LINEHelper() {
    }

    public static synchronized LINEHelper getInstance() {
        if (instance == null) {
            instance = new LINEHelper();
        }
        return instance;
    }

    public void checkState(Activity activity) {
        // An empty channel id clears readiness but leaves in place any client built by an earlier
        // call.
        if (FormatUtil.isEmpty(Settings.lineChannelId)) {
            LogUtil.debug("FacebookHelper -> checkState():resultCode = " + RESULT_INIT_LINE_WITHOUT_CHANNEL_ID);
            checkState = false;
        } else {
            LogUtil.debug("FacebookHelper -> checkState(" + Settings.lineChannelId + "):resultCode = " + RESULT_INIT_LINE_SUCCESS);
            // Built on the application context, so the client does not hold on to the activity.
            mLineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), Settings.lineChannelId).build();
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public void onDestroy(Activity activity) {
        // Only the share callback is dropped; the sign-in callback survives, so a pending login
        // can still report.
        mLINEShareCallback = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (isReady()) {
            // Other request codes are ignored, so the host may forward every result here.
            switch (requestCode) {
                // Must match the code used in handleLoginRequest.
                case 99699:
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // SUCCESS goes through handleLoginSuccess, which also clears the
                            // need-logout flag; cancel and error only notify the callback.
                            handleLoginSuccess(result.getLineCredential().getAccessToken().getTokenString(),
                                    result.getLineProfile().getUserId(),
                                    result.getLineProfile().getDisplayName());
                            break;
                        case CANCEL:
                            if (mLINESignInCallback != null) {
                                mLINESignInCallback.onCancel();
                            }
                            break;
                        default:
                            if (mLINESignInCallback != null) {
                                // Any response other than SUCCESS or CANCEL is reported as the
                                // string form of its error data.
                                mLINESignInCallback.onError(result.getErrorData().toString());
                            }
                            break;
                    }
                    break;
            }
        }
    }

    public void requestLogin(final Activity activity, LINESignInCallback lineSignInCallback) {
        // When the helper is not ready or no activity is given, the call returns without invoking
        // the callback, so the caller never hears back.
        if (isReady()) {
            if (activity != null) {
                LogUtil.debug("LINEHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
                mLINESignInCallback = lineSignInCallback;
                // The client's token and profile calls can block, so they run on the shared pool.
                // Callbacks from the cached path therefore fire on a pool thread, not the main
                // thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isNeedLogout) {
                                handleLoginRequest(activity);
                            } else {
                                // Reusing the session needs both a profile response and a current
                                // token; otherwise the login screen is shown.
                                if (mLineApiClient != null &&
                                        mLineApiClient.getProfile() != null &&
                                        mLineApiClient.getCurrentAccessToken() != null) {
                                    LogUtil.debug("LINEHelper -> requestLogin():had data");
                                    String accessToken = mLineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                                    LogUtil.debug("LINEHelper -> requestLogin():accessToken = " + (accessToken != null ? "***" : null));
                                    String uid = mLineApiClient.getProfile().getResponseData().getUserId();
                                    LogUtil.debug("LINEHelper -> requestLogin():uid = " + uid);
                                    String name = mLineApiClient.getProfile().getResponseData().getDisplayName();
                                    LogUtil.debug("LINEHelper -> requestLogin():displayName = " + name);
                                    handleLoginSuccess(accessToken, uid, name);
                                } else {
                                    LogUtil.debug("LINEHelper -> requestLogin():no data");
                                    handleLoginRequest(activity);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading the cached session falls back to the
                            // interactive login.
                            handleLoginRequest(activity);
                        }
                    }
                });
            }
        }
    }

    private void handleLoginRequest(Activity activity) {
        // Asks only for the PROFILE scope, which is what onActivityResult reads back as user id
        // and display name.
        Intent loginIntent = LineLoginApi.getLoginIntent(activity,
                Settings.lineChannelId,
                new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());

        // The result returns to the activity's own onActivityResult, which must pass it on to this
        // class.
        activity.startActivityForResult(loginIntent, 99699);
    }

    private void handleLoginSuccess(String accessToken, String uid, String name) {
        LogUtil.debug("LINEHelper -> handleLoginSuccess(" + (accessToken != null ? "***" : null) + "," + uid + "," + name + ")");
        // Clearing the flag lets the next requestLogin reuse the cached session.
        isNeedLogout = false;
        if (mLINESignInCallback != null) {
            mLINESignInCallback.onSuccess(accessToken, uid, name);
        }
    }

    public void setNeedLogout(boolean needLogout) {
        isNeedLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    public void shareText(Activity activity, String text, LINEShareCallback lineShareCallback) {
        LogUtil.debug("LINEHelper -> shareText(" + text + ")");
        // The callback is stored before validation, so every outcome below reports through it.
        mLINEShareCallback = lineShareCallback;
        if (FormatUtil.isEmpty(text)) {
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("no text");
            }
        } else {
            try {
                if (checkInstallation(activity)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8")));
                    activity.startActivity(intent);
                    if (mLINEShareCallback != null) {
                        // Reported as soon as the intent starts, before the user sends anything.
                        mLINEShareCallback.onSuccess();
                    }
                } else {
                    if (mLINEShareCallback != null) {
                        mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
                    }
                }
            } catch (Exception e) {
                // A failed encode, or an intent no activity can handle, ends here and is reported
                // as the generic error.
                e.printStackTrace();
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError("error");
                }
            }
        }
    }

    public void shareImage(Activity activity, String imageUrl, LINEShareCallback lineShareCallback) {
        LogUtil.debug("LINEHelper -> shareImage(" + imageUrl + ")");
        mLINEShareCallback = lineShareCallback;
        if (FormatUtil.isEmpty(imageUrl)) {
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("no picture");
            }
        } else {
            File file = new File(imageUrl);
            // The path must name an existing regular file; a directory or a missing path is
            // reported as no picture.
            if (!file.exists() || !file.isFile()) {
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError("no picture");
                }
            } else {
                try {
                    if (checkInstallation(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/image/" + imageUrl));
                        activity.startActivity(intent);
                        if (mLINEShareCallback != null) {
                            mLINEShareCallback.onSuccess();
                        }
                    } else {
                        if (mLINEShareCallback != null) {
                            mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLINEShareCallback != null) {
                        mLINEShareCallback.onError("error");
                    }
                }
            }
        }
    }

    public void shareLink(Activity activity, String url, LINEShareCallback lineShareCallback) {
        LogUtil.debug("LINEHelper -> shareLink(" + url + ")");
        mLINEShareCallback = lineShareCallback;
        if (FormatUtil.isEmpty(url)) {
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("no link");
            }
        } else {
            try {
                if (checkInstallation(activity)) {
                    // Links use the same text scheme as shareText, so the URL arrives as an
                    // encoded text message.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(url, "utf-8")));
                    activity.startActivity(intent);
                    if (mLINEShareCallback != null) {
                        mLINEShareCallback.onSuccess();
                    }
                } else {
                    if (mLINEShareCallback != null) {
                        mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError("error");
                }
            }
        }
    }

    private boolean checkInstallation(Activity activity) {
        try {
            // This is the LINE app's package. getPackageInfo throws NameNotFoundException when the
            // app is absent, and that maps to false.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            return (packageInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
