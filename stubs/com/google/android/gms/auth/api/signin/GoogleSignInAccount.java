/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String email, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        // This is always null, while the SDK gives an ID token when one was requested.
        return null;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
