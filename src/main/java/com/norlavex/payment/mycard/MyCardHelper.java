/*
 * Runs a MyCard payment and then confirms it with the platform server. checkState must run first;
 * it also keeps the activity used for database access. requestPurchase starts the MyCard SDK with
 * the auth code. onActivityResult reads the SDK's JSON result, saves a paid trade as a row in the
 * mycard table of egls_payment.db, and calls sendOrderNotify. sendOrderNotify sends a GET to the
 * notify URL on a background thread, deletes the row once the server answers HTTP 200, and reports
 * onFinish, onError or onTry to the EglsBase purchase handler. checkUnFinishedPurchase resends
 * every stored row.
 */
package com.norlavex.payment.mycard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardHelper
{
	public static final int REQUEST_CODE = 9999;
	/**
	 * 9999 with RESULT_OK (-1) is the only pair onActivityResult treats as a MyCard result;
	 * anything else is reported as an error.
	 */
	public static final int RESULT_CODE = -1;
	
	private final static int RESULT_INIT_MYCARD_SUCCESS = 0;
	private final static int RESULT_INIT_MYCARD_WITHOUT_PARAM = 1;
	private final static int RESULT_INIT_MYCARD_WITHOUT_ABLE = 2;
	private final static int RESULT_INIT_MYCARD_WITHOUT_APP = 3;
	private final static int RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL = 4;
	
	public static final String TYPE_TRADE_SDK = "1";
	public static final String TYPE_TRADE_WEB = "2";

	private static MyCardHelper instance;
	
	/**
	 * Backoff factor shared by all notify threads. Each retry waits notifyResendTime × 30 s. The
	 * counter grows by one per failure up to 10 and goes back to 0 after a success.
	 */
	private int notifyResendTime = 0;
	
	private boolean checkState = false;
	
	/**
	 * Set by checkState and used for every database access and for the sandbox flag lookup, so
	 * checkState must run before a purchase or any result handling.
	 */
	private Activity mActivity;
	
	private String notifyUrl;
	/**
	 * authCode and productId are kept from requestPurchase so that onActivityResult can store them
	 * with the trade, as extra_1 and purchase_product.
	 */
	private String authCode;
	private String productId;

	private MyCardHelper()
	{
	}

	public synchronized static MyCardHelper getInstance()
	{
		if(instance == null)
		{
			instance = new MyCardHelper();
		}

		return instance;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(isReady())
		{
			if(requestCode == REQUEST_CODE && RESULT_CODE == resultCode)
			{
				try
				{
					JSONObject object = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					
					String returnCode = object.optString("returnCode");
					String payResult = object.optString("payResult");
					
					// Only returnCode 1 with payResult 3 counts as paid; any other pair, a parse
					// failure or a database failure ends in onError below.
					if("1".equals(returnCode) && "3".equals(payResult))
					{
						String facTradeSeq = object.optString("facTradeSeq");
						
						if(facTradeSeq == null)
						{
							facTradeSeq = "facTradeSeq";
						}
						
						String amount = object.optString("amount");
						
						if(amount == null)
						{
							amount = "amount";
						}
						
						String myCardTradeNo = object.optString("myCardTradeNO");
						
						if(myCardTradeNo == null)
						{
							myCardTradeNo = "myCardTradeNo";
						}
						
						String currency = object.optString("currency");
						String myCardType= object.optString("myCardType");
						String promoCode = object.optString("promoCode");
						String payResult2= object.optString("payResult");
						String paymentType = object.optString("paymentType");
						String returnCode2 = object.optString("returnCode");
						String returnMsg = object.optString("returnMsg");
						
						try
						{
							// The trade is saved before the server is notified, so a notify that
							// never gets HTTP 200 leaves a row that checkUnFinishedPurchase can
							// send again.
							EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "mycard");
							ContentValues cv = new ContentValues();
							cv.put("app_id", "");
							cv.put("cp_order_id", "");
							cv.put("egls_order_id", facTradeSeq);
							cv.put("channel_order_id", myCardTradeNo);
							cv.put("purchase_cost", amount);
							cv.put("purchase_product", productId);
							cv.put("purchase_signature", "");
							cv.put("purchase_token", "");
							cv.put("purhase_time", "");
							cv.put("purchase_data", "");
							cv.put("extra_1", authCode);
							cv.put("extra_2", "");
							cv.put("extra_3", "");
							cv.put("extra_4", "");
							cv.put("extra_5", "");
							
							db.tableReplace(null, cv);
							db.closeDB();
							
							sendOrderNotify(cv, "egls_order_id", cv.getAsString("egls_order_id"));
							// Returning skips onError here; sendOrderNotify's thread reports the
							// final outcome.
							return;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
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
	
	public void checkState(Activity activity)
	{
		mActivity = activity;
		
		if(!EglsBase.isMycardPay()) 
		{
			checkState = false;

			LogUtil.debug("MyCardHelper -> checkState():resultCode = "+RESULT_INIT_MYCARD_WITHOUT_ABLE);
		}
		else if(Settings.eglsPlatformServer < 0)
		{
			checkState = false;

			LogUtil.debug("MyCardHelper -> checkState():resultCode = "+RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL);
		}
		else
		{
			checkState = true;

			LogUtil.debug("MyCardHelper -> checkState():resultCode = "+RESULT_INIT_MYCARD_SUCCESS);
		}
	}
	
	public boolean isReady()
	{
		return checkState;
	}
	
	public void requestPurchase(Activity activity, String authCode, String amount, String productId)
	{
		if(isReady())
		{
			notifyUrl = "https://"+Settings.passportHost+"/paycenter/mycard/notify";
			
			// Sandbox mode comes from the EGLS_SANDBOX_ENABLE meta-data flag, read through
			// mActivity rather than the activity argument, and defaults to false.
			boolean isUseSandBoxMode = AppUtil.getAppMeta(mActivity).getBoolean("EGLS_SANDBOX_ENABLE", false);
			
			this.authCode = authCode;
			this.productId = productId;
			
			MyCardSDK mycardsdk = new MyCardSDK(activity);
			mycardsdk.StartPayActivityForResult(isUseSandBoxMode, new String[] { authCode });
		}
	}
	
	/**
	 * Walks every stored row on one background thread and hands each one to sendOrderNotify,
	 * calling onStart first. A row stays in the table until its notify gets HTTP 200, so each call
	 * resends whatever is still there.
	 */
	public void checkUnFinishedPurchase()
	{
		if(isReady())
		{
			LogUtil.debug("MyCardHelper -> checkUnFinishedPurchase()");
			notifyUrl = "https://"+Settings.passportHost+"/paycenter/mycard/notify";
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "mycard");
						Cursor cursor = db.tableSelectAll();
						
						if(cursor != null)
						{
							if(cursor.moveToFirst())
							{
								while(!cursor.isAfterLast())
								{
									ContentValues cv = new ContentValues();
									cv.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
									cv.put("cp_order_id", cursor.getString(cursor.getColumnIndex("cp_order_id")));
									cv.put("egls_order_id", cursor.getString(cursor.getColumnIndex("egls_order_id")));
									cv.put("channel_order_id", cursor.getString(cursor.getColumnIndex("channel_order_id")));
									cv.put("purchase_cost", cursor.getString(cursor.getColumnIndex("purchase_cost")));
									cv.put("purchase_product", cursor.getString(cursor.getColumnIndex("purchase_product")));
									cv.put("purchase_signature", cursor.getString(cursor.getColumnIndex("purchase_signature")));
									cv.put("purchase_token", cursor.getString(cursor.getColumnIndex("purchase_token")));
									cv.put("purhase_time", cursor.getString(cursor.getColumnIndex("purhase_time")));
									cv.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data")));
									cv.put("extra_1", cursor.getString(cursor.getColumnIndex("extra_1")));
									cv.put("extra_2", cursor.getString(cursor.getColumnIndex("extra_2")));
									cv.put("extra_3", cursor.getString(cursor.getColumnIndex("extra_3")));
									cv.put("extra_4", cursor.getString(cursor.getColumnIndex("extra_4")));
									cv.put("extra_5", cursor.getString(cursor.getColumnIndex("extra_5")));
									
									if(EglsBase.isHaveSDKPurchaseHandler())
									{
										EglsBase.getSDKPurchaseHandler().onStart();
									}
									
									sendOrderNotify(cv, "egls_order_id", cv.getAsString("egls_order_id"));
									
									// sendOrderNotify returns at once and runs on its own thread,
									// so this pause is what spaces the requests. With three stored
									// rows, the requests go out 60 s apart, with one more pause
									// after the third.
									Thread.sleep(60*1000);
									
									cursor.moveToNext();
								}
							}
							
							cursor.close();
						}
						
						db.closeDB();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Each call makes one attempt on a new thread. deleteField and deleteValue name the row to
	 * remove once the server has answered; a null in either, or a null mActivity, leaves the table
	 * as it is.
	 */
	private void sendOrderNotify(final ContentValues contentValues, final String deleteField, final String deleteValue)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				BufferedReader reader = null;

				StringBuffer responseResult = new StringBuffer();
				
				String urlParamString = getUrlParamString(contentValues);

				HttpURLConnection conn = null;
				
				try
				{
					// The query comes from getUrlParamString, as in
					// notifyUrl?authCode=...&facTradeSeq=.... Both timeouts are 10 s, and a
					// timeout lands in the catch below as a retry.
					URL url = new URL(notifyUrl + "?" + urlParamString);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(10000);
		            int responseCode = conn.getResponseCode();
		            
		            if(responseCode == HttpURLConnection.HTTP_OK)
		            {
		                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		                
		                String line;

		                while((line = reader.readLine()) != null)
		                {
		                	responseResult.append(line);
		                }
		                
		                LogUtil.debug("MyCardHelper -> sendOrderNotify():responseResult = "+responseResult);
		                
		                // A body of exactly "success" confirms the order. The row is removed, and
		                // onFinish gets a TradeInfo rebuilt from the stored order id, product and
		                // cost.
		                if(responseResult.toString().equals("success"))
		                {
		                	if(mActivity != null && deleteField != null && deleteValue != null)
		                	{
			                	EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "mycard");
								db.tableDelete(deleteField, deleteValue);
								db.closeDB();
		                	}
							
							if(EglsBase.isHaveSDKPurchaseHandler())
							{
								String orderId = contentValues.getAsString("egls_order_id");
								String productId = contentValues.getAsString("purchase_product");
								String amount = contentValues.getAsString("purchase_cost");
								
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.setEglsOrderInfo(orderId);
								tradeInfo.setProductId(productId);
								tradeInfo.setAmount(amount);

								EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
							}
							
		                	notifyResendTime = 0;
		                }
		                else
		                {
		                	// Any other body with HTTP 200 is also a final answer: the row is
		                	// removed so it is not resent, and onError is reported.
		                	if(mActivity != null && deleteField != null && deleteValue != null)
		                	{
			                	EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "mycard");
								db.tableDelete(deleteField, deleteValue);
								db.closeDB();
		                	}

							if(EglsBase.isHaveSDKPurchaseHandler())
							{
								EglsBase.getSDKPurchaseHandler().onError();
							}
		                }
		            }
		            else
		            {
		            	if(EglsBase.isHaveSDKPurchaseHandler())
						{
		            		EglsBase.getSDKPurchaseHandler().onTry();
						}
		            	
		            	// wait longer with each failed attempt before sending this order again
		            	Thread.sleep(notifyResendTime * 60 * 500);
						
						sendOrderNotify(contentValues, deleteField, deleteValue);
						
						// The retry has already started its own thread, so this raise counts for
						// the next failure. Consecutive failures wait 0 s, 30 s, 60 s and so on,
						// never beyond 300 s.
						if(notifyResendTime < 10)
						{
	                		notifyResendTime++;
						}
		            }
				}
				catch(Exception e)
				{
					// Exceptions, including I/O errors and timeouts, follow the same path as a
					// non-200 status: onTry, wait, then resend.
					e.printStackTrace();
					
					if(EglsBase.isHaveSDKPurchaseHandler())
					{
						EglsBase.getSDKPurchaseHandler().onTry();
					}
					
					try
					{
						Thread.sleep(notifyResendTime * 60 * 500);
					}
					catch(InterruptedException interrupted)
					{
						// An interrupted wait ends this order's retries; its row stays in the
						// table for checkUnFinishedPurchase.
						return;
					}
					
					sendOrderNotify(contentValues, deleteField, deleteValue);
					
					if(notifyResendTime < 10)
					{
						notifyResendTime++;
					}
				}
				finally
				{
	                conn.disconnect();
	                
	                if(reader != null)
	                {
		                try
		                {
							reader.close();
						}
		                catch(IOException e)
		                {
							e.printStackTrace();
						}
	                }
				}
			}
		}).start();
	}
	
	/**
	 * Builds authCode=<extra_1>&facTradeSeq=<egls_order_id>, each value URL-encoded as UTF-8. For
	 * example, extra_1 "a b" with order X1 gives authCode=a+b&facTradeSeq=X1, and a null authCode
	 * gives authCode=&facTradeSeq=X1. A null order id makes the encode throw, so the string stops
	 * after the &. Null or empty contentValues give an empty string.
	 */
	private String getUrlParamString(ContentValues contentValues)
	{
		StringBuffer urlParamString = new StringBuffer();
		
		if(contentValues != null && contentValues.size() > 0)
		{
			try
			{
				String authCode = contentValues.getAsString("extra_1");
				urlParamString.append("authCode="+(authCode == null ? "" : URLEncoder.encode(authCode, "utf-8"))+"&");
				urlParamString.append("facTradeSeq="+URLEncoder.encode(contentValues.getAsString("egls_order_id"), "utf-8"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return urlParamString.toString();
	}
}
