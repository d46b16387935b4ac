// Stand-in for Google Mobile Ads (not served here): callbacks of a full screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
	public void onAdShowedFullScreenContent() {}

	public void onAdDismissedFullScreenContent() {}

	public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
