package com.norlavex.support.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat starts with its answer to a sign-in or a share (the manifest names it the
 * app's wxapi.WXEntryActivity); it hands the answer to WeChatSocialHelper and closes.
 */
public class WeChatSocialEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatSocialHelper.getInstance().getIWXAPI(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WeChatSocialHelper.getInstance().getIWXAPI(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.debug("WeChatSocialEntryActivity -> onReq():type = " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatSocialHelper.getInstance().onResp(resp);
        finish();
    }
}
