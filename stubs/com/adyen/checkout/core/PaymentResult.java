/*
 * Stand-in for Adyen checkout's PaymentResult (com.adyen.checkout.core): the result code of a
 * payment ("Authorised" when paid).
 */
package com.adyen.checkout.core;

public class PaymentResult {
    private final String resultCode;

    PaymentResult(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
