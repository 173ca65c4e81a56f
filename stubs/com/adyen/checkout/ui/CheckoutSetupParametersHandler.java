/*
 * Stand-in for Adyen checkout's CheckoutSetupParametersHandler (com.adyen.checkout.ui): receives
 * the parameters for the payment session request, or why they could not be made.
 */
package com.adyen.checkout.ui;

import com.adyen.checkout.core.CheckoutException;

public interface CheckoutSetupParametersHandler {
    void onRequestPaymentSession(CheckoutSetupParameters checkoutSetupParameters);

    void onError(CheckoutException checkoutException);
}
