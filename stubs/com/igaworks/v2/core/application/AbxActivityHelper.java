/*
 * Stand-in for IGAW AdBrix Remastered's start-up call
 * (com.igaworks.v2.core.application.AbxActivityHelper). The attribution service is not rebuilt:
 * initializeSdk keeps the app key, and the events sent after it are logged (see AbxCommon).
 */
package com.igaworks.v2.core.application;

import android.app.Application;
import android.util.Log;

public class AbxActivityHelper {
    public static final String TAG = "AdBrixRm";

    private static String appKey;

    public static void initializeSdk(Application application, String key, String secretKey) {
        appKey = key;
        Log.i(TAG, "initializeSdk(" + key + ") for " + application.getPackageName());
    }

    /** The app key given to initializeSdk, or null while the SDK is not started. */
    public static String getAppKey() {
        return appKey;
    }
}
