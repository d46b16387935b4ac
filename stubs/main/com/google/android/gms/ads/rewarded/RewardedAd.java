// Stand-in for Google Mobile Ads (not served here): a rewarded ad, watched to the end when shown.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		// Always rewards instantly.
		listener.onUserEarnedReward(new RewardItem());
	}
}
