/*
 * Stand-in for Adyen checkout's PaymentMethodHandler (com.adyen.checkout.core): opens the payment
 * screen for a session (com.adyen.checkout.ui.PaymentActivity) and reads its answer.
 */
package com.adyen.checkout.core;

import android.app.Activity;
import android.content.Intent;

public class PaymentMethodHandler {
    public static final String EXTRA_SESSION = "paymentSession";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_ERROR = "error";

    private final StartPaymentParameters parameters;

    public PaymentMethodHandler(StartPaymentParameters parameters) {
        this.parameters = parameters;
    }

    public void handlePaymentMethodDetails(Activity activity, int requestCode) {
        Intent intent = new Intent().setClassName(activity, "com.adyen.checkout.ui.PaymentActivity");
        intent.putExtra(EXTRA_SESSION, parameters.paymentSession);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Util {
        public static PaymentResult getPaymentResult(Intent data) {
            return new PaymentResult(data == null ? null : data.getStringExtra(EXTRA_RESULT_CODE));
        }

        public static CheckoutException getCheckoutException(Intent data) {
            String message = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return new CheckoutException(message == null ? "payment failed" : message);
        }
    }
}
