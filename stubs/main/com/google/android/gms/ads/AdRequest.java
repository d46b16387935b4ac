// Stand-in for Google Mobile Ads (not served here): a request, with the extras for an adapter.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	public static class Builder {
		private final Bundle extras = new Bundle();

		/**
		 * Ignores adapter; extras are merged.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
			extras.putAll(networkExtras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(extras);
		}
	}

	private final Bundle extras;

	AdRequest(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapter) {
		return extras;
	}
}
