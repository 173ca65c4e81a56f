/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): the
 * sign-in screen's intent (SignInHubActivity), a silent sign-in, and sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.serverClientId);
        return intent;
    }

    /** Signs in without a screen, unless stub.google.login is cancel or error. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (!System.getProperty("stub.google.login", "").isEmpty()) {
            return Tasks.forException(new ApiException(4));
        }
        return Tasks.forResult(GoogleSignIn.signIn(activity, options.serverClientId));
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(activity).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
