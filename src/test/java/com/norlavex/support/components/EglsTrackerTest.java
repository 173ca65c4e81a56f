/*
 * Checks that EglsTracker reports a purchase to IGAW only when the manifest meta-data names the KR
 * area and sets igaw_enable. IGAW's work shows up as messages logged under the AdBrixRm tag. The
 * test first runs with the manifest as built. It then edits the package's meta-data in place
 * through Robolectric's package manager shadow and initialises the tracker again.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** IGAW reports purchases in the KR publishment only. */
@RunWith(RobolectricTestRunner.class)
public class EglsTrackerTest {

    @After
    public void tearDown() {
        // The meta-data was edited in place, so EglsBase is initialised again from the application
        // after the test.
        EglsBase.initApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void igawReportsPurchasesOnlyInKrPublishment() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's GLOBAL build: IGAW stays off.
        EglsTracker.initApplication(app);
        EglsTracker.getInstance().trackEventPurchase("4900", "order-global", "gem_100", "gem_100");
        assertEquals(List.of(), logs("AdBrixRm"));

        // A KR build with IGAW on: the tracker's own start reads the area before IGAW asks for it.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("EGLS_PUBLISHMENT_AREA", "KR");
        meta.putBoolean("igaw_enable", true);
        EglsTracker.initApplication(app);
        EglsTracker.getInstance().trackEventPurchase("4900", "order-kr", "gem_100", "gem_100");
        List<String> igaw = logs("AdBrixRm");
        // Exactly two lines are expected: the IGAW start, then the purchase. The purchase text
        // carries the order id, the product, quantity 1, the price 4900 as a double and KR_KRW.
        assertEquals(2, igaw.size());
        assertTrue(igaw.get(0).startsWith("initializeSdk(lawus-adbrix-app)"));
        assertTrue(igaw.get(1), igaw.get(1).startsWith("purchase(order-kr): [gem_100(gem_100) 1 x 4900.0 KR_KRW"));
    }

    private static List<String> logs(String tag) {
        // Collects the message text for one tag in the order ShadowLog recorded it; an empty list
        // means nothing was logged under that tag.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
