// Stand-in for Facebook Audience Network (not served here): an interstitial (see FullScreenAd),
// used up after its display and dismiss callbacks.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

	public InterstitialAd(Context context, String placementId) {
		super("interstitial", placementId);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	void loaded(InterstitialAdListener l) {
		l.onAdLoaded(this);
	}

	/**
	 * Dismissed at once, not on close.
	 */
	void shown(InterstitialAdListener l) {
		l.onInterstitialDisplayed(this);
		l.onLoggingImpression(this);
		l.onInterstitialDismissed(this);
	}
}
