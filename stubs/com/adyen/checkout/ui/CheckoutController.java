/*
 * Stand-in for Adyen checkout's CheckoutController (com.adyen.checkout.ui). Adyen is not rebuilt:
 * startPayment makes the SDK token from the app and a fresh nonce, and the return URL from the
 * package; a payment session is accepted when it is Base64 text (as servers send it); the payment
 * screen it opens answers "not paid" unless a test sets paid.
 */
package com.adyen.checkout.ui;

import android.app.Activity;
import android.util.Base64;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CheckoutController {

    /** Only tests set this: the shopper pays on the payment screen. */
    public static boolean paid = false;

    public static void startPayment(Activity activity, CheckoutSetupParametersHandler handler) {
        String device = "{\"package\":\"" + activity.getPackageName() + "\",\"nonce\":\"" + UUID.randomUUID() + "\"}";
        String token = Base64.encodeToString(device.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        handler.onRequestPaymentSession(new CheckoutSetupParameters(token, "adyencheckout://" + activity.getPackageName()));
    }

    public static void handlePaymentSessionResponse(Activity activity, String encodedPaymentSession,
                                                    StartPaymentParametersHandler handler) {
        byte[] session = null;
        try {
            session = encodedPaymentSession == null ? null : Base64.decode(encodedPaymentSession, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            session = null;
        }
        if (session == null || session.length == 0) {
            handler.onError(new CheckoutException("the payment session is not valid"));
            return;
        }
        handler.onPaymentInitialized(new StartPaymentParameters(encodedPaymentSession));
    }

    public static PaymentMethodHandler getCheckoutHandler(StartPaymentParameters parameters) {
        return new PaymentMethodHandler(parameters);
    }
}
