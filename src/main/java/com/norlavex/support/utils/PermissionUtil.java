/*
 * Logs one debug line per permission with whether it was granted; it asks for nothing and keeps no
 * state.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Reports the answer to a runtime permission request.
 */
public class PermissionUtil {

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Stopping at the shorter array keeps arrays of unequal length from being indexed past
        // their end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            LogUtil.debug("PermissionUtil -> onRequestPermissionsResult(" + requestCode + "," + permissions[i] + "," + granted + ")");
        }
    }
}
