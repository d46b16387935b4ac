/*
 * Static helpers: init caches the display density so that getScaled can convert
 * density-independent sizes to pixels, and isNetworkConnected reports whether any active network
 * exists.
 */
package com.ts.utility;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utility
{
	private static float scale;
	
	public static void init(Context c)
	{
		scale = c.getResources().getDisplayMetrics().density;
	}
	
	public static int getScaled(float n)
	{
		// init must run first; otherwise scale is 0 and every result is 0. The cast truncates, so
		// 3 at density 1.5 gives 4.5, which becomes 4.
		return (int) (n*scale + 0.0f);
	}
	
	static public boolean isNetworkConnected(Context context) 
	{
	     ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	     if (cm != null) {
	            return (cm.getActiveNetworkInfo()!=null);
	        }
	        return false;
	}
}
