/*
 * Stand-in for the ONE store app's purchase screen, opened by the purchase intent of the
 * InAppPurchaseService stand-in. It answers at once: responseCode 0 with the new purchase's data
 * and signature when paid (a test sets InAppPurchaseService.paid), 7 when the product is owned
 * and not yet consumed, else 1 (the user cancelled).
 */
package com.onestore.extern.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PurchaseActivity extends Activity {
    private static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String productId = request.getStringExtra("productId");
        String productType = request.getStringExtra("productType");
        Intent answer = new Intent();
        synchronized (InAppPurchaseService.owned) {
            if (isOwned(productId)) {
                answer.putExtra("responseCode", 7);
            } else if (!InAppPurchaseService.paid || productId == null || productId.isEmpty()) {
                answer.putExtra("responseCode", 1);
            } else {
                long time = System.currentTimeMillis();
                String purchaseId = "SANDBOX" + time + "-" + (++count);
                String data = purchaseData(request, purchaseId, time);
                // This signature is only a Base64 SHA-256 digest of the purchase data, not a
                // signature made with a key pair as ONE store's is, so a check against the app's
                // public key will not accept it.
                String signature = sign(data);
                InAppPurchaseService.owned.put(purchaseId, new String[]{productType, productId, data, signature});
                answer.putExtra("responseCode", 0);
                answer.putExtra("purchaseData", data);
                answer.putExtra("purchaseSignature", signature);
            }
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private static boolean isOwned(String productId) {
        for (String[] purchase : InAppPurchaseService.owned.values()) {
            if (purchase[1].equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private static String purchaseData(Intent request, String purchaseId, long time) {
        try {
            return new JSONObject()
                    .put("orderId", "ONESTORE" + time + count)
                    .put("packageName", request.getStringExtra("packageName"))
                    .put("productId", request.getStringExtra("productId"))
                    .put("purchaseTime", time)
                    .put("purchaseId", purchaseId)
                    .put("purchaseState", 0)
                    .put("developerPayload", request.getStringExtra("developerPayload"))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
