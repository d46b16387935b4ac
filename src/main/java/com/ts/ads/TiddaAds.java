/*
 * Keeps a static registry of ad providers keyed by name and rotates among them on a timer. Callers
 * set the hosting Activity and frame through setParentView, fill listAds with 1-based provider
 * indices, then call startAdsNew. startAdsNew builds listKeys and schedules a task on timerNew
 * that moves to the UI thread and calls showNextAd. showNextAd picks the provider named by the
 * current listAds entry and either refreshes it or shows it. A connectivity receiver can toggle
 * bAdStarted and hide every registered view, and two helpers load a house-ad page into a WebView.
 */
package com.ts.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ts.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TiddaAds {	
	static String strAdCode = "";
	static String strAdURL = "";
	static boolean bParse = false;
	static boolean bIgnoreUrl = false;
	static int nTimes = 0;
	 static int nInterval;
	 static int nClickValue = 0;
	 static Timer timer1;
	 static Random rd = new Random();
	public static int refreshInterval = 30;
	public static FrameLayout parentView = null;
	public static Hashtable<String, TiddaAds> adList = new Hashtable<String, TiddaAds>();
	private static int nAd = 1;
	public static int[] adOnOff = new int[9];
	public static Timer timer = new Timer();
	public static Timer timerNew = new Timer();
	static int nMill = 1;
	static boolean bAdStarted = false;
	
	public static String HEYZAP = "heyzap";
	public static String FACEBOOK = "facebook";
	public static String MOBFOX = "mobfox";
	public static String MILLENIAL = "millenial";
	public static String SOMAADS = "somaato";
	public static String GREYSTRIPE = "greystripe";
	public static String MDOTM = "mdotm";
	
	/**
	 * Clears every slot of adOnOff to 0 and then switches on slots 2 and 4 only.
	 */
	protected static void parseAdConfig() {
		for (int i = 0; i < adOnOff.length; i++) {
			adOnOff[i] = 0;
		}
		
		adOnOff[2] = 1;
		adOnOff[4] = 1;
		adOnOff[2] = 1;
	}
	
	public boolean isAdAvailable() {
		return adAvailable;
	}
	
	/**
	 * Looking up each key returns that entry's own value, so every registered provider gets one
	 * hide call.
	 */
	public static void HideAllView() {
		for (Map.Entry<String, TiddaAds> entry : adList.entrySet()) {
			TiddaAds ad = adList.get(entry.getKey());
			
			ad.hide();
			}
	}
	
	/**
	 * The comparison is by reference, so only the exact instance passed in stays visible; passing
	 * null hides all providers.
	 */
	public static void HideAllViewExcept(TiddaAds ads) {
		for (Map.Entry<String, TiddaAds> entry : adList.entrySet()) {
			TiddaAds ad = adList.get(entry.getKey());
			
			if (ad != ads)
				ad.hide();
			}
	}
	
	public static void setParentView(Activity activity_, int parentViewID) {
		context = activity_;
		parentView = (FrameLayout)activity_.findViewById(parentViewID);
	}
	
	public static void setParentView(Activity activity_, FrameLayout fl) {
		context = activity_;
		parentView = fl;
	}
	
	public static void setParentView(Activity activity_, int parentViewID, int int_refreshInterval) {
		refreshInterval = int_refreshInterval;
		context = activity_;
		parentView = (FrameLayout)activity_.findViewById(parentViewID);
	}
	
	public static void setRefreshInterval(int int_refreshInterval) {
		refreshInterval = int_refreshInterval;
	}

	/**
	 * showNextAd shows a provider only while this is true.
	 */
	public boolean adAvailable = true;
	
	/**
	 * These lifecycle hooks do nothing here; of them the base class itself calls only showAd,
	 * refreshAd and hide, through showNextAd and the hide-all helpers.
	 */
	public void initAd() {}
	
	public void showAd() {}
	
	public void destropAd() {}
	
	public void refreshAd() {}
	
	public void resumeAd() {}
	
	public void stopAd() {}
	
	public void hide() {}
	
	/**
	 * With this default of true, showNextAd(true) skips the refresh for any provider that does not
	 * override it.
	 */
	public boolean isAdEnabled() {return true;}
	
	static int adIndex = 1;
	

	// Entries of listAds are 1-based indices into listKeys; unknown entries fall back to HEYZAP.
	static void showNextAd(boolean refreshOnly) {
		{
			// Nothing happens until startAdsNew sets bAdStarted, or while the banner flag in
			// TiddaPersonalizedAd is off.
			if (!bAdStarted || !TiddaPersonalizedAd.bBannerRunningAds) {
				return;
			}
			
			// The cursor wraps before the read and again after the advance. With three entries,
			// index 2 reads the last entry and leaves the cursor at 0. listAds must not be empty
			// here.
			if (nCurrentIndex > listAds.size() - 1)
				nCurrentIndex = 0;
			int current = listAds.get(nCurrentIndex);
			nCurrentIndex++;
			if (nCurrentIndex > listAds.size() - 1)
				nCurrentIndex = 0;
			TiddaAds ads = null;
			// An entry of 3 maps to listKeys index 2, the third key.
			if (current - 1 < listKeys.size())
				ads = adList.get(listKeys.get(current - 1));
			if (ads == null)
				ads = adList.get(HEYZAP);
			if (ads != null) {			
				if (refreshOnly) {
					if (!ads.isAdEnabled()) {
						Log.w("new ad: ", "index refresh ad" + current);
						ads.refreshAd();
					}
				}
				else {
					if (ads.isAdAvailable()) {
						// Stepping back makes the next call read this same entry again. For
						// example, reading the last of three entries leaves the cursor at 0, and
						// the wrap turns it back into 2.
						nCurrentIndex--;
						if (nCurrentIndex < 0)
							nCurrentIndex = listAds.size() - 1;
						ads.showAd();
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer thread, so it posts the refresh to the stored Activity's UI thread;
	 * context must be set before the first run.
	 */
	private static class rotateAdsNew extends TimerTask {

		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {			
					showNextAd(true);									
				}
			});
		}
		
	}
	
	 static Activity context;
	 
	public static List<Integer> listAds = new ArrayList<Integer>();	 
	public static int nCurrentIndex = 0;
	 
	
	public static List<String> listKeys = new ArrayList<String>();
	
	/**
	 * With an empty listAds nothing is scheduled. Otherwise listKeys maps entries 1 and 2 to the
	 * first key and 3 to 5 to the second. The first run comes after 5 s and then repeats every
	 * refreshInterval seconds, so 30 gives 30000 ms. If refreshInterval is 0 or less, schedule
	 * throws, the catch swallows it and nothing runs.
	 */
	public static void startAdsNew(String string_AdCode, int inputRefreshInterval) {
		if (listAds.size() == 0)
			return;
		listKeys.clear();
		listKeys.add(HEYZAP);
		listKeys.add(HEYZAP);
		listKeys.add(FACEBOOK);
		listKeys.add(FACEBOOK);
		listKeys.add(FACEBOOK);
		strAdCode = string_AdCode;
		bAdStarted = false;
		refreshInterval = inputRefreshInterval;
		bAdStarted = true;
		rotateAdsNew rotateTask = new rotateAdsNew();
		try {
		// Only the older timer field is cancelled; rotation runs on timerNew.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timerNew.schedule(rotateTask, 5000, refreshInterval * 1000);
		}
		catch (Exception e) {}
	}
	
	public static BroadcastReceiver networkStateReceiver = null;
	
	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public static void unregister() {
		if (networkStateReceiver != null)
		{
			context.unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}
	}

	/**
	 * Returns true at once when connected. Otherwise it registers a receiver for connectivity
	 * broadcasts and returns false.
	 */
	private static boolean checkInternerConnectivity() {		
		if(Utility.isNetworkConnected(context)) {
			return true;
	   }
	   else {
			networkStateReceiver = new BroadcastReceiver() {
				  @Override
				  public void onReceive(Context context1, final Intent intent) {
				    Log.d("network", "Networkboardcast receiver");
				    // A missing extra defaults to false, which is treated as connected.
				    final boolean bCon = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				    
				    TiddaAds.context.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							{
								{
									// Only changes of state act: a connection while stopped
									// restarts rotation, and a loss while started stops it and
									// hides every view.
									if (!TiddaAds.bAdStarted && !bCon)
									{
										TiddaAds.bAdStarted = true;
											Log.d("network", "started");
									}
									else if (bCon && TiddaAds.bAdStarted)		
									{
									TiddaAds.bAdStarted = false;
									TiddaAds.HideAllView();
								}
							}
						}
					}
				  });
				
			}
			  
			};
			
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkStateReceiver, intentFilter);
		   return false;
		}
	}
	
	/**
	 * The WebView with this id is hidden when bShow is false or there is no network. Otherwise it
	 * loads the house-ad page with type 2 and the given id.
	 */
	public static void showHouseWebAd(Activity activity, boolean bShow, int layoutID, String busineessID) {
		WebView wv = (WebView)activity.findViewById(layoutID);		
		
		 if (!bShow || !Utility.isNetworkConnected(activity))
		   {
			 wv.setVisibility(View.INVISIBLE);
		   }
		 else {
			 wv.getSettings();
			 	wv.loadUrl("http://s.houseads.example/ads.aspx?type=" + 2 + "&id=" + busineessID);
			}
	
	}
	
	/**
	 * Each call with bShow true creates a new WebView and adds it to the frame found by id. The
	 * page loads either way, and the network state only decides whether the view is visible.
	 */
	public static void showHouseAd(Activity activity, boolean bShow, int layoutID, String busineessID) {
		FrameLayout fl = (FrameLayout)activity.findViewById(layoutID);
		
		
		
		if (bShow) {
			 	WebView wv = new WebView(activity);
			 	wv.loadUrl("http://s.houseads.example/ads.aspx?type=" + 2 + "&id=" + busineessID);
			 	fl.addView(wv);
			 if (!Utility.isNetworkConnected(activity))
			   {
				 wv.setVisibility(View.INVISIBLE);
			   }
			 else
			 {
				 wv.setVisibility(View.VISIBLE);
			 }
		}
	
	}
	
	private static WebView viewAd;
	
}
