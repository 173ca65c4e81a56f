/*
 * Callbacks for a purchase flow; cancel, error and finish also receive the activity and an isMain
 * flag.
 */
package com.norlavex.support.interfaces;

import android.app.Activity;

public interface SDKPurchaseHandler {

    void onTry();
    void onStart();
    void onCancel(Activity activity,boolean isMain);
    void onError(Activity activity,boolean isMain, String errorCode);
    void onFinish(Activity activity,boolean isMain);
}
