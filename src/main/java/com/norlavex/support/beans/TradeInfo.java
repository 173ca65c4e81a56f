/*
 * Plain holder for one purchase. String fields start as empty text and numbers as 0 or -1, so a
 * getter returns null only after a setter has stored null. isTradeInfoReady is where the object
 * decides whether a purchase may begin.
 */
package com.norlavex.support.beans;

/**
 * One purchase: what the game asked for and the orders the platform and the store made for it.
 */
public class TradeInfo {
    /**
     * The amount is kept as text in whatever format the game supplies; nothing here parses it.
     */
    private String amount = "";
    private String productId = "";
    private String productName = "";
    private String cpOrderInfo = "";
    private String eglsOrderInfo = "";
    private String otherParam = "";
    private String purchaseType = "";
    private String serverId = "";
    private String roleId = "";
    private int roleLevel = 0;
    private int vipLevel = 0;
    private int flag = 0;
    private boolean sandBox = false;
    /**
     * Both request codes start at -1 until their setters are called; no range is checked on the
     * value stored.
     */
    private int googlePlayRequestCode = -1;
    private int onestoreRequestCode = -1;

    /**
     * A purchase can start only with a product and an amount.
     */
    public boolean isTradeInfoReady() {
        // Null and empty are both rejected for each of the two fields. Example: productId
        // "gem_100" with amount "" gives false; with amount "0.99" it gives true. Only the length
        // of the amount is tested, not its content.
        return productId != null && productId.length() > 0 && amount != null && amount.length() > 0;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        // Null is stored as given; isTradeInfoReady then reports not ready.
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public String getEglsOrderInfo() {
        return eglsOrderInfo;
    }

    public void setEglsOrderInfo(String eglsOrderInfo) {
        this.eglsOrderInfo = eglsOrderInfo;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }

    public int getGooglePlayRequestCode() {
        return googlePlayRequestCode;
    }

    public void setGooglePlayRequestCode(int googlePlayRequestCode) {
        this.googlePlayRequestCode = googlePlayRequestCode;
    }

    public int getOnestoreRequestCode() {
        return onestoreRequestCode;
    }

    public void setOnestoreRequestCode(int onestoreRequestCode) {
        this.onestoreRequestCode = onestoreRequestCode;
    }
}
