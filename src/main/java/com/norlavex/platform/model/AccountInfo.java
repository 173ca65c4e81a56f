package com.norlavex.platform.model;

import com.norlavex.support.utils.AppUtil;

/**
 * One signed-in account as PlatformManager, the screens and AccountDatabase see it. The account,
 * password and bound mobile and mail are kept encoded (AppUtil.enCode), as they are stored.
 * Account type codes: "0" guest, "1" Egls (mobile/mail), "2" Google, "3" Facebook, "4" WeChat,
 * "5" QQ, "6" Crunchyroll.
 */
public class AccountInfo {
    private String accountType;
    private String loginType;
    private String userAccount;
    private String userPassword;
    private String eglsAccount;
    private String eglsUid;
    private String eglsToken;
    private String channelUid;
    private String channelToken;
    private String channelExt;
    private String nickname;
    private String bindMobile;
    private String bindMail;

    private String serverId = "0";
    private String serverName = "";
    private String roleId = "0";
    private String roleName = "";
    private int roleLevel = 0;
    private int roleBalance = 0;
    private int vipLevel = 0;

    /**
     * isRaw true: the value is as typed or as the server sent it and is encoded here; false: the
     * value is already encoded (read back from the database).
     */
    private static String stored(String value, boolean isRaw) {
        return isRaw ? AppUtil.enCode(value) : value;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount, boolean isRaw) {
        this.userAccount = stored(userAccount, isRaw);
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword, boolean isRaw) {
        this.userPassword = stored(userPassword, isRaw);
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile, boolean isRaw) {
        this.bindMobile = stored(bindMobile, isRaw);
    }

    public String getBindMail() {
        return bindMail;
    }

    public void setBindMail(String bindMail, boolean isRaw) {
        this.bindMail = stored(bindMail, isRaw);
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setEglsAccount(String eglsAccount) {
        this.eglsAccount = eglsAccount;
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getChannelExt() {
        return channelExt;
    }

    public void setChannelExt(String channelExt) {
        this.channelExt = channelExt;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public boolean isGuest() {
        return "0".equals(accountType);
    }

    /**
     * Only a guest account can be bound to a mobile, a mail or a channel account; binding replaces
     * the guest with the bound account.
     */
    public boolean isBindable() {
        return isGuest();
    }

    /**
     * A guest that has bought something is asked to bind, so the purchase is not lost with the
     * device.
     */
    public boolean isNeedChannelBind() {
        return isGuest();
    }

    /**
     * Google Games achievements follow a Google sign-in.
     */
    public boolean isGoogleGamesSignedIn() {
        return "2".equals(accountType);
    }
}
