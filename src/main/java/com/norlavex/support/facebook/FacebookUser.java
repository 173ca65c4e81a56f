package com.norlavex.support.facebook;

/**
 * A Facebook user handed to the game: id, name and picture address.
 */
public class FacebookUser {
    private String uid;
    private String nickName;
    private String picUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
