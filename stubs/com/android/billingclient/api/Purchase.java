/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): one purchase of the
 * Play account, as the BillingClient stand-in made it.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return result.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    final String skuType;
    private final long purchaseTime;
    private final String purchaseToken;
    volatile boolean acknowledged = false;
    volatile String developerPayload = "";

    Purchase(String originalJson, String signature, String orderId, String sku, String skuType,
             long purchaseTime, String purchaseToken) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.orderId = orderId;
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** The payload given when the purchase was consumed; empty before. */
    public String getDeveloperPayload() {
        return developerPayload;
    }
}
