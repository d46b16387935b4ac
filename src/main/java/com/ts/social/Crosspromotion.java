/*
 * Supports cross-promotion ads. It copies bundled ad images from assets into the app's file
 * directory, seeds a JSON entry per numbered slot in the "crossad" preferences, and fetches fresh
 * ads through TiddaUser1 at most once per refresh window. getCrossAds is the entry point: it
 * checks the window, stores a country code, copies bundled files synchronously, then runs the
 * fetch on a Timer thread after four seconds. getLaunchUrl reads slot entries from the static
 * htJson cache before preferences, and updateClick reports clicks on its own thread. The
 * copyUserFile methods copy a profile picture, overwriting only when forced.
 */
package com.ts.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Crosspromotion {
	
	public List<TiddaUser1.crossAdItem> listCrossAds=new ArrayList<TiddaUser1.crossAdItem>();
	/**
	 * Keyed like the preferences ("crossadjson" plus slot index); a cached entry takes priority
	 * over the stored one.
	 */
	public static Hashtable<String, String> htJson=new Hashtable<String,String>();
	
	
	public static String getLaunchUrl(Activity act, int indx)
	{		
		String strJson="";
		 
		String strKey="crossadjson"+indx;
		if(htJson.size()>0 && htJson.containsKey(strKey)) strJson=htJson.get(strKey);
		else{
		SharedPreferences pref=act.getSharedPreferences("crossad", Context.MODE_PRIVATE);		
		 strJson=pref.getString(strKey, "");
		}
	 
		if(strJson.compareTo("")!=0){
			try {
				return new JSONObject(strJson).getString("url");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returned when no entry exists, or the entry cannot be parsed or has no "url".
		return "com.ts.grogiworld";	 
	}
	
	
	
	
	public static void getCrossAds(final Activity act)
	{
		final SharedPreferences pref=act.getSharedPreferences("crossad", Context.MODE_PRIVATE);
		long lastLaunch=pref.getLong("date_launch", 0);
		
		boolean bFirstLaunch=false;
		if(lastLaunch==0)
		{
			bFirstLaunch=true;
		}
		final String stmp=pref.getString("stamp", "");

		// The stored interval is clamped to at least 3 hours; with the default 24 the window is
		// 86,400,000 ms.
		int refreshHrs=pref.getInt("reftime", 24);
		if(refreshHrs<3)refreshHrs=3;
		
		// Returns early only when all three hold. An empty stamp therefore forces a fetch on every
		// call.
		if(System.currentTimeMillis()<lastLaunch+refreshHrs*60*60*1000 && !bFirstLaunch && stmp.compareTo("")!=0)
		{
			return;
		}
		
		String code=pref.getString("cont", "");
		if("".equals(code))	{
			SharedPreferences.Editor editor = pref.edit(); 			
			code = act.getResources().getConfiguration().locale.getCountry();
			// "EN" is used when the locale has no country.
			if("".equals(code))code="EN";
			editor.putString("cont", code);
			editor.commit();
		}
		
		///check & copy bundled files		
		CheckFiles(act);					
		
		
		DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int ornt;
        // 2 for landscape or square screens, 1 for portrait.
        if(dm.heightPixels<=dm.widthPixels)ornt=2;
        else ornt=1;
		 
		final String contry=code;
		
		TimerTask tmr=new TimerTask()
		{
			@Override
            public void run()
            {
				TiddaUser1 tidda=new TiddaUser1();
				tidda.getCrossAds(act, contry, stmp, ornt);
				if(tidda.status.compareToIgnoreCase("success")==0)
				{
					final SharedPreferences.Editor editor = pref.edit(); 
					// Only a successful fetch moves the window forward, so after a failure the
					// next call fetches again.
					editor.putLong("date_launch", System.currentTimeMillis());
					editor.commit();
				}
            } 			
		};
		
		 // A new Timer is made on every call that gets past the window check.
		 Timer t=new Timer();
		 t.schedule(tmr, 4000);		
	}

	
	
	public static void updateClick(final Activity act, final String id, final int idx)
	{		
		
		String code = act.getResources().getConfiguration().locale.getCountry();
		
		// Falls back to "OTH" here, not the "EN" used by getCrossAds.
		final String strCountry1="".equals(code) ? "OTH" : code;
		
		Thread th=new Thread()
		{
			@Override
	        public void run()
	        {
				new TiddaUser1().updateCrossAds(act.getPackageName(), strCountry1, id, idx);
	        }			
		};
		th.start();
		
	}
	
	public static void CheckFiles(Activity act)
	{
			
		String strFilePath=TiddaUtility.getFilePath(act);
		
		// List position sets the slot: entry i maps to crossad(i+1).png and the key
		// crossadjson(i+1).
		List<String> listCrossAds=new ArrayList<String>();
		listCrossAds.add("com.ts.colorrush");
		listCrossAds.add("com.ts.bubbleshift");
		listCrossAds.add("com.ts.dominoes");
		listCrossAds.add("com.ts.bubbleshooter");
		
		for(int i=0;i<listCrossAds.size();i++)
		{
			String strAdFile=strFilePath+"/crossad"+(i+1)+".png";
			
			try {
				// Each slot has its own try, so a failure in one slot does not stop the others.
				copyFile(act, "ads1/crossad"+(i+1)+".png", strAdFile, listCrossAds.get(i), i+1);
			} catch (Exception e) {
				e.printStackTrace();
				}		
		}
		
		
		
		// copyFile handles IOException itself; any other exception here skips the remaining shared
		// images.
		try {
			copyFile(act, "ads1/adbar1.png", strFilePath+"/adbar1.png", "", 0);
			copyFile(act, "ads1/adclose1.png", strFilePath+"/adclose1.png", "", 0);
			copyFile(act, "ads1/crossadmain1.png", strFilePath+"/crossadmain1.png", "", 0);
		} catch (Exception e) {
			e.printStackTrace();
			}		
	}
    
    
    public static void copyFile(Activity act, String strFrom, String strTo, String strURL, int indx)
    {
    	File fl=new File(strTo);
    	// An existing file also skips the preferences write below, so a slot entry is seeded only
    	// when its image is first copied.
    	if(fl.exists())return;
    	
    	AssetManager assetManager = act.getAssets();
		try {
		InputStream in = assetManager.open(strFrom);
		BufferedInputStream buff=new BufferedInputStream(in);
		FileOutputStream out=new FileOutputStream(strTo);
		// Copies one byte per read through the buffered stream until read returns -1.
		while(true)
		{
			int bt=buff.read();
			if(bt==-1)break;
			out.write(bt);		
		}
		out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		// Index 0 marks the shared images, which get no slot entry. A positive index writes the
		// entry even if the copy above failed with an IOException.
		if(indx>0)
		{
		SharedPreferences.Editor editor = act.getSharedPreferences("crossad", Context.MODE_PRIVATE).edit();
		
		JSONObject obj = new JSONObject();
		try {
				obj.put("image", "");				
				obj.put("url", strURL);				
				// The seeded entry uses the package name as both url and id, with an empty image.
				obj.put("id", strURL);
				obj.put("indx", indx);
			} catch (JSONException e) {				
				e.printStackTrace();
				}
		editor.putString("crossadjson"+indx, obj.toString());
		editor.commit();
		}
    }
    
	public static void copyUserFile(final Activity act, final int bForce)
	{
		// Only 1 forces an overwrite; any other value is passed on as 0.
		if(bForce==1)CheckFiles1(act,1);
		else
			CheckFiles1(act,0);
	}
	
	
	public static void CheckFiles1(Activity act, int bForce)
	{
		String strFilePath=TiddaUtility.getFilePath(act);		

		{
			String strAdFile=strFilePath+"/profile_pic.png";
					
			try {
				copyUserFile1(act, "ads1/profile_pic.png", strAdFile, bForce);
			} catch (Exception e) {				
				e.printStackTrace();
				}					
		}				
	}
	
    
	public static void copyUserFile1(Activity act, String strFrom, String strTo, int bForce)
    {
		// Any nonzero bForce skips the existence check and overwrites the file.
		if(bForce==0){
    	File fl=new File(strTo);
    	if(fl.exists())return;
		}
    	
    	AssetManager assetManager = act.getAssets();
		try {
		InputStream in = assetManager.open(strFrom);
		BufferedInputStream buff=new BufferedInputStream(in);
		FileOutputStream out=new FileOutputStream(strTo);
		while(true)
		{
			int bt=buff.read();
			if(bt==-1)break;
			out.write(bt);		
		}
		out.close();
		Log.d("saving file %s", strFrom);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("exception %s", e.getMessage());
		}		
			
    }
	
	
   
}
