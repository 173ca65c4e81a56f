/*
 * Stand-in for Google Mobile Ads' entry point (com.google.android.gms.ads.MobileAds). The ad
 * service is not rebuilt: initialize keeps the app id, and each rewarded video ad it hands out
 * plays its ads in-process (see RewardedVideoAd).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static final String TAG = "MobileAds";

    private static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
        Log.i(TAG, "initialize(" + appId + ")");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(applicationId);
    }
}
