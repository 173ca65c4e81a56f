/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). WeChat itself
 * is not rebuilt: a request sent through the API is answered at once, as the WeChat app would,
 * by starting the app's entry activity ({package}.wxapi.WXEntryActivity, or the one the request
 * names) with the answer in the intent; handleIntent there hands it to onResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String EXTRA_RESP = "_wxapi_baseresp";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered = false;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.trim().isEmpty()) {
                Log.w("WeChat", "registerApp: no app id");
                return false;
            }
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req == null || !req.checkArgs()) {
                Log.w("WeChat", "sendReq refused: registered = " + registered);
                return false;
            }
            BaseResp resp = req.answer(context, appId);
            resp.transaction = req.transaction;
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi." + req.entryActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_RESP, resp);
            Log.i("WeChat", "answer type " + resp.getType() + ", errCode " + resp.errCode);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Object resp = intent == null ? null : intent.getSerializableExtra(EXTRA_RESP);
            if (!(resp instanceof BaseResp) || handler == null) {
                return false;
            }
            handler.onResp((BaseResp) resp);
            return true;
        }
    }
}
