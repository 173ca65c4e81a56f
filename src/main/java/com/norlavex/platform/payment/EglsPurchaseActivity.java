/*
 * Runs one purchase for a logged-in user, either by starting a store or channel payment at once or
 * by showing a page where the user picks Alipay, WeChat or a phone recharge card. initData copies
 * the intent extras into mTradeInfo. onCreate then sends a request through PlatformManager
 * according to the trade flag and the EglsBase channel. The outcome comes back in
 * handleResultFromHelper, which reads the channel and status from EglsNative and hands the order
 * data to the matching payment helper or to the in-app browser. Store results come back in
 * onActivityResult. pageAction and stepAction decide which page changeUI shows and which card type
 * a submit sends.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.components.EglsSdkFacade;
import com.norlavex.platform.components.PlatformManager;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// 负责哪些页面显示和逻辑控制
public class EglsPurchaseActivity extends EglsBaseActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in initData and used as the Context for toasts, helper requests,
     * intents and dialogs, including inside the anonymous callbacks below.
     */
    private static Activity me = null; // 对象缓存，确保在Activity中使用

    // 对象数据
    private TradeInfo mTradeInfo = new TradeInfo();
    /**
     * Unit label put before the amount on the base page; only setPayUI4Base reads it.
     */
    private String payUnit;

    // 页面状态
    private int pageAction;
    /**
     * Together with pageAction above: pageAction picks the page changeUI shows, and stepAction
     * holds the card type chosen by a card button. The card page title and purchaseWithPayStep
     * both read stepAction.
     */
    private int stepAction;

    // 控件对象
    private ConstraintLayout clPayFrame;
    /**
     * The widget fields are only bound in initViews, so changeUI, onClick and the setPayUI4
     * methods expect initViews to have run first.
     */
    private ImageButton ibPayClose;
    private TextView tvPayTitle;
    private TextView tvPayMessage;
    private TextView tvPayTip;
    private TextView tvPayAmount;
    private ImageButton ibPayAlipay;
    private ImageButton ibPayWeChat;
    private ImageButton ibPayMobile;
    private ImageButton ibPayUnicom;
    private ImageButton ibPayTelecom;
    private ImageButton ibPayJcard;
    private EditText etPayNumber;
    private EditText etPayPassword;
    private Button btnPaySubmit;
    private TextView tvPayWarning;

    // 产品支持情况
    private static final int[] AGPUnicomCard   = new int[]{20, 30, 50, 100, 300, 500};
    /**
     * Face values each recharge card accepts, matched against the trade amount by isHaveProduct.
     * An amount of 30 is in all four lists, 10 only in the mobile and J card lists, and 1 only in
     * the J card list.
     */
    private static final int[] AGPMobileCard   = new int[]{10, 20, 30, 50, 100, 300};
    private static final int[] AGPTelecomCard  = new int[]{20, 30, 50, 100};
    private static final int[] AGPJCard        = new int[]{1, 10, 30, 50, 100, 300, 500};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Everything below reads mTradeInfo, so the trade data must already be loaded when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        // With no stored user record the activity closes at once and sends no request.
        if (EglsNative.isHaveUserRecord()) { // 是否登录
            if (null != mTradeInfo) { // 是否有充值信息
                // For flag 0 the first EglsBase channel check that holds wins. If none of the five
                // holds, nothing is requested here and the activity stays open, so onClick has to
                // start the payment from the page.
                if (0 == mTradeInfo.getFlag()) { // 直接充值

                    if (EglsBase.isGooglePay()) { // Google
                        // Progress is shown before each request; the branches of
                        // handleResultFromHelper and closeSelf hide it again.
                        showProgress();
                        PlatformManager.getInstance().purchaseByGooglePay(this, mTradeInfo);
                    } else if (EglsBase.isMycardPay()) { // MyCard
                        showProgress();
                        PlatformManager.getInstance().purchaseByMyCard(this, mTradeInfo);
                    } else if (EglsBase.isOneStorePay()) { // OneStore
                        showProgress();
                        PlatformManager.getInstance().purchaseByOneStore(this, mTradeInfo);
                    } else if (EglsBase.isGashPay()) { // Gash
                        showProgress();
                        PlatformManager.getInstance().purchaseByGash(this, mTradeInfo);
                    } else if (EglsBase.isAdyenPay()) { // Adyen
                        showProgress();
                        PlatformManager.getInstance().purchaseByAdyen(this, mTradeInfo);
                    }
                } else if (1 == mTradeInfo.getFlag()) { // MyCard面额充值
                    // Flags 1, 2 and 3 go straight to their own request without asking EglsBase
                    // which channel is active.
                    showProgress();
                    PlatformManager.getInstance().purchaseByMyCardDenomination(this, mTradeInfo);
                } else if (2 == mTradeInfo.getFlag()) { // EC充值
                    showProgress();
                    PlatformManager.getInstance().purchaseByEcPay(this, mTradeInfo);
                } else if (3 == mTradeInfo.getFlag()) { // EB充值
                    showProgress();
                    PlatformManager.getInstance().purchaseByEbPay(this, mTradeInfo);
                } else {
                    // Any flag other than 0 to 3 ends the activity without a request.
                    closeSelf();
                }
            } else {
                closeSelf();
            }
        } else {
            closeSelf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 页面初始化数据
    @Override
    protected void initData() {
        // Stored before anything else so that later toasts and helper calls have a Context.
        me = this;
        // The launching intent must carry extras, because getExtras returns null when it has none
        // and the reads below would then fail.
        final Bundle bundle = getIntent().getExtras();

        mTradeInfo = new TradeInfo();
        // Amount defaults to an empty string, but isHaveProduct and the Google branch later parse
        // it as a number, so a missing amount makes those parses throw.
        mTradeInfo.setAmount(bundle.getString("amount", ""));
        mTradeInfo.setProductId(bundle.getString("productId", ""));
        mTradeInfo.setProductName(bundle.getString("productName", ""));
        mTradeInfo.setCpOrderInfo(bundle.getString("cpOrderInfo", ""));
        mTradeInfo.setSandBox(bundle.getBoolean("isSandboxMode", false));
        mTradeInfo.setOtherParam(bundle.getString("otherParam", ""));
        mTradeInfo.setFlag(bundle.getInt("flag", 0)); // 0:直接充值, 1:Mycard面额充值, 2:EC充值, 3:EB充值
        mTradeInfo.setServerId(bundle.getString("serverId", "0"));
        mTradeInfo.setRoleId(bundle.getString("roleId", "0"));
        mTradeInfo.setRoleLevel(bundle.getInt("roleLevel", 0));
        mTradeInfo.setVipLevel(bundle.getInt("vipLevel", 0));
        // The purchase type defaults to "inapp" and is passed unchanged to the Google Play helper.
        mTradeInfo.setPurchaseType(bundle.getString("purchaseType", "inapp"));
        // Server, role and level are copied into EglsNative when the data is loaded,
        // before any purchase request is made.
        EglsNative.setUserSubgame(mTradeInfo.getServerId());
        EglsNative.setUserRoleId(mTradeInfo.getRoleId());
        // The int levels become strings by concatenation: role level 12 becomes "12".
        EglsNative.setUserLevel(mTradeInfo.getRoleLevel() + "");
        EglsNative.setUserVipLevel(mTradeInfo.getVipLevel() + "");

        // Only shown on the base page, in front of the amount.
        payUnit = bundle.getString("payUnit", ""); // 点数单位

        // Every launch starts on the base page; only the card buttons in onClick move it to the
        // card page.
        pageAction = Action.UI.PAY_BASE.ordinal();
    }

    // 页面初始化布局
    @Override
    protected void initViews() {
        // The ids below must exist in this layout, or findViewById returns null and the
        // setOnClickListener calls fail.
        setContentView(R.layout.egls_agp_pay_layout);
        clPayFrame = findViewById(R.id.cl_pay_frame);
        ibPayClose = findViewById(R.id.ib_pay_close);
        // onClick tells the senders apart by comparing against these fields, so each clickable
        // widget needs this activity as its listener.
        ibPayClose.setOnClickListener(this);
        tvPayTitle = findViewById(R.id.tv_pay_title);
        tvPayMessage = findViewById(R.id.tv_pay_message);
        tvPayTip = findViewById(R.id.tv_pay_tip);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        ibPayAlipay = findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);
        ibPayWeChat = findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);
        ibPayMobile = findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);
        ibPayUnicom = findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);
        ibPayTelecom = findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);
        ibPayJcard = findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);
        etPayNumber = findViewById(R.id.et_pay_number);
        etPayPassword = findViewById(R.id.et_pay_password);
        btnPaySubmit = findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);
        // The warning text is only made visible on the card page, by setPayUI4Card.
        tvPayWarning = findViewById(R.id.tv_pay_warning);
    }

    @Override
    protected void changeUI(final View v) {
        // The old page is hidden before the new one is shown. tvPayMessage and tvPayAmount belong
        // to both pages, so reversing the two calls would leave them hidden. The View argument is
        // not read.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    @Override
    protected void handleResultFromHelper(final int requestState, final int requestCode, final int resultCode, final String message) {
        // Hex literals for 0 and 2, compared against requestState below.
        final int NOTHING_REQUEST_CODE  = 0x00000;
        final int WEB_REQUEST_CODE      = 0x00002;

        // A requestState of 0 or 2 ends the purchase for any channel: a tip is shown and the
        // activity closes before the request action is even read.
        if (NOTHING_REQUEST_CODE == requestState || WEB_REQUEST_CODE == requestState) { // 网页、无
            // Both states show the same tip no matter which channel was in progress.
            hideProgress();
            LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_5));
            closeSelf();
            return;
        }

        // The channel and its outcome are read back from EglsNative; the requestCode
        // and resultCode arguments are not used to pick a branch.
        final int requestAction = EglsNative.getPassportRequestAction();
        // Debug output only; the labels reuse the names requestCode and resultCode for the
        // EglsNative values.
        EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():requestCode = " + requestAction);
        final int responseAction = EglsNative.getPassportResponse();
        EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():resultCode = " + responseAction);

        // Alipay app payment. On success with a non-empty order string, onStart is reported and
        // the order goes to the Alipay SDK; the SDK result then decides between onFinish and
        // onError.
        if (requestAction == Action.Request.ALI.ordinal()) { // 支付宝支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                final String orderInfo = EglsNative.getTradeResult();
                EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);
                if (TextUtils.isEmpty(orderInfo)) {
                    showWarningToast();
                } else {
                    // 通知第三方充值开始
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    AliPayHelper.getInstance().requestPurchase(me, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
                        @Override
                        public void onPayResult(final String result) {
                            // Only the exact string "9000" counts as paid. Any other result,
                            // including null, which TextUtils.equals handles, is reported as
                            // onError.
                            if (TextUtils.equals(result, "9000")) {
                                //双方确认成功然后处理发奖逻辑
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onFinish(mTradeInfo); // 通知第三方充值结束
                                }
                            } else {
                                //交易失败
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                                }
                            }
                        }
                    });
                }
            } else{
                // A failed order request shows the server message but leaves the activity open, so
                // another method can be tried.
                hideProgress();
                LogUtil.toast(me, EglsNative.getPassportMessage());
            }
        } else if (requestAction == Action.Request.ALI_WEB.ordinal()) { // 支付宝Web支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                // For the web variant the trade result is the whole page address. The browser
                // opens it and this activity closes.
                final String paramsUrl = EglsNative.getTradeResult();
                EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + paramsUrl);
                if (TextUtils.isEmpty(paramsUrl)) {
                    showWarningToast();
                } else {
                    final Intent intent = new Intent(me, EglsBrowserAcitivity.class);
                    intent.putExtra("url", paramsUrl);
                    startActivity(intent);
                    // Card buttons are re-enabled before closing; this only has an effect in Egls
                    // pay mode.
                    unlockButton();
                    closeSelf(); // 网页充值，直接关闭
                }
            } else{
                hideProgress();
                LogUtil.toast(me, EglsNative.getPassportMessage());
            }
        } else if (requestAction == Action.Request.WX.ordinal()) { // 微信支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                final String params = EglsNative.getTradeResult();
                EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():wxpay orderInfo = " + params);
                // The server answer must be a JSON object with partnerid, prepayid, noncestr,
                // timestamp and sign. The fields are checked in that order, and the first empty
                // one is logged and ends the attempt with the warning toast.
                if (FormatUtil.isEmpty(params)) {
                    showWarningToast(); // 充值失败提示
                } else {
                    try {
                        // Text that is not a JSON object throws JSONException; the catch below
                        // then reports onError and closes.
                        final JSONObject json = new JSONObject(params);
                        final String partnerId = json.optString("partnerid", "");
                        if (FormatUtil.isEmpty(partnerId)) {
                            EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay partnerId is null");
                            showWarningToast(); // 充值失败提示
                        } else {
                            final String prepayId = json.optString("prepayid", "");
                            if (FormatUtil.isEmpty(prepayId)) {
                                EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay prepayId is null");
                                showWarningToast(); // 充值失败提示
                            } else {
                                final String nonceStr = json.optString("noncestr", "");
                                if (FormatUtil.isEmpty(nonceStr)) {
                                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay nonceStr is null");
                                    showWarningToast(); // 充值失败提示
                                } else {
                                    final String timeStamp = json.optString("timestamp", "");
                                    if (FormatUtil.isEmpty(timeStamp)) {
                                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay timeStamp is null");
                                        showWarningToast(); // 充值失败提示
                                    } else {
                                        final String sign = json.optString("sign", "");
                                        if (FormatUtil.isEmpty(sign)) {
                                            EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay sign is null");
                                            showWarningToast(); // 充值失败提示
                                        } else {
                                            // 通知第三方充值开始
                                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                EglsBase.getSDKPurchaseHandler().onStart();
                                            }

                                            // Maps the WeChat outcome onto the purchase handler:
                                            // success becomes onFinish with mTradeInfo, error
                                            // becomes onError without forwarding code or message,
                                            // and cancel becomes onCancel.
                                            WeChatPayHelper.getInstance().requestPurchase(me, partnerId, prepayId, nonceStr, timeStamp, sign, new WeChatPayHelper.WeChatPurchaseCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                        EglsBase.getSDKPurchaseHandler().onFinish(mTradeInfo); // 通知第三方充值结束
                                                    }
                                                }
                                                @Override
                                                public void onError(final int code, final String message) {
                                                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {
                                                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                        EglsBase.getSDKPurchaseHandler().onCancel(); // 通知第三方充值取消
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        hideProgress();
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                        }
                        closeSelf();
                    }
                }
            } else {
                hideProgress();
                LogUtil.toast(me, EglsNative.getPassportMessage());
            }
        } else if (requestAction == Action.Request.GOOGLE.ordinal()) { // Google Play支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                // Order info and a fresh request code are stored on mTradeInfo before checking, so
                // the checks below read the stored values.
                mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
                mTradeInfo.setGooglePlayRequestCode(getRequestCode());
                // The checks run in order: product id present, order info in the format
                // isEGLSOrderId accepts, then a positive request code. getRequestCode always
                // returns 101 to 999, so the last check passes for codes it made.
                if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                    showWarningToast(); // 充值失败提示
                } else if (!FormatUtil.isEGLSOrderId(mTradeInfo.getEglsOrderInfo())) {
                    showWarningToast(); // 充值失败提示
                } else if (mTradeInfo.getGooglePlayRequestCode() <= 0) {
                    showWarningToast(); // 充值失败提示
                } else {
                    // Facebook统计
                    FacebookLogger.getInstance().logInitiatedCheckoutEvent(System.currentTimeMillis()+"", "product", 1, true, Settings.eglsPayCurrency, Double.parseDouble(mTradeInfo.getAmount()));

                    // 通知第三方充值开始
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    GooglePlayHelper.getInstance().requestPurchase(mTradeInfo.getPurchaseType(), mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), mTradeInfo.getGooglePlayRequestCode(), mTradeInfo.getAmount());
                }
            } else {
                // Unlike the Alipay and WeChat branches, a failed order request closes the
                // activity without a message.
                hideProgress();
                closeSelf();
            }
        } else if (requestAction == Action.Request.MYCARD.ordinal()) { // MyCard支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                // The trade result is used as the MyCard order id for the client SDK, or as the
                // page address for denomination payment.
                final String orderId = EglsNative.getTradeResult();
                if (FormatUtil.isEmpty(orderId)) {
                    showWarningToast(); // 充值失败提示
                } else {
                    if (mTradeInfo.getFlag() == 1) { // MyCard面额充值
                        final Intent gotoPay = new Intent(me, EglsBrowserAcitivity.class);
                        // The step tells the browser activity this page is a MyCard web payment.
                        gotoPay.putExtra("clientAction", Action.Step.MYCARD_WEB_PAY.ordinal());
                        gotoPay.putExtra("url", orderId);
                        startActivity(gotoPay);
                        unlockButton();
                        closeSelf(); // 面额充值在网页做，直接结束它
                    } else { // MyCard客户端充值
                        // 通知第三方充值开始
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onStart();
                        }
                        // The MyCard client's result comes back through onActivityResult with
                        // request code 9999.
                        MyCardHelper.getInstance().requestPurchase(me, orderId, mTradeInfo.getAmount(), mTradeInfo.getProductId());
                    }
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestAction == Action.Request.ONE_STORE.ordinal()) { // OneStore支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
                // The code is kept on mTradeInfo so onActivityResult can recognise the OneStore
                // result by comparing against it.
                mTradeInfo.setOnestoreRequestCode(getRequestCode());
                if (FormatUtil.isEmpty(mTradeInfo.getEglsOrderInfo())) {
                    showWarningToast(); // 充值失败提示
                } else if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                    showWarningToast(); // 充值失败提示
                } else {
                    // 通知第三方充值开始
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }
                    OneStoreHelperV5.getInstance().requestPurchase(me, mTradeInfo.getEglsOrderInfo(), mTradeInfo.getProductName(), mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getOnestoreRequestCode());
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestAction == Action.Request.GASH.ordinal()) { // Gash支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                // The trade result is expected as "orderId|params": "A1|k=v" gives order id "A1"
                // and Gash params "k=v". Any pieces after the second are ignored.
                if (!FormatUtil.isEmpty(EglsNative.getTradeResult())) {
                    final String params[] = EglsNative.getTradeResult().split("\\|");
                    if(params.length > 1){
                        final String orderId = params[0];
                        final String gashParams = params[1];

                        mTradeInfo.setEglsOrderInfo(orderId);

                        // 通知第三方充值开始
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onStart();
                        }

                        GashHelper.getInstance().requestPurchase(me, mTradeInfo, gashParams);
                        // Returning here keeps the warning toast below from running after a
                        // purchase has started.
                        return;
                    }
                }

                // Reached when the trade result is empty or has no pipe.
                showWarningToast(); // 充值失败提示
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestAction == Action.Request.ADYEN.ordinal()) { // Adyen支付
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                // Same "orderId|payload" split as Gash but without the emptiness check. An empty
                // result splits into one empty piece and takes the warning path.
                final String params[] = EglsNative.getTradeResult().split("\\|");
                if(params.length > 1){
                    final String orderId = params[0];
                    final String jsonStr = params[1];
                    mTradeInfo.setEglsOrderInfo(orderId);

                    // 通知第三方充值开始
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        // onStart is reported before decoding, so a decoding failure reports
                        // onStart followed by onError.
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }
                    try {
                        // The session part is URL-decoded as UTF-8: "%7B%22a%22%3A1%7D" becomes
                        // {"a":1}, and a '+' becomes a space.
                        final String paymentSession = URLDecoder.decode(jsonStr, "UTF-8");
                        // 唤起Adyen充值页面
                        AdyenHelper.getInstance().handlePaymentSessionResponse(this, paymentSession);
                    } catch (final UnsupportedEncodingException e) {
                        e.printStackTrace();
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                        }
                    }

                }else{
                    showWarningToast(); // 充值失败提示
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestAction == Action.Request.EC.ordinal()) { // EC充值
            // Unlike the channel branches, responseAction is not checked; only an empty trade
            // result is refused. The result must be a JSON object whose "order" value is itself
            // JSON text. If it is missing, new JSONObject("") throws and the catch closes the
            // activity.
            final String params = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(params)) {
                showWarningToast(); // 充值失败提示
            } else {
                try {
                    final JSONObject postData = new JSONObject(params);
                    final String order = postData.optString("order", "");
                    EglsTester.printDebug("order = " + order);
                    final String callbackURL = postData.optString("callbackURL", "");
                    EglsTester.printDebug("callbackURL = " + callbackURL);
                    final JSONObject orderJson = new JSONObject(order);
                    // The trade number from the order becomes the stored order info, or an empty
                    // string if that key is absent.
                    final String EglsOrderInfo = orderJson.optString("MerchantTradeNo", "");
                    mTradeInfo.setEglsOrderInfo(EglsOrderInfo);

                    // 通知第三方充值开始
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    final Intent gotoPay = new Intent(me, EglsBrowserAcitivity.class);
                    gotoPay.putExtra("clientAction", Action.Step.EC_WEB_PAY.ordinal());
                    // Each order field is appended as key=value&, with the value URL-encoded as
                    // UTF-8. Callback "P" with order {"a":1,"b":"c d"} gives "P?a=1&b=c+d", with
                    // the fields in the JSONObject's iteration order.
                    String webUrl = callbackURL + "?";
                    final Iterator<String> keys = orderJson.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        final Object value = orderJson.get(key);
                        webUrl += key + "=" + URLEncoder.encode(value.toString(), "UTF-8") + "&";
                    }
                    // Drops the last character, the trailing '&'. For an order with no fields this
                    // is the '?', so the address is just the callback URL.
                    webUrl = webUrl.substring(0, webUrl.length() - 1);
                    gotoPay.putExtra("url", webUrl);
                    startActivity(gotoPay);
                    unlockButton();
                    closeSelf(); // 网页充值，直接关闭
                } catch (final JSONException e) {
                    // Both failures report onError and close, so the caller is told the payment
                    // did not start.
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                }
            }
        } else if (requestAction == Action.Request.EB.ordinal()) { // EB充值
            // Same flow as EC, except the order id comes from "OrderId" and the browser gets the
            // EB step.
            final String params = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(params)) {
                showWarningToast(); // 充值失败提示
            } else {
                try {
                    final JSONObject postData = new JSONObject(params);
                    final String order = postData.optString("order", "");
                    EglsTester.printDebug("order = " + order);
                    final String callbackURL = postData.optString("callbackURL", "");
                    EglsTester.printDebug("callbackURL = " + callbackURL);
                    final JSONObject orderJson = new JSONObject(order);
                    final String EglsOrderInfo = orderJson.optString("OrderId", "");
                    mTradeInfo.setEglsOrderInfo(EglsOrderInfo);

                    // 通知第三方充值开始
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    final Intent gotoPay = new Intent(me, EglsBrowserAcitivity.class);
                    gotoPay.putExtra("clientAction", Action.Step.EB_WEB_PAY.ordinal());
                    // Built the same way as the EC address, so an order with no fields again
                    // yields only the callback URL.
                    String webUrl = callbackURL + "?";
                    final Iterator<String> keys = orderJson.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        final Object value = orderJson.get(key);
                        webUrl += key + "=" + URLEncoder.encode(value.toString(), "UTF-8") + "&";
                    }
                    webUrl = webUrl.substring(0, webUrl.length() - 1);
                    gotoPay.putExtra("url", webUrl);
                    startActivity(gotoPay);
                    unlockButton();
                    closeSelf(); // 网页充值，直接关闭
                } catch (final JSONException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                }
            }
        } else if (requestAction == Action.Request.CARD.ordinal()) { // 卡密
            // Card payment result. Both outcomes show the server message in a dialog, but only the
            // success dialog closes the activity on confirm.
            if (responseAction == Action.Response.SUCCESS.ordinal()) {
                hideProgress();
                final String passportMessage = EglsNative.getPassportMessage();
                final String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                final String positiveText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                DialogUtil.showDialog(me, title, passportMessage, false, positiveText, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(final DialogInterface dialogInterface, final int which) {
                        dialogInterface.dismiss();
                        closeSelf();
                    }
                });
            } else {
                // The failure dialog only dismisses itself, leaving the card page open with its
                // entered values for another try.
                hideProgress();
                final String passportMessage = EglsNative.getPassportMessage();
                final String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                final String positiveText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                DialogUtil.showDialog(me, title, passportMessage, false, positiveText, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(final DialogInterface dialogInterface, final int which) {
                        dialogInterface.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onPressCross(final boolean fromBackKey) { // 点击关闭
        // On the card page the cross returns to the base page instead of closing. fromBackKey is
        // not read, so the back key and the cross behave the same.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) { // 点卡支付完以后，点X返回到之前的画面
            pageAction = Action.UI.PAY_BASE.ordinal();
            changeUI(ibPayClose);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            closeSelf();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():requestCode = " + requestCode);
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():resultCode = " + resultCode);

        // Each request code is forwarded only while its channel is active, otherwise the result is
        // ignored. OneStore codes from getRequestCode lie in 101 to 999, so they never equal the
        // fixed 9999 or 1 checked first.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) { // MyCard
            if (EglsBase.isMycardPay()) {
                // Only RESULT_OK goes to the MyCard helper. A cancel or any other code counts as
                // an error and closes the activity.
                if (resultCode == Activity.RESULT_OK) {
                    MyCardHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                } else {
                    hideProgress();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                }
            }
        } else if (requestCode == 1) { // GASH
            if (EglsBase.isGashPay()) {
                // Gash counts resultCode 1 as success, not Activity.RESULT_OK, which is -1.
                if (resultCode == 1) {
                    GashHelper.getInstance().onActivityResult(requestCode, resultCode, data, mTradeInfo);
                } else {
                    hideProgress();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                }
            }
        } else if (requestCode == mTradeInfo.getOnestoreRequestCode()) { // OneStore
            // Matched against the code saved in the OneStore branch of handleResultFromHelper; as
            // with MyCard, only RESULT_OK is forwarded.
            if (EglsBase.isOneStorePay()) {
                if (resultCode == Activity.RESULT_OK) {
                    OneStoreHelperV5.getInstance().onActivityResult(requestCode, resultCode, data);
                } else {
                    hideProgress();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError(); // 通知第三方充值失败
                    }
                    closeSelf();
                }
            }
        } else if (requestCode == AdyenHelper.REQUEST_CODE_CHECKOUT) {
            // Every result code is forwarded together with mTradeInfo; no error handling is done
            // here.
            if(EglsBase.isAdyenPay()) {
                AdyenHelper.getInstance().onActivityResult(requestCode, resultCode, data, mTradeInfo);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Senders are matched by the view fields bound in initViews.
        if (v.equals(ibPayClose)) {
            onPressCross(false);
        } else if (v.equals(ibPayAlipay)) {
            showProgress();
            // Alipay and WeChat each start a server order; the answer arrives in the ALI or WX
            // branch of handleResultFromHelper.
            PlatformManager.getInstance().purchaseByAliPay(this, mTradeInfo);
        } else if (v.equals(ibPayWeChat)) {
            showProgress();
            PlatformManager.getInstance().purchaseByWeChatPay(this, mTradeInfo);
        } else if (v.equals(btnPaySubmit)) {
            // The number is checked before the password, so when both are empty only the number
            // tip appears. The card type sent is the stepAction chosen by the last card button.
            final String number = etPayNumber.getText().toString();
            final String password = etPayPassword.getText().toString();

            if (FormatUtil.isEmpty(number)) { // 非空检测
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_46));
            } else if (FormatUtil.isEmpty(password)) { // 非空检测
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_47));
            } else {
                // The server answer arrives in the CARD branch of handleResultFromHelper.
                PlatformManager.getInstance().purchaseWithPayStep(this, stepAction, mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getCpOrderInfo(), number, password);
            }
        } else {
            if (v.equals(ibPayMobile)) { // 移动
                // A card button only opens the card page when the amount is one of its face
                // values. For example, "20" opens it for Telecom, while "10" shows tip 44 instead.
                if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                    pageAction = Action.UI.PAY_CARD.ordinal();
                    stepAction = Action.Step.MOBILE_PAY.ordinal();
                    // changeUI does not read its argument, so every card button passes
                    // ibPayMobile.
                    changeUI(ibPayMobile);
                } else {
                    LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
                }
            } else if (v.equals(ibPayUnicom)) { // 联通
                if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                    pageAction = Action.UI.PAY_CARD.ordinal();
                    stepAction = Action.Step.UNICOM_PAY.ordinal();
                    changeUI(ibPayMobile);
                } else {
                    LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
                }
            } else if (v.equals(ibPayTelecom)) { // 电信
                if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                    pageAction = Action.UI.PAY_CARD.ordinal();
                    stepAction = Action.Step.TELECOM_PAY.ordinal();
                    changeUI(ibPayMobile);
                } else {
                    LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
                }
            } else if (v.equals(ibPayJcard)) { // 捷卡
                if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                    pageAction = Action.UI.PAY_CARD.ordinal();
                    stepAction = Action.Step.J_CARD_PAY.ordinal();
                    changeUI(ibPayMobile);
                } else {
                    LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
                }
            }

        }
    }

    public void showWarningToast() {
        // Outside Egls pay mode the activity closes; inside it the page stays open with its
        // buttons unlocked, so the user can choose another method.
        hideProgress();
        LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_45));
        unlockButton();
        if (!EglsBase.isEglsPay()) {
            closeSelf(); // 不是Egls充值才需要关闭
        }
    }

    private void closeSelf() {
        // Progress is hidden before finish so no indicator is left behind by the closing activity.
        hideProgress();
        finish();
    }

    private static int getRequestCode() {
        // Math.random()*999 lies in [0, 999), so the cast plus one gives 1 to 999, and the loop
        // retries until the value exceeds 100. A draw of 0.05 gives 49+1 = 50 and retries; 0.5
        // gives 499+1 = 500, which is returned.
        int requestCode = -1;
        while (requestCode <= 100) { // 防止生成过小的数字
            requestCode = (int) (Math.random() * 999) + 1;
        }
        return requestCode;
    }

    private void lockButton() {
        // Only the four card buttons are affected, and only in Egls pay mode.
        if (EglsBase.isEglsPay()) {
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    private void unlockButton() {
        // Called before the web branches close and from showWarningToast.
        if (EglsBase.isEglsPay()) {
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    private boolean isHaveProduct(final String amount, final int[] products) {
        // The amount is parsed as a float and compared with each int face value, so "30" and
        // "30.0" both match 30 and "30.5" matches nothing. An empty or non-numeric amount throws
        // NumberFormatException.
        boolean isHaveProduct = false;
        for (final int product : products) {
            if (product == Float.parseFloat(amount)) {
                isHaveProduct = true;
                break;
            }
        }

        return isHaveProduct;
    }

    private void setPayUI4Base(final int visibility) {
        // The base page exists only in Egls pay mode; any other mode hides the whole frame in the
        // else branch.
        if (EglsBase.isEglsPay()) {
            tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));
            tvPayMessage.setVisibility(visibility);
            tvPayTip.setVisibility(visibility);
            // Unit and amount joined by a space: unit "pts" with amount "30" shows "pts 30".
            tvPayAmount.setText(payUnit + " " + mTradeInfo.getAmount());
            tvPayAmount.setVisibility(visibility);

            // Alipay and WeChat follow the requested visibility only when EglsSdkFacade enables
            // them; otherwise they stay hidden.
            if (EglsSdkFacade.isEnableAliPay) {
                ibPayAlipay.setVisibility(visibility);
            } else {
                ibPayAlipay.setVisibility(View.GONE);
            }

            if (EglsSdkFacade.isEnableWeChatPay) {
                ibPayWeChat.setVisibility(visibility);
            } else {
                ibPayWeChat.setVisibility(View.GONE);
            }

            // 国内运营商充值卡默认都先不显示
            ibPayMobile.setVisibility(View.GONE);
            ibPayUnicom.setVisibility(View.GONE);
            ibPayTelecom.setVisibility(View.GONE);
            ibPayJcard.setVisibility(View.GONE);

            // 设置国内运营商充值卡的显示图片，并根据参数控制显示
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) { // 移动
                // Each card button gets one of two images, depending on whether the amount is one
                // of that card's face values.
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) { // 联通
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) { // 电信
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) { // 捷卡
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        } else {
            clPayFrame.setVisibility(View.GONE);
        }
    }

    private void setPayUI4Card(final int visibility) {
        // tvPayMessage and tvPayAmount are shared with the base page, which is why changeUI hides
        // one page before showing the other.
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);
        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);

        // 显示Title
        if (stepAction == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepAction == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepAction == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepAction == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

}
