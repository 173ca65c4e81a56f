/*
 * Manages a single rewarded video ad from the Google Mobile Ads SDK through a lazily created
 * singleton. checkState must run first: it reads the enable flag and the two ids from the app's
 * manifest metadata. onCreate then initializes the SDK on EglsBase.gameActivity, installs a
 * listener and starts the first load. The pause, resume and destroy methods pass the activity
 * lifecycle on to the ad. Each public action returns early unless the feature is enabled and both
 * ids are non-empty.
 */
package com.norlavex.support.google.admob;

import android.app.Application;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobHelper{

	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static AdMobHelper instance = null;
	private boolean isEnable = false;
	/**
	 * True only when checkState found the feature enabled and both ids non-empty. If the flag is
	 * off, checkState leaves this unchanged.
	 */
	private boolean checkState = false;
	private RewardedVideoAd mRewardedVideoAd = null;
	/**
	 * Set when the video completes and reset when an ad opens while a handler exists. On close it
	 * decides between reporting onAdClose and onAdSkip.
	 */
	private boolean isCompleted = false;
	private String adsAppId = null;
	private String adsVideoId = null;
	
	private AdMobHelper(){};
	
	public static AdMobHelper getInstance(){
		if(instance == null){
			instance = new AdMobHelper();
		}
		return instance;
	}

	//確認狀態
	public void checkState(Application application){
		//由AndroidManifest.xml取得相關資訊
		isEnable = AppUtil.getAppMeta(application).getBoolean("google_admob_enable",false);
		if(isEnable){
			adsAppId = AppUtil.getAppMeta(application).getString("com.google.android.gms.ads.APPLICATION_ID","");
			adsVideoId = AppUtil.getAppMeta(application).getString("google_admob_video_id","");
			// For example, an app id with an empty video id leaves checkState false, so isReady
			// fails and onCreate does nothing.
			if(FormatUtil.isEmpty(adsAppId) || FormatUtil.isEmpty(adsVideoId)){
				checkState = false;
			}else{
				checkState = true;
			}
		}
	}
	
	//檢查App資料
	public boolean isReady(){
		return checkState;
	}
	
	//顯示廣告
	public void showRewardAd(){
		if(!isEnable || !isReady() || mRewardedVideoAd == null){
			return;
		}
		LogUtil.debug("AdMobHelper -> showRewardAd()");
		// With no ad loaded, this call only starts a load. showRewardAd must be called again later
		// to display the ad.
		if (mRewardedVideoAd.isLoaded()) {
			mRewardedVideoAd.show();
		}else{
			//重新載入廣告
			loadRewardedAd();
		}
	}	
	
	/** Loads a rewarded video ad. */
	private void loadRewardedAd(){
		if(!isEnable || !isReady() || mRewardedVideoAd == null){
			return;
		}
		// The outcome arrives through the listener's loaded or failed-to-load callback.
		mRewardedVideoAd.loadAd(adsVideoId, new AdRequest.Builder().build());
	}
	
	/** Lifecycle callback */
	public void onCreate(){
		if(!isEnable || !isReady()){
			return;
		}
		LogUtil.debug("AdMobHelper -> onCreate():adsAppId = " + adsAppId);
		LogUtil.debug("AdMobHelper -> onCreate():adsVideoId = " + adsVideoId);
		//ADMOB ID
		MobileAds.initialize(EglsBase.gameActivity, adsAppId);
		// The same gameActivity is passed again to pause, resume and destroy.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(EglsBase.gameActivity);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			  @Override
			  public void onRewardedVideoAdLoaded() {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdLoaded()");
			  }

			  @Override
			  public void onRewardedVideoAdOpened() {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdOpened()");
				  //廣告開啟
				  if(EglsBase.isHaveSDKActionHandler()){
					  EglsBase.getSDKActionHandler().onAdShow();
					  isCompleted = false;
				  }
			  }

			  @Override
			  public void onRewardedVideoStarted() {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoStarted()");
			  }

			  @Override
			  public void onRewardedVideoAdClosed() {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdClosed()");
				  //廣告關閉
				  if(isCompleted){
					  // A video watched to its end counts as closed and anything else as skipped.
					  // Either way a new ad is loaded so the next showRewardAd can display at
					  // once.
					  if(EglsBase.isHaveSDKActionHandler()){
						  EglsBase.getSDKActionHandler().onAdClose();
					  }
				  }else{
					  if(EglsBase.isHaveSDKActionHandler()){
						  EglsBase.getSDKActionHandler().onAdSkip();
					  }
				  }
				  //重新載入廣告
				  loadRewardedAd();
			  }

			  @Override
			  public void onRewarded(RewardItem rewardItem) {
				  // The reward item is only logged; the completion flag decides how the close is
				  // reported.
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewarded():type = " + rewardItem.getType());
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewarded():amount = " + rewardItem.getAmount());				  
			  }

			  @Override
			  public void onRewardedVideoAdLeftApplication() {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdLeftApplication()");
			  }

			  @Override
			  public void onRewardedVideoAdFailedToLoad(int errorCode) {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdFailedToLoad(" + errorCode + ")");
				  //廣告錯誤
				  if(EglsBase.isHaveSDKActionHandler()){
					  // No retry happens here. A later showRewardAd or onResume starts the next
					  // load.
					  EglsBase.getSDKActionHandler().onAdError();
				  }
			  }

			  @Override
			  public void onRewardedVideoCompleted() {
				  LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoCompleted()");
				  //廣告觀看完成
				  isCompleted = true;
			  }
		});
		// Starts the first load so an ad can be ready before showRewardAd is called.
		loadRewardedAd();
	}    
	
    /** Called when leaving the activity */
	public void onPause(){
		// mRewardedVideoAd stays null until onCreate, so lifecycle calls made before it do
		// nothing.
		if(!isEnable || !isReady() || mRewardedVideoAd == null){
			return;
		}
	    mRewardedVideoAd.pause(EglsBase.gameActivity);
    }

	/** Called when returning to the activity */
	public void onResume(){
		if(!isEnable || !isReady() || mRewardedVideoAd == null){
			return;
		}
	    mRewardedVideoAd.resume(EglsBase.gameActivity);
	    // Resume also retries a load that failed or never finished.
	    if (!mRewardedVideoAd.isLoaded()) {
			//重新載入廣告
			loadRewardedAd();
	    }
	}

	/** Called before the activity is destroyed */
	public void onDestroy(){
		if(!isEnable || !isReady() || mRewardedVideoAd == null){
			return;
		}
	    mRewardedVideoAd.destroy(EglsBase.gameActivity);
	}
}
