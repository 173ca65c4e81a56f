/*
 * Bridges a purchase to the Gash client SDK. requestPurchase starts SdkActivity for a result, and
 * the host activity must pass that result to onActivityResult together with the same TradeInfo.
 * Both calls do nothing until checkState has set the ready flag, which it does only when EglsBase
 * reports this payment type as enabled. The outcome goes to the shared EglsBase purchase handler
 * as onFinish or onError, when a handler is registered.
 */
package com.norlavex.payment.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;
import com.gashpoint.gpclientsdk.SdkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GashHelper
{
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE = 1;
	
	private final static int RESULT_INIT_GASH_SUCCESS = 0;
	private final static int RESULT_INIT_GASH_WITHOUT_PARAM = 1;
	private final static int RESULT_INIT_GASH_WITHOUT_ABLE = 2;
	private final static int RESULT_INIT_GASH_WITHOUT_APP = 3;
	private final static int RESULT_INIT_GASH_WITHOUT_NOTIFY_URL = 4;

	private static GashHelper instance;
	
	/**
	 * Set only by checkState and false until it runs, so every other method does nothing before
	 * then.
	 */
	private boolean checkState = false;

	private GashHelper()
	{
	}

	public synchronized static GashHelper getInstance()
	{
		if(instance == null)
		{
			instance = new GashHelper();
		}

		return instance;
	}
	
	public void checkState(Activity activity)
	{
		if(!EglsBase.isGashPay()) 
		{
			checkState = false;

			LogUtil.debug("GashHelper -> checkState():resultCode = "+RESULT_INIT_GASH_WITHOUT_ABLE);
		}
		else
		{
			checkState = true;

			LogUtil.debug("GashHelper -> checkState():resultCode = "+RESULT_INIT_GASH_SUCCESS);
		}
	}
	
	public boolean isReady()
	{
		return checkState;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data, TradeInfo tradeInfo)
	{
		if(isReady())
		{
			// Any other request or result code, a JSON parse failure, or a result other than
			// status S with code 0000 falls through to onError below.
			if(requestCode == REQUEST_CODE && RESULT_CODE == resultCode)
			{
				String sdkResult= data.getStringExtra("SDKRESULT");
				LogUtil.debug("GashHelper -> onActivityResult():sdkResult = "+sdkResult);
				
				try
				{
					JSONObject object = new JSONObject(sdkResult);
					
					String payStatus = object.optString("PAY_STATUS", "");
					String payCode = object.optString("PAY_RCODE", "");
					
					if("S".equals(payStatus) && "0000".equals(payCode))
					{
						if(EglsBase.isHaveSDKPurchaseHandler())
						{
							EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
						}
						
						return;
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			if(EglsBase.isHaveSDKPurchaseHandler())
			{
				EglsBase.getSDKPurchaseHandler().onError();
			}
		}
	}
	
	public void requestPurchase(Activity activity, TradeInfo tradeInfo, String token)
	{
		if(isReady())
		{
			Intent in = new Intent(activity, SdkActivity.class);
			// The order info is sent as COID and the caller's token as TOKEN; onActivityResult
			// accepts the answer only under REQUEST_CODE.
			in.putExtra("COID", tradeInfo.getEglsOrderInfo());
			in.putExtra("TOKEN", token);
	
			activity.startActivityForResult(in, REQUEST_CODE);
		}
	}
}
