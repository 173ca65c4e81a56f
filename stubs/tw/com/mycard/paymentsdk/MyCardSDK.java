/*
 * Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk.MyCardSDK): opens MyCard's pay
 * screen (PayActivity) for an auth code, for the result code 9999 the callers expect. MyCard's
 * service is not rebuilt; the pay screen answers "not paid" unless a test sets paid.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
    public static final int REQUEST_CODE = 9999;

    /** Only tests set this: the user pays on MyCard's pay screen. */
    public static boolean paid = false;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isSandbox, String... authCodes) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("sandbox", isSandbox);
        intent.putExtra("authCode", authCodes == null || authCodes.length == 0 ? null : authCodes[0]);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
