/*
 * Runs a purchase through the Google Play Billing client and reports each finished purchase to a
 * server notify endpoint, tracking every order as a row in the "google_play" table of
 * "egls_payment.db" through EglsDBManager. checkState must succeed first: it builds the client and
 * the listener that receives purchase results. A purchase then flows requestPurchase ->
 * querySkuDetails -> launchBillingFlow -> onPurchasesUpdated -> handlePurchase ->
 * handleAcknowledgePurchaseResponse -> sendPurchaseNotify, with the table row deleted once the
 * server answers. The singleton's fields hold shared state: the last requested order, the notify
 * URL, the connection flag and a retry counter, all read by callbacks on billing and worker
 * threads. checkUnfinishedPurchaseFromGMS and checkUnfinishedPurchaseFromRecord replay work left
 * unfinished by an earlier failure, from the Play side and from the stored rows.
 */
package com.norlavex.payment.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Single process-wide helper, so every callback and worker thread started here reads and writes
 * the same fields.
 */
public class GooglePlayHelper {

    /**
     * Result codes that checkState writes only to the debug log, telling which precondition
     * stopped setup; 0 means the billing client was built.
     */
    private static final int                            RESULT_INIT_GOOGLE_PLAY_SUCCESS = 0;

    private static final int                            RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM = 1;

    private static final int                            RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE = 2;

    private static final int                            RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP = 3;

    private static final int                            RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL = 4;

    private static final int                            RESULT_INIT_GOOGLE_PLAY_DISCONNECTED = 5;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static GooglePlayHelper                     instance = null;

    /**
     * Set only when checkState passes. It is the context for the billing client and for every
     * EglsDBManager opened here, and the activity that hosts the billing flow.
     */
    private Activity                                    mActivity = null;

    /**
     * Stays null until checkState passes, so every billing call sits behind an isReady check.
     */
    private BillingClient                               mBillingClient;

    private BillingClient.Builder                       mBillingClientBuilder;

    /**
     * Rebuilt from Settings.passportHost before each send or replay. sendPurchaseNotify skips its
     * whole body, with no handler callback, while this is null or empty.
     */
    private String                                      notifyUrl = null;

    /**
     * Value returned by isReady. It is true only after checkState has built a client.
     */
    private boolean                                     checkState = false;

    /**
     * Set true by a successful billing setup and false on disconnect. executeServiceRequest reads
     * it to decide whether to reconnect first.
     */
    private boolean                                     isConnected = false;

    /**
     * This field and the two below hold the order from the latest requestPurchase. The purchase
     * listener reads them for tracking, cancel logging and row deletion, so a newer request
     * overwrites what an older flow still in progress would see.
     */
    private String                                      newDeveloperPayload = null;

    private String                                      newSku = null;

    private String                                      newAmount = null;

    /**
     * Counts notify retries after non-200 replies, shared by all notify threads. An accepted reply
     * resets it to 0, and retries stop once it reaches 10.
     */
    private int                                         notifyResendTime = 0;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private GooglePlayHelper() {
        //Do nothing
    }

    /**
     * synchronized so that two threads calling first at the same time cannot create two helpers.
     */
    public static synchronized GooglePlayHelper getInstance() {
        if (instance == null) {
            instance = new GooglePlayHelper();
        }
        return instance;
    }

    /**
     * Checks three preconditions in order, and the first failure clears checkState and logs its
     * code. On success it stores the activity and builds a new client with a purchase listener. It
     * does not connect; the connection is opened later by executeServiceRequest.
     */
    public void checkState(Activity activity) {
        if(!EglsBase.isGooglePay()) {
            checkState = false;
            LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE);
        } else if(TextUtils.isEmpty(Settings.googlePublicKey)) {
            checkState = false;
            LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM);
        } else if(Settings.eglsPlatformServer < 0) {
            checkState = false;
            LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL);
        } else {
            mActivity = activity;
            checkState = true;
            LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_SUCCESS);
            mBillingClientBuilder = BillingClient.newBuilder(mActivity);
            // The Billing library will not build a client unless pending purchases are enabled
            // first.
            mBillingClientBuilder.enablePendingPurchases();
            // initialize a billing client
            mBillingClient = mBillingClientBuilder.setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():getResponseCode = " + billingResult.getResponseCode());
                    // An OK code with a null list does not match here and falls into the error
                    // branch below.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
                        LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():OK");
                        for (Purchase purchase : purchases) {
                            AppsFlyerHelper.getInstance().handleGooglePlayPurchase(
                                    mActivity,
                                    newDeveloperPayload,
                                    newSku,
                                    newAmount,
                                    purchase.getSignature(),
                                    purchase.getOriginalJson());
                            handlePurchase(purchase);
                        }
                    } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                        LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():USER_CANCELED");
                        if(EglsBase.isHaveSDKPurchaseHandler()){
                            EglsBase.getSDKPurchaseHandler().onCancel();
                        }

                        FacebookLogger.getInstance().logPurchaseCancelledEvent(
                                1, newSku, newDeveloperPayload, Settings.eglsPayCurrency);

                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                                "google_play");
                        eglsDBManager.tableDelete("egls_order_id", newDeveloperPayload);
                        eglsDBManager.closeDB();
                    }else {
                        LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():ERROR");
                        if(EglsBase.isHaveSDKPurchaseHandler()){
                            EglsBase.getSDKPurchaseHandler().onError();
                        }

                        FacebookLogger.getInstance().logPurchaseCancelledEvent(
                                1, newSku, newDeveloperPayload, Settings.eglsPayCurrency);

                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                                "google_play");
                        eglsDBManager.tableDelete("egls_order_id", newDeveloperPayload);
                        eglsDBManager.closeDB();
                    }
                }
            }).build();
        }
    }

    /**
     * Gates every public entry point. Nothing here checks the connection itself.
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * Does nothing until checkState has passed. If the table already holds any row, the new
     * purchase is not launched: the helper replays the Play-side purchases for the first row's sku
     * type and then resends the stored rows. Otherwise it stores a new pending row and queries sku
     * details on a connected client.
     */
    public void requestPurchase(final String skuType, String sku, final String developerPayload, int requestCode, String amount){
        if(isReady()){
            LogUtil.debug("GooglePlayHelper -> requestPurchase():skuType = " + skuType);
            LogUtil.debug("GooglePlayHelper -> requestPurchase():sku = " + sku);
            LogUtil.debug("GooglePlayHelper -> requestPurchase():developerPayload = " + developerPayload);
            LogUtil.debug("GooglePlayHelper -> requestPurchase():requestCode = " + requestCode);
            LogUtil.debug("GooglePlayHelper -> requestPurchase():amount = " + amount);
            // Every later notify in this run posts to this host's paycenter path.
            notifyUrl = "https://" + Settings.passportHost + "/paycenter/google/notify";
            newDeveloperPayload = developerPayload;
            newAmount = amount;
            newSku = sku;
            EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                    "google_play");
            Cursor cursor = eglsDBManager.tableSelectAll();
            // Any existing row counts as unfinished work. Only the first row's sku type is used
            // for the Play-side query.
            if(cursor != null && cursor.moveToFirst()){
                // extra_5 holds the BillingClient sku type, such as "inapp" or "subs", that was
                // passed when the row was written.
                String tempSkuType = cursor.getString(cursor.getColumnIndex("extra_5"));
                cursor.close();
                checkUnfinishedPurchaseFromGMS(tempSkuType, new OnCheckUnfinishedPurchaseCallback() {
                    @Override
                    public void OnChecked() {
                        checkUnfinishedPurchaseFromRecord();
                    }
                });
            }else {
                // Purchase fields start empty and are filled by handleAcknowledgePurchaseResponse.
                // If this row is replayed before that happens, sendPurchaseNotify finds the empty
                // fields, deletes the row and reports onError.
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", "");
                contentValues.put("cp_order_id", "");
                contentValues.put("egls_order_id", newDeveloperPayload);
                contentValues.put("channel_order_id", "");
                contentValues.put("purchase_cost", newAmount);
                contentValues.put("purchase_product", newSku);
                contentValues.put("purchase_signature", "");
                contentValues.put("purchase_token", "");
                contentValues.put("purhase_time", "");
                contentValues.put("purchase_data", "");
                contentValues.put("extra_1", "");
                contentValues.put("extra_2", "");
                contentValues.put("extra_3", "");
                contentValues.put("extra_4", "");
                contentValues.put("extra_5", skuType);
                eglsDBManager.tableReplace(null, contentValues);

                // Runs either inline or from the setup callback, depending on the connection
                // state.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<String> skuList = new ArrayList<> ();
                        skuList.add(newSku);
                        // The list holds only the one requested sku.
                        querySkuDetails(skuList, skuType, developerPayload);
                    }
                };
                executeServiceRequest(runnable);
            }
            // The replay branch does its work asynchronously with its own EglsDBManager instances,
            // so closing this one here does not affect it.
            eglsDBManager.closeDB();
        }
    }

    /**
     * Does nothing unless the helper is ready and connected. With a result, it launches the flow
     * for the first SkuDetails. With an empty or failed result, it deletes the pending row and
     * reports onCancel.
     */
    private void querySkuDetails(List<String> skuList, final String skuType, final String developPayload){
        if(isReady() && isConnected && skuList != null){
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(skuType);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(
                                BillingResult billingResult,
                                List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                if(skuDetailsList.size() > 0){
                                    for (SkuDetails skuDetails : skuDetailsList){
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():sku =  " + sku);
                                        LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():price =  " + price);
                                    }
                                    // Only the first entry is used. requestPurchase asks for a
                                    // single sku, so at most one is expected.
                                    SkuDetails skuDetails = skuDetailsList.get(0);
                                    BillingFlowParams billingFlowParams =
                                            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).
                                                    setObfuscatedAccountId(developPayload).build();
                                    // The return value is not read. The result arrives through
                                    // onPurchasesUpdated instead.
                                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                }else {
                                    LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():zero");
                                    EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                                            "google_play");
                                    eglsDBManager.tableDelete("egls_order_id", developPayload);
                                    eglsDBManager.closeDB();
                                    if(EglsBase.isHaveSDKPurchaseHandler()){
                                        EglsBase.getSDKPurchaseHandler().onCancel();
                                    }
                                }
                            } else {
                                LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():null");
                                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                                        "google_play");
                                eglsDBManager.tableDelete("egls_order_id", developPayload);
                                eglsDBManager.closeDB();
                                if(EglsBase.isHaveSDKPurchaseHandler()){
                                    EglsBase.getSDKPurchaseHandler().onCancel();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Only PURCHASED leads to acknowledging and notifying. UNSPECIFIED_STATE and PENDING report
     * onError and leave any stored row for a later replay.
     */
    private void handlePurchase(final Purchase purchase){
        int purchaseState = purchase.getPurchaseState();
        if(purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            LogUtil.debug("GooglePlayHelper -> handlePurchase():UNSPECIFIED_STATE");
            if(EglsBase.isHaveSDKPurchaseHandler()){
                EglsBase.getSDKPurchaseHandler().onError();
            }
        } else if(purchaseState == Purchase.PurchaseState.PURCHASED){
            LogUtil.debug("GooglePlayHelper -> handlePurchase():PURCHASED");
            // The sku type comes from the first stored row, not from the purchase. With an empty
            // table it stays "", and handleAcknowledgePurchaseResponse then saves the record but
            // neither consumes nor notifies.
            String skuType = "";
            EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                    "google_play");
            Cursor cursor = eglsDBManager.tableSelectAll();
            if(cursor != null && cursor.moveToFirst()) {
                skuType = cursor.getString(cursor.getColumnIndex("extra_5"));
            }
            LogUtil.debug("GooglePlayHelper -> handlePurchase():skuType = " + skuType);
            if (!purchase.isAcknowledged()) {
                LogUtil.debug("GooglePlayHelper -> handlePurchase():isAcknowledged = " + purchase.isAcknowledged());
                // A final copy is needed so the anonymous acknowledge listener can capture it.
                final String fSkuType = skuType;
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // A failed acknowledge reports onCancel and leaves the row in place, so a later
                // checkUnfinishedPurchaseFromGMS finds the purchase still unacknowledged and tries
                // again.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():OK");
                            handleAcknowledgePurchaseResponse(purchase, fSkuType);
                        } else {
                            LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():CANCEL");
                            if(EglsBase.isHaveSDKPurchaseHandler()){
                                EglsBase.getSDKPurchaseHandler().onCancel();
                            }
                        }
                    }
                });
            }else {
                LogUtil.debug("GooglePlayHelper -> handlePurchase():isAcknowledged = " + purchase.isAcknowledged());
                // A purchase that is already acknowledged goes straight to recording and
                // notifying.
                handleAcknowledgePurchaseResponse(purchase, skuType);
            }
        } else if(purchaseState == Purchase.PurchaseState.PENDING){
            LogUtil.debug("GooglePlayHelper -> handlePurchase():PENDING");
            if(EglsBase.isHaveSDKPurchaseHandler()){
                EglsBase.getSDKPurchaseHandler().onError();
            }
        }
    }

    /**
     * Builds the full record from two sources: the order id and cost from the first stored row,
     * and everything else from the purchase. It writes the record back with tableReplace. Then
     * "inapp" purchases are consumed before the notify, "subs" purchases notify directly, and any
     * other type stops after saving.
     */
    private void handleAcknowledgePurchaseResponse(Purchase purchase, final String skuType){

        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():skuType = " + skuType);

        String developerPayload = "";
        String costValue = "";
        String purchaseToken = purchase.getPurchaseToken();

        EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                "google_play");
        Cursor cursor = eglsDBManager.tableSelectAll();
        if (cursor != null && cursor.moveToFirst()) {
            developerPayload = cursor.getString(cursor.getColumnIndex("egls_order_id"));
            costValue = cursor.getString(cursor.getColumnIndex("purchase_cost"));
        }

        String packageNameValue = Settings.packageName;
        String channelOrderIdValue = purchase.getOrderId();
        String purchaseSignatureValue = purchase.getSignature();
        String dataValue = purchase.getOriginalJson();
        String dataTimeValue = purchase.getPurchaseTime() + "";

        // A non-empty developer payload on the purchase overrides the stored order id for the
        // record, the consume call and the row deletion.
        if(!FormatUtil.isEmpty(purchase.getDeveloperPayload())){
            developerPayload = purchase.getDeveloperPayload();
        }
        String productIdValue = purchase.getSku();
        // final because the consume listener captures it and later sends it.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("app_id", packageNameValue);
        contentValues.put("cp_order_id", "");
        contentValues.put("egls_order_id", developerPayload);
        contentValues.put("channel_order_id", channelOrderIdValue);
        contentValues.put("purchase_cost", costValue);
        contentValues.put("purchase_product", productIdValue);
        contentValues.put("purchase_signature", purchaseSignatureValue);
        contentValues.put("purchase_token", purchaseToken);
        contentValues.put("purhase_time", dataTimeValue);
        contentValues.put("purchase_data", dataValue);
        contentValues.put("extra_1", "");
        contentValues.put("extra_2", "");
        contentValues.put("extra_3", "");
        contentValues.put("extra_4", "");
        contentValues.put("extra_5", skuType);
        // After this write the row carries every field sendPurchaseNotify checks, so
        // checkUnfinishedPurchaseFromRecord can resend it if the notify fails.
        eglsDBManager.tableReplace(null, contentValues);
        eglsDBManager.closeDB();

        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():appId = " + packageNameValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():orderId = " + channelOrderIdValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():signature = " + purchaseSignatureValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():data = " + dataValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():purchaseTime = " + dataTimeValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():developerPayload = " + developerPayload);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():amount = " + costValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():sku = " + productIdValue);
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():purchaseToken = " + purchaseToken);

        // Consuming happens before the server notify. A consume failure therefore delays the
        // notify until the replay handles the purchase.
        if(skuType.equals(BillingClient.SkuType.INAPP)){
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .setDeveloperPayload(developerPayload).build();
            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        LogUtil.debug("GooglePlayHelper -> onConsumeResponse():OK");
                        // The row is deleted by its order id only after the server reply is read.
                        sendPurchaseNotify(skuType, contentValues, "egls_order_id",
                                contentValues.getAsString("egls_order_id"));
                    } else {
                        LogUtil.debug("GooglePlayHelper -> onConsumeResponse():ERROR");
                        if(EglsBase.isHaveSDKPurchaseHandler()){
                            // A failed consume reports onTry and starts the two-step replay for
                            // the same sku type.
                            EglsBase.getSDKPurchaseHandler().onTry();
                        }
                        checkUnfinishedPurchaseFromGMS(skuType, new OnCheckUnfinishedPurchaseCallback() {
                            @Override
                            public void OnChecked() {
                                checkUnfinishedPurchaseFromRecord();
                            }
                        });
                    }
                }
            });
        } else if(skuType.equals(BillingClient.SkuType.SUBS)){
            sendPurchaseNotify(skuType, contentValues, "egls_order_id",
                    contentValues.getAsString("egls_order_id"));
        }
    }

    /**
     * Requires isReady. With an empty sku type, the query is skipped and the callback runs at
     * once. Otherwise, on a connected client, it handles every unacknowledged purchase of that
     * type and then runs the callback whatever the query returned.
     */
    public void checkUnfinishedPurchaseFromGMS(final String skuType, final OnCheckUnfinishedPurchaseCallback callback){
        if(isReady()) {
            if (!FormatUtil.isEmpty(skuType)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        notifyUrl = "https://" + Settings.passportHost + "/paycenter/google/notify";
                        // A synchronous query run on whatever thread executes this runnable,
                        // either the caller's or the billing setup callback's.
                        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);
                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchasesResult.getPurchasesList() != null) {
                            if(purchasesResult.getPurchasesList().size() == 0){
                                LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromGMS(" +
                                        skuType + "):ZERO");
                            }else {
                                LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromGMS(" +
                                        skuType + "):GET");
                                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                    // Acknowledged purchases are skipped, including an "inapp"
                                    // purchase that was acknowledged but whose consume failed.
                                    if(!purchase.isAcknowledged()) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        } else {
                            LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromGMS(" +
                                    skuType + "):ERROR");
                        }
                        // The callback fires once the loop has handed purchases to handlePurchase.
                        // Their acknowledge, consume and notify steps are still asynchronous at
                        // this point.
                        if(callback != null){
                            callback.OnChecked();
                        }
                    }
                };
                executeServiceRequest(runnable);
            }else {
                if(callback != null){
                    callback.OnChecked();
                }
            }
        }
    }

    /**
     * Requires isReady. On a new thread it resends every stored row using that row's own sku type,
     * calling onStart for each one and waiting 60 seconds between rows. For example, three rows
     * are sent at 0, 60 and 120 seconds, and the thread ends after about 180 seconds.
     */
    public void checkUnfinishedPurchaseFromRecord() {
        if(isReady()) {
            LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromRecord()");
            notifyUrl = "https://" + Settings.passportHost + "/paycenter/google/notify";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db",
                            "google_play");
                    Cursor cursor = eglsDBManager.tableSelectAll();
                    if (cursor != null && cursor.moveToFirst()) {
                        // The cursor is walked in order until it passes the last row. Each row is
                        // copied into its own ContentValues so the notify thread keeps its data
                        // after the cursor moves on.
                        while ((cursor != null) && (!cursor.isAfterLast())) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("app_id",
                                    cursor.getString(cursor.getColumnIndex("app_id")));
                            contentValues.put("cp_order_id",
                                    cursor.getString(cursor.getColumnIndex("cp_order_id")));
                            contentValues.put("egls_order_id",
                                    cursor.getString(cursor.getColumnIndex("egls_order_id")));
                            contentValues.put("channel_order_id",
                                    cursor.getString(cursor.getColumnIndex("channel_order_id")));
                            contentValues.put("purchase_cost",
                                    cursor.getString(cursor.getColumnIndex("purchase_cost")));
                            contentValues.put("purchase_product",
                                    cursor.getString(cursor.getColumnIndex("purchase_product")));
                            contentValues.put("purchase_signature",
                                    cursor.getString(cursor.getColumnIndex("purchase_signature")));
                            contentValues.put("purchase_token",
                                    cursor.getString(cursor.getColumnIndex("purchase_token")));
                            contentValues.put("purhase_time",
                                    cursor.getString(cursor.getColumnIndex("purhase_time")));
                            contentValues.put("purchase_data",
                                    cursor.getString(cursor.getColumnIndex("purchase_data")));
                            contentValues.put("extra_1",
                                    cursor.getString(cursor.getColumnIndex("extra_1")));
                            contentValues.put("extra_2",
                                    cursor.getString(cursor.getColumnIndex("extra_2")));
                            contentValues.put("extra_3",
                                    cursor.getString(cursor.getColumnIndex("extra_3")));
                            contentValues.put("extra_4",
                                    cursor.getString(cursor.getColumnIndex("extra_4")));
                            contentValues.put("extra_5",
                                    cursor.getString(cursor.getColumnIndex("extra_5")));
                            if(EglsBase.isHaveSDKPurchaseHandler()){
                                EglsBase.getSDKPurchaseHandler().onStart();
                            }
                            // Rows are deleted by their order id, so a row is removed only if the
                            // server reply or the data check in sendPurchaseNotify deletes it.
                            sendPurchaseNotify(contentValues.getAsString("extra_5"),
                                    contentValues, "egls_order_id",
                                    contentValues.getAsString("egls_order_id"));
                            try {
                                // Each send runs on its own thread, so this wait spaces the sends
                                // out but does not wait for the replies.
                                Thread.sleep(60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                        }
                    }
                    if(cursor != null){
                        cursor.close();
                    }
                    eglsDBManager.closeDB();
                }
            }).start();
        }
    }

    /**
     * Posts one purchase record on a new thread. It needs a non-empty notifyUrl and six non-empty
     * purchase fields; if a field is missing, the row is deleted and the handler gets onError. On
     * HTTP 200 the reply body decides between finish and error, while non-200 replies and
     * exceptions trigger replays.
     */
    private void sendPurchaseNotify(final String skuType, final ContentValues contentValues,
                                    final String deleteField, final String deleteValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ((notifyUrl != null) && (notifyUrl.length() > 0)) {
                    HttpURLConnection mURLConnectionPost = null;
                    PrintWriter mPrintWriter = null;
                    BufferedReader mBufferedReader = null;
                    StringBuffer mStringBuffer = new StringBuffer();
                    String appId = contentValues.getAsString("app_id");
                    String channelOrderId = contentValues.getAsString("channel_order_id");
                    String purchaseSignature = contentValues.getAsString("purchase_signature");
                    String dataValue = contentValues.getAsString("purchase_data");
                    String dataTimeValue = contentValues.getAsString("purhase_time");
                    String purchaseToken = contentValues.getAsString("purchase_token");
                    // Cost, order id and sku type are not checked here. The order id is still
                    // sent, and the cost is parsed later on an accepted reply.
                    if(!FormatUtil.isEmpty(appId) && !FormatUtil.isEmpty(channelOrderId) &&
                            !FormatUtil.isEmpty(purchaseSignature) && !FormatUtil.isEmpty(dataValue) &&
                            !FormatUtil.isEmpty(dataTimeValue) && !FormatUtil.isEmpty(purchaseToken)) {
                        // The body is sent form-encoded, and the same string appears in the debug
                        // log after the URL.
                        String purchaseInfo = getUrlParamString(contentValues);
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = " + notifyUrl
                                + "?" + purchaseInfo);
                        try {
                            URL url = new URL(notifyUrl);
                            mURLConnectionPost = (HttpURLConnection) url.openConnection();
                            mURLConnectionPost.setDoOutput(true);
                            mURLConnectionPost.setDoInput(true);
                            mURLConnectionPost.setRequestMethod("POST");
                            mPrintWriter = new PrintWriter(mURLConnectionPost.getOutputStream());
                            mPrintWriter.print(purchaseInfo);
                            mPrintWriter.flush();
                            // Blocks this worker thread until the server answers.
                            int responseCode = mURLConnectionPost.getResponseCode();
                            LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():responseCode = "
                                    + responseCode);
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                mBufferedReader = new BufferedReader(
                                        new InputStreamReader(mURLConnectionPost.getInputStream()));
                                String line;
                                // readLine drops line endings and the lines are joined with no
                                // separator, so a body of "success" followed by a newline still
                                // matches below.
                                while ((line = mBufferedReader.readLine()) != null) {
                                    mStringBuffer.append(line);
                                }
                                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():responseResult = "
                                        + mStringBuffer);
                                if (mStringBuffer.toString().equals("success")) {
                                    // The row is deleted only when an activity exists and both the
                                    // delete field and value are non-null.
                                    if((mActivity != null) && (deleteField != null) && (deleteValue != null)){
                                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity,
                                                "egls_payment.db", "google_play");
                                        eglsDBManager.tableDelete(deleteField, deleteValue);
                                        eglsDBManager.closeDB();
                                    }

                                    String logEglsOrder = contentValues.getAsString("egls_order_id");
                                    String logAmount = contentValues.getAsString("purchase_cost");
                                    String logProductId = contentValues.getAsString("purchase_product");

                                    FacebookLogger.getInstance().logPurchasedEvent(1, logProductId,
                                            logEglsOrder, Settings.eglsPayCurrency,
                                            BigDecimal.valueOf(Double.parseDouble(logAmount)));

                                    if(EglsBase.isHaveSDKPurchaseHandler()){

                                        final TradeInfo tradeInfo = new TradeInfo();
                                        tradeInfo.setEglsOrderInfo(logEglsOrder);
                                        tradeInfo.setAmount(logAmount);
                                        tradeInfo.setProductId(logProductId);

                                        EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
                                    }

                                    // An accepted reply resets the shared retry counter for every
                                    // later failure.
                                    notifyResendTime = 0;
                                } else if(contentValues.getAsString("egls_order_id")
                                        .contains(mStringBuffer.toString())){

                                    if((mActivity != null) && (deleteField != null) && (deleteValue != null)){
                                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity,
                                                "egls_payment.db", "google_play");
                                        eglsDBManager.tableDelete(deleteField, deleteValue);
                                        eglsDBManager.closeDB();
                                    }

                                    String logEglsOrder = contentValues.getAsString("egls_order_id");
                                    String logAmount = contentValues.getAsString("purchase_cost");
                                    String logProductId = contentValues.getAsString("purchase_product");

                                    FacebookLogger.getInstance().logPurchasedEvent(1, logProductId,
                                            logEglsOrder, Settings.eglsPayCurrency,
                                            BigDecimal.valueOf(Double.parseDouble(logAmount)));

                                    if(EglsBase.isHaveSDKPurchaseHandler()){

                                        final TradeInfo tradeInfo = new TradeInfo();
                                        tradeInfo.setEglsOrderInfo(logEglsOrder);
                                        tradeInfo.setAmount(logAmount);
                                        tradeInfo.setProductId(logProductId);

                                        EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
                                    }

                                    notifyResendTime = 0;
                                } else {
                                    if((mActivity != null) && (deleteField != null) && (deleteValue != null)) {
                                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity,
                                                "egls_payment.db", "google_play");
                                        eglsDBManager.tableDelete(deleteField, deleteValue);
                                        eglsDBManager.closeDB();
                                    }
                                    if(EglsBase.isHaveSDKPurchaseHandler()){
                                        EglsBase.getSDKPurchaseHandler().onError();
                                    }
                                }
                            } else {
                                // A non-200 reply keeps the row and reports onTry.
                                if(EglsBase.isHaveSDKPurchaseHandler()){
                                    EglsBase.getSDKPurchaseHandler().onTry();
                                }

                                // Retries wait the current counter in minutes before replaying, so
                                // successive retries wait 0, 1, 2 and so on up to 9 minutes. After
                                // ten retries with no accepted reply in between, this path stops
                                // replaying.
                                if(notifyResendTime < 10){
                                    Thread.sleep(notifyResendTime * 60 * 1000);
                                    checkUnfinishedPurchaseFromGMS(skuType, new OnCheckUnfinishedPurchaseCallback() {
                                        @Override
                                        public void OnChecked() {
                                            checkUnfinishedPurchaseFromRecord();
                                        }
                                    });
                                    // Incremented after the replay is started. Other notify
                                    // threads may change the value between the check and this
                                    // increment.
                                    notifyResendTime ++;
                                }
                            }
                        } catch(Exception e) {
                            // Covers connection and read failures as well as parse errors. It
                            // resends the stored rows at once, with no retry counter limit.
                            e.printStackTrace();
                            if(EglsBase.isHaveSDKPurchaseHandler()){
                                EglsBase.getSDKPurchaseHandler().onTry();
                            }

                            checkUnfinishedPurchaseFromRecord();
                        } finally {
                            mURLConnectionPost.disconnect();
                            // Streams are closed after the disconnect, and a failure while closing
                            // is only printed.
                            try {
                                if (mPrintWriter != null) {
                                    mPrintWriter.close();
                                }
                                if (mBufferedReader != null) {
                                    mBufferedReader.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():data error, check the data list:");
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():appId = " + appId);
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():channelOrderId = " + channelOrderId);
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseSignature = " + purchaseSignature);
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseData = " + dataValue);
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseTime = " + dataTimeValue);
                        LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseToken = " + purchaseToken);
                        // With no activity or no delete key the row is kept, and the handler is
                        // not told of the error.
                        if((mActivity != null) && (deleteField != null) && (deleteValue != null)) {
                            EglsDBManager eglsDBManager = new EglsDBManager(mActivity,
                                    "egls_payment.db", "google_play");
                            eglsDBManager.tableDelete(deleteField, deleteValue);
                            eglsDBManager.closeDB();
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                EglsBase.getSDKPurchaseHandler().onError();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Builds an application/x-www-form-urlencoded body of six UTF-8 encoded pairs in a fixed
     * order: appId, orderId, signature, data, purchaseTime, eglsOrder. The token and cost are not
     * sent. A null value makes encode throw, which is caught, so the result keeps only the pairs
     * appended before it, for example ending in "purchaseTime=...&".
     */
    private String getUrlParamString(ContentValues contentValues){
        StringBuffer mStringBuffer = new StringBuffer();
        try {
            if(contentValues != null && contentValues.size() > 0){
                mStringBuffer.append("appId=" + URLEncoder.encode(contentValues.getAsString(
                        "app_id"), "utf-8") + "&");
                mStringBuffer.append("orderId=" + URLEncoder.encode(contentValues.getAsString(
                        "channel_order_id"), "utf-8") + "&");
                mStringBuffer.append("signature=" + URLEncoder.encode(contentValues.getAsString(
                        "purchase_signature"), "utf-8") + "&");
                mStringBuffer.append("data=" + URLEncoder.encode(contentValues.getAsString(
                        "purchase_data"), "utf-8") + "&");
                mStringBuffer.append("purchaseTime=" + URLEncoder.encode(contentValues.getAsString(
                        "purhase_time"), "utf-8") + "&");
                mStringBuffer.append("eglsOrder=" + URLEncoder.encode(contentValues.getAsString(
                        "egls_order_id"), "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mStringBuffer.toString();
    }

    /**
     * Runs the runnable once, on the billing setup callback, when setup returns OK. Any other
     * setup result leaves isConnected false and drops the runnable without notifying the handler.
     */
    private void startServiceConnection(final Runnable runnable){
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished():isConnected = " + isConnected);
                    if(runnable != null){
                        runnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //Try to restart the connection on the next request to
                //Google Play by calling the startConnection() method.
                isConnected = false;
                LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished():isConnected = " + isConnected);
                if(EglsBase.isHaveSDKPurchaseHandler()){
                    EglsBase.getSDKPurchaseHandler().onCancel();
                }
            }
        });
    }

    /**
     * When connected, the runnable runs inline on the caller's thread. Otherwise each call starts
     * a new connection attempt and runs it from the setup callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Signals that the Play-side check has finished or was skipped for an empty sku type. Every
     * caller in this class chains checkUnfinishedPurchaseFromRecord from it.
     */
    public interface OnCheckUnfinishedPurchaseCallback {
        void OnChecked();
    }
}
