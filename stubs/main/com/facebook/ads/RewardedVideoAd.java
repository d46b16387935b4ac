// Stand-in for Facebook Audience Network (not served here): a network that fills every request.
// A load succeeds at once; a shown video is watched to the end and is then used up. Shows are
// logged under the tag "AudienceNetwork".
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class RewardedVideoAd implements Ad {

	public class LoadConfigBuilder {
		RewardedVideoAdListener listener;

		public LoadConfigBuilder withAdListener(RewardedVideoAdListener l) {
			listener = l;
			return this;
		}

		public LoadConfigBuilder build() {
			return this;
		}
	}

	final String placementId;
	RewardedVideoAdListener listener;
	boolean loaded;
	boolean destroyed;

	public RewardedVideoAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	public void loadAd(LoadConfigBuilder config) {
		if (destroyed) return;
		listener = config.listener;
		loaded = true;
		if (listener != null) listener.onAdLoaded(this);
	}

	public boolean isAdInvalidated() {
		return destroyed;
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		Log.d("AudienceNetwork", "show rewarded video " + placementId);
		if (listener != null) {
			listener.onLoggingImpression(this);
			listener.onRewardedVideoCompleted();
			listener.onRewardedVideoClosed();
		}
		return true;
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}
}
