/*
 * Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.opensdk.modelmsg): WeChat sign-in.
 * WeChat is not rebuilt: it answers with an auth code derived from the app id and the package
 * (the passport exchanges it for the player's account). System property stub.wechat.login =
 * cancel | error makes the player cancel or WeChat deny it.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.content.Context;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return scope != null && !scope.isEmpty();
        }

        @Override
        public BaseResp answer(Context context, String appId) {
            Resp resp = new Resp();
            resp.state = state;
            String mode = System.getProperty("stub.wechat.login", "");
            if (mode.equals("cancel")) {
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            } else if (mode.equals("error")) {
                resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                resp.errStr = "auth denied";
            } else {
                String account = appId + "/" + context.getPackageName();
                resp.code = "wx" + UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", "");
            }
            return resp;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
