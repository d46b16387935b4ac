// Stand-in for Google Mobile Ads (not served here): a banner view that is filled at every load.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	AdSize adSize;
	String adUnitId;
	AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	/**
	 * Stores the request; nothing loads.
	 */
	public void loadAd(AdRequest adRequest) {
		request = adRequest;
	}

	public AdRequest getLoadedRequest() {
		return request;
	}
}
