/*
 * Wraps the calls to a JSON user, leaderboard, credits, referral and ad web service. Each method
 * builds a JSONObject from its arguments, stores its text in the inherited jsonData field, calls
 * the inherited executePostRequest with an endpoint path, and copies fields of the returned object
 * into this instance's public fields. jsonData is shared state written just before each request,
 * so it always holds the body of the most recent call. Every method swallows its exceptions, so a
 * failure shows only as fields left at their reset or earlier values. getCrossAds also keeps up to
 * four cross-promotion ads in a private SharedPreferences file named crossad and downloads their
 * images.
 */
package com.ts.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaUser1 extends TiddaRestService{
	/**
	 * One leaderboard row filled by getRichest; the server's score arrives as text, is parsed as a
	 * long and is stored widened to float.
	 */
	public class score {
		public float score = 0.0f;
		public String player = "";
		public String  city = "";
		public String  country = "";
	}

	/**
	 * Filled by getProfile, with email and password already Base64-decoded back to plain strings.
	 */
	public class profile {
		public String player = "";
		public String  city = "";
		public String  country = "";
		public String  email = "";
		public String  password = "";
	}

	/**
	 * One cross-promotion slot; index is the slot number 1 to 4 used in the preference key
	 * crossadjson<index> and the image file crossad<index>.png, and bVisited marks, within a
	 * single getCrossAds run, a slot that is still listed by the server or has just been refilled.
	 */
	public class crossAdItem {
		public String id;
		public String url;
		public String image;
		public boolean bVisited;
		public int index;
	}

	/**
	 * After getRichest this points at the last row it added.
	 */
	public score currentScore = new score();
	public List<score>  listScore  = new ArrayList<score>();
	
	/**
	 * Null until getProfile is first called.
	 */
	public profile 		playerProfile = null;

	public String 	richRank = "";
	public String 	pid = "";
	public String 	credits = "";
	public String 	referralKey = "";
	public String 	referralUID = "";
	public int  	referralBonus = 0;
	public int  	referralsCount = 0;

	/**
	 * Passed to the superclass constructor, so assigning a new value only affects instances
	 * created afterwards.
	 */
	public static String strHost = "s.gameportal.example";
	
	public boolean bValid = false;
	public String  user = "user1";
	public String  pass = "SERVICE_PASSWORD";
	/**
	 * Defaults kept until getAds overwrites them from the response fields t and f.
	 */
	public int  refreshTime = 20;
	public int  adFlag = 1;
	public List<Integer>       listAds  = new ArrayList<Integer>();
	public List<crossAdItem>   listCrossAds  = new ArrayList<crossAdItem>();

    public TiddaUser1()
    {
    	super(strHost);
    	
    	// Copies the service account into the username and password fields inherited from
    	// TiddaRestService.
    	this.username = user;
    	this.password  = pass;
    }
    /**
     * uid, email and pass are sent as Base64 of the strings' default-charset bytes, name and type
     * as given, and the response is ignored. A JSONException only skips the remaining puts, so the
     * request still goes out with the fields added so far; a null string argument throws in
     * getBytes, which the outer catch swallows, so nothing is sent.
     */
    public void createAccount(String strName, String strUserID, String strEmail, String strPassword, int Acctype)
    {
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("uid", Base64.encodeBytes(strUserID.getBytes()));
				jsonObj.put("name", strName);
				jsonObj.put("email", Base64.encodeBytes(strEmail.getBytes()));
				jsonObj.put("pass", Base64.encodeBytes(strPassword.getBytes()));
				jsonObj.put("type", Acctype);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		executePostRequest("/users.svc/Rest/account");
    		
    	} catch (Exception locE) {
    		
        }	 
    }
    /**
     * Same encoding as createAccount, except that pid, name and city go in plain and the country
     * goes under the key cont; the response is ignored.
     */
    public void editProfile(String strPID,String strName, String strCity, String strCountry, String strEmail, String strPassword)
    {
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("pid", strPID);
				jsonObj.put("name", strName);
				jsonObj.put("email", Base64.encodeBytes(strEmail.getBytes()));
				jsonObj.put("pass", Base64.encodeBytes(strPassword.getBytes()));
				jsonObj.put("city", strCity);
				jsonObj.put("cont", strCountry);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		executePostRequest("/users.svc/Rest/updateprofile");
    		
    	} catch (Exception locE) {
    		
        }	 
    }
    
    public void getProfile(String strPID)
    {
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("pid", strPID);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		
    		// Replaced before the request, so after a failed call playerProfile holds a fresh
    		// profile with empty strings rather than the previous player's data.
    		playerProfile = new profile();
    		
    		JSONObject jsonResult = executePostRequest("/users.svc/Rest/profile");
    		
    		if (jsonResult != null)
    		{
    			// A missing key throws JSONException, caught below, which leaves the fields set so
    			// far and the rest at their empty defaults.
    			playerProfile.player  = jsonResult.getString("name");
    			playerProfile.city  = jsonResult.getString("city");
    			playerProfile.country  = jsonResult.getString("cont");

    			String strPass = jsonResult.getString("pass");
    			// Decoded bytes become a String in the default charset, reversing the encoding
    			// used when the account was created or edited.
    			playerProfile.password = new String(Base64.decode(strPass));

    			String strEmail = jsonResult.getString("email");
    			playerProfile.email = new String(Base64.decode(strEmail));
    		}
    		
		} catch (Exception locE) {
    		
        }	 
    }
    
    public void forgotPassword(String strEmail)
    {
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("email", Base64.encodeBytes(strEmail.getBytes()));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		executePostRequest("/users.svc/Rest/password");
    		
    	} catch (Exception locE) {
    		
        }	 
    }
    
    /**
     * Posts the player id, the coin amount as text under crd and iOP unchanged as op; the response
     * is ignored.
     */
    public void updateCredits(String strPID, String strCoins, int iOP)
    {
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("pid", strPID);
				jsonObj.put("crd", strCoins);
				jsonObj.put("op", iOP);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		executePostRequest("/users.svc/Rest/credits");
    		
    	} catch (Exception locE) {
    		
        }	 
    }
    
    public String getCredits(String strPID)
    {
    	// Reset first, so an empty return means no response, a missing crd field or a failed
    	// request.
    	credits = "";
    	
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("pid", strPID);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		
    		JSONObject jsonResult = executePostRequest("/users.svc/Rest/coins");
    		
    		if (jsonResult != null)
			{
				credits = jsonResult.getString("crd");
			}
    		
    	} catch (Exception locE) {
        }	 
    	
    	return credits;
    }
    public boolean isValid(String strUserID, String strPass)
    {
    	bValid = false;
    	
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("uid", Base64.encodeBytes(strUserID.getBytes()));
				jsonObj.put("pass", Base64.encodeBytes(strPass.getBytes()));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		
    		JSONObject jsonResult = executePostRequest("/users.svc/Rest/valid");
    		
    		if (jsonResult != null)
			{
				// pid is stored before valid is read, so it is updated even when the valid field
				// is missing and bValid stays false.
				pid = jsonResult.getString("pid");
				String isValid = jsonResult.getString("valid");

				// Case-insensitive match, so "yes", "YES" and "Yes" all give true and any other
				// text gives false.
				if (isValid.compareToIgnoreCase("yes") == 0)
					bValid = true;
				else
					bValid = false;
			}
			
    		
		} catch (Exception locE) {
        }	 
    	
    	return bValid;
    }
    
    public void getRichest(String strPID)
    {
    	// Cleared first, so after a failed request the list is empty rather than stale.
    	listScore.clear();
    	try {
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("pid", strPID);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		jsonData = jsonObj.toString();
    		
    		
    		JSONObject jsonResult = executePostRequest("/users.svc/Rest/richest");
    		
    		if (jsonResult != null)
    		{
    			richRank = jsonResult.getString("rank");
    			JSONArray jsonArray = jsonResult.getJSONArray("list");
    			if (jsonArray != null)
    			{
    				for (int i=0; i < jsonArray.length(); i++)
    				{
    					JSONObject jsonPlayerResult = jsonArray.getJSONObject(i);
        				if (jsonPlayerResult != null)
        				{
        					currentScore = new score();
        					currentScore.player  = jsonPlayerResult.getString("name");
        					currentScore.city  = jsonPlayerResult.getString("city");
        					currentScore.country  = jsonPlayerResult.getString("cont");
        					// The score arrives as a string, e.g. "1500" becomes 1500.0f; a
        					// non-numeric value throws NumberFormatException, ending the loop with
        					// the earlier rows already in listScore.
        					currentScore.score = Long.parseLong(jsonPlayerResult.getString("scr"));
        					listScore.add(currentScore);
        				}
    				}
    			}  //if (jsonArray != null)
    		}
    		
		} catch (Exception locE) {
        }	 
    }
    
    public void getAds(String strCode, int iFlag)
    {
    	try {
    		
    		try {
    			JSONObject jsonObj = new JSONObject();
    			try {
    				jsonObj.put("game", strCode);
    				jsonObj.put("f", iFlag);
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			jsonData = jsonObj.toString();
    			Log.d("Tidda ADS", "gettings ad settings");
        		JSONObject jsonResult = executePostRequest("/users.svc/Rest/ads1");
        		
        		if (jsonResult != null)
        		{
        			// t and f are stored before the list is read, so a response without list still
        			// updates them while listAds keeps its previous contents.
        			refreshTime  = jsonResult.getInt("t");
        			adFlag  = jsonResult.getInt("f");
        			JSONArray jsonArray = jsonResult.getJSONArray("list");
        			if (jsonArray != null)
        			{
            			listAds.clear();
            			Log.d("Tidda ADS", jsonResult.toString());
        				
        				for (int i=0; i < jsonArray.length(); i++)
        				{
        					listAds.add(jsonArray.getInt(i));
        				}
        			}  //if (jsonArray != null)
        		}
        		else
        		{
        			Log.d("Tidda ADS", "Unable to get settings");
        		}	
    		} catch (Exception locE) {
            }
    		
    	} catch (Exception locE) {
    		
    	}
    }
    
    /**
     * Merges the server's list of cross-promotion ads into four saved slots. Saved ads whose URL
     * the server still lists are kept; each listed ad that is not saved takes a slot whose saved
     * ad is no longer listed, gets its image downloaded and its JSON saved to that slot. The stamp
     * and refresh time from the response are also saved.
     */
    public void getCrossAds(Activity theActivity, String strCode, String strStamp, int iOrientation)
    {
    	// The editor is opened before the request and committed at the end on every path, so puts
    	// made before an exception are still saved.
    	SharedPreferences crossad = theActivity.getSharedPreferences("crossad", Context.MODE_PRIVATE);
		SharedPreferences.Editor crossadEditor = crossad.edit();
		
    	try {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", theActivity.getPackageName());
				jsonObj.put("con", strCode);
				jsonObj.put("stamp", strStamp);
				jsonObj.put("orient", iOrientation);
				// Tells the server which store the build targets, using the shared store code.
				jsonObj.put("ver", games.DownloadStore);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonData = jsonObj.toString();
			
    		JSONObject jsonResult = executePostRequest("/users.svc/Rest/crossad");
    		
    		if (jsonResult != null)
    		{
    			String strFilePath = TiddaUtility.getFilePath(theActivity) + "/";
    			
    			JSONArray jsonArray = jsonResult.getJSONArray("list");
    			if (jsonArray != null)
    			{
    				int iCount = 0;
    				int iCurrent = 0;
    				
    				listCrossAds.clear();
    				
    				// Saved ads keyed by URL; two slots with the same URL collapse to one entry,
    				// the later slot winning.
    				Hashtable<String, crossAdItem> htJson = new Hashtable<String, crossAdItem>();
    				
    				// load the ads saved in slots 1 to 4
    				for (; iCount < 4;)
    				{
    					iCount++;
    					String stJson = "crossadjson" + iCount;
    					// An empty or malformed slot makes the JSONObject constructor or getString
    					// throw, so that slot is skipped and htJson ends with zero to four
    					// entries.
    					String strJSON = crossad.getString(stJson, "");
    					
    					try 
    					{
    						crossAdItem savedAd = new crossAdItem();
    						JSONObject jsonAd = new JSONObject(strJSON);
    						String strUrl = jsonAd.getString("url");
    						savedAd.image = jsonAd.getString("image");
    						savedAd.url = strUrl;
    						savedAd.id = jsonAd.getString("id");
    						savedAd.index = iCount;
    						savedAd.bVisited = false;
    						htJson.put(strUrl, savedAd);
    					}			
    					catch (Exception e) 
    					{
    						e.printStackTrace();
    					}
    				}  
    				
    				crossAdItem adItem = null;
    				List<Integer> listRepeat = new ArrayList<Integer>();
    				
    				for (int i=0; i < jsonArray.length(); i++)
    				{
    					JSONObject jsonAd = jsonArray.getJSONObject(i);
    					// Saved ads the server still lists are marked visited and keep their slot;
    					// positions of listed ads not yet saved go to listRepeat.
    					crossAdItem item = htJson.get(jsonAd.getString("url"));
    					if (item != null)
    					{
    						item.bVisited = true;
    					}
    					else
    					{
    						listRepeat.add(i);
    					}
    					
    				}  //for (int i=0; i < jsonArray.length(); i++)
    				
    				// put each new ad into a slot whose saved ad is no longer listed
    				for (int i=0; i < listRepeat.size(); i++)
    				{
    					iCurrent = listRepeat.get(i);
    					
    					if (iCurrent < jsonArray.length())
    					{
		    				JSONObject jsonAd = jsonArray.getJSONObject(iCurrent);
		    				
		    				Object[] objArr = null;
		    				objArr = htJson.keySet().toArray();
		    				
		    				// Takes the first unvisited saved slot in the Hashtable's iteration
		    				// order, not in slot number order.
		    				for (int index=0; index < objArr.length; index++) 
		    				{
		    					String keyItem = (String)objArr[index];
		    					adItem = htJson.get(keyItem);
		    					if (adItem != null && adItem.bVisited == false)
		    					{
		    						break;
		    					}
							}
		    				// When no unvisited slot remains, adItem is the last one examined and
		    				// is already visited, so this new ad is dropped. Example: slots 1 = A
		    				// and 2 = B, server lists A and C; A is marked visited, C goes to
		    				// listRepeat, B is unvisited, so slot 2 gets C's image as crossad2.png
		    				// and C's JSON under crossadjson2.
		    				if (adItem != null && adItem.bVisited == false)
		    				{
		    					adItem.image = jsonAd.getString("image");
		    					adItem.url  = jsonAd.getString("url");
		    					adItem.id = jsonAd.getString("id");
		    					// Marked visited so the next new ad cannot take the same slot.
		    					adItem.bVisited = true;
		    					
		    					int iIndex = adItem.index;
		    					String strFile = "crossad"+iIndex+ ".png";
		    					String strJSON = "crossadjson"+iIndex;
		    					String oldJson = crossad.getString(strJSON, "");
		    					
		    					try {
		    						// The download runs on its own thread, so the image file may
		    						// not exist yet when this method returns.
		    						TiddaUtility.SaveImageFromWeb(adItem.image, strFilePath + strFile);
									// Hands the slot's previous JSON to Crosspromotion.htJson
									// under the same slot key before it is overwritten.
									Crosspromotion.htJson.put(strJSON, oldJson);
									Log.d("Tidda ADS crossadjson "+iIndex, jsonAd.toString());
									crossadEditor.putString("crossadjson"+iIndex, jsonAd.toString());
								} catch (Exception e) {
									
								}
		    					
		    					// listCrossAds ends up holding only the slots refilled in this
		    					// call, not the saved ads that were kept.
		    					listCrossAds.add(adItem);
		    					
		    				}
    					}  // if (iCurrent < jsonArray.length())
    				}  //for (int i=0; i < listRepeat.size(); i++)
    			}  //if (jsonArray != null)
    			
    			// Reached only when the list was processed without an exception.
    			crossadEditor.putString("stamp", jsonResult.getString("stamp"));
    			crossadEditor.putInt("reftime", jsonResult.getInt("reftime"));
    		}
    		else
    		{
    			Log.d("Tidda cross ADS", "Unable to get settings");
    		}	
		} catch (Exception locE) {
        }
		
		crossadEditor.commit();
    }
    
    //Update cross promotion ad settings, called on ad click
    public void updateCrossAds(String pkgName, String strCountry, String strID, int iStore)
    {
    	
    	try {
    		
    		try {
    			JSONObject jsonObj = new JSONObject();
    			try {
    				jsonObj.put("code", pkgName);
    				jsonObj.put("con", strCountry);
    				jsonObj.put("id", strID);
    				jsonObj.put("store", iStore);
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			jsonData = jsonObj.toString();
    			Log.d("Tidda cross ADS", "updating ad click");
        		JSONObject jsonResult = executePostRequest("/users.svc/Rest/updatecrossad");
        		
        		if (jsonResult == null)
        		{
        			Log.d("Tidda cross ADS", "Unable to get update");
        		}	
    		} catch (Exception locE) {
            }
    		
    	} catch (Exception locE) {
    		
    	}
    }
    
    /**
     * On success stores the key and uid from the response; on any failure both keep their earlier
     * values.
     */
    public void getReferralKey(String strCode)
    {
    	try {
    		try {
    			JSONObject jsonObj = new JSONObject();
    			try {
    				jsonObj.put("game", strCode);
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			jsonData = jsonObj.toString();
    			Log.d("Tidda user", "gettings referral key");
        		JSONObject jsonResult = executePostRequest("/users.svc/Rest/key");
        		
        		if (jsonResult != null)
        		{
        			referralKey  = jsonResult.getString("key");
        			referralUID  = jsonResult.getString("uid");
        		}
        		else
        		{
        			Log.d("Tidda ADS", "Unable to get referral key");
        		}	
    		} catch (Exception locE) {
    		}
    		
    	} catch (Exception locE) {
    		
    	}
    }
    
    /**
     * strUID is sent under the key field; on failure referralBonus and referralsCount keep their
     * earlier values.
     */
    public void getReferralBonus(String strCode, String strUID)
    {
    	try {
    		try {
    			JSONObject jsonObj = new JSONObject();
    			try {
    				jsonObj.put("game", strCode);
    				jsonObj.put("key", strUID);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			jsonData = jsonObj.toString();
    			Log.d("Tidda user", "gettings referral bonus");
        		JSONObject jsonResult = executePostRequest("/users.svc/Rest/bonus");
        		
        		if (jsonResult != null)
        		{
        			referralBonus  = jsonResult.getInt("bonus");
        			referralsCount  = jsonResult.getInt("count");
        		}
        		else
        		{
        			Log.d("Tidda ADS", "Unable to get bonus");
        		}	
    		} catch (Exception locE) {
    			
    		}
    		
    	} catch (Exception locE) {
    		
    	}
    }
}
