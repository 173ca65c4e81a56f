/*
 * Stand-in for the Gash client SDK's pay screen (com.gashpoint.gpclientsdk.SdkActivity). Gash is
 * not rebuilt: the screen answers at once with result code 1 and the SDKRESULT JSON for the order
 * (COID) and the server's token (TOKEN): PAY_STATUS "S" / PAY_RCODE "0000" when paid (a test sets
 * paid), PAY_STATUS "F" when the order or token is missing; otherwise the user closed the screen
 * (RESULT_CANCELED).
 */
package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkActivity extends Activity {
    public static final int RESULT_SDK = 1;

    /** Only tests set this: the user pays on the Gash screen. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String coid = getIntent().getStringExtra("COID");
        String token = getIntent().getStringExtra("TOKEN");
        boolean complete = coid != null && !coid.isEmpty() && token != null && !token.isEmpty();
        if (complete && !paid) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                JSONObject result = new JSONObject().put("COID", coid == null ? "" : coid)
                        .put("PAY_STATUS", complete ? "S" : "F")
                        .put("PAY_RCODE", complete ? "0000" : "9999");
                setResult(RESULT_SDK, new Intent().putExtra("SDKRESULT", result.toString()));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
