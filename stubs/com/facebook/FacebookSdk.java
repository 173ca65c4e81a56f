/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook). Facebook is not rebuilt:
 * sdkInitialize keeps the app's Facebook id (manifest meta-data com.facebook.sdk.ApplicationId),
 * from which the stand-in derives the player's account.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId = "";

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object id = meta == null ? null : meta.get("com.facebook.sdk.ApplicationId");
            applicationId = id == null ? "" : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = "";
        }
        Log.i("Facebook", "sdkInitialize(" + applicationId + ")");
    }

    static String getApplicationId() {
        return applicationId;
    }

    static Context getApplicationContext() {
        return applicationContext;
    }

    /** A stable number worked out from the text: ids of the stand-in's users. */
    static String number(String text) {
        UUID uuid = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
        return "10" + String.format("%013d", Math.abs(uuid.getMostSignificantBits() % 10000000000000L));
    }

    /** The display name the stand-in gives the user with this id. */
    static String nameOf(String userId) {
        return "Facebook Player " + userId.substring(userId.length() - 4);
    }
}
