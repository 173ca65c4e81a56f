/*
 * Stand-in for Adyen checkout's StartPaymentParametersHandler (com.adyen.checkout.core.handler):
 * receives the accepted payment session, or why it was refused.
 */
package com.adyen.checkout.core.handler;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.StartPaymentParameters;

public interface StartPaymentParametersHandler {
    void onPaymentInitialized(StartPaymentParameters startPaymentParameters);

    void onError(CheckoutException checkoutException);
}
