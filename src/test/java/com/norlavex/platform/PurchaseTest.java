/*
 * Drives EglsPlatform.eglsPurchase end to end: each test starts the game, usually signs in as
 * guest, asks for a purchase, then checks the purchase screen, the event the game heard and any
 * toast. The static paid flags on BillingClient, PayTask and PayReq decide whether a payment
 * succeeds. The flags are reset after every test. Gated calls share one cooldown, so cooldown()
 * must run between two of them or the second yields no event and no screen.
 */
package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.norlavex.payment.wechat.WeChatPayEntryActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The purchase screen from EglsPlatform.eglsPurchase, and the checks and the cooldown before it. */
public class PurchaseTest extends PlatformTestBase {

    /**
     * The flags are static and outlive the test instance, so a flag left true would make the next
     * test's first purchase report success.
     */
    @After
    public void unpaid() {
        BillingClient.paid = false;
        PayTask.paid = false;
        PayReq.paid = false;
    }

    @Test
    public void googlePlayFlagCancelsWhenUnpaidAndFinishesWhenPaid() {
        startGame();
        guestLogin();
        EglsPlatform.eglsPurchase("4.99", "gem_100", "Gems", "order-1");
        EglsPurchaseActivity purchase = screen(EglsPurchaseActivity.class);
        // No pay channel was set at start, so the frame with the payment-method buttons stays
        // hidden.
        assertEquals(View.GONE, visibility(purchase, R.id.cl_pay_frame));
        // Billing is unpaid, so the game hears code 1 and the screen closes itself.
        expect("purchase 1");
        assertTrue(purchase.isDestroyed());

        // Without it the gate would swallow the second purchase and screen() would find nothing
        // started.
        cooldown();
        BillingClient.paid = true;
        EglsPlatform.eglsPurchase("4.99", "gem_100", "Gems", "order-2");
        purchase = screen(EglsPurchaseActivity.class);
        // Success carries code 0 and the product id, followed by the finish toast.
        expect("purchase 0 gem_100");
        assertEquals(app.getString(R.string.egls_agp_text_operation_finish), toast());
        assertTrue(purchase.isDestroyed());
    }

    @Test
    public void eglsFlagOffersAlipayAndWeChatPay() {
        // Meta-data goes in as key, value pairs; the CN area with the EGLS channel and CNY
        // currency is what shows the Alipay and WeChat Pay buttons.
        startGame("EGLS_PUBLISHMENT_AREA", "CN", "EGLS_PAY_CHANNEL", "EGLS", "EGLS_PAY_CURRENCY", "CNY",
                "alipay_app_id", "2021000117600001", "wx_app_id", "wx5e2a1c9b7d3f0011");
        guestLogin();
        EglsPlatform.eglsPurchase("6", "gem_60", "Gems", "order-3");
        EglsPurchaseActivity purchase = screen(EglsPurchaseActivity.class);
        // The amount is the currency, a space, then the price string as passed, so 6 becomes CNY
        // 6.
        assertEquals("CNY 6", text(purchase, R.id.tv_pay_amount));
        assertEquals(View.VISIBLE, visibility(purchase, R.id.ib_pay_alipay));
        click(purchase, R.id.ib_pay_alipay);
        // Alipay reports the unpaid case as code 2, where Google Play gave 1.
        expect("purchase 2");

        cooldown();
        PayReq.paid = true;
        EglsPlatform.eglsPurchase("6", "gem_60", "Gems", "order-4");
        click(screen(EglsPurchaseActivity.class), R.id.ib_pay_wechat);
        // WeChat Pay completes through its entry activity; with PayReq.paid set the game hears
        // code 0 and the product.
        screen(WeChatPayEntryActivity.class);
        expect("purchase 0 gem_60");

        // The passport refuses the order: the wait ends and its message is told.
        cooldown();
        EglsPlatform.eglsPurchase("6", "gem_60", "Gems", "order-8");
        purchase = screen(EglsPurchaseActivity.class);
        // An empty UserToken on the passport server is what makes it refuse this order.
        eglsnative.PassportServer.set("UserToken", "");
        click(purchase, R.id.ib_pay_wechat);
        assertEquals("not signed in", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badInputShowsTheTipAndNoAccountNoScreen() {
        startGame();
        EglsPlatform.eglsPurchase("4.99", "gem_100", "Gems", "order-5");
        // No account is signed in, so the purchase is dropped: no event, no screen, no toast.
        expectNothing();
        assertNull(started());
        assertNull(toast());

        cooldown();
        guestLogin();
        // Each row breaks one rule (zero price, empty product id, empty product name), and any one
        // of them alone gives the tip.
        String[][] bad = {{"0", "gem_100", "Gems"}, {"4.99", "", "Gems"}, {"4.99", "gem_100", ""}};
        for (String[] input : bad) {
            EglsPlatform.eglsPurchase(input[0], input[1], input[2], "order-6");
            assertEquals(app.getString(R.string.egls_agp_sys_tip_45), toast());
            assertNull(started());
            // Every rejected call also arms the gate, so each row must wait before the next.
            cooldown();
        }
    }

    @Test
    public void oneCooldownHoldsEveryGatedCall() {
        startGame();
        EglsPlatform.eglsPurchase("4.99", "gem_100", "Gems", "order-7");
        // Drains the main looper so whatever the purchase posted has run before the next calls.
        idle();
        EglsPlatform.eglsLogin(0);
        EglsPlatform.mailRegisterVerifyLightly(unique("gate") + "@mail.example", callback("code"));
        // The purchase was refused for having no account, yet its cooldown still holds both the
        // login and the mail code request.
        expectNothing();
        assertNull(started());

        cooldown();
        EglsPlatform.eglsLogin(0);
        assertNotNull(started());
    }
}
