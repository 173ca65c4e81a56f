/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents). App events are not
 * sent anywhere: each one is logged.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("Facebook", "activateApp(" + context.getClass().getSimpleName() + ")");
    }

    public static void deactivateApp(Context context) {
        Log.i("Facebook", "deactivateApp(" + context.getClass().getSimpleName() + ")");
    }
}
