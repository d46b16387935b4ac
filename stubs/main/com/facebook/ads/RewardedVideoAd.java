// Stand-in for Facebook Audience Network (not served here): a rewarded video (see FullScreenAd),
// watched to the end and then used up.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

	public RewardedVideoAd(Context context, String placementId) {
		super("rewarded video", placementId);
	}

	public boolean isAdInvalidated() {
		return destroyed;
	}

	void loaded(RewardedVideoAdListener l) {
		l.onAdLoaded(this);
	}

	/**
	 * Completes and closes at once, unwatched.
	 */
	void shown(RewardedVideoAdListener l) {
		l.onLoggingImpression(this);
		l.onRewardedVideoCompleted();
		l.onRewardedVideoClosed();
	}
}
