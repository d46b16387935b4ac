// Stand-in for the Chartboost ad SDK (not served here): a network that fills every request.
// A cached location is ready at once; showing it uses it up and calls the delegate. Shows and
// back presses are logged under the tag "Chartboost".
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	public enum CBPIDataUseConsent { NO_BEHAVIORAL, YES_BEHAVIORAL }

	static ChartboostDelegate delegate;
	static CBPIDataUseConsent consent;
	static String appId;
	static final Set<String> interstitials = new HashSet<String>();
	static final Set<String> rewardedVideos = new HashSet<String>();

	public static void startWithAppId(Context context, String id, String signature) {
		appId = id;
	}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	public static void setPIDataUseConsent(Context context, CBPIDataUseConsent c) {
		consent = c;
	}

	public static void setAutoCacheAds(boolean autoCache) {
	}

	public static void setShouldRequestInterstitialsInFirstSession(boolean request) {
	}

	public static void cacheInterstitial(String location) {
		interstitials.add(location);
		// The delegate hears of the cache at once, inside this call, whereas the real SDK fetches
		// over the network and calls back later.
		if (delegate != null) delegate.didCacheInterstitial(location);
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static void showInterstitial(String location) {
		if (!interstitials.remove(location)) return;
		Log.d("Chartboost", "show interstitial " + location);
		if (delegate != null) {
			delegate.didDismissInterstitial(location);
			delegate.didCloseInterstitial(location);
		}
	}

	public static void cacheRewardedVideo(String location) {
		rewardedVideos.add(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return rewardedVideos.contains(location);
	}

	public static void showRewardedVideo(String location) {
		if (!rewardedVideos.remove(location)) return;
		Log.d("Chartboost", "show rewarded video " + location);
		if (delegate != null) delegate.didCompleteRewardedVideo(location, 1);
	}

	// A shown ad is closed at once, so a back press finds none open.
	public static boolean onBackPressed() {
		Log.d("Chartboost", "back pressed");
		return false;
	}
}
