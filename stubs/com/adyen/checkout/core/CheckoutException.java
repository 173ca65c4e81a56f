/*
 * Stand-in for Adyen checkout's CheckoutException (com.adyen.checkout.core): a failed checkout
 * step and its message.
 */
package com.adyen.checkout.core;

public class CheckoutException extends Exception {
    public CheckoutException(String message) {
        super(message);
    }
}
