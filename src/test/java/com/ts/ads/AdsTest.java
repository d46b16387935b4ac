/*
 * Robolectric tests of banner rotation, interstitial order, rewarded videos and house ads, all
 * driven through the static state of TiddaAds, TiddaPersonalizedAd and IncentiveAds. Each test
 * starts GameServer, registers the two counting Banner objects under the HEYZAP and FACEBOOK keys
 * and calls relaunch; tearDown cancels the rotation timer, so no test sees another test's statics
 * or timer tasks. Banner turns are checked through the Banner counters, interstitials and rewarded
 * videos through the log lines the ad network classes write, and server lists through what is
 * saved in the netAds preferences.
 */
package com.ts.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.ts.Screens;
import com.ts.nw.IncentiveAds;
import com.ts.social.scoreMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	// stubs/gameserver.json "ads" holds lists for this game: banners [1, 3] t 1, interstitials [1, 0] f 2
	static final String GAME = "tidda.demo";
	static final String FB = "AudienceNetwork: show interstitial fb-unit";
	static final String ADMOB = "GoogleMobileAds: show interstitial admob-unit";
	static final String CB = "Chartboost: show interstitial Default";

	/**
	 * Counts refresh, resume and stop calls, and reports enabled however the test has set it.
	 */
	static class Banner extends TiddaAds {
		boolean enabled;
		int refreshes, resumes, stops;
		@Override public boolean isAdEnabled() { return enabled; }
		@Override public void refreshAd() { refreshes++; }
		@Override public void resumeAd() { resumes++; }
		@Override public void stopAd() { stops++; }
	}

	Activity activity;
	Banner heyzap = new Banner(), facebook = new Banner();

	@Before
	public void setUp() {
		GameServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared so that entries left by an earlier test do not join the rotation.
		TiddaAds.adList.clear();
		TiddaAds.adList.put(TiddaAds.HEYZAP, heyzap);
		TiddaAds.adList.put(TiddaAds.FACEBOOK, facebook);
		relaunch();
	}

	@After
	public void tearDown() {
		TiddaAds.timerNew.cancel();
	}

	// A new launch of the game: the statics start over and the rotation of the last one stops.
	static void relaunch() {
		TiddaPersonalizedAd.bInitDone = TiddaPersonalizedAd.bInitBanderAds = TiddaPersonalizedAd.bInitFullScreenAds = false;
		TiddaPersonalizedAd.bCBInitDone = false;
		TiddaPersonalizedAd.adRefreshInterval = 20;
		TiddaAds.nCurrentIndex = 0;
		// A cancelled java.util.Timer cannot schedule again, so a fresh one is made for this
		// launch.
		TiddaAds.timerNew.cancel();
		TiddaAds.timerNew = new Timer();
	}

	String saved(String key) {
		return activity.getSharedPreferences("netAds", Context.MODE_PRIVATE).getString(key, "");
	}

	// The shows and back presses the ad network stand-ins logged, in order.
	static List<String> shows() {
		return ShadowLog.getLogs().stream().filter(l -> l.tag.matches("Chartboost|AudienceNetwork|GoogleMobileAds"))
				.map(l -> l.tag + ": " + l.msg).collect(Collectors.toList());
	}

	@Test
	public void bannersRotateOverTheServersListFromTheNextLaunch() {
		FrameLayout frame = new FrameLayout(activity);
		TiddaPersonalizedAd.initBannerAd(activity, frame, "nogame", 30, "", "", "", "");
		// For a game with no list on the server, the rotation is [3, 1, 3].
		assertEquals(List.of(3, 1, 3), TiddaAds.listAds);

		relaunch();
		TiddaPersonalizedAd.initBannerNativeAd(activity, frame, GAME, 30, "", "", "", "");
		// The fetch is asynchronous; a saved bannerads value shows that the server's list has
		// arrived.
		assertTrue(Screens.until(() -> !saved("bannerads").isEmpty(), 5000));
		assertEquals(List.of(1, 3), TiddaAds.listAds);

		relaunch();
		TiddaPersonalizedAd.initBannerAd(activity, frame, GAME, 30, "", "", "", "");
		// On a later launch the list, and an interval of 1 in place of the 30 passed in, are ready
		// at once, with no wait for the server.
		assertEquals(List.of(1, 3), TiddaAds.listAds);
		assertEquals(1, TiddaAds.refreshInterval);
		// first turn after 5 s, then one a second: heyzap, facebook, heyzap, facebook
		assertTrue(Screens.until(() -> facebook.refreshes == 1, 8000));
		assertEquals(1, heyzap.refreshes);
		// Once heyzap reports enabled, its turn passes without a refresh: its count stays at 1
		// while facebook's reaches 2.
		heyzap.enabled = true;
		assertTrue(Screens.until(() -> facebook.refreshes == 2, 3000));
		assertEquals(1, heyzap.refreshes);

		// paused, the rotation skips its turns; resumed, it refreshes again
		TiddaPersonalizedAd.resumeBannerAds(false);
		// 2.5 s covers at least two turns at the one-second interval, yet facebook's count must
		// not change.
		Screens.settle(2500);
		assertEquals(2, facebook.refreshes);
		TiddaPersonalizedAd.resumeBannerAds(true);
		assertTrue(Screens.until(() -> facebook.refreshes == 3, 3000));
	}

	@Test
	public void bannersResumeAndStopAfterInitAndAdmobAsksNonPersonalizedAds() {
		TiddaPersonalizedAd.startStopBannerAds(true);
		assertEquals(0, heyzap.resumes);
		TiddaPersonalizedAd.initBannerNativeAd(activity, new FrameLayout(activity), "nogame", 30, "", "", "", "");
		TiddaPersonalizedAd.startStopBannerAds(true);
		TiddaPersonalizedAd.startStopBannerAds(false);
		// After init, one start and one stop reach each registered banner once.
		assertEquals(List.of(1, 1, 1, 1), List.of(heyzap.resumes, heyzap.stops, facebook.resumes, facebook.stops));

		FrameLayout frame = new FrameLayout(activity);
		TiddaPersonalizedAd.initializeAdmobBanner(activity, frame, false, "banner-unit");
		TiddaPersonalizedAd.initializeAdmobBanner(activity, frame, true, "banner-unit");
		assertEquals(2, frame.getChildCount());
		// Child 0 was made with personalization off, so its AdMob request carries npa set to 1;
		// child 1, made with it on, has no npa extra.
		assertEquals("1", ((AdView) frame.getChildAt(0)).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		assertNull(((AdView) frame.getChildAt(1)).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
	}

	@Test
	public void interstitialsShowTheRotationInTurnAndTopUpEachNetwork() {
		TiddaPersonalizedAd ads = new TiddaPersonalizedAd();
		ads.InitFSAd6("nogame", activity, true, "cb-app", "cb-sig", "admob-unit", "fb-unit");
		for (int i = 0; i < 8; i++)
			assertTrue(ads.ShowFSAd6());
		assertEquals(List.of(FB, ADMOB, CB, FB, CB, FB, CB, ADMOB), shows());

		ads.StopFSAd(activity, TiddaPersonalizedAd.FS_BACK);
		ads.StopFSAd(activity, TiddaPersonalizedAd.FS_DESTROY);
		// After the back press and the destroy, the Facebook interstitial is released.
		assertNull(ads.interstitialAdFB);
		assertTrue(ads.ShowFSAd6());
		// Chartboost logs the back press and the next show goes to AdMob; these are log entries 8
		// and 9, right after the first eight shows.
		assertEquals(List.of("Chartboost: back pressed", ADMOB), shows().subList(8, 10));
	}

	@Test
	public void aRotationEntryPastTheKeysRefreshesTheDefaultAd() {
		// 6 is past the keys of adList, and the turn still refreshes heyzap once.
		TiddaAds.listAds = new ArrayList<Integer>(List.of(6));
		TiddaAds.startAdsNew(GAME, 30);
		TiddaPersonalizedAd.bBannerRunningAds = true;
		TiddaAds.showNextAd(true);
		assertEquals(1, heyzap.refreshes);
	}

	@Test
	public void aFacebookAdLoadedOverFiveHoursAgoIsLoadedAnewAndShown() {
		TiddaPersonalizedAd ads = new TiddaPersonalizedAd();
		ads.InitFSAd6("nogame", activity, true, "cb-app", "cb-sig", "admob-unit", "fb-unit");
		// Moving the fetch time back six hours makes the Facebook ad older than five hours; the
		// test checks that Facebook still shows within eight turns.
		TiddaPersonalizedAd.miliSecondsAdFetch -= 6 * 3600000L;
		for (int i = 0; i < 8; i++)
			ads.ShowFSAd6();
		assertTrue(shows().contains(FB));
	}

	@Test
	public void interstitialsTakeTheServersListAndItIsKeptForTheNextLaunch() {
		TiddaPersonalizedAd ads = new TiddaPersonalizedAd();
		ads.InitFSAd6(GAME, activity, true, "cb-app", "cb-sig", "admob-unit", "fb-unit");
		// Waits until the server's interstitial list has been saved under interestitialads.
		assertTrue(Screens.until(() -> !saved("interestitialads").isEmpty(), 5000));
		ads.ShowFSAd6();
		ads.ShowFSAd6();
		assertEquals(List.of(CB, ADMOB), shows());

		relaunch();
		ads = new TiddaPersonalizedAd();
		ads.InitFSAd6("nogame", activity, false, "cb-app", "cb-sig", "admob-unit", "fb-unit");
		// A later launch for a game with no list of its own reads back the saved [1, 0] and the
		// flag 2.
		assertEquals(List.of(1, 0), ads.listFSAds);
		assertEquals(2, TiddaPersonalizedAd.adFlag);
		// With false as the third argument, no Facebook interstitial is made.
		assertNull(ads.interstitialAdFB);
	}

	@Test
	public void rewardedVideoEndsThroughFacebookWithConsentElseThroughChartboost() {
		List<String> ends = new ArrayList<String>();
		IncentiveAds.listner = () -> ends.add("end");
		// With true, the rewarded video plays through Facebook and the listener is called once.
		IncentiveAds.init(activity, "", true);
		assertTrue(IncentiveAds.isAdAvailable());
		IncentiveAds.showAd();
		assertEquals(1, ends.size());
		assertTrue(IncentiveAds.isAdViewCompleted());

		// no consent and Chartboost not started: nothing to show
		IncentiveAds.init(activity, "", false);
		assertFalse(IncentiveAds.isAdAvailable());
		IncentiveAds.showAd();
		assertFalse(IncentiveAds.isAdViewCompleted());

		// InitFSAd6 starts Chartboost, which then makes a rewarded video available without
		// consent.
		new TiddaPersonalizedAd().InitFSAd6("nogame", activity, false, "cb-app", "cb-sig", "", "");
		IncentiveAds.init(activity, "", false);
		assertTrue(IncentiveAds.isAdAvailable());
		IncentiveAds.showAd();
		assertEquals(2, ends.size());
		assertEquals(List.of("AudienceNetwork: show rewarded video YOUR_FB_PLACEMENT_ID", "Chartboost: show rewarded video Achievements"), shows());
	}

	@Test
	public void houseAdsShowTheBusinessPageAndHideWhenToldOrOffline() {
		FrameLayout frame = new FrameLayout(activity);
		// The ids let showHouseAd and showHouseWebAd find the frame and the WebView in the content
		// view.
		frame.setId(1001);
		WebView web = new WebView(activity);
		web.setId(1002);
		frame.addView(web);
		activity.setContentView(frame);

		TiddaAds.showHouseAd(activity, true, 1001, "biz7");
		// showHouseAd adds its own WebView after the existing one, as child 1, and loads the
		// business page for biz7.
		WebView added = (WebView) frame.getChildAt(1);
		assertEquals(View.VISIBLE, added.getVisibility());
		assertEquals("http://s.houseads.example/ads.aspx?type=2&id=biz7", shadowOf(added).getLastLoadedUrl());

		TiddaAds.showHouseWebAd(activity, true, 1002, "biz7");
		assertEquals("http://s.houseads.example/ads.aspx?type=2&id=biz7", shadowOf(web).getLastLoadedUrl());
		TiddaAds.showHouseWebAd(activity, false, 1002, "biz7");
		assertEquals(View.INVISIBLE, web.getVisibility());
		web.setVisibility(View.VISIBLE);
		// With no active network, the show is refused and the WebView stays invisible.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TiddaAds.showHouseWebAd(activity, true, 1002, "biz7");
		assertEquals(View.INVISIBLE, web.getVisibility());

		scoreMain.gameName = "tiles";
		// getAdvertising builds its WebView from scoreMain.gameName, which appears as the id in
		// the loaded address.
		assertEquals("http://s.adhost.example/ads.aspx?type=2&id=tiles", shadowOf((WebView) TiddaPersonalizedAd.getAdvertising(activity)).getLastLoadedUrl());
	}
}
