/*
 * Runs each payment channel through its helper. setUp initializes EglsBase, builds a bare
 * activity, registers a RecordingHandler and points Settings.passportHost at a new NotifyServer.
 * Each test sets its channel's settings and static paid flag, then calls
 * EglsPaymentHelper.initActivity before touching a helper. It requests a purchase and answers the
 * payment screen with answerScreen where there is one. It then checks the handler's call order,
 * the notify requests the server recorded, and that the channel's table in egls_payment.db has no
 * rows left. tearDown stops the server and clears every paid flag, because the flags are static
 * and would otherwise carry into later tests.
 */
package com.norlavex.payment;

import static com.norlavex.payment.PayTestSupport.answerScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;

import com.adyen.checkout.ui.CheckoutController;
import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gashpoint.gpclientsdk.SdkActivity;
import com.norlavex.lawus.gp.AppDriver;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.components.EglsPaymentHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayEntryActivity;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.onestore.extern.iap.InAppPurchaseService;
import com.onestore.extern.iap.PurchaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** Each pay channel through its helper, readied by EglsPaymentHelper as the platform does at start-up. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {
    private Application app;
    private Activity activity;
    private PayTestSupport.RecordingHandler handler;
    private PayTestSupport.NotifyServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EglsBase.initApplication(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new PayTestSupport.RecordingHandler();
        // Registered before initActivity, and googlePlayInAppPurchaseIsConsumedAndNotified checks
        // that initActivity keeps this handler in place.
        EglsBase.setSDKPurchaseHandler(handler);
        server = new PayTestSupport.NotifyServer();
        // Sends every notify request the helpers make to this test's own server.
        Settings.passportHost = server.host();
    }

    @After
    public void tearDown() {
        // Stopping the server also restores the default SSL factory. The flag resets keep one
        // test's paid state out of the next.
        server.stop();
        BillingClient.paid = false;
        MyCardSDK.paid = false;
        InAppPurchaseService.paid = false;
        SdkActivity.paid = false;
        CheckoutController.paid = false;
        PayTask.paid = false;
        PayReq.paid = false;
    }

    @Test
    public void googlePlayInAppPurchaseIsConsumedAndNotified() {
        // The flag is set before initActivity, so the store is already set to pay when the helper
        // is readied.
        BillingClient.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);
        assertSame(handler, EglsBase.getSDKPurchaseHandler());

        GooglePlayHelper.getInstance().requestPurchase("inapp", "gem_100", "EGLS20260101", 321, "4.99");

        // One finish carrying the order, SKU and price passed to requestPurchase. The notify is a
        // POST whose parameters start with the package's appId and an orderId beginning "GPA.",
        // and end with the order.
        assertEquals("finish EGLS20260101|gem_100|4.99", handler.next());
        String notify = server.call(0);
        assertTrue(notify, notify.startsWith("POST /paycenter/google/notify?appId=com.norlavex.lawus.gp&orderId=GPA."));
        assertTrue(notify, notify.endsWith("&eglsOrder=EGLS20260101"));
        // An in-app purchase is consumed, so nothing stays owned, and its stored row is deleted
        // once the notify succeeds.
        assertTrue(owned("inapp").isEmpty());
        assertEquals(0, rows("google_play"));
    }

    @Test
    public void googlePlaySubscriptionIsAcknowledgedNotConsumed() {
        BillingClient.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);

        GooglePlayHelper.getInstance().requestPurchase("subs", "vip_month", "EGLS20260102", 322, "9.99");

        assertEquals("finish EGLS20260102|vip_month|9.99", handler.next());
        List<Purchase> subs = owned("subs");
        assertEquals(1, subs.size());
        assertEquals("vip_month", subs.get(0).getSku());
        // A subscription is acknowledged rather than consumed, so it stays owned with its SKU.
        assertTrue(subs.get(0).isAcknowledged());
    }

    @Test
    public void googlePlayUnpaidEndsInCancelAndDropsTheOrder() {
        EglsPaymentHelper.getInstance().initActivity(activity);

        GooglePlayHelper.getInstance().requestPurchase("inapp", "gem_500", "EGLS20260103", 323, "19.99");

        // Without paid the store declines. The handler sees only cancel, no row is kept and no
        // notify is sent.
        assertEquals("cancel", handler.next());
        assertEquals(0, rows("google_play"));
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void googlePlayRefusedNotifyKeepsTheOrderAndSendsItAgain() {
        BillingClient.paid = true;
        // The first notify gets 503. The handler then sees try, start and finish in that order,
        // and the second request repeats the first exactly.
        server.statuses.add(503);
        EglsPaymentHelper.getInstance().initActivity(activity);

        GooglePlayHelper.getInstance().requestPurchase("inapp", "gem_200", "EGLS20260104", 324, "8.99");

        assertEquals("try", handler.next());
        assertEquals("start", handler.next());
        assertEquals("finish EGLS20260104|gem_200|8.99", handler.next());
        assertEquals(server.call(0), server.call(1));
        // The stored order is deleted once the repeated notify succeeds.
        assertEquals(0, rows("google_play"));
    }

    @Test
    public void myCardPurchaseIsNotifiedWithItsAuthCode() throws Exception {
        Settings.eglsPayChannel = "MYCARD";
        MyCardSDK.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);

        // The finish and facTradeSeq carry the part of the second argument before its first dash,
        // while the full string goes out as authCode.
        MyCardHelper.getInstance().requestPurchase(activity, "EGLS20260201-150-TWD-5f3a", "150", "gem_150");
        answerScreen(activity, MyCardHelper.getInstance()::onActivityResult);

        assertEquals("finish EGLS20260201|gem_150|150", handler.next());
        assertEquals("GET /paycenter/mycard/notify?authCode=EGLS20260201-150-TWD-5f3a&facTradeSeq=EGLS20260201", server.call(0));
        assertEquals(0, rows("mycard"));
    }

    @Test
    public void storedMyCardOrderIsNotifiedAgain() {
        Settings.eglsPayChannel = "MYCARD";
        EglsPaymentHelper.getInstance().initActivity(activity);
        // The order is written straight into the mycard table, as if a paid purchase had not yet
        // been notified. checkUnFinishedPurchase finds it, and the handler sees start and then
        // finish.
        storeMyCardOrder("EGLS20260202", "300", "gem_300", "EGLS20260202-77aa");

        MyCardHelper.getInstance().checkUnFinishedPurchase();

        assertEquals("start", handler.next());
        assertEquals("finish EGLS20260202|gem_300|300", handler.next());
        assertEquals("GET /paycenter/mycard/notify?authCode=EGLS20260202-77aa&facTradeSeq=EGLS20260202", server.call(0));
        assertEquals(0, rows("mycard"));
    }

    @Test
    public void storedMyCardOrderWithoutItsAuthCodeIsSentAgainAfterALostAnswer() {
        Settings.eglsPayChannel = "MYCARD";
        EglsPaymentHelper.getInstance().initActivity(activity);
        storeMyCardOrder("EGLS20260203", "500", "gem_500", null); // the app restarted while MyCard's screen was open
        // Both queued 0s drop an answer, so the third request, call(2), is the one answered with
        // 200.
        server.statuses.add(0); // the answer is lost twice: the client tries a GET once more by itself
        server.statuses.add(0);

        MyCardHelper.getInstance().checkUnFinishedPurchase();

        assertEquals("start", handler.next());
        assertEquals("try", handler.next());
        assertEquals("finish EGLS20260203|gem_500|500", handler.next());
        // A null auth code is sent as an empty authCode parameter.
        assertEquals("GET /paycenter/mycard/notify?authCode=&facTradeSeq=EGLS20260203", server.call(2));
        assertEquals(0, rows("mycard"));
    }

    /** A MyCard order paid but not yet notified, as MyCardHelper keeps it. */
    private void storeMyCardOrder(String orderId, String cost, String productId, String authCode) {
        ContentValues row = new ContentValues();
        // Every column besides the five set below gets an empty string. extra_1 holds the auth
        // code and may be null.
        for (String column : new String[]{"app_id", "cp_order_id", "channel_order_id", "purchase_signature",
                "purchase_token", "purhase_time", "purchase_data", "extra_2", "extra_3", "extra_4", "extra_5"}) {
            row.put(column, "");
        }
        row.put("egls_order_id", orderId);
        row.put("purchase_cost", cost);
        row.put("purchase_product", productId);
        row.put("extra_1", authCode);
        // The same database file and table as rows("mycard"). The connection is closed once the
        // row is written.
        EglsDBManager db = new EglsDBManager(app, "egls_payment.db", "mycard");
        db.tableReplace(null, row);
        db.closeDB();
    }

    @Test
    public void oneStorePurchaseIsConsumedAndNotifiedAndALostOneRecovered() throws Exception {
        Settings.eglsPayChannel = "ONESTORE";
        Settings.oneStoreAppId = "OA00712345";
        // Settings and OneStore's install come before initActivity. The await then waits until the
        // helper holds its in-app purchase service, which is only available after binding.
        AppDriver.installOneStore(app);
        rows("google_play"); // a KR build keeps Google Play's table in the same file
        InAppPurchaseService.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);
        PayTestSupport.await(() -> OneStoreHelperV5.getInstance().getIInAppPurchaseService());

        OneStoreHelperV5.getInstance().requestPurchase(activity, "EGLS20260301", "Gems", "gem_100", "1200", 401);
        answerScreen(activity, OneStoreHelperV5.getInstance()::onActivityResult);

        // OneStore's finish carries the order but an empty product and amount.
        assertEquals("finish EGLS20260301||", handler.next());
        String notify = server.call(0);
        // A POST with sandbox=false and apiVersion=5 whose purchaseData is JSON with the order as
        // developerPayload.
        assertTrue(notify, notify.startsWith("POST /paycenter/onestore/notify?sandbox=false&apiVersion=5&purchaseData={"));
        assertTrue(notify, notify.contains("\"developerPayload\":\"EGLS20260301\""));
        assertEquals(0, rows("one_store"));

        // The store takes the payment but its answer never reaches the app: the next account enter finishes it.
        OneStoreHelperV5.getInstance().requestPurchase(activity, "EGLS20260302", "Gems", "gem_200", "2400", 402);
        // The purchase screen is run directly and its result is never handed to the helper. Only
        // checkUnFinishedPurchase can then report start and finish and send the second notify.
        Intent lost = PayTestSupport.await(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        Robolectric.buildActivity(PurchaseActivity.class, lost).setup();
        OneStoreHelperV5.getInstance().checkUnFinishedPurchase();

        assertEquals("start", handler.next());
        assertEquals("finish EGLS20260302||", handler.next());
        assertTrue(server.call(1), server.call(1).contains("\"developerPayload\":\"EGLS20260302\""));
        assertEquals(0, rows("one_store"));
    }

    @Test
    public void gashPurchaseFinishesWithTheTrade() throws Exception {
        Settings.eglsPayChannel = "GASH";
        SdkActivity.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);
        TradeInfo trade = trade("EGLS20260401", "gem_100", "90");

        // The third argument is passed through unchanged. The trade is given to onActivityResult
        // again, because the finish reports that trade's order, product and amount.
        GashHelper.getInstance().requestPurchase(activity, trade, "Q09JRD1FR0xTMjAyNjA0MDE=");
        answerScreen(activity, (request, result, data) -> GashHelper.getInstance().onActivityResult(request, result, data, trade));

        assertEquals("finish EGLS20260401|gem_100|90", handler.next());
    }

    @Test
    public void adyenPurchaseGetsASessionAndFinishes() throws Exception {
        Settings.eglsPayChannel = "ADYEN";
        CheckoutController.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);
        TradeInfo trade = trade("EGLS20260501", "gem_100", "4.99");
        BlockingQueue<String> session = new LinkedBlockingQueue<>();

        AdyenHelper.getInstance().requestPurchase(activity, (code, token, returnUrl) -> session.add(code + " " + returnUrl));
        // poll rather than await, so the session callback must have run before requestPurchase
        // returned. It gives code 0 and a return URL built from the package name.
        assertEquals("0 adyencheckout://com.norlavex.lawus.gp", session.poll());
        // The session response is Base64 JSON naming the order. Only after it is handled does the
        // checkout screen get answered.
        AdyenHelper.getInstance().handlePaymentSessionResponse(activity,
                Base64.encodeToString("{\"orderId\":\"EGLS20260501\"}".getBytes(), Base64.NO_WRAP));
        answerScreen(activity, (request, result, data) -> AdyenHelper.getInstance().onActivityResult(request, result, data, trade));

        assertEquals("finish EGLS20260501|gem_100|4.99", handler.next());
    }

    @Test
    public void alipayPaysTheServersOrder() {
        Settings.eglsPublishmentArea = "CN";
        Settings.alipayAppId = "2021000117600001";
        PayTask.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);
        BlockingQueue<String> status = new LinkedBlockingQueue<>();

        // The order string is the second argument. The test gives status::add as the callback and
        // checks for "9000" on that queue.
        AliPayHelper.getInstance().requestPurchase(activity,
                "app_id=2021000117600001&out_trade_no=EGLS20260601&total_amount=6&subject=gem_60&sign=c2ln", status::add);

        // await, since the status may arrive from a worker thread.
        assertEquals("9000", PayTestSupport.await(status::poll));
    }

    @Test
    public void weChatPayAnswersThroughItsEntryActivity() {
        Settings.eglsPublishmentArea = "CN";
        Settings.wxAppId = "wx5e2a1c9b7d3f0011";
        PayReq.paid = true;
        EglsPaymentHelper.getInstance().initActivity(activity);
        BlockingQueue<String> result = new LinkedBlockingQueue<>();

        WeChatPayHelper.getInstance().requestPurchase(activity, "1900000109", "wx20260701", "5K8264ILTKCH16CQ",
                "1767225600", "C380BEC2BFD727A4", new WeChatPayHelper.WeChatPurchaseCallback() {
                    @Override
                    public void onSuccess() {
                        result.add("success");
                    }

                    @Override
                    public void onError(int code, String message) {
                        result.add("error " + code);
                    }

                    @Override
                    public void onCancel() {
                        result.add("cancel");
                    }
                });
        // The helper starts an activity from the application. That intent resolves to an alias
        // whose target is WeChatPayEntryActivity, which is checked before the entry activity is
        // run with it.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WeChatPayEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        Robolectric.buildActivity(WeChatPayEntryActivity.class, answer).setup();

        // poll rather than await, so the callback must already have been called while the entry
        // activity was set up.
        assertEquals("success", result.poll());
    }

    private static TradeInfo trade(String order, String product, String amount) {
        TradeInfo trade = new TradeInfo();
        trade.setEglsOrderInfo(order);
        trade.setProductId(product);
        trade.setAmount(amount);
        return trade;
    }

    private List<Purchase> owned(String type) {
        // A new client with an empty listener serves only to query what is currently owned of the
        // given type, inapp or subs.
        return BillingClient.newBuilder(app).enablePendingPurchases().setListener((result, purchases) -> { })
                .build().queryPurchases(type).getPurchasesList();
    }

    private int rows(String table) {
        // Opens the named table in egls_payment.db, counts all its rows, and closes both the
        // cursor and the database before returning.
        EglsDBManager db = new EglsDBManager(app, "egls_payment.db", table);
        Cursor cursor = db.tableSelectAll();
        int count = cursor.getCount();
        cursor.close();
        db.closeDB();
        return count;
    }
}
