/*
 * Stand-in for Adyen checkout's CheckoutSetupParameters (com.adyen.checkout.ui): what the merchant
 * server needs to create a payment session: the device's SDK token and the app's return URL.
 */
package com.adyen.checkout.ui;

public class CheckoutSetupParameters {
    private final String sdkToken;
    private final String returnUrl;

    CheckoutSetupParameters(String sdkToken, String returnUrl) {
        this.sdkToken = sdkToken;
        this.returnUrl = returnUrl;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
