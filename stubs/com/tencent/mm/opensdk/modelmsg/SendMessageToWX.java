/*
 * Stand-in for the WeChat open SDK's SendMessageToWX (com.tencent.mm.opensdk.modelmsg): share to a
 * chat, the timeline or favourites. WeChat is not rebuilt: a message whose content checks out is
 * shared (a message it refuses never leaves sendReq). System property stub.wechat.share =
 * cancel | error makes the player cancel or the send fail.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.content.Context;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.mediaObject != null && message.mediaObject.checkArgs()
                    && scene >= WXSceneSession && scene <= WXSceneFavorite;
        }

        @Override
        public BaseResp answer(Context context, String appId) {
            Resp resp = new Resp();
            String mode = System.getProperty("stub.wechat.share", "");
            if (mode.equals("cancel")) {
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            } else if (mode.equals("error")) {
                resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
                resp.errStr = "send failed";
            }
            return resp;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
