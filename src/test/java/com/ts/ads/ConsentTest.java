/*
 * Drives the ad consent flow under Robolectric on one plain activity. Before each test the consent
 * information is reset to an unknown status inside the EEA with no update error, and every value
 * handed to the init-ads listener is captured in heard. Each test calls checkAndInitAds or
 * ShowModifyConsent, lets the UI settle, answers any dialog by its button text, then checks both
 * the reported values and the stored consent status. The steps in a test depend on each other,
 * because the answer stored by one call decides whether the next call shows a dialog.
 */
package com.ts.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ts.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
	/**
	 * Button labels are matched as exact text by Screens.click, so they must equal the dialog's
	 * wording.
	 */
	static final String YES = "Yes, personalize my ads";
	static final String NO = "No, show ads that are not personalized";

	Activity activity;
	ConsentInformation consent;
	/**
	 * One entry per listener call, in call order: true for personalized ads, false for
	 * non-personalized.
	 */
	List<Boolean> heard = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		consent = ConsentInformation.getInstance(activity);
		// Each test starts from the same consent state, so a status stored by an earlier test
		// cannot skip or change the dialog.
		consent.setConsentStatus(ConsentStatus.UNKNOWN);
		consent.setInEea(true);
		consent.setUpdateError(null);
		// The listener is static, so it is pointed at this test's list each time; otherwise
		// reports would land in a list from an earlier test.
		TiddaPersonalizedAd.listnerInitAds = heard::add;
	}

	// Runs checkAndInitAds, answers the dialog it opens, and leaves the dialog closed.
	void checkAndAnswer(String adAppID, String answer) {
		TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", adAppID);
		Screens.settle(100);
		assertNotNull("consent dialog", Screens.dialog());
		Screens.click(Screens.dialog(), answer);
		Screens.settle(100);
		assertNull(Screens.dialog());
	}

	@Test
	public void inTheEeaTheDialogAsksOnceAndTheAnswerIsReported() {
		checkAndAnswer("app1", YES);
		assertEquals(List.of(true), heard);
		assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());

		// With PERSONALIZED already stored, a second call reports true again at once, without
		// opening a dialog.
		TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "app1");
		assertEquals(List.of(true, true), heard);
		assertNull(Screens.dialog());
	}

	@Test
	public void outsideTheEeaAdsArePersonalizedWithoutAsking() {
		consent.setInEea(false);
		TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "app1");
		Screens.settle(100);
		assertEquals(List.of(true), heard);
		assertNull(Screens.dialog());
	}

	@Test
	public void whenTheUpdateFailsTheSavedAnswerIsReported() {
		consent.setUpdateError("network down");
		TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "app1");
		Screens.settle(100);
		// The update fails and no answer is saved yet (status UNKNOWN), so nothing is reported and
		// no dialog opens.
		assertEquals(List.of(), heard);
		assertNull(Screens.dialog());

		consent.setUpdateError(null);
		checkAndAnswer("app1", NO);
		consent.setUpdateError("network down");
		TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "app1");
		// The first false comes from answering NO; the second is the saved NO, reported even
		// though the update fails again.
		assertEquals(List.of(false, false), heard);
	}

	@Test
	public void modifyConsentStoresTheAnswerAndAsksForARelaunch() {
		consent.setConsentStatus(ConsentStatus.PERSONALIZED);
		TiddaPersonalizedAd.ShowModifyConsent(activity, "app1");
		Screens.settle(100);
		Screens.click(Screens.dialog(), NO);
		Screens.settle(100);
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
		assertTrue(Screens.texts(Screens.dialog()).contains("Quit game and re-launch to apply consent"));
	}
}
