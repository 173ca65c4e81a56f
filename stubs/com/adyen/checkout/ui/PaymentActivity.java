/*
 * Stand-in for Adyen checkout's payment screen (com.adyen.checkout.ui), opened for a payment
 * session. It answers at once: RESULT_OK with result code "Authorised" when paid (a test sets
 * CheckoutController.paid), otherwise the shopper closed it (RESULT_CANCELED).
 */
package com.adyen.checkout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adyen.checkout.core.PaymentMethodHandler;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String session = getIntent().getStringExtra(PaymentMethodHandler.EXTRA_SESSION);
        if (session == null || session.isEmpty()) {
            setResult(RESULT_FIRST_USER, new Intent().putExtra(PaymentMethodHandler.EXTRA_ERROR, "no payment session"));
        } else if (CheckoutController.paid) {
            setResult(RESULT_OK, new Intent().putExtra(PaymentMethodHandler.EXTRA_RESULT_CODE, "Authorised"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
