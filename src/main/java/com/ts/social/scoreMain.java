/*
 * Keeps a game player's device key and online rank in static fields shared by all callers, and
 * offers static methods that fetch or post scores on short one-shot timers. setParams must run
 * first: it stores the context, game name, listeners and database path, then loads the key through
 * getUniqueID. While the key is empty, every rank call clears listAhead and starts
 * retrieveUniqueID instead. The three updateTopScore variants send results to TextViews on the UI
 * thread, to fields only, or to the score listener, and each has a matching notification method
 * that throttles by notificationCount and resubmits once the score passes the first player ahead.
 */
package com.ts.social;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.ts.utility.gamePlayerdb;
import com.ts.utility.usageDB;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class scoreMain extends TabActivity {

	/**
	 * Assigned only by setParams, not by onCreate, so helpers that initialise gamePlayerdb with
	 * this context rely on setParams having run.
	 */
	public static Context context;
    /**
     * Players ranked above this one, as last set from TiddaScore2; null means no usable rank, and
     * the notification methods then only count calls.
     */
    public static List<TiddaScore2.score> listAhead;
    public static boolean bShowAds = true;
    /**
     * Lets only one key lookup start; set inside the timer task, reset to false on any failed
     * lookup so a later call can retry, and left true after success.
     */
    static boolean bRequestSend = false;
    public static String pid = "";
    public static String gameName = "";
    public static boolean bScheduleBackup = false;
    public static String gameScore = "";
    /**
     * Shared by all three notification methods and isShowNotification, so calls through one path
     * also advance the others' thresholds.
     */
    static int notificationCount = 0;
    public static String myRankText = "";
    public static String devKey = "";
    public static int defaultCredits = 300;
    public static int conversionRate = 100;
    public static boolean bRichest = true;
    public static ScoreRecoverListner listner;
    public static ScoreListner scoreListner;
    /**
     * Player record, created lazily by getUniqueID and updatePlayerID and replaced by the
     * ScheduleBackup task.
     */
    static gamePlayerdb oScore;
    public static String DBPath ="";
    
    public static void setParams(String dbPath,String dbName,String gname, Context con, ScoreRecoverListner slistner,ScoreListner sListner)
    {
      context = con;
      gameName = gname;
      listner = slistner;
      scoreListner=sListner;
      DBPath = dbPath;
      usageDB.dbPath = dbPath;
      // Runs last so context and DBPath are already set when the player database is initialised.
      getUniqueID();
    }
    
  @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getResources();
        TabHost tabHost = getTabHost(); // The activity TabHost
        
        gamePlayerdb.init(this, DBPath); 
        usageDB.dbPath = DBPath;
        usageDB.init(this, DBPath); 
        // Read after usageDB.init so the value comes from the database at DBPath.
        pid = usageDB.getValue("pid", "");
        
        tabHost.setCurrentTab(0);
    }
  
  /**
   * Reloads the player record on every call and returns the stored device ID, which stays empty
   * when the record holds neither an ID nor a name.
   */
  public static String getUniqueID()
  {
	  gamePlayerdb.init(context, DBPath);
	  if (oScore == null)
	  oScore = new gamePlayerdb();
	  oScore.loadPlayerInfo(DBPath);

	  // Example: devID "" and name "abc" makes devID "abc" and saves it; both empty leaves devKey
	  // "" so rank calls go to retrieveUniqueID.
	  if(oScore.devID.compareTo("")==0 && oScore.name.compareTo("")!=0)
	  {
		  oScore.devID=oScore.name;
		  oScore.updateScore();
	  }
	  
	  devKey= oScore.devID;
	  
	  return devKey;
  }
  
  /**
   * Stores plID as the key in memory and in the record, then hands recScore to the score listener
   * if one is set.
   */
  public static void updatePlayerID(Context con, String plID,String recScore)
  {
	  if (oScore == null)
	  {
		  gamePlayerdb.init(context, DBPath);
		  oScore = new gamePlayerdb();
		  oScore.loadPlayerInfo(DBPath);
	  }
	   
	  
	  devKey = plID;
	  
	  oScore.devID = plID;
	  oScore.updateScore();
	  
	  if (scoreListner!= null)
		  scoreListner.updateScore(recScore); 
	  
  }
  
  public static void retrieveUniqueID()
  {
	  if(bRequestSend == true)
		  return;

	  // Task runs after 5 ms on the timer's own thread; devKey is checked again there because
	  // another path may have set it meanwhile.
	  Timer t = new Timer();

	  t.schedule(new TimerTask() {

			public void run() {
				t.cancel(); // one-shot: its thread ends after this run
				if(devKey.compareToIgnoreCase("")==0) 
				{
				    // Set before the lookup so calls made while it runs return at once.
				    bRequestSend = true;
				    TiddaScore1 score = new TiddaScore1();
				    score.getKeyValue(gameName);
				   
			    	  if(score.status.compareToIgnoreCase("success")==0)
			    	  {
			    		  
			    		  if(score.deviceID != null && score.deviceID.compareTo("")!= 0)
			    		  {
			    		  devKey = score.deviceID;
			              oScore.devID = devKey;
						   
						  oScore.updateScore();
			    		  }
			    		  else
			    			  bRequestSend = false;
			    		  
			    	  }
			    	  else
			    		  bRequestSend = false;
				}
			}
	  }, 5);
  }
  
  /**
   * Records the first call's time under "bscheduele" and reloads the player record at most once a
   * day. Example: stored 1,000,000 ms gives a reload once now reaches 87,400,000; the stored time
   * then becomes now, and the reload runs 10 s later on a timer thread.
   */
  public static void ScheduleBackup()
  {
      bScheduleBackup = true;
	  Long val = Long.parseLong(usageDB.getValue("bscheduele", "0"));
	  if (val == 0)
	  {
		  val =  System.currentTimeMillis();
		  usageDB.updateValue("bscheduele", "" + val);
	  }
	  
	  Long backOneDay = val + 24*60*60*1000;
	  if (System.currentTimeMillis() >= backOneDay)	
	  {
		  usageDB.updateValue("bscheduele", "" + System.currentTimeMillis());
		  Timer t = new Timer();
    	  
		  t.schedule(new TimerTask() {

				public void run() {
					t.cancel(); // one-shot: its thread ends after this run

					  gamePlayerdb.init(context, DBPath);
		    		  
		    		  oScore = new gamePlayerdb();
		    		  oScore.loadPlayerInfo(DBPath);
					  
				}
		  }, 10000);

	  }
  }
    
    /**
     * nSubmit 0 fetches the rank with scope "all"; any other value posts scr1 with type 2. Views
     * are blanked only before a fetch, so a post keeps the old rank on screen until the reply.
     */
    public static void updateTopScore(final Activity actvty,final TextView starPlayer,final TextView starPlayer1, 
                             final String strErrorMsg,final String myRank,final long scr1,final int  nSubmit)
    {
    	if(nSubmit == 0)
    	{
    		starPlayer.setText("");
    		myRankText = "";
    		
    		if(starPlayer1 != null)
				starPlayer1.setText("");
    	}
    	
       // Without a key the error text is shown and a lookup begins; the caller must call again
       // later to get a rank.
       if(devKey.compareTo("") == 0)
        {
            listAhead = null;
            
            if(starPlayer1 != null)
				starPlayer1.setText(strErrorMsg);
			else
				starPlayer.setText(strErrorMsg);
            
            retrieveUniqueID();
            return;
        }
        
    	Timer t = new Timer();
    	  
    	t.schedule(new TimerTask() {
    		TiddaScore2 scr;
    		public void run() {
    			t.cancel(); // one-shot: its thread ends after this run

    			scr = new TiddaScore2();

    			if(nSubmit==0)
    				scr.getMyRank(devKey,scoreMain.gameName,0, "all");
    			else
    				scr.postScore(devKey,scoreMain.gameName, scr1, 2);

    			// TextViews may only be changed on the UI thread; scr is a field of the task so
    			// this runnable can read the reply.
    			actvty.runOnUiThread(new Runnable() {  
    				public void run() { 

    					// Success needs status "success" in any case and a non-empty rank.
    					if(scr.status.compareToIgnoreCase("success")==0 && scr.rank.compareTo("")!= 0)
    					{
    						myRankText="" + scr.rank;
    						starPlayer.setText(myRankText);
							
							if(starPlayer1 != null)
							   starPlayer1.setText("  "+myRank);
                              
    						scoreMain.listAhead = scr.listAhead;
                       
    					}
    					else
    					{
    						scoreMain.listAhead = null;
                        	
							// With a second view the error goes there and the rank view is
							// blanked.
							if(starPlayer1 != null)
							{
								starPlayer1.setText(strErrorMsg);
								starPlayer.setText("");
								myRankText = "";
						    }
							else
    				         starPlayer.setText(strErrorMsg);

    					}

    				}});

    		}
    	}, 10);
        
    }
    
    /**
     * Counts up to 13 and then keeps returning true, since nothing here resets the counter.
     */
    public static boolean isShowNotification()
    {
        if (notificationCount > 12)
        {
        	return true;
        }
        else
        {
        	notificationCount = notificationCount + 1;
        }
       
        return false;
    }
    
    public static void showNotificationRankImproved(final Activity actvty,final TextView starPlayer,
    		final TextView starPlayer1,final String strErrorMsg,final String myRank,long scr)
    {
        // Example: from 0, calls seeing counts 0 to 6 only increment; the eighth call sees 7,
        // passes and resets the count to 0.
        if ( listAhead == null || notificationCount <= 6)
        {
            notificationCount = notificationCount + 1;
            return;
        }
        
        notificationCount = 0;
        
        if(listAhead.size() > 0)
        {
           long topScore  =0;
           // The score is a float, so text such as "1234.0" is cut at the dot to 1234.
           String str = "" + listAhead.get(0).score; 
           int dotIndex = str.indexOf(".");
           if (dotIndex != -1)
        	   str = str.substring(0, dotIndex);
           
           topScore = Long.parseLong(str);
           
           // Only a strictly higher score counts; removing entry 0 makes the next check use the
           // following player.
           if(scr > topScore)
           {
        	   listAhead.remove(0);
        	   updateTopScore(actvty, starPlayer, starPlayer1, strErrorMsg, myRank, scr, 1);
           }
        }
        
    }
 	
    /**
     * Same flow as updateTopScore without views: results land only in myRankText and listAhead.
     */
    public static void updateTopScore1(final Activity actvty, final long scr1,final int  nSubmit)
    {
    	if(nSubmit == 0)
    	{
    		myRankText = "";
    	}
    	
       if(devKey.compareTo("") == 0)
        {
            listAhead = null;
            retrieveUniqueID();
            return;
        }
        
    	Timer t = new Timer();
    	  
    	t.schedule(new TimerTask() {
    		TiddaScore2 scr;
    		public void run() {
    			t.cancel(); // one-shot: its thread ends after this run

    			scr = new TiddaScore2();

    			if(nSubmit==0)
    				scr.getMyRank(devKey,scoreMain.gameName,0, "all");
    			else
    				scr.postScore(devKey,scoreMain.gameName, scr1, 2);

    			actvty.runOnUiThread(new Runnable() {  
    				public void run() { 

    					if(scr.status.compareToIgnoreCase("success")==0 && scr.rank.compareTo("")!= 0)
    					{
    						myRankText="" + scr.rank;
    					    scoreMain.listAhead = scr.listAhead;
    					}
    					else
    					{
    						scoreMain.listAhead = null;
                        	myRankText = "";
    				       
    					}

    				}});

    		}
    	}, 10);
        
    }
    
    public static void showNotificationRankImproved1(final Activity actvty,long scr)
    {
        // Threshold 12, so the fourteenth call from a zero count passes.
        if ( listAhead == null || notificationCount <= 12)
        {
            notificationCount = notificationCount + 1;
            return;
        }
        
        notificationCount = 0;
        
        if(listAhead.size() > 0)
        {
           long topScore  =0;
           String str = "" + listAhead.get(0).score; 
           int dotIndex = str.indexOf(".");
           if (dotIndex != -1)
        	   str = str.substring(0, dotIndex);
           
           topScore = Long.parseLong(str);
           
           if(scr > topScore)
           {
        	   listAhead.remove(0);
        	   updateTopScore1(actvty, scr, 1);
           }
        }
        
    }
    
    /**
     * Runs wholly on the timer thread, so listener callbacks arrive off the UI thread.
     */
    public static void updateTopScore2(final long scr1,final int  nSubmit)
    {
    	if(nSubmit == 0)
    	{
    		myRankText = "";
    	}
    	
       if(devKey.compareTo("") == 0)
        {
            listAhead = null;
            retrieveUniqueID();
            return;
        }
        
    	Timer t = new Timer();
    	  
    	t.schedule(new TimerTask() {
    		TiddaScore2 scr;
    		public void run() {
    			t.cancel(); // one-shot: its thread ends after this run

    			scr = new TiddaScore2();

    			if(nSubmit==0)
    				scr.getMyRank(devKey,scoreMain.gameName,0, "all");
    			else
    				scr.postScore(devKey,scoreMain.gameName, scr1, 2);

    					if(scr.status.compareToIgnoreCase("success")==0 && scr.rank.compareTo("")!= 0)
    					{
    						myRankText="" + scr.rank;
    					    scoreMain.listAhead = scr.listAhead;
    					    
    					    if (scoreMain.scoreListner != null)
    					    {
    					    	// rankUpdate gets true after a post and false after a plain fetch.
    					    	if(nSubmit == 0)
    					    	  scoreMain.scoreListner.rankUpdate(false,myRankText);
    					    	else
    					    	  scoreMain.scoreListner.rankUpdate(true,myRankText);
    					    }

    					}
    					else
    					{
    						scoreMain.listAhead = null;
                        	myRankText = "";
    				       
    					}

    		}
    	}, 10);
    	
    }
    
    public static void showNotificationRankImproved2(long scr)
    {
        if ( listAhead == null || notificationCount <= 12)
        {
            notificationCount = notificationCount + 1;
            return;
        }
        
        notificationCount = 0;
        
        if(listAhead.size() > 0)
        {
           long topScore  =0;
           TiddaScore2.score sObj = listAhead.get(0);
           String str = "" + sObj.score; 
           int dotIndex = str.indexOf(".");
           if (dotIndex != -1)
        	   str = str.substring(0, dotIndex);
           
           topScore = Long.parseLong(str);
           
           if(scr > topScore)
           {
        	   listAhead.remove(0);
        	   String msg = "Rank Improved";
        		 // Names the passed player when the entry has one, otherwise the generic text is
        		 // sent.
        		 if(sObj.player.compareTo("") != 0)
        			msg = "Score defeated: " + sObj.player;
        		 
        		 if(scoreMain.scoreListner != null)	  
      		 	 {
      			  scoreMain.scoreListner.rankImproved(msg);
      		 	 }
        		 
        	   // The listener hears of the improvement before the new score is posted.
        	   updateTopScore2(scr, 1);
        	   
           }
        }
        
    }
}
