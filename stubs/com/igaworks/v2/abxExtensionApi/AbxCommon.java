/*
 * Stand-in for IGAW AdBrix Remastered's common events
 * (com.igaworks.v2.abxExtensionApi.AbxCommon). The attribution service is not rebuilt: a purchase
 * is written to the log with its products and order-level amounts; before initializeSdk it is
 * dropped.
 */
package com.igaworks.v2.abxExtensionApi;

import android.util.Log;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;

import java.util.ArrayList;

public class AbxCommon {

    public static void purchase(String orderId, ArrayList<AdBrixRm.CommerceProductModel> products,
                                double discount, double deliveryCharge,
                                AdBrixRm.CommercePaymentMethod paymentMethod,
                                AdBrixRm.CommonProperties.Purchase properties) {
        if (AbxActivityHelper.getAppKey() == null) {
            Log.w(AbxActivityHelper.TAG, "purchase(" + orderId + "): SDK not initialized, event dropped");
            return;
        }
        Log.i(AbxActivityHelper.TAG, "purchase(" + orderId + "): " + products + " discount " + discount
                + " delivery " + deliveryCharge + " by " + paymentMethod + " " + properties
                + " [" + AbxActivityHelper.getAppKey() + "]");
    }
}
