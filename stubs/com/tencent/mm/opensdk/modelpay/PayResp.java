/*
 * Stand-in for the WeChat open SDK's PayResp (com.tencent.mm.opensdk.modelpay): WeChat's answer
 * to a pay request.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
