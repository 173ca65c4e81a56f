/*
 * Stand-in for ONE store's AppInstaller (com.onestore.iap.api): when the ONE store app is missing
 * or too old, it opens the ONE store app's download page.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppInstaller {
    public static void updateOrInstall(Activity activity) {
        Log.i("ONEstore", "the ONE store app is missing or needs an update: opening its download page");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.onestore.co.kr/")));
        } catch (ActivityNotFoundException e) {
            Log.w("ONEstore", "no browser for the ONE store page");
        }
    }
}
