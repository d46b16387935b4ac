// Stand-in for the Google consent library (not served here). It keeps the status set on it
// (UNKNOWN at first) and answers an update with it. Whether the device is in the EEA, and a
// failing update, are settings that only a test's own call changes.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
	private static ConsentInformation instance;

	private ConsentStatus status = ConsentStatus.UNKNOWN;
	private boolean inEea = false;
	private String updateError = null;

	public static synchronized ConsentInformation getInstance(Context context) {
		if (instance == null) instance = new ConsentInformation();
		return instance;
	}

	/**
	 * Answers at once and ignores publisherIds; the library fetches the status over the network.
	 */
	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		if (updateError != null)
			listener.onFailedToUpdateConsentInfo(updateError);
		else
			listener.onConsentInfoUpdated(status);
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return inEea;
	}

	public List<String> getAdProviders() {
		return new ArrayList<String>();
	}

	public void setConsentStatus(ConsentStatus consentStatus) {
		status = consentStatus;
	}

	public ConsentStatus getConsentStatus() {
		return status;
	}

	public void setInEea(boolean bInEea) {
		inEea = bInEea;
	}

	public void setUpdateError(String error) {
		updateError = error;
	}
}
