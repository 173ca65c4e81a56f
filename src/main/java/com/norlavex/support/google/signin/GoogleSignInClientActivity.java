/*
 * Hosts one Google sign-in attempt, reports the outcome through the callback held by
 * GoogleSignInHelper, then finishes itself. onCreate builds the sign-in client from
 * Settings.googleClientId, or reports an error and quits when that id is empty. onStart picks one
 * of two paths. When the helper's need-logout flag is set, it signs out first and then opens the
 * sign-in screen. Otherwise it signs the last signed-in account in again silently, for a fresh
 * server auth code, and falls back to the sign-in screen only if there is none. The screen's
 * result comes back through onActivityResult, and every path ends in the success, cancel or error
 * handler, each of which calls finish.
 */
package com.norlavex.support.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClientActivity extends Activity {

    /**
     * Stays null when onCreate exits early for a missing client id, which is why onStart and
     * signOut test it before use.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that ties the screen launched by signIn to its result in onActivityResult;
     * results with any other code are ignored.
     */
    private final int RC_SIGN_IN = 9001;
    /**
     * Set when onStart begins the flow, so that the start after the sign-in screen returns does
     * not begin it again.
     */
    private boolean isFlowStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("GoogleSignInClientActivity -> onCreate()");

        // Without a client id no server auth code can be requested, so the caller gets onError and
        // no client is built.
        if (FormatUtil.isEmpty(Settings.googleClientId)) {
            LogUtil.error("GoogleSignInClientActivity -> onCreate():wrong params");
            if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError();
            }
            finish();
            return;
        }

        getSignInReady();
    }

    @Override
    protected void onStart() {
        super.onStart();

        /**
         * 检查是否需要登出。
         */
        if (mGoogleSignInClient != null && !isFlowStarted) {
            isFlowStarted = true;
            if (GoogleSignInHelper.getInstance().isNeedLogout()) {
                // onComplete fires whether sign-out succeeded or failed, so the sign-in screen
                // opens either way and the user can choose a different account.
                signOut(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        signIn();
                    }
                });
            } else {
                // With no pending logout, a cached account skips the interactive screen entirely:
                // a silent sign-in gets a fresh server auth code, as the cached one was used.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            handleSignInResult(task);
                        }
                    });
                } else {
                    signIn();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getSignedInAccountFromIntent turns the returned intent into a finished task that carries
        // either the account or the failure.
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, because a held key repeats with a nonzero count.
        // Returning true consumes every key, so back never finishes the activity through the
        // default path and only the cancel handler ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleAccountCancel();
        }
        return true;
    }

    private void handleAccountSuccess(GoogleSignInAccount account) {
        String authCode = account.getServerAuthCode();
        String idToken = account.getIdToken();
        String uid = account.getId();
        String name = account.getAccount().name;

        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():authCode = " + (authCode != null ? "***" : null));
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():idToken = " + (idToken != null ? "***" : null));
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():uid = " + uid);
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():name = " + name);

        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            // A non-empty ID token takes priority; otherwise the server auth code, which may be
            // null, is passed as the token.
            if (!FormatUtil.isEmpty(idToken)) {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onSuccess(idToken, uid, name);
            } else {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onSuccess(authCode, uid, name);
            }
        }

        /**
         * 更新登出状态。
         */
        GoogleSignInHelper.getInstance().setNeedLogout(false);
        // Because the need-logout flag was just cleared, the next launch reuses the cached account
        // instead of forcing a fresh sign-in.
        finish();
    }

    private void handleAccountCancel() {
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onCancel();
        }
        finish();
    }

    private void handleAccountError(String message) {
        LogUtil.error("GoogleSignInClientActivity -> handleAccountError():" + message);
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError();
        }
        finish();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the task's failure as ApiException, so a failed sign-in lands in
            // the catch and becomes onError with its message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleAccountSuccess(account);
        } catch (ApiException e) {
            e.printStackTrace();
            handleAccountError(e.getMessage());
        }
    }

    private void signIn() {
        // Assumes mGoogleSignInClient is set; it is only reached from onStart after that field was
        // checked.
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void signOut(OnCompleteListener listener) {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(listener);
        }
    }

    private void getSignInReady() {
        // DEFAULT_SIGN_IN gives the basic profile and id. requestServerAuthCode asks for a
        // one-time code issued for that client id, and requestEmail adds the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(Settings.googleClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }
}
