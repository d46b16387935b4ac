/*
 * Checks when AppRater shows its rate dialog and what each button does. Launches are counted
 * through app_launched, and threeDaysPass moves the stored first-launch time back so the day rule
 * can be met without waiting. Started intents are taken from the Robolectric shadow in order, one
 * per button click.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ts.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	// the first launch is moved 3 days back
	static void threeDaysPass(Activity act) {
		SharedPreferences prefs = act.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// 3 * 24 * 3600 * 1000L = 259,200,000 ms, taken off the stored first-launch time.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 3 * 24 * 3600 * 1000L).commit();
	}

	@Test
	public void rateDialogComesFromTheSeventhLaunchAfterThreeDays() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AppRater.APP_PNAME = "com.ts.wordgame";
		// Seven launches within the first day show nothing: the launch count alone is not enough.
		for (int i = 1; i <= 7; i++)
			AppRater.app_launched(act);
		assertNull(Screens.dialog());
		threeDaysPass(act);
		// Once three days have passed, the next launch opens the dialog.
		AppRater.app_launched(act);
		assertNotNull(Screens.dialog());

		// Rate: the store page of the market
		String[] pages = {"http://www.amazon.com/gp/mas/dl/android/com.ts.wordgame", "http://slideme.org/app/com.ts.wordgame", "market://details?id=com.ts.wordgame"};
		// Each market value is paired with the page at the same index in pages.
		int[] markets = {3, 2, 0};
		for (int i = 0; i < 3; i++) {
			AppRater.market = markets[i];
			AppRater.showRateDialog(act, null);
			Screens.click(Screens.dialog(), "Rate the Game");
			assertNull(Screens.dialog());
			// getNextStartedActivity returns the intents in the order they were started, so each
			// click's page is read right after it.
			Intent page = shadowOf(act).getNextStartedActivity();
			assertEquals(pages[i], page.getDataString());
		}
		AppRater.showRateDialog(act, null);
		Screens.click(Screens.dialog(), "Share with Friends");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());
	}

	@Test
	public void remindLaterOnlyClosesDoNotShowEndsIt() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Six launches, then three days, then a seventh launch opens the dialog.
		for (int i = 1; i <= 6; i++)
			AppRater.app_launched(act);
		threeDaysPass(act);
		AppRater.app_launched(act);
		Screens.click(Screens.dialog(), "Remind me later");
		assertNull(Screens.dialog());
		// the count starts again from the launch that showed it
		threeDaysPass(act);
		// The count runs from 2 because the launch that showed the dialog counts as the first;
		// launches 2 to 6 show nothing, and the next one does.
		for (int i = 2; i <= 6; i++)
			AppRater.app_launched(act);
		assertNull(Screens.dialog());
		AppRater.app_launched(act);
		Screens.click(Screens.dialog(), "Do not show again");
		threeDaysPass(act);
		for (int i = 1; i <= 7; i++)
			AppRater.app_launched(act);
		// After "Do not show again", seven launches past three days still show nothing.
		assertNull(Screens.dialog());
	}
}
