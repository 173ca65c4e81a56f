/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). Alipay is not rebuilt: payV2 answers
 * from the order string the merchant server signed (key=value pairs joined by '&'): resultStatus
 * "4000" when it lacks out_trade_no, total_amount or sign, "9000" with the trade when paid (a test
 * sets paid), otherwise "6001" (the user cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Only tests set this: the user pays in Alipay. */
    public static boolean paid = false;

    private static int count = 0;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> order = new HashMap<>();
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Map<String, String> result = new HashMap<>();
        if (isEmpty(order.get("out_trade_no")) || isEmpty(order.get("total_amount")) || isEmpty(order.get("sign"))) {
            result.put("resultStatus", "4000");
            result.put("memo", "the order is incomplete");
            result.put("result", "");
        } else if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + order.get("out_trade_no")
                    + "\",\"total_amount\":\"" + order.get("total_amount") + "\",\"trade_no\":\""
                    + System.currentTimeMillis() + (++count) + "\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "the user cancelled");
            result.put("result", "");
        }
        return result;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
