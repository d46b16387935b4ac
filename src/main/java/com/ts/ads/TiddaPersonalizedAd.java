/*
 * Manages ad consent, banner ads and full-screen interstitials across Chartboost, Facebook
 * Audience Network and Google AdMob. checkAndInitAds works out the user's personalization consent
 * and hands it to listnerInitAds, and that flag is then passed to the banner and interstitial
 * initializers. Banner setup reads a network order cached in the "netAds" preferences, hands it to
 * TiddaAds and refreshes it once per process from a server request. InitFSAd6 does the same for
 * the interstitial order in listFSAds and starts all three SDKs. ShowFSAd6 then rotates through
 * that order, and the adCaching flags, cleared by SDK callbacks, stop a second load from starting
 * while one is pending.
 */
package com.ts.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ts.social.PersonalizationConsent;
import com.ts.social.TiddaUser1;
import com.ts.social.listnerCompleted;
import com.ts.social.listnerConsent;
import com.ts.social.scoreMain;
import com.ts.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaPersonalizedAd {

	public static int AD_STOP = 1;
	public static int AD_PAUSE = 2;
	public static int AD_BACK = 3;
	public static int AD_DESTRPY = 4;
	/**
	 * Personalization flag shared by every interstitial load: loadAdmobAd adds the npa extra when
	 * it is false, and createFBAds builds no Facebook ad when it is false. InitFSAd6 overwrites
	 * it.
	 */
	public static boolean bPersonalizedAds = true;
	/**
	 * Receives the consent result from checkAndInitAds and ShowModifyConsent's chain: true means
	 * personalized ads, false means non-personalized.
	 */
	public static listnerConsent listnerInitAds = null;
	/**
	 * Notified by the Chartboost delegate when a rewarded video completes; while it is null no
	 * completion is reported.
	 */
	public static listnerCompleted listnerRV = null;
	private InterstitialAd mInterstitialAd;

	private String strAdUnitid = "";

	boolean bCharAdShow = false;
	/**
	 * Set by initBannerNative; startStopBannerAds and the pause and resume handlers return early
	 * until it is true.
	 */
	static boolean bInitDone = false;
	/**
	 * Makes the remote banner-order request run at most once per process, however often banners
	 * are initialized; the next flag does the same for interstitials.
	 */
	static boolean bInitBanderAds = false;
	static boolean bInitFullScreenAds = false;
	static boolean bBannerRunningAds = true;

	/**
	 * Facebook placement kept by InitFSAd6 so loadFBAd can rebuild the ad through createFBAds.
	 */
	static String FBplacementID = "";
	public static boolean bCBInitDone = false;

	/**
	 * Shared by all instances; InitFSAd6 sets it and every show and load call uses it, so
	 * InitFSAd6 must run first.
	 */
	static Activity activity;
	/**
	 * Lifecycle codes accepted by StopFSAd.
	 */
	public static int FS_STOP = 1;
	public static int FS_PAUSE = 2;
	public static int FS_BACK = 3;
	public static int FS_DESTROY = 4;
	public static int FS_START = 5;
	public static int FS_RESUME = 6;

	/**
	 * Network ids stored in listFSAds; each value also indexes adCaching and the per-call refresh
	 * and load arrays in ShowFSAd6.
	 */
	public static int FSCB_NEW = 1;
	public static int FSFB_NEW = 2;
	public static int FSADMOB_NEW = 0;
	public static int FSPOKKT_NEW = 4;
	public static int FSMOBFOX_NEW = 3;

	/**
	 * Overwritten from the "f" field of the cached interstitial JSON in getAdList.
	 */
	public static int adFlag = 1;
	/**
	 * Banner refresh period handed to TiddaAds.startAdsNew; getAdList replaces the default of 20
	 * with the cached "t" field.
	 */
	public static int adRefreshInterval = 20;
	public static boolean bMobfoxkAd = false;
	public static boolean bPokktAd = false;
	public static boolean bPokktRewardAd = false;

	/**
	 * Time of the last Facebook load, or of InitFSAd6 before any load; ShowFSAd6 and loadFBAd
	 * treat a loaded Facebook ad as stale once it is more than 5 hours old.
	 */
	static long miliSecondsAdFetch;

	com.facebook.ads.InterstitialAd interstitialAdFB = null;
	InterstitialAdListener interstitialAdListener = null;
	// 1 while a load request for the network in that slot is pending
	int[] adCaching = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Start index of the fallback walk in ShowFSAd6; the remote list update resets it to 1.
	 */
	private int nAd = 0;
	/**
	 * Index of the primary slot ShowFSAd6 tries next; it advances by one per call and wraps to 0.
	 */
	private int nAdMain = 0;
	/**
	 * Interstitial network order; an id may appear several times to give that network more turns.
	 */
	List<Integer> listFSAds =new ArrayList<Integer>();

	/**
	 * Holds the latest banner created by initializeAdmobBanner; each call replaces it.
	 */
	static AdView mAdView;

	public void StartFSAd(Activity activity)
	{
	}

	/**
	 * Asks the consent SDK for the user's status under publisher id prefKey and forwards the
	 * result to listnerInitAds, so that listener should be set before calling. Users outside the
	 * EEA get true; an EEA user with a stored PERSONALIZED or NON_PERSONALIZED status is answered
	 * at once.
	 */
	public static void checkAndInitAds(final Activity activity, final String prefKey, final String adAppID)
	{
		ConsentInformation consentInformation = ConsentInformation.getInstance(activity.getApplicationContext());
		String[] publisherIds = {prefKey};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// Records whether the request location is in the EEA or unknown, so
				// PersonalizationConsent knows whether the consent prompt applies.
				boolean inEEA = ConsentInformation.getInstance(activity.getApplicationContext()).isRequestLocationInEeaOrUnknown();
				PersonalizationConsent.setEEUUser(activity, inEEA);
				if(inEEA)
				{
					if(consentStatus == ConsentStatus.UNKNOWN)
					{
						// Installed before getConsent runs; when invoked it stores the choice in
						// the consent SDK and then forwards it.
						PersonalizationConsent.listner = new listnerConsent() {
							@Override
							public void UserResponse(boolean bPersonalized) {
								ConsentInformation.getInstance(activity.getApplicationContext()).getAdProviders();
								if(bPersonalized)
									ConsentInformation.getInstance(activity.getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
								else
									ConsentInformation.getInstance(activity.getApplicationContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
								if(listnerInitAds!=null)
									listnerInitAds.UserResponse(bPersonalized);
							}
						};
						try {activity.runOnUiThread(new Runnable() {public void run() {
							// A result of 0 forwards nothing from here, 2 means non-personalized
							// and any other nonzero value means personalized.
							int userConsent = PersonalizationConsent.getConsent(activity, adAppID);
							if(userConsent != 0)
							{
								boolean bPersonalized = true;
								if(userConsent == 2)
									bPersonalized = false;
								if(listnerInitAds!=null)
									listnerInitAds.UserResponse(bPersonalized);
							}
						}});} catch (Exception e){}
					}
					else if(consentStatus == ConsentStatus.PERSONALIZED)
					{
						if(listnerInitAds!=null)
							listnerInitAds.UserResponse(true);
					}
					else if(consentStatus == ConsentStatus.NON_PERSONALIZED)
					{
						if(listnerInitAds!=null)
							listnerInitAds.UserResponse(false);
					}
				}
				else
				{
					if(listnerInitAds!=null)
						listnerInitAds.UserResponse(true);
				}
			}
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// When the status request fails, a stored answer is used with the same coding: 0
				// forwards nothing, 2 gives false, any other value gives true.
				int nResponse = PersonalizationConsent.QueryConsent(activity);
				if(nResponse == 0)
				{}
				else
				{
					if(listnerInitAds!=null)
					{
						if(nResponse == 2)
							listnerInitAds.UserResponse(false);
						else
							listnerInitAds.UserResponse(true);
					}
				}
			}
		});
	}

	/**
	 * Shows the consent prompt again. The listener saves whichever choice it receives to the
	 * consent SDK and asks the user to relaunch, because ads already initialized keep the
	 * personalization flag they were given.
	 */
	public static void ShowModifyConsent(final Activity activity, final String adAppID)
	{
		PersonalizationConsent.listner = new listnerConsent() {
			@Override
			public void UserResponse(boolean bPersonalized) {
				ConsentInformation.getInstance(activity).getAdProviders();
				if(bPersonalized)
					ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
				else
					ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

				AlertDialog.Builder alert = new AlertDialog.Builder(
						activity);
				alert.setMessage("Quit game and re-launch to apply consent");
				alert.setNeutralButton("OK",
						null);
				alert.setCancelable(false);
				AlertDialog dlgAlert = alert.create();
				dlgAlert.show();
				return;
			}
		};
		try {activity.runOnUiThread(new Runnable() {public void run() {
			PersonalizationConsent.showConsent(activity, adAppID);
		}
		});} catch (Exception e){}
	}

	/**
	 * Starts or stops every banner registered in TiddaAds.adList and does nothing before
	 * initBannerNative has run; the keys are copied to an array first and each entry is looked up
	 * by key.
	 */
	public static void startStopBannerAds(boolean bStart) {
		if(!bInitDone)
			return;
		Object [] list = TiddaAds.adList.keySet().toArray();
		for(int nCount=0;nCount<list.length;nCount++)
		{
			TiddaAds ads = TiddaAds.adList.get(list[nCount].toString());
			if(bStart)
				ads.resumeAd();
			else
				ads.stopAd();
		}

	}

	/**
	 * Only records the flag; no banner is started or stopped here.
	 */
	public static void resumeBannerAds(boolean bStart) {

		bBannerRunningAds = bStart;
	}

	/**
	 * Registers the parent layout with TiddaAds first, then starts the rotation through
	 * initBanner.
	 */
	public static void initBannerAd(Activity activity, FrameLayout parentLy, String prefKey, int interval, String aarki, String waps, String gstripe, String motfox)
	{
		TiddaAds.setParentView(activity, parentLy);
		initBanner(activity, prefKey, interval, aarki, waps, gstripe, motfox);
	}

	public static void initBannerNativeAd(Activity activity, FrameLayout parentLy, String prefKey, int interval, String aarki, String waps, String gstripe, String motfox)
	{
		TiddaAds.setParentView(activity, parentLy);

		initBannerNative(activity, prefKey, interval, aarki, waps, gstripe, motfox);
	}
	/**
	 * Variant taking a layout id instead of a view; strSoma takes the last initBanner argument and
	 * strMobdotM is not passed on.
	 */
	public static void initBannerAd(final Activity activity, int nLY, final String pref_key, int inteval, final String strAarki, final String strWaps, final String strGStripe, final String strSoma, final String strMobdotM)
	{
		TiddaAds.setParentView(activity, nLY);
		initBanner(activity, pref_key, inteval, strAarki, strWaps, strGStripe, strSoma);
	}

	/**
	 * Creates a new standard-size AdMob banner in ly and loads it at once; a null layout creates
	 * nothing, and each call adds another AdView to the layout.
	 */
	public static void initializeAdmobBanner(final Activity activity, FrameLayout ly ,boolean bPersonalized, String adUnti)
	{
		if(ly==null)
			return;

		mAdView = new AdView(activity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(adUnti);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		ly.addView(mAdView, p);

		mAdView.setVisibility(View.VISIBLE);
		ly.setBackgroundColor(Color.TRANSPARENT);
		// A non-personalized request carries the npa=1 extra for the AdMob adapter; otherwise a
		// plain request is sent.
		if(bPersonalized == false)
		{
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
			mAdView.loadAd(adRequest);

		}
		else
		{
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			mAdView.loadAd(adRequest);
		}
	}

	public static void initBanner(final Activity activity, int nLY, final String pref_key, int inteval, final String strAarki, final String strWaps, final String strGStripe, final String strSoma, final String strMobdotM)
	{
		TiddaAds.setParentView(activity, nLY);
		initBanner(activity, pref_key, inteval, strAarki, strWaps, strGStripe, strSoma);
	}

	/**
	 * Reads the banner order cached by a previous launch, starts TiddaAds with it, then fetches a
	 * fresh order in the background once per process.
	 */
	public static void initBannerNative(final Activity activity, final String strCode, int interval, String strAarki, String strWaps, String strGStripe, String strMobdotM)
	{
		TiddaAds.listAds = getAdList(activity, "bannerads");
		// With no cached order, as on a first launch or with unreadable JSON, the default order 3,
		// 1, 3 is used.
		if(TiddaAds.listAds.size()==0)
		{
			TiddaAds.listAds.add(3);
			TiddaAds.listAds.add(1);
			TiddaAds.listAds.add(3);
		}
		// The period is 20 unless getAdList has just loaded a "t" value from the cache.
		TiddaAds.startAdsNew(strCode, adRefreshInterval);

		bInitDone = true;
		if(!bInitBanderAds) {
			bInitBanderAds = true;

			// Request type 0 fetches the banner order. On success the fetched list replaces
			// TiddaAds.listAds for this session and is cached as raw JSON for the next launch; a
			// failed request or an empty list keeps the current order.
			new Thread() {
				public void run() {
					TiddaUser1 user = new TiddaUser1();
					user.getAds(strCode, 0);
					if (user.status.compareToIgnoreCase("success") == 0) {
						if (user.listAds.size() > 0) {
							TiddaAds.listAds = user.listAds;
							SharedPreferences.Editor editor = activity.getSharedPreferences("netAds", Context.MODE_PRIVATE).edit();
							editor.putString("bannerads", user.outJson);
							editor.commit();
						}
					}
				}
			}.start();
		}
	}

	public static void initBanner(final Activity activity, String strCode, int inteval, String strAarki, String strWaps, String strGStripe, String strMobdotM)
	{
		initBannerNative(activity, strCode, inteval, strAarki, strWaps, strGStripe, strMobdotM);
	}

	private Hashtable<String, String> createMetaData() {
		return new Hashtable<String, String>();
	}

	/**
	 * Parses the order stored under strKey as a JSON object with a "list" integer array. As a side
	 * effect it sets adFlag from "f" for the interstitial key, or adRefreshInterval from "t" for
	 * any other key, and ignores a missing field. A missing entry gives an empty list, and a parse
	 * error gives what was read before it, e.g. {"list":[2,0,"x"]} gives [2, 0].
	 */
	static List<Integer> getAdList(Activity activity, String strKey)
	{
		List<Integer> list = new ArrayList<Integer>();
		String strJson = activity.getSharedPreferences("netAds", Context.MODE_PRIVATE).getString(strKey, "");
		if(strJson.compareTo("")!=0)
		{
			try {
				JSONObject object = new JSONObject(strJson);
				JSONArray jsonArray = object.getJSONArray("list");
				try {
					if(strKey.compareTo("interestitialads")==0)
						adFlag = object.getInt("f");
					else
						adRefreshInterval = object.getInt("t");
				} catch (JSONException e) {}
				if(jsonArray != null)
				{
					Log.d("Remote ADS" + strKey, object.toString());
					for(int nCount=0;nCount<jsonArray.length();nCount++)
						list.add(jsonArray.getInt(nCount));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Builds a WebView showing a server page for scoreMain.gameName; without a connection at
	 * creation time it is still returned but starts invisible.
	 */
	public static View getAdvertising(final Activity activity)
	{
		WebView view = new WebView(activity);
		view.getSettings().setSupportZoom(true);
		view.loadUrl("http://s.adhost.example/ads.aspx?type=2&id=" + scoreMain.gameName);
		if(!Utility.isNetworkConnected(activity))
			view.setVisibility(View.INVISIBLE);
		else
			view.setVisibility(View.VISIBLE);
		return view;
	}

	// Shows the ad of the given network if ready, otherwise starts loading it.
	// Returns true when an ad was shown.
	private boolean showFSAd_1(int nSlot, int[] refreshList, int[] loadList, float hoursSinceFetch)
	{
		if(nSlot == FSADMOB_NEW)
		{
			if(mInterstitialAd != null)
			{
				Log.d("ads", "adb");
				// Showing the ad fires onAdShowedFullScreenContent, which clears mInterstitialAd,
				// and dismissal starts the next load. Marking refreshList stops ShowFSAd6 from
				// requesting another AdMob load in the same call.
				mInterstitialAd.show(activity);
				refreshList[FSADMOB_NEW] = 1;
				return true;
			}
			// loadList marks a load already requested for this network during the current
			// ShowFSAd6 call, so a network listed several times is asked only once.
			if(loadList[FSADMOB_NEW] == 0)
			{
				loadList[FSADMOB_NEW] = 1;
				loadAdmobAd();
			}
		}
		else if(nSlot == FSCB_NEW)
		{
			Log.d("ads", "CB");
			if(Chartboost.hasInterstitial("Default"))
			{
				refreshList[FSCB_NEW] = 1;
				Chartboost.showInterstitial("Default");
				return true;
			}
			if(loadList[FSCB_NEW] == 0)
			{
				loadList[FSCB_NEW] = 1;
				loadChartboostAd();
			}
		}
		else if(nSlot == FSFB_NEW)
		{
			if(interstitialAdFB != null)
			{
				// A Facebook ad loaded more than 5 hours ago is skipped and left for ShowFSAd6 to
				// replace.
				if(interstitialAdFB.isAdLoaded() && hoursSinceFetch < 5.0)
				{
					refreshList[FSFB_NEW] = 1;
					try {
						interstitialAdFB.show();
						return true;
					} catch (Exception e) {
						return true;
					}
				}
				// When interstitialAdFB is null, because the placement is empty or consent is
				// non-personalized, this slot neither shows nor loads and the caller moves on.
				if(loadList[FSFB_NEW] == 0)
				{
					loadList[FSFB_NEW] = 1;
					loadFBAd();
				}
			}
		}
		else
		{
			// Any other id, for example 3 or 4 from a remote list, is served by Chartboost.
			if(Chartboost.hasInterstitial("Default"))
			{
				refreshList[FSCB_NEW] = 1;
				Chartboost.showInterstitial("Default");
				return true;
			}
			if(loadList[FSCB_NEW] == 0)
			{
				loadList[FSCB_NEW] = 1;
				loadChartboostAd();
			}
		}
		return false;
	}

	/**
	 * Shows one interstitial and returns whether one was shown. It tries the primary slot at
	 * nAdMain, then walks the whole list from nAd, then requests loads for networks that have no
	 * ad ready and were neither shown nor asked to load in this call. listFSAds must be non-empty,
	 * which InitFSAd6 ensures with a default order.
	 */
	public boolean ShowFSAd6()
	{
		bCharAdShow = false;
		int[] refreshList = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		int[] loadList = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		if(nAdMain > listFSAds.size() - 1)
			nAdMain = 0;
		int nSlot = listFSAds.get(nAdMain);
		// hours since the last Facebook ad was fetched
		float hoursSinceFetch = (System.currentTimeMillis() - miliSecondsAdFetch) / 60000L / 60.0F;
		boolean bShown = showFSAd_1(nSlot, refreshList, loadList, hoursSinceFetch);
		if(++nAdMain > listFSAds.size() - 1)
			nAdMain = 0;

		if(!bShown)
		{
			// walk the list once, starting at nAd, until an ad is shown
			int nLast = nAd - 1;
			// nLast is the entry just before nAd, wrapping to the end, so the walk visits each
			// entry once. With 8 entries and nAd 3 it tries 3, 4, 5, 6, 7, 0, 1, 2; if the ad at 5
			// is shown, nAd becomes 6 for the next call. An nAd past the end, e.g. 8, gives nLast
			// 7 and a full walk from 0.
			if(nLast < 0)
				nLast = listFSAds.size() - 1;
			if(nAd > listFSAds.size() - 1)
				nAd = 0;
			for(int nCount = nAd; nCount < listFSAds.size(); nCount++)
			{
				bShown = showFSAd_1(listFSAds.get(nCount), refreshList, loadList, hoursSinceFetch);
				if(nCount == nLast || bShown)
				{
					nAd = nCount;
					break;
				}
				// Setting nCount to -1 lets the loop increment wrap to index 0.
				if(nCount == listFSAds.size() - 1)
					nCount = -1;
			}
			if(++nAd > listFSAds.size() - 1)
				nAd = 0;
		}

		// Each refill below skips a network that was shown or already asked to load in this call.
		if(!Chartboost.hasInterstitial("Default"))
		{
			if(refreshList[FSCB_NEW] == 0 && loadList[FSCB_NEW] == 0)
			{
				Log.d("refresh", "Refresh CB");
				loadChartboostAd();
			}
		}

		if(interstitialAdFB != null)
		{
			if(!interstitialAdFB.isAdLoaded() && refreshList[FSFB_NEW] == 0 && loadList[FSFB_NEW] == 0)
			{
				Log.d("loadFB", "loadFB");
				loadFBAd();
			}
			else if(hoursSinceFetch > 5.0F)
			{
				// This branch is reached when the first test fails, for example with a loaded ad
				// older than 5 hours; loadFBAd rebuilds it if no load is pending.
				Log.d("loadFB", "loadFB");
				loadFBAd();
			}
		}

		// mInterstitialAd is null both while a load is pending and after a show, so the pending
		// flag inside loadAdmobAd is what prevents a duplicate request.
		if(mInterstitialAd == null)
		{
			if(refreshList[FSADMOB_NEW] == 0 && loadList[FSADMOB_NEW] == 0)
			{
				Log.d("refresh", "Refresh admob");
				loadAdmobAd();
			}
		}
		return bShown;
	}

	/**
	 * Overload that passes an empty extra publisher id.
	 */
	public void InitFSAd6(final String strCode, final Activity activity, boolean bPersonalized,  String strAppId, String strAppSignomature, String strAdMobAddUNit, String strFBAdUnit)
	{
		InitFSAd6(strCode, activity, bPersonalized,  strAppId, strAppSignomature, strAdMobAddUNit, strFBAdUnit, "");
	}

	/**
	 * Starts the interstitial SDKs and must run before ShowFSAd6. It sets the shared activity and
	 * personalization flag, reads the cached order, starts Chartboost with a delegate and builds
	 * the Facebook ad. It requests an AdMob ad when a unit id is given, fills a default order if
	 * none was cached and, once per process, fetches a fresh order in the background.
	 */
	public void InitFSAd6(final String strCode, final Activity activity, boolean bPersonalized,  String strAppId, String strAppSignomature, String strAdMobAddUNit, String strFBAdUnit, String strMobFoxPublisherId)
	{
		// Gives the 5-hour Facebook age check a starting point before any load completes.
		miliSecondsAdFetch = System.currentTimeMillis();
		this.activity = activity;
		bPersonalizedAds = bPersonalized;
		listFSAds = getAdList(activity, "interestitialads");

		// Consent is set before startWithAppId, so Chartboost starts with the chosen data-use
		// setting.
		if(bPersonalized==false)
			Chartboost.setPIDataUseConsent(activity, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
		else
			Chartboost.setPIDataUseConsent(activity, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);

		Chartboost.startWithAppId(activity, strAppId, strAppSignomature);
		// The delegate clears the Chartboost pending flag on cache success or failure and requests
		// a new interstitial after one is dismissed.
		Chartboost.setDelegate(new ChartboostDelegate() {

			@Override
			public void didInitialize() {
				bCBInitDone = true;
			}

			@Override
			public void didCompleteRewardedVideo(String location, int reward) {
				// The rewarded video is cached again only when a listener is registered.
				if(listnerRV != null)
				{
					listnerRV.onAdEnd();
					Chartboost.cacheRewardedVideo("Achievements");
				}
			}

			@Override
			public void didCacheInterstitial(String location) {
				adCaching[FSCB_NEW] = 0;
			}

			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				adCaching[FSCB_NEW] = 0;
			}

			@Override
			public void didDismissInterstitial(String location) {
				loadChartboostAd();
			}

			@Override
			public void didCloseInterstitial(String location) {
			}
		});
		Chartboost.setAutoCacheAds(true);
		Chartboost.setShouldRequestInterstitialsInFirstSession(true);
		Chartboost.cacheInterstitial("Default");
		Chartboost.cacheRewardedVideo("Achievements");
		bCBInitDone = true;

		// The old reference is dropped before createFBAds builds a new ad; it stays null when the
		// placement is empty or consent is non-personalized.
		interstitialAdFB= null;
		FBplacementID = strFBAdUnit;
		AudienceNetworkAds.initialize(activity);
		createFBAds(activity, strFBAdUnit, bPersonalized);


		mInterstitialAd = null;

		// With an empty unit id no initial AdMob load is started and strAdUnitid keeps its
		// previous value.
		if(strAdMobAddUNit.compareTo("")!=0)
		{
			strAdUnitid = strAdMobAddUNit;
			loadAdmobAd();
		}

		// Default order of 8 entries, used when nothing was cached: Facebook three times,
		// Chartboost three times and AdMob twice.
		if(listFSAds.size()==0)
		{
			listFSAds.add(FSFB_NEW);
			listFSAds.add(FSADMOB_NEW);
			listFSAds.add(FSCB_NEW);
			listFSAds.add(FSFB_NEW);
			listFSAds.add(FSCB_NEW);
			listFSAds.add(FSFB_NEW);
			listFSAds.add(FSCB_NEW);
			listFSAds.add(FSADMOB_NEW);
		}

		if(!bInitFullScreenAds) {
			bInitFullScreenAds = true;

			// Request type 2 fetches the interstitial order. On success this thread replaces the
			// list and sets the fallback start index to 1, then caches the JSON for the next
			// launch.
			new Thread() {
				public void run() {
					TiddaUser1 user = new TiddaUser1();
					user.getAds(strCode, 2);
					if (user.status.compareToIgnoreCase("success") == 0) {
						if (user.listAds.size() > 0) {
							nAd=1;
							listFSAds = user.listAds;
							SharedPreferences.Editor editor = activity.getSharedPreferences("netAds", Context.MODE_PRIVATE).edit();
							editor.putString("interestitialads", user.outJson);
							editor.commit();
						}
					}
				}
			}.start();
		}

	}

	/**
	 * Requests a Chartboost interstitial only when none is pending and none is cached; the
	 * delegate clears the pending flag.
	 */
	void loadChartboostAd()
	{

		if(adCaching[FSCB_NEW]==0)
		{
			if(!Chartboost.hasInterstitial("Default")) {
				adCaching[FSCB_NEW] = 1;
				Chartboost.cacheInterstitial("Default");
			}
		}
	}

	/**
	 * Destroys any current Facebook ad and, for a non-empty placement with personalized consent,
	 * builds a new one and starts loading it. Both listener outcomes clear the pending flag, and a
	 * successful load also resets the fetch time used by the 5-hour check.
	 */
	void createFBAds(final Activity activity, String strFBAdsUnit, boolean bPersonalized)
	{
		if(interstitialAdFB != null)
		{
			interstitialAdFB.destroy();
			interstitialAdFB = null;
		}

		if (strFBAdsUnit.compareTo("") == 0)
			return;

		if(!bPersonalized)
			return;

		interstitialAdFB = new com.facebook.ads.InterstitialAd(activity, strFBAdsUnit);

		interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				adCaching[FSFB_NEW] = 0;
			}

			@Override
			public void onAdLoaded(Ad ad) {
				adCaching[FSFB_NEW] = 0;
				miliSecondsAdFetch = System.currentTimeMillis();
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// loadFBAd rebuilds only if no load is pending and the ad is unloaded or older
				// than 5 hours.
				loadFBAd();
			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};
		interstitialAdFB.loadAd(interstitialAdFB.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
	}

	void loadFBAd()
	{
		if(interstitialAdFB == null)
			return;

		// A new Facebook load is started by building a fresh InterstitialAd, because createFBAds
		// destroys the old instance and loads the new one. A loaded ad older than 5 hours is
		// never shown, so it is replaced too.
		if(adCaching[FSFB_NEW] == 0)
		{
			if(interstitialAdFB.isAdLoaded() == false || System.currentTimeMillis() - miliSecondsAdFetch > 5 * 3600000L) {
				adCaching[FSFB_NEW] = 1;
				createFBAds(activity, FBplacementID, bPersonalizedAds);
			}
		}
	}

	/**
	 * Requests an AdMob interstitial only when none is held and none is pending; bPersonalizedAds
	 * decides whether the npa extra is added.
	 */
	void loadAdmobAd()
	{
		if(mInterstitialAd == null)
		{
			if (adCaching[FSADMOB_NEW] == 0) {
				adCaching[FSADMOB_NEW] = 1;
				AdRequest adRequest1 = null;
				if (bPersonalizedAds == false) {
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					adRequest1 = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.build();
				} else {
					adRequest1 = new AdRequest.Builder().build();
				}

				InterstitialAd.load(activity, strAdUnitid, adRequest1,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd interstitialAd) {
								// The mInterstitialAd reference will be null until
								// an ad is loaded.
								mInterstitialAd = interstitialAd;
								adCaching[FSADMOB_NEW] = 0;
								mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
									@Override
									public void onAdDismissedFullScreenContent() {
										// Called when fullscreen content is dismissed.
										mInterstitialAd = null;
										loadAdmobAd();
										Log.d("TAG", "The ad was dismissed.");
									}

									@Override
									public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
										// Called when fullscreen content failed to show.
										Log.d("TAG", "The ad failed to show.");
										mInterstitialAd = null;
										loadAdmobAd();
									}

									@Override
									public void onAdShowedFullScreenContent() {
										// Called when fullscreen content is shown; the reference
										// is cleared so the ad is not shown a second time.
										mInterstitialAd = null;
										Log.d("TAG", "The ad was shown.");
									}
								});
								Log.i("ad", " admob onAdLoaded");
							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								Log.i("ad", loadAdError.getMessage());
								// A failed load clears the pending flag without retrying; the next
								// ShowFSAd6 call sees a null ad and requests again.
								mInterstitialAd = null;
								adCaching[FSADMOB_NEW] = 0;
							}
						});
			}
		}
	}

	/**
	 * Handles lifecycle codes: FS_BACK forwards the back press to Chartboost, FS_DESTROY destroys
	 * the Facebook ad, and FS_START caches a Chartboost interstitial if none is ready. FS_STOP,
	 * FS_PAUSE and any other code change nothing.
	 */
	public void StopFSAd(Activity activity, int nBack)
	{
		if(nBack==FS_STOP)
			return;

		if(nBack==FS_PAUSE)
		{
			if(!bInitDone)
				return;
		}
		else if(nBack==FS_BACK)
		{
			Chartboost.onBackPressed();
		}
		else if(nBack==FS_DESTROY)
		{
			if(interstitialAdFB != null)
			{
				interstitialAdFB.destroy();
				// With the reference null, loadFBAd and the Facebook slot stay inactive until
				// InitFSAd6 runs again.
				interstitialAdFB = null;

			}
		}
		else if(nBack==FS_START)
		{

			if(!Chartboost.hasInterstitial("Default")) {
				Chartboost.cacheInterstitial("Default");
			}
		}
	}

	public void ResumeFSAd(Activity activity)
	{
		if(!bInitDone)
			return;

	}

}
