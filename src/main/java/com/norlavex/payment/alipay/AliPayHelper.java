/*
 * Wraps the Alipay SDK behind a lazily created singleton. initApplication resolves the configured
 * app id in Settings and records whether it is usable, and both the purchase and the installation
 * check refuse to work until that flag is true. A purchase runs PayTask.payV2 on a new thread and
 * hands only the result status string to the callback.
 */
package com.norlavex.payment.alipay;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.Map;

public class AliPayHelper {

    private static final String APP_ID_BJEGLS = "ALIPAY_APP_ID_BJEGLS";
    private static final String APP_ID_XJEGLS = "ALIPAY_APP_ID_XJEGLS";
    private static final String APP_ID_BJZJQK = "ALIPAY_APP_ID_BJZJQK";
    /**
     * Stays false until initApplication finds a non-empty app id, so calls made before
     * initialization take the not-ready branches.
     */
    private boolean checkState = false;

    private static final int RESULT_INIT_ALIPAY_SUCCESS = 0;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_ABLE = 2;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_APP = 3;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_NOTIFY_URL = 4;

    private static AliPayHelper instance;

    public synchronized static AliPayHelper getInstance() {
        if (instance == null) {
            instance = new AliPayHelper();
        }
        return instance;
    }

    private AliPayHelper() {
    }

    public interface OnAliPayResultCallback {
        void onPayResult(String result);
    }

    public void initApplication(Application application) {
        // Settings.alipayAppId must be non-null here. The three short codes are replaced by the
        // matching constant, so "XJEGLS" becomes "ALIPAY_APP_ID_XJEGLS", while any other value
        // passes through unchanged.
        if (Settings.alipayAppId.equals("BJEGLS")) {
            Settings.alipayAppId = APP_ID_BJEGLS;
        } else if (Settings.alipayAppId.equals("XJEGLS")) {
            Settings.alipayAppId = APP_ID_XJEGLS;
        } else if (Settings.alipayAppId.equals("BJZJQK")) {
            Settings.alipayAppId = APP_ID_BJZJQK;
        }
        // The emptiness check runs after the mapping, so only a value that FormatUtil treats as
        // empty leaves the helper not ready; any other string counts as success.
        if (FormatUtil.isEmpty(Settings.alipayAppId)) {
            checkState = false;
            LogUtil.debug("AliPayHelper -> initApplication(" + RESULT_INIT_ALIPAY_WITHOUT_APPID + ")");
        } else {
            checkState = true;
            LogUtil.debug("AliPayHelper -> initApplication(" + RESULT_INIT_ALIPAY_SUCCESS + ")");
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public void requestPurchase(final Activity activity, final String orderInfo, final OnAliPayResultCallback callback) {
        if (isReady()) {
            // The SDK call runs on a fresh thread, so the callback fires on that worker thread,
            // not the caller's; UI work inside the callback must be posted back.
            Thread payThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    AliPayResult aliPayResult = new AliPayResult(result);
                    String resultStatus = aliPayResult.getResultStatus();
                    if (null != callback)
                        callback.onPayResult(resultStatus);
                }
            });
            payThread.start();
        } else if (null != callback){
            // When not ready, the callback receives "1" at once on the calling thread; if callback
            // is null, nothing happens at all.
            callback.onPayResult("1");
        }
    }

    public boolean checkInstallation(Activity activity) {
        boolean bIsInstallAliPay;
        // Returns false without querying when not ready. Otherwise an absent Alipay package
        // surfaces as NameNotFoundException, which also yields false.
        if (isReady()) {
            PackageInfo packageInfo;
            try {
                packageInfo = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            bIsInstallAliPay = (packageInfo != null);
        } else {
            bIsInstallAliPay = false;
        }
        return bIsInstallAliPay;
    }
}
