/*
 * Picks a rewarded video from up to three networks and reports finished views through the shared
 * static listner. init must run first: it stores the activity and consent flag, forwards
 * Chartboost completion events through TiddaPersonalizedAd.listnerRV, and preloads the Chartboost
 * location "Achievements" and, with consent, a Facebook ad. isAdAvailable checks the sources and
 * requests missing ones, and showAd then plays one. All state is static, so every caller shares
 * one set of loaded ads.
 */
package com.ts.nw;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ts.ads.TiddaPersonalizedAd;
import com.ts.social.listnerCompleted;

public class IncentiveAds {

    private static int ad = 0;
    /**
     * bVideoAdComplete is set only by the Facebook completion callback and reset when showAd finds
     * no ad to play.
     */
    public static int VideoAdIncentive = 0;
    /**
     * Read by showAd to alternate Facebook and Chartboost; it is not changed in this class.
     */
    public static int showCount = 0;
    private static RewardedVideoAd rewardedVideoAd;
    private static RewardedAd mRewardedVideoAd;
    static Activity theActivity;
    static boolean bVideoAdComplete = false;
    /**
     * True only between a Facebook load success and the first click, impression or error, because
     * a shown Facebook ad cannot be played again.
     */
    static boolean FBAdAvailable = false;
    public static boolean isConsentGiven = true;

    public static listnerCompleted listner;

    private static String TAG = "FB Rewarded";

    public static void init(Activity p_activity, String adBidderToken, boolean isConsent){
        theActivity = p_activity;
        isConsentGiven = isConsent;

        // Chartboost completion arrives through TiddaPersonalizedAd, so this bridge forwards it to
        // whatever listner is set at that moment.
        TiddaPersonalizedAd.listnerRV = new listnerCompleted() {
            @Override
            public void onAdEnd() {
                if(listner != null){
                    Log.e("CB video1", "video1" + " CB ad end1");
                    listner.onAdEnd();
                }
            }
        };

        if(TiddaPersonalizedAd.bCBInitDone){
            Chartboost.cacheRewardedVideo("Achievements");
        }

        if(isConsentGiven){
            loadFBAd(theActivity, isConsentGiven);
        }
        loadRewardedVideoAd();
    }

    /**
     * Destroys any previous Facebook ad before creating the new one, so only one Facebook ad
     * object is held at a time.
     */
    public static void loadFBAd(Activity activity, boolean isConsentGiven){
        if(rewardedVideoAd != null){
            rewardedVideoAd.destroy();
        }
        rewardedVideoAd = new RewardedVideoAd(activity, "YOUR_FB_PLACEMENT_ID");

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                FBAdAvailable = false;
                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FBAdAvailable = true;
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                FBAdAvailable = false;
                // Rewarded Video ad clicked callback
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                FBAdAvailable = false;
                // Rewarded Video ad impression callback
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Rewarded video completed!");

                // Mark the reward as earned and notify the listener
                bVideoAdComplete = true;
                if(listner != null){
                    Log.e("FB video1", "video1" + " FB ad end1");
                    listner.onAdEnd();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Rewarded video ad closed!");
            }
        };

        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build());
    }

    private static void loadRewardedVideoAd() {
        // Intentionally empty: no Google rewarded ad is loaded.
    }

    public static void showAd(){
        // A held Google ad wins; after showing it, the Chartboost cache is topped up for the next
        // call.
        if(mRewardedVideoAd != null){
            mRewardedVideoAd.show(theActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if(listner != null){
                        Log.e("admob video1", "video1" + " admob ad end1");
                        listner.onAdEnd();
                    }
                }
            });

            if(!Chartboost.hasRewardedVideo("Achievements"))
                Chartboost.cacheRewardedVideo("Achievements");
        }else{
            loadRewardedVideoAd();

            if(isConsentGiven){
                // With consent, an invalidated Facebook ad is treated as not loaded before
                // choosing.
                if(rewardedVideoAd.isAdInvalidated()){
                    FBAdAvailable = false;
                }

                if(FBAdAvailable){
                    // Facebook plays when Chartboost cannot. When both are ready it plays for the
                    // first five counts and then on even counts: showCount 6 gives Facebook, 7
                    // falls through to Chartboost.
                    if(!TiddaPersonalizedAd.bCBInitDone || !Chartboost.hasRewardedVideo("Achievements")) {
                        rewardedVideoAd.show();
                        return;
                    }else if(showCount < 5 || (showCount % 2) == 0){
                        rewardedVideoAd.show();
                        return;
                    }
                }
            }

            if(TiddaPersonalizedAd.bCBInitDone && Chartboost.hasRewardedVideo("Achievements")){
                Chartboost.showRewardedVideo("Achievements");
            }else{
                // When no network can play, the completion flag is cleared so isAdViewCompleted
                // reports false.
                bVideoAdComplete = false;
            }
        }
    }

    public static boolean isAdViewCompleted(){
        return bVideoAdComplete;
    }

    /**
     * Checks Chartboost first, then a held Google ad, then Facebook with consent, and requests a
     * load from each source it finds missing. Even when an ad is already found, a missing Facebook
     * ad is reloaded in the background. Any exception is swallowed and the flag found so far is
     * returned.
     */
    public static boolean isAdAvailable() {
        // Return true if we have a valid item
        boolean bFlag = false;
        try {
            if(TiddaPersonalizedAd.bCBInitDone){
                bFlag = Chartboost.hasRewardedVideo("Achievements");
                if(!bFlag)
                    Chartboost.cacheRewardedVideo("Achievements");
            }

            if(!bFlag){
                if(mRewardedVideoAd != null){
                    bFlag = true;
                }else{
                    loadRewardedVideoAd();
                }
            }

            if(!bFlag){
                if(isConsentGiven){
                    if(rewardedVideoAd.isAdInvalidated()){
                        FBAdAvailable = false;
                    }

                    if(!FBAdAvailable)
                        loadFBAd(theActivity, isConsentGiven);
                    else
                        bFlag = true;
                }
            }else{
                if(isConsentGiven){
                    if(rewardedVideoAd.isAdInvalidated()){
                        FBAdAvailable = false;
                    }

                    if(!FBAdAvailable){
                        loadFBAd(theActivity, isConsentGiven);
                    }
                }
            }
        }catch (Exception ex){

        }
        return bFlag;
    }
}
