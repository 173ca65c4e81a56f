/*
 * Lazily created singleton that picks payment helpers by publishment region and forwards Activity
 * lifecycle events to them. Region checks always run in the order CN, TW, KR, then everything
 * else, so the first true check wins. onCreate also registers a purchase handler with EglsSupport.
 * That handler's callbacks read the current TradeInfo, set through setTradeInfo, at the moment
 * they fire, report to trackers and Facebook, and pass an outcome code to the SDK action handler.
 * initApplication initializes all of the region's helpers, while the per-Activity methods reach
 * only the Google Play and OneStore helpers, and only when their pay flags are set.
 */
package com.norlavex.payment.components;

import android.app.Activity;
import android.app.Application;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.utils.LogUtil;

import java.math.BigDecimal;

public class EglsPayment {
    /**
     * Null until setTradeInfo is called; every callback skips its analytics reporting while it is
     * null but still notifies the action handler.
     */
    private TradeInfo mTradeInfo = null;
    private static EglsPayment instance;

    public synchronized static EglsPayment getInstance() {
        if (instance == null) {
            instance = new EglsPayment();
        }
        return instance;
    }

    private EglsPayment() {

    }

    /**
     * Helpers are initialized for the whole region regardless of pay flags. CN gets Alipay and
     * WeChat, TW gets Google Play, MyCard and Gash, KR gets Google Play and OneStore, and any
     * other region gets Google Play and Adyen.
     */
    public void initApplication(Application application) {
        if (EglsSupport.getInstance().isCNPublishment()) {
            AliPayHelper.getInstance().initApplication(application);
            WeChatPayHelper.getInstance().initApplication(application);
        } else if (EglsSupport.getInstance().isTWPublishment()) {
            GooglePlayHelper.getInstance().initApplication(application);
            MyCardHelper.getInstance().initApplication(application);
            GashHelper.getInstance().initApplication(application);
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            GooglePlayHelper.getInstance().initApplication(application);
            OneStoreHelperV5.getInstance().initApplication(application);
        } else {
            GooglePlayHelper.getInstance().initApplication(application);
            AdyenHelper.getInstance().initApplication(application);
        }
    }

    public void onCreate(final Activity activity) {
        LogUtil.debug("EglsPaymentHelper -> onCreate()");

        // 设置SDK付费行为状态处理器
        EglsSupport.getInstance().setSDKPurchaseHandler(new SDKPurchaseHandler() {

            // Codes sent to onHandlePurchase are 0 for finish, 1 for cancel and 2 for error;
            // onStart and onTry only print debug output.
            @Override
            public void onStart() {
                EglsTester.printDebug("SDKPurchaseHandler -> onStart()");
            }

            @Override
            public void onTry() {
                EglsTester.printDebug("SDKPurchaseHandler -> onTry()");
            }

            @Override
            public void onCancel(Activity activity, boolean finish) {
                EglsTester.printDebug("SDKPurchaseHandler -> onCancel()");

                // Cancellation is logged to Facebook with the fixed value 1, the product id, the
                // order info and Settings.eglsPayCurrency, not a currency taken from the trade.
                if (null != mTradeInfo) {
                    // 上报Event事件给Facebook
                    FacebookLogger.getInstance().logPurchaseCancelledEvent(
                            1,
                            mTradeInfo.getProductId(),
                            mTradeInfo.getEglsOrderInfo(),
                            Settings.eglsPayCurrency);
                }

                // The action handler gets code 1 with no trade and an empty message, whether or
                // not a trade was set.
                if (EglsSupport.getInstance().isHaveSDKActionHandler())
                    EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(1, null, "");

                // The Activity is closed only when one is given and finish is true, so passing
                // false keeps the payment screen open.
                if (null != activity && finish)
                    activity.finish();
            }

            @Override
            public void onFinish(Activity activity, boolean finish) {
                EglsTester.printDebug("SDKPurchaseHandler -> onFinish()");

                // The tracker is skipped only for Google Pay trades with flag 0; the Facebook
                // purchase event is still logged for them. The amount string must parse as a
                // double: "4.99" becomes BigDecimal 4.99, and a non-numeric amount throws before
                // the action handler is told.
                if (null != mTradeInfo) {
                    // 上报购买事件，Google支付中flag为0的订单除外
                    if (!(EglsSupport.getInstance().isGooglePay() && mTradeInfo.getFlag() == 0))
                        EglsTracker.trackEventPurchase(mTradeInfo.getAmount(), mTradeInfo.getEglsOrderInfo(), mTradeInfo.getProductId(), mTradeInfo.getProductId());

                    // 上报Event事件给Facebook
                    FacebookLogger.getInstance().logPurchasedEvent(
                            1,
                            mTradeInfo.getProductId(),
                            mTradeInfo.getEglsOrderInfo(),
                            Settings.eglsPayCurrency,
                            BigDecimal.valueOf(Double.parseDouble(mTradeInfo.getAmount())));
                }

                // Unlike cancel and error, finish passes the current TradeInfo, which is null if
                // setTradeInfo was never called.
                if (EglsSupport.getInstance().isHaveSDKActionHandler())
                    EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(0, mTradeInfo, "");

                if (null != activity && finish)
                    activity.finish();
            }

            @Override
            public void onError(Activity activity, boolean finish, String error) {
                EglsTester.printDebug("SDKNotifyHandler -> onError()");

                // Errors are reported to Facebook as a cancellation, the same event that onCancel
                // logs.
                if (null != mTradeInfo) {
                    // 上报Event事件给Facebook
                    FacebookLogger.getInstance().logPurchaseCancelledEvent(
                            1,
                            mTradeInfo.getProductId(),
                            mTradeInfo.getEglsOrderInfo(),
                            Settings.eglsPayCurrency);
                }

                // The error text given to onError is forwarded as the message, together with code
                // 2.
                if (EglsSupport.getInstance().isHaveSDKActionHandler())
                    EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(2, null, error);

                if (null != activity && finish)
                    activity.finish();
            }

        });

        // CN needs no per-Activity setup. TW and the default region set up Google Play only, and
        // KR sets up both Google Play and OneStore when both flags are true.
        if (EglsSupport.getInstance().isCNPublishment()) {
            // Nothing TODO
        } else if (EglsSupport.getInstance().isTWPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onCreate(activity);
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onCreate(activity);
            if (EglsSupport.getInstance().isOneStorePay())
                OneStoreHelperV5.getInstance().onCreate(activity);
        } else {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onCreate(activity);
        }
    }

    /**
     * Uses the same region and pay-flag conditions as onCreate, forwarding onResume to whichever
     * helpers those conditions select.
     */
    public void onResume(final Activity activity) {
        LogUtil.debug("EglsPaymentHelper -> onResume()");

        if (EglsSupport.getInstance().isCNPublishment()) {
            // Nothing Todo
        } else if (EglsSupport.getInstance().isTWPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onResume(activity);
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onResume(activity);
            if (EglsSupport.getInstance().isOneStorePay())
                OneStoreHelperV5.getInstance().onResume(activity);
        } else {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onResume(activity);
        }
    }

    public void onPause(final Activity activity) {
        LogUtil.debug("EglsPaymentHelper -> onPause()");

        if (EglsSupport.getInstance().isCNPublishment()) {
            // Nothing Todo
        } else if (EglsSupport.getInstance().isTWPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onPause(activity);
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onPause(activity);
            if (EglsSupport.getInstance().isOneStorePay())
                OneStoreHelperV5.getInstance().onPause(activity);
        } else {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onPause(activity);
        }
    }


    /**
     * The same conditions again, forwarding onDestroy; nothing stored here is cleared, and
     * mTradeInfo is kept.
     */
    public void onDestroy(final Activity activity) {
        LogUtil.debug("EglsPaymentHelper -> onDestroy()");

        if (EglsSupport.getInstance().isCNPublishment()) {
            // Nothing Todo
        } else if (EglsSupport.getInstance().isTWPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onDestroy(activity);
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onDestroy(activity);
            if (EglsSupport.getInstance().isOneStorePay())
                OneStoreHelperV5.getInstance().onDestroy(activity);
        } else {
            if (EglsSupport.getInstance().isGooglePay())
                GooglePlayHelper.getInstance().onDestroy(activity);
        }
    }


    /**
     * Every branch is empty, so the call only writes a debug log.
     */
    public void release(final Activity activity) {
        LogUtil.debug("EglsPaymentHelper -> release()");

        if (EglsSupport.getInstance().isCNPublishment()) {
            // Nothing Todo
        } else if (EglsSupport.getInstance().isTWPublishment()) {
            // Nothing Todo
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            // Nothing Todo
        } else {
            // Nothing Todo
        }
    }

    /**
     * Stores the reference as given and replaces any earlier trade. The handler callbacks read it
     * when they run, so it must be set before a purchase ends for that purchase to be reported.
     */
    public void setTradeInfo(TradeInfo tradeInfo) {
        mTradeInfo = tradeInfo;
    }

    public TradeInfo getTradeInfo() {
        return mTradeInfo;
    }

}
