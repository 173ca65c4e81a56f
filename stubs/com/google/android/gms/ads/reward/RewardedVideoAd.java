/*
 * Stand-in for Google Mobile Ads' rewarded video ad
 * (com.google.android.gms.ads.reward.RewardedVideoAd). The ad service is not rebuilt: a load
 * answers on the main thread as loaded, or as failed when the ad unit id is empty (invalid
 * request) or when the system property stub.admob.load=fail is set (no fill). A show plays the
 * loaded ad at once: opened, started, completed, rewarded, closed; with stub.admob.show=skip the
 * viewer closes it before the end (no completion, no reward). A shown ad is used up.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String TAG = "MobileAds";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String applicationId;
    private RewardedVideoAdListener listener;
    private String loadedAdUnitId;
    private boolean paused;

    public RewardedVideoAd(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loadedAdUnitId != null;
    }

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        Log.i(TAG, "loadAd(" + adUnitId + ") for " + applicationId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty() || applicationId == null) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else if ("fail".equals(System.getProperty("stub.admob.load"))) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    loadedAdUnitId = adUnitId;
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (loadedAdUnitId == null || listener == null || paused) {
            Log.i(TAG, "show(): no ad to show");
            return;
        }
        final String adUnitId = loadedAdUnitId;
        final boolean skipped = "skip".equals(System.getProperty("stub.admob.show"));
        loadedAdUnitId = null;
        Log.i(TAG, "show(" + adUnitId + ")" + (skipped ? ": skipped by the viewer" : ""));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                if (!skipped) {
                    l.onRewardedVideoCompleted();
                    // The reward is named after the ad unit, e.g. ".../reward" grants one "reward".
                    l.onRewarded(new RewardItem(adUnitId.substring(adUnitId.lastIndexOf('/') + 1), 1));
                }
                l.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    public void destroy(Context context) {
        listener = null;
        loadedAdUnitId = null;
    }
}
