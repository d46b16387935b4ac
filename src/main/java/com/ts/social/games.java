/*
 * Activity that runs full-screen without a title bar and holds the static store code read by the
 * sharing helper and the cross-ad request. It also declares a small record type for listed games
 * and a list to hold them.
 */
package com.ts.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class games extends Activity{
	
	List<gameInfo1> listGame = new ArrayList<gameInfo1>();
	
	// Target store: 2 slideme, 3 amazon, 10 shares the plain package name, others use Google Play links
	public static int 		DownloadStore = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must run before any content view is set, since window features cannot be requested
        // afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(  
                WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        
	 }
    
     /**
      * One listed game: display name, package name and an image resource id.
      */
     class gameInfo1
     {
    	 public String  name = "";
    	 public String  packageName = "";
    	 public int  imageID = 0;

    	 public gameInfo1(String strGamename, String strPackage, int nID)
    	 {
    		 name = strGamename;
    		 packageName = strPackage;
    		 imageID = nID;
    	 }
     }
     
}
