/*
 * A lazily made singleton whose four methods each join their arguments, comma-separated, into one
 * debug log line headed by the class and method name; nothing is kept or sent elsewhere, so the
 * calls may come in any order.
 */
package com.norlavex.support.facebook;

import com.norlavex.support.utils.LogUtil;

import java.math.BigDecimal;

/**
 * Facebook app events: registration, checkout started, purchase cancelled and purchase done. The
 * Facebook event service is not built in, so each event is written to the log.
 */
public class FacebookLogger {
    private static FacebookLogger instance = null;

    private FacebookLogger() {
    }

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized FacebookLogger getInstance() {
        if (null == instance) {
            instance = new FacebookLogger();
        }
        return instance;
    }

    public void logCompletedRegistrationEvent(String registrationMethod) {
        LogUtil.debug("FacebookLogger -> logCompletedRegistrationEvent(" + registrationMethod + ")");
    }

    /**
     * totalPrice is appended as a double, so 5 shows as 5.0 and 4.99 as 4.99.
     */
    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems,
                                          boolean paymentInfoAvailable, String currency, double totalPrice) {
        LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent(" + contentId + "," + contentType + "," + numItems
                + "," + paymentInfoAvailable + "," + currency + "," + totalPrice + ")");
    }

    public void logPurchaseCancelledEvent(int numItems, String productId, String orderId, String currency) {
        LogUtil.debug("FacebookLogger -> logPurchaseCancelledEvent(" + numItems + "," + productId + "," + orderId
                + "," + currency + ")");
    }

    /**
     * price goes in through BigDecimal's toString, so a value with a negative scale such as 1E+3
     * shows in that form, not as 1000.
     */
    public void logPurchasedEvent(int numItems, String productId, String orderId, String currency, BigDecimal price) {
        LogUtil.debug("FacebookLogger -> logPurchasedEvent(" + numItems + "," + productId + "," + orderId + ","
                + currency + "," + price + ")");
    }
}
