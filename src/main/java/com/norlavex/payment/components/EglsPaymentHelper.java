package com.norlavex.payment.components;

import android.app.Activity;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

/**
 * Readies the payment channels for the game's activity and hands its resume and destroy on to the
 * ONE store helper. Each helper checks its own pay flag. Results go to the purchase handler the
 * platform registers; this class registers none.
 */
public class EglsPaymentHelper {
    private static EglsPaymentHelper instance;

    private EglsPaymentHelper() {
    }

    public static synchronized EglsPaymentHelper getInstance() {
        if (instance == null) {
            instance = new EglsPaymentHelper();
        }
        return instance;
    }

    public void initActivity(Activity activity) {
        LogUtil.debug("EglsPaymentHelper -> initActivity()");
        GooglePlayHelper.getInstance().checkState(activity);
        MyCardHelper.getInstance().checkState(activity);
        GashHelper.getInstance().checkState(activity);
        OneStoreHelperV5.getInstance().checkState(activity);
        AdyenHelper.getInstance().checkState(activity);
        if (OneStoreHelperV5.getInstance().isReady()) {
            OneStoreHelperV5.getInstance().initPurchase(activity);
        }
        if (EglsBase.isCNPublishment()) {
            AliPayHelper.getInstance().initApplication(activity.getApplication());
            WeChatPayHelper.getInstance().initApplication(activity.getApplication());
        }
    }

    public void onResume() {
        LogUtil.debug("EglsPaymentHelper -> onResume()");
        OneStoreHelperV5.getInstance().onResume();
    }

    public void onDestroy() {
        LogUtil.debug("EglsPaymentHelper -> onDestroy()");
        OneStoreHelperV5.getInstance().onDestroy();
    }
}
