// Stand-in for Google Mobile Ads (not served here): a network that fills every request.
// A load succeeds at once; a shown ad is used up after its show and dismiss callbacks. Shows are
// logged under the tag "GoogleMobileAds".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	final String adUnitId;
	final AdRequest request;
	FullScreenContentCallback callback;
	boolean shown;

	InterstitialAd(String adUnitId, AdRequest request) {
		this.adUnitId = adUnitId;
		this.request = request;
	}

	/**
	 * Succeeds at once on the caller's thread; the library loads asynchronously.
	 */
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
		loadCallback.onAdLoaded(new InterstitialAd(adUnitId, request));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback c) {
		callback = c;
	}

	public void show(Activity activity) {
		if (shown) {
			if (callback != null) callback.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError("The ad has already been shown."));
			return;
		}
		shown = true;
		Log.d("GoogleMobileAds", "show interstitial " + adUnitId);
		if (callback == null) return;
		callback.onAdShowedFullScreenContent();
		callback.onAdDismissedFullScreenContent();
	}
}
