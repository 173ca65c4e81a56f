/*
 * Declares the game-side operations that EglsUnityHelper calls after decoding a Unity request. It
 * also includes sdkInit, which EglsUnityHelper calls when SDK initialisation reports success. The
 * implementation is the handler passed to EglsUnityHelper.initActivity.
 */
package com.norlavex.unity;

public interface EglsUnityMessageHandler {
    public void onHandleUnityMessage(String message);

    public void sdkInit();

    public void sdkLoginClassic(int mode);

    public void sdkLoginLighty(String accountType);

    public void sdkLogout();

    public void sdkSwitch();

    public void sdkUserCenter();

    public void sdkPurchase(String amount, String productId, String productName, String orderInfo, String serverId, String roleId, int roleLevel, int vipLevel, boolean isSubscription, String extra);

    public void sdkCustomerService();

    public void sdkBind();

    public void sdkBindLightly(String accountType);

    public void sdkGetPlayerInfo();

    public void sdkFloateEnable(boolean isEnable);

    public void sdkTrackEvent(String event, String data);

    public void sdkAdShow(String type, String data);
}
