package com.norlavex.support.google.signin;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.utils.LogUtil;

/**
 * Google sign-in: requestLogin keeps the caller's callback and opens GoogleSignInClientActivity,
 * which reports through it. The need-logout flag makes that screen sign out first, so the player
 * picks an account afresh.
 */
public class GoogleSignInHelper {
    private static GoogleSignInHelper instance = null;

    private GoogleSignInCallback mGoogleSignInCallback = null;
    private boolean isNeedLogout = false;

    private GoogleSignInHelper() {
    }

    public static synchronized GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    public void requestLogin(Activity activity, GoogleSignInCallback googleSignInCallback) {
        LogUtil.debug("GoogleSignInHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
        mGoogleSignInCallback = googleSignInCallback;
        activity.startActivity(new Intent(activity, GoogleSignInClientActivity.class));
    }

    public GoogleSignInCallback getGoogleSignInCallback() {
        return mGoogleSignInCallback;
    }

    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    /**
     * Sign-in result; onSuccess carries the ID token or, without one, the server auth code, then
     * the Google account id and the account name.
     */
    public interface GoogleSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String token, String uid, String nickname);
    }
}
