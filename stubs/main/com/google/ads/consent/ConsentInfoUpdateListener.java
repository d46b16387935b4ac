// Stand-in for the Google consent library (not served here): the result of a consent update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
	void onConsentInfoUpdated(ConsentStatus consentStatus);

	void onFailedToUpdateConsentInfo(String errorDescription);
}
