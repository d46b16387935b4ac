// Stand-in for Facebook Audience Network (not served here): a network that fills every request.
// A load succeeds at once; a shown ad is used up after its display and dismiss callbacks. Shows are
// logged under the tag "AudienceNetwork".
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

	public class LoadConfigBuilder {
		InterstitialAdListener listener;

		public LoadConfigBuilder withAdListener(InterstitialAdListener l) {
			listener = l;
			return this;
		}

		public LoadConfigBuilder build() {
			return this;
		}
	}

	final String placementId;
	InterstitialAdListener listener;
	boolean loaded;
	boolean destroyed;

	public InterstitialAd(Context context, String placementId) {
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

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		Log.d("AudienceNetwork", "show interstitial " + placementId);
		if (listener != null) {
			listener.onInterstitialDisplayed(this);
			listener.onLoggingImpression(this);
			listener.onInterstitialDismissed(this);
		}
		return true;
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}
}
