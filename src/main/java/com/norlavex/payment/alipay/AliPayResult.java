package com.norlavex.payment.alipay;

import java.util.Map;

/**
 * The answer of an Alipay app payment: resultStatus of the map PayTask.payV2 returns ("9000" is
 * paid).
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
