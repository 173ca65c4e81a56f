/*
 * Stand-in for Adyen checkout's StartPaymentParameters (com.adyen.checkout.core): the payment
 * session the merchant server created, once checkout has accepted it.
 */
package com.adyen.checkout.core;

public class StartPaymentParameters {
    final String paymentSession;

    public StartPaymentParameters(String paymentSession) {
        this.paymentSession = paymentSession;
    }
}
