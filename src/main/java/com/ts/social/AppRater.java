/*
 * Counts app launches in a private preferences file. Once the launch count and the days since the
 * first counted launch both reach their minimums, it shows a dialog to rate, share, never ask
 * again, or be reminded later. app_launched is meant for every launch and passes its editor to
 * showRateDialog, so the "never" button writes to the same file. After the dialog is shown, both
 * counters restart, so the next prompt needs another full cycle.
 */
package com.ts.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	
	public static String APP_PNAME = "YOUR-PACKAGE-NAME";// Package Name
	public static String APP_TITLE = "YOUR-APP-NAME";// App Name
	public static int market;//2-slide me, 3-amazon, otherwise google play
		
	private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches
	
	
	public static void app_launched(Context mContext) {
		
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE); 
		// Once the "Do not show again" button sets this flag, launches are no longer counted and
		// the dialog never appears.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit(); 
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1; 
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0); 
		// Zero means no first launch has been stored yet, so the current time starts the clock.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait for at least the number of launches and
		// the number of days needed
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				// The restart goes into the same editor and is saved by the commit below, because
				// show() does not wait for the user.
				editor.putLong("launch_count", 1);
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
			}
		}

		// One commit saves the new count, the first-launch date and any restart together.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate - " + APP_TITLE);
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thank you for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		Button btRate = new Button(mContext);
		btRate.setText("Rate the Game");
		btRate.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(market==3)
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android/" + APP_PNAME)));
				else if(market==2)
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/app/" + APP_PNAME)));
				else
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));					
				dialog.dismiss();
			}
		});        
		ll.addView(btRate);

		Button btShare = new Button(mContext);
		btShare.setText("Share with Friends");
		btShare.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The cast means mContext must be an Activity for the share button to work.
				TiddaUtility.shareAppWithFriends((Activity)mContext, APP_TITLE, AppRater.APP_PNAME);
				dialog.dismiss();
			}
		});        
		ll.addView(btShare);		
		
		Button btNever = new Button(mContext);
		btNever.setText("Do not show again");
		btNever.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// With a null editor, which is allowed when showRateDialog is called by itself,
				// this button only closes the dialog.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(btNever);
		
		Button btLater = new Button(mContext);
		btLater.setText("Remind me later");
		btLater.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});        
		ll.addView(btLater);

		dialog.setContentView(ll);        
		// Back-key cancellation closes the dialog without touching preferences, just like "Remind
		// me later".
		dialog.setCancelable(true);        
		dialog.show();        
	}
	
}
