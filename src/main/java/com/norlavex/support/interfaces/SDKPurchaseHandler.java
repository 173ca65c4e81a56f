/*
 * Callbacks for a purchase flow: started, a server notify to be tried again, and its end:
 * finished with the trade, cancelled or failed.
 */
package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

public interface SDKPurchaseHandler {

    void onTry();
    void onStart();
    void onCancel();
    void onError();
    void onFinish(TradeInfo tradeInfo);
}
