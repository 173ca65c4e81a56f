/*
 * Runs in-app purchases through the store's bound billing service and reports each paid order to a
 * backend notify URL. checkState must pass first: it stores the activity and opens the isReady
 * gate. initPurchase then binds the service and checks billing support, and onResume and onDestroy
 * rebind and unbind it. requestPurchase records the order id in a local table through
 * EglsDBManager and launches the store's purchase activity. onActivityResult then either consumes
 * the purchase or drops that row, and consumePurchase fills the row and hands it to
 * sendOrderNotify, which posts it and either clears the table or schedules a resend through
 * checkUnFinishedPurchaseInDB. Progress goes to EglsBase's purchase handler callbacks, and all
 * state lives in fields of the single instance shared by the UI thread and many worker threads.
 */
package com.norlavex.payment.onestore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.AppInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStoreHelper is an implementation of ONE store api(v5) in-app billing
 *
 */

public class OneStoreHelperV5 {
	/**
	 * The single shared instance, created lazily by getInstance; state set by checkState and
	 * initPurchase carries over to every later purchase call.
	 */
	private static OneStoreHelperV5 instance;
	// 后台消息通知地址
	private String notifyUrl;
	/**
	 * These codes appear only in checkState's debug log messages; checkState reports its outcome
	 * through the checkState flag, not a return value.
	 */
	private static final int RESULT_INIT_ONESTORE_SUCCESS = 0;
	private static final int RESULT_INIT_ONESTORE_WITHOUT_PARAM = 1;
	private static final int RESULT_INIT_ONESTORE_WITHOUT_ABLE = 2;
	private static final int RESULT_INIT_ONESTORE_WITHOUT_APP = 3;
	private static final int RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL = 4;

	/**
	 * Typed binder proxy to the remote billing service, set in onServiceConnected and cleared in
	 * onServiceDisconnected and onDestroy.
	 */
	private IInAppPurchaseService mIInAppPurchaseService;
	private ServiceConnection mServiceConnection;
    private Intent mIntent;

	/**
	 * Passed to every service call; starts at 5, but checkState replaces it with the app meta-data
	 * value under "iap:api_version".
	 */
	private int apiVersion = 5;
	/**
	 * Backing value of isReady; only a fully successful checkState sets it true, and while it is
	 * false the purchase entry points do nothing or report onError.
	 */
	private boolean checkState = false;
	/**
	 * Written from the worker thread in onServiceConnected; while it stays false, onResume runs
	 * initPurchase again.
	 */
	private boolean isBillingSupported = false;
	private boolean isConnected = false;

	private Activity mActivity;
	/**
	 * Request code of the purchase activity in flight; onActivityResult ignores results whose code
	 * differs.
	 */
	private int currentRequestCode = -1;

	/**
	 * Backoff step for failed notify posts: a non-200 reply sleeps notifyResendTime * 30 s, then
	 * raises it by one up to 10, and a definitive server reply resets it to 0.
	 */
	private int notifyResendTime = 0;

	/**
	 * Order id of the purchase last launched by requestPurchase; onActivityResult deletes the
	 * pending row with this id when the purchase does not complete.
	 */
	private String currentEglsOrderId = "";
	private String productType = "inapp";
	/**
	 * Paging cursor for getPurchases, kept between calls; a scan only finishes once it comes back
	 * empty, so the next scan starts from the first page.
	 */
	private String continuationKey = "";

    /**
     * Ids sent to getProductDetails, then overwritten with the detail strings the service returns.
     */
    private ArrayList<String> productList;

	/**
	 * Constructor
	 */
	private OneStoreHelperV5() {

	}

	/**
	 * Singleton accessor.
	 *
	 * @return
	 */
	public static synchronized OneStoreHelperV5 getInstance() {
		// The synchronized class lock keeps two threads from each creating an instance.
		if (instance == null) {
			instance = new OneStoreHelperV5();
		}
		return instance;
	}

	/**
	 * Do when activity, which implements in finish() method to release all resources,
	 * resumes.
	 */
	public void onResume() {
		// Rebinds only after a successful checkState and only while billing support is
		// unconfirmed, for example after onDestroy reset it or the support check failed.
		if (isReady()) {
			if ((isBillingSupported == false)
					&& (mActivity != null)) {
				initPurchase(mActivity);
			}
		}
	}

	/**
	 * Do when activity, which implements in finish() method to release all resources,
	 * is finished.
	 */
	public void onDestroy() {
		if (isReady()) {
			isBillingSupported = false;
			isConnected = false;
			// Unbinds only when a connection, a live proxy and an activity all exist; the flags
			// above are reset either way, so a later onResume binds afresh.
			if ((mServiceConnection != null)
					&& (mIInAppPurchaseService != null)
					&& (mActivity != null)) {
                LogUtil.debug("OneStoreHelperV5 -> onDestroy():isConnected = " + isConnected);
				// Uses the application context because initPurchase bound through it, and Android
				// only accepts an unbind on the context that made the binding.
				mActivity.getApplicationContext().unbindService(mServiceConnection);
                mServiceConnection = null;
				mIInAppPurchaseService = null;
			}
		}
	}

	/**
	 * Do when an activity dispatches the result from an called activity.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes belong to other callers and are left alone.
		if (requestCode == currentRequestCode) {
            LogUtil.debug("OneStoreHelperV5 -> onActivityResult():requestCode = " + requestCode);
            LogUtil.debug("OneStoreHelperV5 -> onActivityResult():resultCode = " + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				// Code 0 leads to consumption, 7 to a rescan of open purchases, and every other
				// code drops the pending row before reporting.
				int responseCode = data.getIntExtra("responseCode", -1);
                LogUtil.debug("OneStoreHelperV5 -> onActivityResult():responseCode = " + responseCode);
				if (responseCode == 0) {
					String purchaseData = data.getStringExtra("purchaseData");
					String purchaseSignature = data.getStringExtra("purchaseSignature");

					JSONObject purchaseDataJSONObject = null;
					try {
						// A parse failure leaves the object null, which the branch below treats as
						// a failed purchase.
						purchaseDataJSONObject = new JSONObject(purchaseData);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (purchaseDataJSONObject != null) {
						consumePurchase(purchaseDataJSONObject,
								purchaseSignature);
					} else {
						// Removes the row requestPurchase wrote for this order so it is not resent
						// to the server as unfinished.
						EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
						dm.tableDelete("egls_order_id", currentEglsOrderId);
						dm.closeDB();
						if (EglsBase.isHaveSDKPurchaseHandler()) {
							EglsBase.getSDKPurchaseHandler().onError();
						}
					}
				}
				else if (responseCode == 1) {
					EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
					dm.tableDelete("egls_order_id", currentEglsOrderId);
					dm.closeDB();
					if (EglsBase.isHaveSDKPurchaseHandler()) {
						EglsBase.getSDKPurchaseHandler().onCancel();
					}
				} else if (responseCode == 7) {
					// Unlike the other cancel paths, the pending row is kept here and the store's
					// open purchases are scanned and consumed.
					checkUnFinishedPurchase();
					if (EglsBase.isHaveSDKPurchaseHandler()) {
						EglsBase.getSDKPurchaseHandler().onCancel();
					}
				} else if (responseCode == 11) {
					EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
					dm.tableDelete("egls_order_id", currentEglsOrderId);
					dm.closeDB();
					if (EglsBase.isHaveSDKPurchaseHandler()) {
						EglsBase.getSDKPurchaseHandler().onCancel();
					}
				} else {
					EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
					dm.tableDelete("egls_order_id", currentEglsOrderId);
					dm.closeDB();
					if (EglsBase.isHaveSDKPurchaseHandler()) {
						EglsBase.getSDKPurchaseHandler().onError();
					}
				}
			} else {
				// A non-OK activity result, such as the user backing out, is reported as an error
				// after its pending row is removed.
				EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
				dm.tableDelete("egls_order_id", currentEglsOrderId);
				dm.closeDB();
				if (EglsBase.isHaveSDKPurchaseHandler()) {
					EglsBase.getSDKPurchaseHandler().onError();
				}
			}
		}
	}

	/**
	 * Do when there needs to check pre-required info for releasing in-app
	 * billing service of ONE store.
	 *
	 * @param activity
	 */
	public void checkState(Activity activity) {
		// Each failed check leaves checkState false and only logs a reason code; mActivity is
		// stored only on success, and later database work depends on it.
		if(!EglsBase.isOneStorePay()) {
			checkState = false;
			LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_ABLE);
		} else {
			// A missing meta-data entry yields 0, which counts as missing configuration.
			apiVersion = AppUtil.getAppMeta(activity).getInt("iap:api_version", 0);
			if (apiVersion == 0) {
				checkState = false;
				LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_PARAM);
			} else {
				if (TextUtils.isEmpty(Settings.oneStoreAppId)) {
					checkState = false;
					LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_PARAM);
				} else if (Settings.eglsPlatformServer < 0) {
					checkState = false;
					LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL);
				} else {
					checkState = true;
					mActivity = activity;
					LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_SUCCESS);
				}
			}
		}
	}

	/**
	 * Do when user need to be forced to update(install) the lastest version of
	 * ONE store.
	 *
	 * @param activity
	 */
	public void updateOrInstall(final Activity activity) {
		// Posted to the UI thread because it is also called from the worker thread started in
		// onServiceConnected.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppInstaller.updateOrInstall(activity);
			}
		});
	}

	/**
	 * Do when there needs to check pre-required info for releasing in-app
	 * billing service of ONE store.
	 *
	 * @return
	 */
	public boolean isReady() {
		return checkState;
	}

	/**
	 * Do when activity, which implements in-app billing of ONE store, starts.
	 *
	 * @param activity
	 */
	public void initPurchase(final Activity activity) {
		// Each call builds a new connection object, replacing any earlier one held in
		// mServiceConnection.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				isConnected = false;
				mIInAppPurchaseService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				isConnected = true;
				// asInterface wraps the raw binder in the typed proxy that every later service
				// call goes through.
				mIInAppPurchaseService = IInAppPurchaseService.Stub.asInterface(service);
                // isBillingSupported is a blocking binder call, so it runs on its own thread
                // instead of inside the main-thread callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						try {
							int responseCode = mIInAppPurchaseService.isBillingSupported(apiVersion, Settings.packageName);
	                        LogUtil.debug("ServiceConnection -> onServiceConnected():responseCode = " + responseCode);
	                        if (responseCode == 0) {
								isBillingSupported = true;
							} else if (responseCode == 11) {
	                            updateOrInstall(activity);
								isBillingSupported = false;
							} else {
								isBillingSupported = false;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                    }
                }).start();
			}
		};
		mIntent = new Intent();
		mIntent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
		mIntent.setAction("com.onestore.extern.iap.InAppPurchaseService.ACTION");
		// Binding is tried only when the package manager resolves the explicit component and
		// action; otherwise the user is sent to install or update the store app.
		if (activity.getApplicationContext().getPackageManager().resolveService(mIntent, 0) != null) {
            LogUtil.debug("OneStoreHelperV5 -> initPurchase():bind service");
			activity.getApplicationContext().bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
            LogUtil.debug("OneStoreHelperV5 -> initPurchase():no service");
			isConnected = false;
			mServiceConnection = null;
			updateOrInstall(activity);
		}
	}

	/**
	 * Do when a product should be published to a buyer.
	 *
	 * @param activity
	 * @param orderId
	 * @param productName
	 * @param productId
	 * @param amount
	 * @param renewRequestCode
	 */
	public void requestPurchase(final Activity activity, final String orderId, final String productName,
	                            final String productId, String amount, final int renewRequestCode) {
		if (isReady()) {
			// Rebuilt from Settings.passportHost on each entry so sendOrderNotify posts to the
			// current host.
			notifyUrl = "https://" + Settings.passportHost + "/paycenter/onestore/notify";
			EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
			Cursor cursor = dm.tableSelectAll();
			// 数据库中存在未完成的订单时，先查询并处理未消耗的商品
			if ((cursor != null) && (cursor.moveToFirst())) {
				cursor.close();
				checkUnFinishedPurchase();
			} else {
                // The binder calls and startActivityForResult run on a worker thread so the
                // caller's thread is not blocked.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIInAppPurchaseService != null) {
                            Bundle buyIntentBundle = new Bundle();
                            try {
                                buyIntentBundle = mIInAppPurchaseService.getPurchaseIntent(apiVersion,
                                        Settings.packageName, productId, productName, productType, orderId);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            LogUtil.debug("OneStoreHelperV5 -> requestPurchase():result = " + buyIntentBundle);

                            int responseCode = buyIntentBundle.getInt("responseCode");
                            LogUtil.debug("OneStoreHelperV5 -> requestPurchase():responseCode = " + responseCode);
                            if (responseCode == 0) {
                                /*
								 * 将egls_order_id存入数据库
								 */
                                currentEglsOrderId = orderId;
                                // Writes a placeholder row holding only the order id, with every
                                // other column empty; consumePurchase later replaces it with
                                // purchase data.
                                EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("app_id", "");
                                contentValues.put("cp_order_id", "");
                                contentValues.put("egls_order_id", orderId);
                                contentValues.put("channel_order_id", "");
                                contentValues.put("purchase_cost", "");
                                contentValues.put("purchase_product", "");
                                contentValues.put("purchase_signature", "");
                                contentValues.put("purchase_token", "");
                                contentValues.put("purhase_time", "");
                                contentValues.put("purchase_data", "");
                                contentValues.put("extra_1", "");
                                contentValues.put("extra_2", "");
                                contentValues.put("extra_3", "");
                                contentValues.put("extra_4", "");
                                contentValues.put("extra_5", "");
                                // The column names, including purhase_time, must match those
                                // checkUnFinishedPurchaseInDB reads back.
                                dm.tableReplace(null, contentValues);
                                dm.closeDB();

                                Intent purchaseIntent = buyIntentBundle.getParcelable("purchaseIntent");
                                // Stored before launching so onActivityResult can match the
                                // returned result to this purchase.
                                currentRequestCode = renewRequestCode;
                                activity.startActivityForResult(purchaseIntent, renewRequestCode);
                            } else if (responseCode == 11) {
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onCancel();
                                }
                            } else {
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onError();
                                }
                            }
                        } else {
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                EglsBase.getSDKPurchaseHandler().onError();
                            }
                        }
                    }
                }).start();
			}
			// Closes the manager opened for the pending-row check; the worker thread opens its
			// own.
			dm.closeDB();
		} else {
			if (EglsBase.isHaveSDKPurchaseHandler()) {
				EglsBase.getSDKPurchaseHandler().onError();
			}
		}
	}

	/**
	 * 消耗商品
	 *
	 * @param purchaseDataJSONObject
	 */
	public void consumePurchase(final JSONObject purchaseDataJSONObject, final String purchaseSignature) {
		if (isReady()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String strDevPayload = "";
					String strPackageName = "";
					// 交易的唯一标识
					String strTxid = purchaseDataJSONObject.optString("orderId");
                    LogUtil.debug("OneStoreHelperV5 -> consumePurchase():txid = " + strTxid);
					String strPurchaseTime = purchaseDataJSONObject.optString("purchaseTime");
                    LogUtil.debug("OneStoreHelperV5 -> consumePurchase():purchaseTime = " + strPurchaseTime);
					// The service consumes by purchaseId; orderId and purchaseTime are only kept
					// for the stored row and the notify.
					String purchaseId = purchaseDataJSONObject.optString("purchaseId");
                    LogUtil.debug("OneStoreHelperV5 -> consumePurchase():purchaseId = " + purchaseId);


					
					Bundle bundle = new Bundle();
					try {
						bundle = mIInAppPurchaseService.consumePurchase(apiVersion, Settings.packageName, purchaseId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// With the explicit default of -1, a RemoteException, which leaves the bundle
					// empty, lands in the logging-only branch.
					int responseCode = bundle.getInt("responseCode", -1);
					// 0: consumed, 8: already consumed / invalid purchase
					if (responseCode == 0
                            || responseCode == 8) {
						String strStatus = "";
						String strExpired = "";
						String strProduct = "";
						String strOrderNO = "";
                        String strPurchaseData = "";

						EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
						Cursor cursor = dm.tableSelectAll();
						// The order id comes from the first stored row, not from the purchase
						// JSON, so with one pending purchase the consumed item pairs with the
						// order requestPurchase recorded.
						if ((cursor != null) && (cursor.moveToFirst())) {
							strOrderNO = cursor.getString(cursor.getColumnIndex("egls_order_id"));
						}
						// With no stored order there is nothing to report, so the handler gets
						// onError and no notify is sent.
						if (FormatUtil.isEmpty(strOrderNO)) {
							if (EglsBase.isHaveSDKPurchaseHandler()) {
								EglsBase.getSDKPurchaseHandler().onError();
							}
						} else {
                            // strStatus, strExpired, strProduct, strDevPayload and strPackageName
                            // are all empty strings here, so the row mainly carries the order id,
                            // transaction id, purchase time and the raw JSON that
                            // getUrlParamString sends.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("app_id", strPackageName);
                            contentValues.put("cp_order_id", strStatus);
                            contentValues.put("egls_order_id", strOrderNO);
                            contentValues.put("channel_order_id", strTxid);
                            contentValues.put("purchase_cost", "");
                            contentValues.put("purchase_product", strExpired);
                            contentValues.put("purchase_signature", strDevPayload);
                            contentValues.put("purchase_token", strDevPayload);
                            contentValues.put("purhase_time", strPurchaseTime);
                            contentValues.put("purchase_data", purchaseDataJSONObject.toString());
                            contentValues.put("extra_1", strProduct);
                            contentValues.put("extra_2", strDevPayload);
                            contentValues.put("extra_3", strDevPayload);
                            contentValues.put("extra_4", strDevPayload);
                            contentValues.put("extra_5", strDevPayload);
                            dm.tableReplace(null, contentValues);
                            // The channel_order_id column and value are passed so that a
                            // definitive server reply clears the table.
                            sendOrderNotify(contentValues, "channel_order_id", contentValues.getAsString("channel_order_id"));
                        }
					} else {
                        LogUtil.debug("OneStoreHelperV5 -> consumePurchase():responseCode = " + responseCode);
                    }
				}
			}).start();
		}
	}

	/**
	 * 查询未消耗商品信息
	 */
	public void checkUnFinishedPurchase() {
		// Does nothing before checkState has passed; the scan itself runs on a worker thread.
		if (isReady()) {
			LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase()");
			notifyUrl = "https://" + Settings.passportHost + "/paycenter/onestore/notify";

			new Thread(new Runnable() {
				@Override
				public void run() {
					do {
						Bundle buyIntentBundle = new Bundle();
						try {
							// Ends the scan without any callback when the service is not bound.
							if (mIInAppPurchaseService == null)
								return;
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():apiVersion = " + apiVersion);
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():packageName = " + Settings.packageName);
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():productType = " + productType);
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():continuationKey = " + continuationKey);
							buyIntentBundle = mIInAppPurchaseService.getPurchases(apiVersion, Settings.packageName, productType, continuationKey);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						int responseCode = buyIntentBundle.getInt("responseCode");
                        LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():responseCode = " + responseCode);
						// On success the lists are parallel: entry i of purchaseDetailList pairs
						// with entry i of purchaseSignatureList.
						if (responseCode == 0) {
                            ArrayList<String> productIdList = buyIntentBundle.getStringArrayList("productIdList");
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():recordProductIdList.size = " + productIdList.size() );
                            ArrayList<String> purchaseDataList = buyIntentBundle.getStringArrayList("purchaseDetailList");
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():recordPurchaseDataList.size = " + purchaseDataList.size() );
                            ArrayList<String> purchaseSignatureList = buyIntentBundle.getStringArrayList("purchaseSignatureList");
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():recordPurchaseSignatureList.size = " + purchaseSignatureList.size() );

                            // continuationKey는 다음 정보를 가져오기 위한 커서 입니다.
                            // 해당 값이 값이 있다면 다음 구매내역 정보를 가져와야 합니다.
                            continuationKey = buyIntentBundle.getString("continuationKey");

                            // Purchases are consumed only from the page that comes back without a
                            // continuationKey; a non-empty key loops to fetch the next page with
                            // it.
                            if (FormatUtil.isEmpty(continuationKey)) {
                                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                                    for (int i = 0; i < purchaseDataList.size(); i++) {
                                        String purchaseData = purchaseDataList.get(i);
                                        String purchaseSignature = purchaseSignatureList.get(i);
                                        JSONObject purchaseJsonObject = null;
                                        try {
                                            purchaseJsonObject = new JSONObject(purchaseData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (purchaseJsonObject != null) {
                                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                EglsBase.getSDKPurchaseHandler().onStart();
                                            }

                                            // Each parsed purchase gets onStart and then its own
                                            // consume thread; an entry whose JSON fails to parse
                                            // is skipped.
                                            consumePurchase(purchaseJsonObject, purchaseSignature);
                                        }
                                    }
                                } else {
                                    // With no open purchases on the store, the locally stored
                                    // orders are resent instead, covering consumed purchases whose
                                    // notify has not cleared the table.
                                    checkUnFinishedPurchaseInDB();
                                }

                                break;
                            }
						} else {
							// A failed query also falls back to resending the stored orders.
							checkUnFinishedPurchaseInDB();
							break;
						}
					} while (true);
				}
			}).start();
		}
	}

    /**
     * Returns the bound proxy, or null when the service is not connected.
     */
    public IInAppPurchaseService getIInAppPurchaseService() {
        return mIInAppPurchaseService;
    }

    /**
     * Resends notifications for the orders stored in the local database.
     */
    private void checkUnFinishedPurchaseInDB() {
        LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchaseInDB()");
        notifyUrl = "https://" + Settings.passportHost + "/paycenter/onestore/notify";

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each stored row is copied column by column and resent, so these names must match
                // the columns written by requestPurchase and consumePurchase.
                EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                Cursor cursor = dm.tableSelectAll();
                if ((cursor != null) && (cursor.moveToFirst())) {
                    while ((cursor != null) && !(cursor.isAfterLast())) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
                        contentValues.put("cp_order_id", cursor.getString(cursor.getColumnIndex("cp_order_id")));
                        contentValues.put("egls_order_id", cursor.getString(cursor.getColumnIndex("egls_order_id")));
                        contentValues.put("channel_order_id", cursor.getString(cursor.getColumnIndex("channel_order_id")));
                        contentValues.put("purchase_cost", cursor.getString(cursor.getColumnIndex("purchase_cost")));
                        contentValues.put("purchase_product", cursor.getString(cursor.getColumnIndex("purchase_product")));
                        contentValues.put("purchase_signature", cursor.getString(cursor.getColumnIndex("purchase_signature")));
                        contentValues.put("purchase_token", cursor.getString(cursor.getColumnIndex("purchase_token")));
                        contentValues.put("purhase_time", cursor.getString(cursor.getColumnIndex("purhase_time")));
                        contentValues.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data")));
                        contentValues.put("extra_1", cursor.getString(cursor.getColumnIndex("extra_1")));
                        contentValues.put("extra_2", cursor.getString(cursor.getColumnIndex("extra_2")));
                        contentValues.put("extra_3", cursor.getString(cursor.getColumnIndex("extra_3")));
                        contentValues.put("extra_4", cursor.getString(cursor.getColumnIndex("extra_4")));
                        contentValues.put("extra_5", cursor.getString(cursor.getColumnIndex("extra_5")));

                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onStart();
                        }
                        // Each resend starts its own notify thread; the loop does not wait for its
                        // reply.
                        sendOrderNotify(contentValues, "channel_order_id", contentValues.getAsString("channel_order_id"));
                        try {
                            // Waits one minute after each row, so three stored rows are sent at
                            // about 0, 1 and 2 minutes.
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                dm.closeDB();
            }
        }).start();
    }

	/**
	 * 发送通知到自家服务器，告知服务器支付订单的情况
	 * 
	 * @param strDelTableIndex 不为null时，完成通知后清空数据库记录
	 * @param strDelTableVaule 不为null时，完成通知后清空数据库记录
	 */
	private void sendOrderNotify(final ContentValues contentValues, final String strDelTableIndex, final String strDelTableVaule) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PrintWriter printWriter = null;
				HttpURLConnection urlConnection = null;
				BufferedReader reader = null;
				StringBuffer sbResponseResult = new StringBuffer();
				// The same parameter string goes into both the query string and the POST body.
				String param = getUrlParamString(contentValues);
				try {
                    LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():oneStoreNotifyUrl = " + notifyUrl + "?" + param);
					URL url = new URL(notifyUrl + "?" + param);
					urlConnection = (HttpURLConnection) url.openConnection();
					// setDoOutput is required to write a body; both timeouts are 10 seconds, and a
					// timeout ends in the catch below.
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setReadTimeout(10000);
					urlConnection.setConnectTimeout(10000);
					printWriter = new PrintWriter(urlConnection.getOutputStream());
					printWriter.print(param);
					printWriter.flush();

					int statusCode = urlConnection.getResponseCode();
					// HTTP请求未成功完成，稍后重试
					if (statusCode != 200) {
						if (EglsBase.isHaveSDKPurchaseHandler()) {
							EglsBase.getSDKPurchaseHandler().onTry();
						}
						// 放缓频率访问通知接口
						Thread.sleep(notifyResendTime * 60 * 500);
						// The wait above is notifyResendTime * 30000 ms: none on the first
						// failure, 30 s after one failure, and at most 300 s once the counter
						// reaches 10; the rescan then resends every stored row, including this
						// one.
						checkUnFinishedPurchaseInDB();
						if (notifyResendTime < 10)
							notifyResendTime++;
						return;
					}

					// Lines are joined without separators before the reply is compared.
					reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						sbResponseResult.append(line);
					}
                    LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():responseResult = " + sbResponseResult.toString());
					// A literal "success" reply is final: the table is cleared when a delete
					// column and value were given and an activity is known, then onFinish gets a
					// TradeInfo built from the sent values.
					if (sbResponseResult.toString().equals("success")) {
						if ((mActivity != null) && (strDelTableIndex != null) && (strDelTableVaule != null)) {
							EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
							dm.tableClear();
							dm.closeDB();
						}

						if (EglsBase.isHaveSDKPurchaseHandler()) {
							String strOrderNO = contentValues.getAsString("egls_order_id");
							String strAmount = contentValues.getAsString("purchase_cost");
							String strProduct = contentValues.getAsString("purchase_product");
							TradeInfo tradeInfo = new TradeInfo();
							tradeInfo.setEglsOrderInfo(strOrderNO);
							tradeInfo.setProductId(strProduct);
							tradeInfo.setAmount(strAmount);
							EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
						}
						// A definitive reply resets the backoff so the next failure retries
						// without waiting.
						notifyResendTime = 0;
						return;
					} else if (contentValues.getAsString("channel_order_id").contains(sbResponseResult.toString())) {
						if ((mActivity != null) && (strDelTableIndex != null) && (strDelTableVaule != null)) {
							EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
							dm.tableClear();
							dm.closeDB();
						}

						if (EglsBase.isHaveSDKPurchaseHandler()) {
							String strOrderNO = contentValues.getAsString("egls_order_id");
							String strAmount = contentValues.getAsString("purchase_cost");
							String strProduct = contentValues.getAsString("purchase_product");
							TradeInfo tradeInfo = new TradeInfo();
							tradeInfo.setEglsOrderInfo(strOrderNO);
							tradeInfo.setProductId(strProduct);
							tradeInfo.setAmount(strAmount);
							EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
						}
						notifyResendTime = 0;
						return;
					} else {
						// Any other reply is also final: the table is cleared and onError is
						// reported, with no retry.
						if ((mActivity != null) && (strDelTableIndex != null) && (strDelTableVaule != null)) {
							EglsDBManager dm = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
							dm.tableClear();
							dm.closeDB();
						}
						if (EglsBase.isHaveSDKPurchaseHandler()) {
							EglsBase.getSDKPurchaseHandler().onError();
						}
						return;
					}
				} catch (Exception e) {
					// Network and parsing exceptions retry at once through a rescan, without the
					// sleep or counter change used for non-200 replies.
					if (EglsBase.isHaveSDKPurchaseHandler()) {
						EglsBase.getSDKPurchaseHandler().onTry();
					}
					checkUnFinishedPurchaseInDB();
				} finally {
					//close connection
					if (urlConnection != null) {
						// Runs on every exit, including the early returns above.
						urlConnection.disconnect();
					}
					try {
						if (printWriter != null) {
							printWriter.close();
						}
						if (reader != null) {
							reader.close();
						}
					} catch (IOException ex) {
                        LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():ex = " + ex.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * 将传入地参数格式化，以参数为键值对形式返回
	 */
    private String getUrlParamString(ContentValues contentValues) {
        StringBuffer result = new StringBuffer();
        // A null or empty ContentValues yields an empty string, so the URL then ends in "?".
        if (contentValues != null && contentValues.size() > 0) {

            try {
                // With sandbox off, apiVersion 5 and stored JSON {"a":1}, the result is
                // sandbox=false&apiVersion=5&purchaseData=%7B%22a%22%3A1%7D.
                result.append("sandbox=" + URLEncoder.encode("" +
                        AppUtil.getAppMeta(mActivity).getBoolean("EGLS_SANDBOX_ENABLE", false), "utf-8") + "&");
                result.append("apiVersion=" + apiVersion + "&");
                result.append("purchaseData=" + URLEncoder.encode(contentValues.getAsString("purchase_data"), "utf-8"));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }

	/**
	 * Asks the service for details of the ids in productList on a worker thread; on response code
	 * 0 productList is replaced with the returned list, and any other code is only logged.
	 */
	private void getProductDetails() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The readiness check runs inside the thread, so it reflects the state when the
				// thread starts.
				if (isReady()) {
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("productDetailList",productList);
					Bundle skuDetails = new Bundle();
					try {
						skuDetails = mIInAppPurchaseService.getProductDetails(apiVersion, Settings.packageName, productType,querySkus);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					int responseCode = skuDetails.getInt("responseCode");
					if (responseCode != 0) {
                        LogUtil.debug("OneStoreHelperV5 -> getProductDetails():responseCode = " + responseCode);
                    } else {
                        productList = skuDetails.getStringArrayList("productDetailList");
                        if (productList != null && productList.size() > 0) {
                            for (int i=0; i<productList.size(); i++) {
                                LogUtil.debug("OneStoreHelperV5 -> getProductDetails():productList[" + i + "] = " + productList.get(i));
                            }
                        }
                    }
				}
			}
		}).start();
	}

}
