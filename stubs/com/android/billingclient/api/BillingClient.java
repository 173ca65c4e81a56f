/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, 2.2-style API).
 * Google Play is not rebuilt: this client keeps the purchases the device's Play account owns in
 * this process and answers each call at once, on the caller's thread, from its input and those
 * purchases. The purchase sheet answers USER_CANCELED (not paid) unless a test sets paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /** Only tests set this: the user pays on the purchase sheet. */
    public static boolean paid = false;

    /* The Play account's purchases not yet consumed, by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int orderCount = 0;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("a context, a listener and enablePendingPurchases are needed");
            }
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports OK at once on the caller's thread, unlike Play Billing, which binds to the Play
     * Store service and calls onBillingSetupFinished later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /** Every product id asked for is on sale here. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // Any non-empty id comes back as a product of the asked type, while Play Billing returns
        // only products set up for the app in the Play Console.
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku != null && !sku.isEmpty()) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** The purchase sheet: the listener gets the new purchase when paid, else USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown, unlike Play Billing. The listener is called before this
        // method returns, with the outcome chosen from the static paid flag and the owned map.
        SkuDetails sku = params.skuDetails;
        int code;
        List<Purchase> purchases = null;
        synchronized (owned) {
            if (sku == null) {
                code = BillingResponseCode.DEVELOPER_ERROR;
            } else if (findOwned(sku.getSku()) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (!paid) {
                code = BillingResponseCode.USER_CANCELED;
            } else {
                Purchase purchase = newPurchase(sku, params.accountId);
                owned.put(purchase.getPurchaseToken(), purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                code = BillingResponseCode.OK;
            }
        }
        listener.onPurchasesUpdated(new BillingResult(code), purchases);
        return new BillingResult(code == BillingResponseCode.DEVELOPER_ERROR ? code : BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code;
        synchronized (owned) {
            Purchase purchase = owned.get(params.purchaseToken);
            if (purchase == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    /** Only an in-app product is consumed; the payload is kept on the purchase. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code;
        synchronized (owned) {
            Purchase purchase = owned.get(params.purchaseToken);
            if (purchase == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else if (!SkuType.INAPP.equals(purchase.skuType)) {
                code = BillingResponseCode.DEVELOPER_ERROR;
            } else {
                purchase.developerPayload = params.developerPayload == null ? "" : params.developerPayload;
                owned.remove(params.purchaseToken);
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    /** The purchases the account owns of one type (consumed ones are gone). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (purchase.skuType.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase newPurchase(SkuDetails sku, String accountId) {
        long time = System.currentTimeMillis();
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", (time / 100000000L) % 10000,
                (time / 10000L) % 10000, time % 10000, ++orderCount);
        String token = UUID.randomUUID().toString();
        String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + context.getPackageName()
                + "\",\"productId\":\"" + sku.getSku() + "\",\"purchaseTime\":" + time
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"obfuscatedAccountId\":\""
                + (accountId == null ? "" : accountId) + "\",\"acknowledged\":false}";
        return new Purchase(json, sign(json), orderId, sku.getSku(), sku.type, time, token);
    }

    /**
     * The signature is a Base64 SHA-256 digest of the JSON, not Play's RSA signature, so checking
     * it against the app's Play public key fails.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
