package com.ts.social;

import android.app.Activity;

// SKELETON: to be written for issue 5
public class PersonalizationConsent {
	public static listnerConsent listner = null;

	public static void setEEUUser(Activity activity, boolean bEEU) {
	}

	public static int getConsent(Activity activity, String adAppID) {
		return 0;
	}

	public static int QueryConsent(Activity activity) {
		return 0;
	}

	public static void showConsent(Activity activity, String adAppID) {
	}
}
