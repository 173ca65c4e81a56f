/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin). Google is
 * not rebuilt: the device's player is a Google account derived from the package; signing in keeps
 * it as the last signed-in account (in the app's preferences) until sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString("id", null);
        return id == null ? null
                : new GoogleSignInAccount(id, store.getString("email", ""), store.getString("code", null));
    }

    /** The sign-in screen's answer: the account it signed in, or the status it failed with. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getIntExtra(SignInHubActivity.EXTRA_STATUS, 8) != 0) {
            return Tasks.forException(new ApiException(data == null ? 8 : data.getIntExtra(SignInHubActivity.EXTRA_STATUS, 8)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("code")));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /** Signs the device's player in for this app and keeps the account. */
    static GoogleSignInAccount signIn(Context context, String serverClientId) {
        String id = number(context.getPackageName());
        String email = "player" + id.substring(id.length() - 6) + "@example.com";
        String code = serverClientId == null ? null : "4/" + number(serverClientId + "/" + id + "/" + System.nanoTime());
        store(context).edit().putString("id", id).putString("email", email).putString("code", code).apply();
        return new GoogleSignInAccount(id, email, code);
    }

    private static String number(String text) {
        UUID uuid = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
        return "1" + String.format("%020d", Math.abs(uuid.getLeastSignificantBits() % 100000000000000000L));
    }
}
