/*
 * Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api):
 * receives the end of the connection set-up and a lost connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
