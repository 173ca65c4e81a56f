/*
 * Singleton that starts the AdBrix SDK when the app launches and later reports in-app purchases to
 * it. initApplication must run first: it reads the igaw_enable flag and the app and secret keys
 * from the manifest meta-data. It initializes only for KR publishment and only when both keys are
 * present. Only a completed initialization sets checkState, so until then isReady is false and
 * trackEventPurchase does nothing.
 */
package com.norlavex.support.igaw;

import android.app.Application;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;

import java.util.ArrayList;

public class IgawHelper {

    private static final int RESULT_INIT_IGAW_SUCCESS = 0;
    private static final int RESULT_INIT_IGAW_WITHOUT_APP_KEY = 1;
    private static final int RESULT_INIT_IGAW_WITHOUT_HASH_KEY = 2;
    private static final int RESULT_INIT_IGAW_WITHOUT_ABLE = 3;

    private static IgawHelper instance;
    /**
     * Manifest switch; being true on its own does not make tracking active.
     */
    private boolean isEnable = false;
    /**
     * Set only after initializeSdk and the lifecycle registration have both run, so a true value
     * implies isEnable is also true.
     */
    private boolean checkState = false;

    private IgawHelper() {
    }

    public static synchronized IgawHelper getInstance() {
        if (instance == null) {
            instance = new IgawHelper();
        }
        return instance;
    }

    public void initApplication(Application application) {
        isEnable = AppUtil.getAppMeta(application).getBoolean("igaw_enable", false);
        if (isEnable && EglsBase.isKRPublishment()) {
            String appKey = AppUtil.getAppMeta(application).getString("AdBrixRmAppKey", "");
            String secretKey = AppUtil.getAppMeta(application).getString("AdBrixRmSecretKey", "");
            // A missing key leaves checkState false, so later purchase reports are silently
            // skipped rather than failing.
            if (FormatUtil.isEmpty(appKey) || FormatUtil.isEmpty(secretKey)) {
                return;
            }
            AbxActivityHelper.initializeSdk(application, appKey, secretKey);
            // Registering these callbacks lets the SDK observe every activity's lifecycle from
            // here on.
            application.registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public void trackEventPurchase(String amount, String orderId, String productId, String productName) {
        if (isEnable && isReady()) {
            LogUtil.debug("IgawHelper -> trackEventPurchase(" + amount + "," + orderId + "," + productId + "," + productName + ")");
            try {
                AdBrixRm.CommerceCategoriesModel categoriesModel = new AdBrixRm.CommerceCategoriesModel().setCategory("iap");
                AdBrixRm.AttrModel attrModel = new AdBrixRm.AttrModel().setAttrs("type","normal");
                AdBrixRm.AttrModel purchaseAttrModel = new AdBrixRm.AttrModel().setAttrs("quantity",1L);
                AdBrixRm.CommonProperties.Purchase purchase = new AdBrixRm.CommonProperties.Purchase().setAttrModel(purchaseAttrModel);
                AdBrixRm.CommerceProductModel model = new AdBrixRm.CommerceProductModel();
                // Each call reports one unit of one product in KRW with no discount. amount must
                // be plain numeric text: "4900" becomes price 4900.0, while "4,900" throws
                // NumberFormatException, which the catch below swallows, so that event is dropped.
                model.setProductID(productId).setProductName(productName).setPrice(Double.parseDouble(amount)).setQuantity(1).setDiscount(0.0).setCurrency(AdBrixRm.Currency.KR_KRW).setCategory(categoriesModel).setAttrModel(attrModel);
                ArrayList<AdBrixRm.CommerceProductModel> productList = new ArrayList<>();
                productList.add(model);
                // The two 0.0 arguments leave the order-level amounts at zero.
                AbxCommon.purchase(orderId, productList, 0.0, 0.0, AdBrixRm.CommercePaymentMethod.MobilePayment, purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
