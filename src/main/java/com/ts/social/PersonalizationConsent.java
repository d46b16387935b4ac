package com.ts.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user whether ads may be personalized. The answers are kept in the activity's
 * preferences "consent": 1 personalized, 2 not personalized, 0 no answer yet.
 */
public class PersonalizationConsent {
	public static listnerConsent listner = null;

	public static void setEEUUser(Activity activity, boolean bEEU) {
		// Kept in the same "consent" preferences file as the answers; commit writes before
		// returning.
		SharedPreferences.Editor editor = activity.getSharedPreferences("consent", Context.MODE_PRIVATE).edit();
		editor.putBoolean("eeu", bEEU);
		editor.commit();
	}

	// The answer saved for adAppID; without one the dialog is opened and 0 returned.
	public static int getConsent(Activity activity, String adAppID) {
		// One key per ad app: adAppID "X" is stored under "consent_X".
		int nConsent = activity.getSharedPreferences("consent", Context.MODE_PRIVATE).getInt("consent_" + adAppID, 0);
		// The answer comes later through listner; each call made before it opens another dialog.
		if (nConsent == 0)
			showConsent(activity, adAppID);
		return nConsent;
	}

	// The last answer saved, for any adAppID.
	public static int QueryConsent(Activity activity) {
		// saveConsent writes "last" with every answer, so this follows the newest one.
		return activity.getSharedPreferences("consent", Context.MODE_PRIVATE).getInt("last", 0);
	}

	public static void showConsent(final Activity activity, final String adAppID) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Personalized ads");

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText("We and our ad partners can use data from your device to show you ads that suit you. May the ads you see be personalized?");
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		// The answer of the i-th button is saved as i + 1.
		String[] answers = {"Yes, personalize my ads", "No, show ads that are not personalized"};
		for (int i = 0; i < answers.length; i++) {
			final int nConsent = i + 1;
			Button b = new Button(activity);
			b.setText(answers[i]);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					saveConsent(activity, adAppID, nConsent);
				}
			});
			ll.addView(b);
		}

		dialog.setContentView(ll);
		// Back and outside taps cannot close it; only a button can, and each button saves an
		// answer.
		dialog.setCancelable(false);
		dialog.show();
	}

	static void saveConsent(Activity activity, String adAppID, int nConsent) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("consent", Context.MODE_PRIVATE).edit();
		editor.putInt("consent_" + adAppID, nConsent);
		editor.putInt("last", nConsent);
		// Committed before the listener runs, so getConsent inside UserResponse already sees the
		// answer.
		editor.commit();
		if (listner != null)
			listner.UserResponse(nConsent == 1);
	}
}
