/*
 * Receives the WeChat SDK's callbacks for a payment and passes the result to the purchase callback
 * held by the WeChatPayHelper singleton. Both onCreate and onNewIntent give the launching intent
 * to the SDK's handleIntent with this activity as handler, and the SDK then calls onReq or onResp.
 * The activity finishes if the intent is not handled, and after any response.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!WeChatPayHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that the getIntent below returns the new intent and not the
		// one the activity was created with.
		this.setIntent(intent);
		if (!WeChatPayHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtil.debug("WeChatPayEntryActivity -> onReq():type = "+req.getType());
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.debug("WeChatPayEntryActivity -> onResp():type = "+resp.getType());
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			onPurchaseResponse(resp);
			break;
		default:
			break;
		}
		// Finishes after every response, whatever its type, so this screen closes once the SDK
		// reports back.
		WeChatPayEntryActivity.this.finish();
	}

	private void onPurchaseResponse(BaseResp resp) {
		LogUtil.debug("WeChatPayEntryActivity -> onPurchaseResponse():errCode = "+resp.errCode);
		// ERR_OK goes to onSuccess, ERR_USER_CANCEL goes to onCancel, and any other code goes to
		// onError with the SDK's code and text. When no callback is set, the result is only
		// logged.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (WeChatPayHelper.getInstance().getWeChatPurchaseCallback() != null)
				WeChatPayHelper.getInstance().getWeChatPurchaseCallback().onSuccess();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (WeChatPayHelper.getInstance().getWeChatPurchaseCallback() != null)
				WeChatPayHelper.getInstance().getWeChatPurchaseCallback().onCancel();
			break;
		default:
			if (WeChatPayHelper.getInstance().getWeChatPurchaseCallback() != null)
				WeChatPayHelper.getInstance().getWeChatPurchaseCallback().onError(resp.errCode, resp.errStr);
			break;
		}
	}
}
