/*
 * Stand-in for the ONE store app's in-app purchase service (API v5), the service the app binds at
 * com.skt.skaf.OA00018282 / com.onestore.extern.iap.InAppPurchaseService. ONE store is not
 * rebuilt: the purchases the user owns are kept in this process; the purchase intent opens
 * PurchaseActivity, which answers "user cancelled" (not paid) unless a test sets paid.
 * Response codes: 0 OK, 1 user cancelled, 7 already owned, 8 not owned, 11 needs an update.
 */
package com.onestore.extern.iap;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppPurchaseService extends IInAppPurchaseService.Stub {
    /** The API versions this ONE store app serves. */
    static final int API_VERSION = 5;

    /** Only tests set this: the user pays on the purchase screen. */
    public static boolean paid = false;

    /* Purchases not yet consumed, by purchase id: {product type, product id, data, signature}. */
    static final Map<String, String[]> owned = new LinkedHashMap<>();

    @Override
    public int isBillingSupported(int apiVersion, String packageName) {
        return apiVersion > API_VERSION ? 11 : 0;
    }

    @Override
    public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
                                    String productType, String developerPayload) {
        Bundle bundle = new Bundle();
        if (apiVersion > API_VERSION) {
            bundle.putInt("responseCode", 11);
            return bundle;
        }
        Intent intent = new Intent();
        intent.setClassName("com.skt.skaf.OA00018282", PurchaseActivity.class.getName());
        intent.putExtra("packageName", packageName);
        intent.putExtra("productId", productId);
        intent.putExtra("productName", productName);
        intent.putExtra("productType", productType);
        intent.putExtra("developerPayload", developerPayload);
        bundle.putInt("responseCode", 0);
        bundle.putParcelable("purchaseIntent", intent);
        return bundle;
    }

    @Override
    public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
        Bundle bundle = new Bundle();
        synchronized (owned) {
            bundle.putInt("responseCode", owned.remove(purchaseId) != null ? 0 : 8);
        }
        return bundle;
    }

    /** All owned purchases of the type fit in one page, so no continuation key is given. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (owned) {
            for (String[] purchase : owned.values()) {
                if (purchase[0].equals(productType)) {
                    ids.add(purchase[1]);
                    details.add(purchase[2]);
                    signatures.add(purchase[3]);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", 0);
        bundle.putStringArrayList("productIdList", ids);
        bundle.putStringArrayList("purchaseDetailList", details);
        bundle.putStringArrayList("purchaseSignatureList", signatures);
        bundle.putString("continuationKey", "");
        return bundle;
    }

    /** Every product asked for is on sale; its details name it and its type. */
    @Override
    public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = productsBundle == null ? null : productsBundle.getStringArrayList("productDetailList");
        if (ids != null) {
            for (String id : ids) {
                details.add("{\"productId\":\"" + id + "\",\"type\":\"" + productType + "\"}");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", 0);
        bundle.putStringArrayList("productDetailList", details);
        return bundle;
    }
}
