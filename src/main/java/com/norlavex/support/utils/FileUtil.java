/*
 * Writes a string under a key to the egls_support preferences that AppUtil also uses; apply saves
 * it in the background.
 */
package com.norlavex.support.utils;

import android.content.Context;

/**
 * Values kept for the SDK across processes.
 */
public class FileUtil {
    private static final String SP_NAME = "egls_support";

    public static void setSPString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
