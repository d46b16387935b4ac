package com.ts.utility;

import java.util.Timer;
import java.util.TimerTask;

public class TiddaASUP
{
	static boolean bUpdatedSession = false;
	
	/**
	 * The report repeats on later calls only until it succeeds: the "download" flag turns true
	 * only on a "success" status, and after that the request is skipped.
	 */
	static public void updateDownload(final String s)
	{
		//wait for 2 sec before trying to update, reported only until it succeeds
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				timer.cancel(); // one-shot: its thread ends after this run
				if(usageDB.getValue("download", "false").compareToIgnoreCase("false")==0)
				{
					TiddaUsage tdUsage = new TiddaUsage();
			        tdUsage.updateDownloadCount(s);
			        if(tdUsage.status.compareToIgnoreCase("success")==0)
			        	usageDB.updateValue("download", "true");
				}
			}
		}, 2000);
	}

	static public void updateRunCount(final String s)
	{
		// The static flag is set before the request is sent, so this runs at most once per
		// process, even when the request fails.
		if(bUpdatedSession)return;
		bUpdatedSession = true;
		//wait for 2 sec before trying to update
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				timer.cancel(); // one-shot: its thread ends after this run
				TiddaUsage tdUsage = new TiddaUsage();
		        tdUsage.updateDownloadCount(s);				
			}
		}, 2000);
	}
}
