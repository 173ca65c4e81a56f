/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): a product on
 * sale. Prices are set in the Play Console, which is not rebuilt, so none is known here.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
