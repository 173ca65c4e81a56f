/*
 * Stand-in for Google Sign-In's SignInHubActivity (com.google.android.gms.auth.api.signin), the
 * screen where the player picks a Google account. Google is not rebuilt: it answers at once with
 * the device's player (GoogleSignIn.signIn). System property stub.google.login = cancel | error
 * makes it answer status 12501 (cancelled) or 8 (internal error).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "server_client_id";
    static final String EXTRA_STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = System.getProperty("stub.google.login", "");
        Intent answer = new Intent();
        if (mode.equals("cancel")) {
            setResult(RESULT_CANCELED, answer.putExtra(EXTRA_STATUS, 12501));
        } else if (mode.equals("error")) {
            setResult(RESULT_CANCELED, answer.putExtra(EXTRA_STATUS, 8));
        } else {
            GoogleSignInAccount account = GoogleSignIn.signIn(this, getIntent().getStringExtra(EXTRA_CLIENT_ID));
            answer.putExtra(EXTRA_STATUS, 0).putExtra("id", account.getId())
                    .putExtra("email", account.getAccount().name).putExtra("code", account.getServerAuthCode());
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
