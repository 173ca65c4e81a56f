package com.norlavex.support.components;

import android.app.Application;

import com.norlavex.support.igaw.IgawHelper;
import com.norlavex.support.utils.LogUtil;

/**
 * The game's event tracking: custom events (name and optional data) and completed purchases,
 * handed to IGAW (purchases, KR builds) and written to the log. AppsFlyer and TalkingData are
 * reached at sign-in through their own helpers.
 */
public class EglsTracker {
    private static EglsTracker instance = null;

    private EglsTracker() {
    }

    public static synchronized EglsTracker getInstance() {
        if (null == instance) {
            instance = new EglsTracker();
        }
        return instance;
    }

    /**
     * Runs before the platform starts, so the manifest's configuration is read here first:
     * IGAW starts only in the KR publishment.
     */
    public static void initApplication(Application application) {
        LogUtil.debug("EglsTracker -> initApplication()");
        EglsBase.initApplication(application);
        IgawHelper.getInstance().initApplication(application);
        LogUtil.debug("EglsTracker -> initApplication():igaw = " + IgawHelper.getInstance().isReady());
    }

    public void trackEventCustom(String eventName, String eventData) {
        LogUtil.debug("EglsTracker -> trackEventCustom(" + eventName + "," + eventData + ")");
    }

    public void trackEventPurchase(String amount, String orderId, String productId, String productName) {
        LogUtil.debug("EglsTracker -> trackEventPurchase(" + amount + "," + orderId + "," + productId + ","
                + productName + ")");
        IgawHelper.getInstance().trackEventPurchase(amount, orderId, productId, productName);
    }
}
