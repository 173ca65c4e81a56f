/*
 * Stand-in for MyCard's pay screen (tw.com.mycard.paymentsdk). It answers at once with the result
 * JSON under Config.PaySDK_Result. MyCard's service knows the trade an auth code was made for;
 * here the auth code carries it, as "facTradeSeq-amount-currency-secret" (the passport stand-in
 * makes it so). Paid (a test sets MyCardSDK.paid): returnCode "1", payResult "3", the trade's
 * number, amount and currency, and MyCard's trade number; a missing or unknown auth code:
 * returnCode "0"; otherwise the user closed the screen (RESULT_CANCELED).
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PayActivity extends Activity {
    private static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra("authCode");
        String[] trade = authCode == null ? new String[0] : authCode.split("-", -1);
        try {
            JSONObject result = new JSONObject();
            if (trade.length != 4) {
                result.put("returnCode", "0").put("returnMsg", "unknown auth code").put("payResult", "0");
            } else if (!MyCardSDK.paid) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            } else {
                result.put("returnCode", "1").put("returnMsg", "paid").put("payResult", "3")
                        .put("facTradeSeq", trade[0])
                        .put("myCardTradeNO", "MC" + System.currentTimeMillis() + (++count))
                        .put("amount", trade[1]).put("currency", trade[2])
                        .put("paymentType", getIntent().getBooleanExtra("sandbox", false) ? "sandbox" : "INGAME");
            }
            setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
