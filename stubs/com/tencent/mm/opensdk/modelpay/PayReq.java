/*
 * Stand-in for the WeChat open SDK's PayReq (com.tencent.mm.opensdk.modelpay). WeChat Pay is not
 * rebuilt: the answer goes to {package}.wxapi.WXPayEntryActivity: ERR_OK when paid (a test sets
 * paid), ERR_COMM when the request names another app than the one registered, otherwise
 * ERR_USER_CANCEL (the user cancelled).
 */
package com.tencent.mm.opensdk.modelpay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayReq extends BaseReq {

    /** Only tests set this: the user pays in WeChat. */
    public static boolean paid = false;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        return filled(appId) && filled(partnerId) && filled(prepayId) && filled(packageValue)
                && filled(nonceStr) && filled(timeStamp) && filled(sign);
    }

    @Override
    public BaseResp answer(Context context, String registeredAppId) {
        PayResp resp = new PayResp();
        if (!appId.equals(registeredAppId)) {
            resp.errCode = BaseResp.ErrCode.ERR_COMM;
            resp.errStr = "the pay request is for another app";
        } else if (paid) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = "the user cancelled";
        }
        return resp;
    }

    @Override
    public String entryActivity() {
        return "WXPayEntryActivity";
    }

    private static boolean filled(String value) {
        return value != null && !value.isEmpty();
    }
}
