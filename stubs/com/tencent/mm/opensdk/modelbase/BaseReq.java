/*
 * Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.opensdk.modelbase). WeChat itself is
 * not rebuilt: each request type also says how the WeChat app answers it (answer) and which of
 * the app's entry activities receives that answer (entryActivity).
 */
package com.tencent.mm.opensdk.modelbase;

import android.content.Context;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /** False when the request lacks what WeChat needs; sendReq then refuses it. */
    public abstract boolean checkArgs();

    /** The WeChat app's answer to this request, worked out from it and the app's id. */
    public abstract BaseResp answer(Context context, String appId);

    /** Simple name of the activity under {package}.wxapi that WeChat starts with the answer. */
    public String entryActivity() {
        return "WXEntryActivity";
    }
}
