// Stand-in for Facebook Audience Network (not served here): what its interstitial and rewarded
// video share, on a network that fills every request. A load succeeds at once; a shown ad is used
// up. Shows are logged under the tag "AudienceNetwork".
package com.facebook.ads;

import android.util.Log;

public abstract class FullScreenAd<L> implements Ad {

	public class LoadConfigBuilder {
		L listener;

		public LoadConfigBuilder withAdListener(L l) {
			listener = l;
			return this;
		}

		public LoadConfigBuilder build() {
			return this;
		}
	}

	final String kind;
	final String placementId;
	L listener;
	boolean loaded;
	boolean destroyed;

	FullScreenAd(String kind, String placementId) {
		this.kind = kind;
		this.placementId = placementId;
	}

	/** Tells the listener that the ad loaded. */
	abstract void loaded(L listener);

	/** Tells the listener of the show, to its end. */
	abstract void shown(L listener);

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	public void loadAd(LoadConfigBuilder config) {
		if (destroyed) return;
		listener = config.listener;
		loaded = true;
		// The listener is called back at once, whereas the real SDK loads from the network and
		// calls back later.
		if (listener != null) loaded(listener);
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		Log.d("AudienceNetwork", "show " + kind + " " + placementId);
		if (listener != null) shown(listener);
		return true;
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}
}
