/*
 * Writes debug and error lines to Android's log under one tag, and shows short toasts. Debug lines
 * are dropped while enable is false; errors are always written. A toast asked for with no context
 * or an empty message is skipped.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The SDK's log and toast. A toast may be asked for from any thread; it is shown on the UI thread.
 */
public class LogUtil {
    private static final String TAG = "EGLS";
    private static boolean enable = true;

    public static boolean isEnable() {
        return enable;
    }

    public static void debug(String message) {
        if (enable) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void toast(final Context context, final String message) {
        if (context == null || FormatUtil.isEmpty(message)) {
            return;
        }
        // Comparing loopers picks the path: on the main thread the toast is shown before toast
        // returns, elsewhere it only runs once the main looper reaches the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
