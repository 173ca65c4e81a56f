package com.norlavex.payment.adyen;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.PaymentResult;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;
import com.adyen.checkout.ui.CheckoutController;
import com.adyen.checkout.ui.CheckoutSetupParameters;
import com.adyen.checkout.ui.CheckoutSetupParametersHandler;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

/**
 * Lazily created singleton around Adyen checkout. Every entry point does nothing, or cancels,
 * until checkState has seen Adyen enabled.
 */
public class AdyenHelper {

    /**
     * The same value launches the payment method screen and filters results in onActivityResult;
     * both read this field.
     */
    public static int REQUEST_CODE_CHECKOUT = 10101; // 支付结果回传的请求码
    /**
     * These codes go to OnRequestPaymentSessionHandler and the debug log. 0 means a session was
     * obtained; 2 means Adyen is not enabled or the session request failed.
     */
    private static final int RESULT_INIT_ADYEN_SUCCESS = 0;
    private static final int RESULT_INIT_ADYEN_WITHOUT_ENABLE = 2;
    private static AdyenHelper instance;
    /**
     * Once set to true, this is never reset. A later checkState call with Adyen disabled leaves it
     * true.
     */
    private boolean checkState = false;

    private AdyenHelper() {
    }

    public static synchronized AdyenHelper getInstance() {
        if (instance == null) {
            instance = new AdyenHelper();																					//创建AdyenHelper的实例
        }
        return instance;
    }

    /**
     * 用于检查Adyen的可用性
     *
     * @param activity
     */
    public void checkState(Activity activity) {
        if (EglsBase.isAdyenPay()) {
            checkState = true;
            LogUtil.debug("AdyenHelper -> checkState():resultCode = " + RESULT_INIT_ADYEN_SUCCESS);
            return;
        }

        // 不成功
        LogUtil.debug("AdyenHelper -> checkState():resultCode = " + RESULT_INIT_ADYEN_WITHOUT_ENABLE);
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * 必须要将 onActivityResult 事件传递给 AdyenHelper.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param tradeInfo
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, TradeInfo tradeInfo) {
        // When not ready, the result is ignored and no purchase handler is called.
        if (isReady()) {
            LogUtil.debug("AdyenHelper -> onAtivityResult():requestCode = " + requestCode);
            LogUtil.debug("AdyenHelper -> onAtivityResult():resultCode = " + resultCode);

            if (requestCode == REQUEST_CODE_CHECKOUT) {
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK counts as finished even when data is null. The payment result code
                    // is only logged.
                    if (data != null) {
                        PaymentResult result = PaymentMethodHandler.Util.getPaymentResult(data);
                        LogUtil.debug("AdyenHelper -> onAtivityResult():paymentResultCode = " + String.valueOf(result.getResultCode()));
                    }

                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                } else {
                    // Any result code other than OK or CANCELED ends in onError.
                    PaymentMethodHandler.Util.getCheckoutException(data);

                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            }
        }
    }

    /**
     * 发起付费，开始支付任务
     *
     * @param activity 为当前活动页的变量
     * @param handler  为请求支付会话后的回调
     */
    public void requestPurchase(final Activity activity, final OnRequestPaymentSessionHandler handler) {
        // When not ready, the purchase handler gets onCancel, not onError, and the session handler
        // is never called.
        if (isReady()) {
            CheckoutController.startPayment(activity, new CheckoutSetupParametersHandler() {
                @Override
                public void onRequestPaymentSession(@NonNull CheckoutSetupParameters checkoutSetupParameters) {
                    String sdkToken = checkoutSetupParameters.getSdkToken();
                    String returnUrl = checkoutSetupParameters.getReturnUrl();

                    LogUtil.debug("AdyenHelper -> onRequestPaymentSession():token = " + sdkToken);
                    LogUtil.debug("AdyenHelper -> onRequestPaymentSession():returnUrl = " + returnUrl);

                    if (handler != null) {
                        handler.onRequestPaymentSession(RESULT_INIT_ADYEN_SUCCESS, sdkToken, returnUrl);
                    }
                }

                @Override
                public void onError(@NonNull CheckoutException checkoutException) {
                    LogUtil.debug("AdyenHelper -> onError():message = " + checkoutException.getMessage());

                    if (handler != null) {
                        // A failed session request reaches the caller as code 2 with a null token
                        // and a null return URL.
                        handler.onRequestPaymentSession(RESULT_INIT_ADYEN_WITHOUT_ENABLE, null, null);
                    }
                }
            });

            return;
        }

        if (EglsBase.isHaveSDKPurchaseHandler()) {
            EglsBase.getSDKPurchaseHandler().onCancel();
        }
    }

    /**
     * 在调用API创建支付会话后调用
     *
     * @param activity
     * @param encodedPaymentSession
     */
    public void handlePaymentSessionResponse(final Activity activity, String encodedPaymentSession) {
        // When not ready, this returns without calling any handler.
        if (isReady()) {
            CheckoutController.handlePaymentSessionResponse(activity, encodedPaymentSession, new StartPaymentParametersHandler() {
                @Override
                public void onPaymentInitialized(@NonNull StartPaymentParameters startPaymentParameters) {
                    LogUtil.debug("AdyenHelper -> onPaymentInitialized()");
                    PaymentMethodHandler paymentMethodHandler = CheckoutController.getCheckoutHandler(startPaymentParameters);
                    // The result of this screen arrives in the activity's onActivityResult with
                    // REQUEST_CODE_CHECKOUT. It must be passed to onActivityResult here to reach
                    // the purchase handler.
                    paymentMethodHandler.handlePaymentMethodDetails(activity, REQUEST_CODE_CHECKOUT);
                }

                @Override
                public void onError(@NonNull CheckoutException checkoutException) {
                    LogUtil.debug("AdyenHelper -> onError():message = " + checkoutException.getMessage());

                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            });
        }
    }

    public interface OnRequestPaymentSessionHandler {

        void onRequestPaymentSession(int resultCode, String sdkToken, String returnUrl);

    }
}
