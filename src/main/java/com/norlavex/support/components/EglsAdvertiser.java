package com.norlavex.support.components;

import android.app.Application;

import com.norlavex.support.google.admob.AdMobHelper;
import com.norlavex.support.utils.LogUtil;

/**
 * The game's ads: one AdMob rewarded video, readied with the Application, following the game
 * activity's lifecycle and shown when the game asks. Its events reach the game through the SDK
 * action handler (ad_show, ad_skip, ad_close, ad_error).
 */
public class EglsAdvertiser {
    private static EglsAdvertiser instance = null;

    private EglsAdvertiser() {
    }

    public static synchronized EglsAdvertiser getInstance() {
        if (null == instance) {
            instance = new EglsAdvertiser();
        }
        return instance;
    }

    public static void initApplication(Application application) {
        LogUtil.debug("EglsAdvertiser -> initApplication()");
        AdMobHelper.getInstance().checkState(application);
    }

    /**
     * Runs after the game activity is set on EglsBase: the ad loads with it.
     */
    public void onCreate() {
        AdMobHelper.getInstance().onCreate();
    }

    public void onResume() {
        AdMobHelper.getInstance().onResume();
    }

    public void onPause() {
        AdMobHelper.getInstance().onPause();
    }

    public void onDestroy() {
        AdMobHelper.getInstance().onDestroy();
    }

    /**
     * adType and adData come from the game as they are; there is one rewarded ad, shown for any.
     */
    public void showAd(String adType, String adData) {
        LogUtil.debug("EglsAdvertiser -> showAd(" + adType + "," + adData + ")");
        AdMobHelper.getInstance().showRewardAd();
    }
}
