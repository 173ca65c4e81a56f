package com.norlavex.support.appsflyer;

import android.app.Activity;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;

/**
 * AppsFlyer attribution: the signed-in EGLS uid as the customer user id, and each Google Play
 * purchase reported with its order, product, amount and receipt. AppsFlyer is not built in, so
 * each report is written to the log.
 */
public class AppsFlyerHelper {
    private static AppsFlyerHelper instance = null;

    private String customerUserId = null;

    private AppsFlyerHelper() {
    }

    public static synchronized AppsFlyerHelper getInstance() {
        if (null == instance) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    public void setCustomerUserId(String eglsUid) {
        customerUserId = eglsUid;
        LogUtil.debug("AppsFlyerHelper -> setCustomerUserId(" + eglsUid + ")");
    }

    /**
     * Called for each purchase Google Play returns, before the purchase is handled.
     */
    public void handleGooglePlayPurchase(Activity activity, String developerPayload, String sku, String amount,
                                         String signature, String originalJson) {
        LogUtil.debug("AppsFlyerHelper -> handleGooglePlayPurchase(" + customerUserId + "," + developerPayload + ","
                + sku + "," + amount + "," + Settings.eglsPayCurrency + "):signature = " + signature
                + ", originalJson = " + originalJson);
    }
}
