/*
 * Declares callbacks through which results of SDK operations, such as init, login, purchase and
 * share, and ad show, error, skip and close events reach an implementer. Every method returns
 * void, so outcomes arrive only as arguments such as result codes, ids, tokens or a flag.
 */
package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

import java.util.Map;

public interface SDKActionHandler {
    void onHandleInit(int resultCode, String message);
    void onHandleAgreement(boolean isSuccess);
    void onHandleLogin(int resultCode, String eglsId, String token, String sdkId, String sdkToken, String message);
    void onHandleChannelBind(int resultCode, String eglsId, String sdkId, String sdkToken);
    void onHandleProfile(int resultCode, String message);
    void onHandlePurchase(int resultCode, TradeInfo tradeInfo);
    void onHandleShare(int resultCode, int shareMethodCode, String message);
    void onHandleTokenFailure();
    void onHandleAppsFlyerData(int resultCode, int afInstall, Map<String, String> afData);
    void onHandleExit(boolean isPermit);
    void onAdShow();
    void onAdError();
    void onAdSkip();
    void onAdClose();
}
