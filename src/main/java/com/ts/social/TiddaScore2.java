/*
 * Wraps a JSON-over-HTTP leaderboard API. Each request method builds a JSONObject, writes its text
 * to the inherited jsonData field, calls executePostRequest with an endpoint path, and copies the
 * reply into public fields such as rank, listAhead, listScore, listChallenges and challengeCount.
 * Each request method swallows its exceptions, so a caller can spot a failure only by those fields
 * keeping old or empty values. jsonData is instance state written before every post, so
 * overlapping calls on one instance can overwrite each other's request body. Restored backups go
 * either through TiddaScore1 to listner or to scoreListner, depending on the backup's format.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaScore2 extends TiddaRestService {
	/**
	 * The constructor passes this host to the superclass, so a new value reaches only instances
	 * built after the change.
	 */
	public static String strHost="api.leaderboard.example";

	/**
	 * Inner non-static class, so each instance is bound to an enclosing TiddaScore2. Its
	 * constructor sets every field to 0 or an empty string, so fields the reply does not fill are
	 * never null.
	 */
	public class score {
		public float score;
		public String player;
		public String city;
		public String country;
		public String Pid;
		public score ()
		{
			score=0;
			player="";
			city="";
			country="";
			Pid="";
		}
	};
	
	/**
	 * The parsing loops reassign this to each new entry. After a call it refers to the last entry
	 * added to listAhead or listScore, not to the player's own score.
	 */
	public score currentScore;
	public List<score> listScore;
	
	public List<score> listAhead;
	
	/**
	 * Score stays the string the server sent, unlike score.score, which is parsed to a float.
	 */
	public class challenge {
		public int id;
		public String Pid;
		public int state;
		public String Name;
		public String City;
		public String Score;
		
	}
	public List<challenge> listChallenges;
	public int challengeCount;

	public String rank;
	public String score;
	public String devid;
	
	
	private String user="User1";
	private String pass="PASSWORD_PLACEHOLDER";

	public ScoreRecoverListner listner;
	public ScoreListner scoreListner;

	public TiddaScore2 ()
	{
		super(strHost);
		listner=null;
		scoreListner=null;
		currentScore=new score();
		listScore=new ArrayList<score>();
		listAhead=new ArrayList<score>();
		listChallenges=new ArrayList<challenge>();
		
		rank="";
		score="";
		devid="";
		challengeCount=0;

		// Copies the private constants into the inherited username and password fields, so every
		// request from this instance uses the same credentials.
		username=user;
		password=pass;

	}

	/**
	 * listChallenges is cleared only after a non-null reply. A failed request keeps the previous
	 * list, and an entry with a missing key stops the loop, leaving the entries read so far.
	 */
	public void Challenges(String game,String pid,int index,int type,double scr) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("pid", pid);
				jObjRequest.put("game", game);
				jObjRequest.put("indx", index);
				jObjRequest.put("type", type);
				jObjRequest.put("scr", scr);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			JSONObject jObj= executePostRequest("/Score.svc/Rest/challages");
			if (jObj!=null) {
				listChallenges.clear();
				JSONArray jList=jObj.getJSONArray("list");
				if (jList!=null)
				{
					JSONObject obj;
					for (int i=0;i<jList.length();i++)
					{
						obj=jList.getJSONObject(i);
						challenge ch=new challenge();
						ch.Name=obj.getString("n");
						ch.City=obj.getString("city");
						ch.Pid=obj.getString("p");
						ch.Score=obj.getString("scr");
						ch.state=obj.getInt("st");
						ch.id=obj.getInt("id");
						listChallenges.add(ch);
					}
				}
			}

		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * The reply is discarded, so a caller cannot learn whether the challenge was stored.
	 */
	public void addChallenge(String game,double score,int state,String city1,String city2,String name1,String name2,String pid1,String pid2) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("p1", pid1);
				jObjRequest.put("p2", pid2);
				jObjRequest.put("n1", name1);
				jObjRequest.put("n2", name2);
				jObjRequest.put("c1", city1);
				jObjRequest.put("c2", city2);
				jObjRequest.put("gm", game);
				jObjRequest.put("scr", score);
				jObjRequest.put("st", state);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			executePostRequest("/Score.svc/Rest/challageAdd");
		}
		catch (Exception ex)
		{
		}
	}
	public void updateChallenge(int id,int state) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("id", id);
				jObjRequest.put("st", state);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			executePostRequest("/Score.svc/Rest/challageUpdate");
		}
		catch (Exception ex)
		{
		}
	}

	public void ChallengeCount(String pid,String game) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("did", pid);
				jObjRequest.put("gm", game);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			JSONObject jObj= executePostRequest("/Score.svc/Rest/challagenum");
			// The reset comes before the reply check. A null reply, or a reply without "c" (getInt
			// throws after the reset), therefore leaves the count at 0 rather than at the last
			// value.
			challengeCount=0;
			if (jObj!=null) {
				challengeCount=jObj.getInt("c");
			}

		}
		catch (Exception ex)
		{
		}
	}

	public void setPID(String devID,String gamename,String pid) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("did", devID);
				jObjRequest.put("game", gamename);
				jObjRequest.put("pid", pid);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			executePostRequest("/Score.svc/Rest/activate");
		}
		catch (Exception ex)
		{
		}
	}

	public void getMyRank(String devID,String gamename,int asc,String report) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("devID", devID);
				jObjRequest.put("game", gamename);
				jObjRequest.put("asc", asc);
				// Fixed at 2 here, while postScore takes the number of entries ahead from its
				// caller.
				jObjRequest.put("ahead", 2);
				jObjRequest.put("report", report);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			JSONObject jResult= executePostRequest("/Score.svc/Rest/myrank");

			if (jResult!=null) {
				// the rank is read from the inherited jObj field
				rank = jObj.getString("rank");
				listAhead.clear();
				JSONArray jAhead=jResult.getJSONArray("ahead");
				if (jAhead!=null)
				{
					JSONObject obj;
					for (int i=0;i<jAhead.length();i++)
					{
						obj=jAhead.getJSONObject(i);
						if (obj!=null) {
							// A non-numeric "score" makes parseFloat throw, which ends the loop
							// through the outer catch and leaves listAhead partly filled.
							currentScore = new score();
							currentScore.score = Float.parseFloat(obj.getString("score"));
							currentScore.player = obj.getString("name");
							listAhead.add(currentScore);
						}
					}
				}
			}

		}
		catch (Exception ex)
		{
		}

	}


	public void postScore(String devID,String game,float Score,int ahead) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("devID", devID);
				jObjRequest.put("game", game);
				jObjRequest.put("ahead", ahead);
				jObjRequest.put("score", Score);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			JSONObject jResult= executePostRequest("/Score.svc/Rest/score");
			if (jResult!=null) {
				// the rank is read from the inherited jObj field
				rank = jObj.getString("rank");
				listAhead.clear();
				JSONArray jAhead=jResult.getJSONArray("ahead");
				if (jAhead!=null)
				{
					JSONObject obj;
					for (int i=0;i<jAhead.length();i++)
					{
						obj=jAhead.getJSONObject(i);
						if (obj!=null) {
							currentScore = new score();
							currentScore.score = Float.parseFloat(obj.getString("score"));
							currentScore.player = obj.getString("name");
							listAhead.add(currentScore);
						}
					}
				}
			}

		}
		catch (Exception ex)
		{
		}
	}

	public void backupData(String devID,String gameName,String player,String Score,String city,String country,String data)
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			
			// getBytes uses the platform's default charset, and getBackedData decodes with the
			// same default. A null data throws here, so no request is sent.
			String base64 = Base64.encodeBytes(data.getBytes());
			try {
				jObjRequest.put("did", devID);
				jObjRequest.put("game", gameName);
				jObjRequest.put("name", player);
				// A non-numeric Score raises NumberFormatException. The inner catch handles only
				// JSONException, so the outer catch skips the post entirely.
				jObjRequest.put("scr", Float.valueOf(Score));
				jObjRequest.put("city", city);
				jObjRequest.put("cont", country);
				jObjRequest.put("data", base64);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();
			executePostRequest("/Score.svc/Rest/backup");
		}
		catch (Exception ex)
		{
		}
	}

	
	public void getTopScorer(String gameName,int count,int asc,String report,String did,int category) 
	{
		// Cleared before the request, so any failure leaves the list empty, unlike listAhead and
		// listChallenges, which keep old entries.
		listScore.clear();
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("game", gameName);
				jObjRequest.put("count", count);
				jObjRequest.put("asc", asc);
				jObjRequest.put("report", report);
				jObjRequest.put("did", did);
				jObjRequest.put("cat", category);
		
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();


			// This local jObj shadows the inherited field, so rank here comes from this reply.
			JSONObject jObj= executePostRequest("/Score.svc/Rest/topscores");
			if (jObj!=null) {
				rank = jObj.getString("rank");
				
				JSONArray jList=jObj.getJSONArray("list");
				if (jList!=null)
				{
					JSONObject obj;
					for (int i=0;i<jList.length();i++)
					{
						obj=jList.getJSONObject(i);
						if (obj!=null) {
							currentScore = new score();
							currentScore.score = Float.parseFloat(obj.getString("scr"));
							currentScore.player = obj.getString("name");
							currentScore.city=obj.getString("city");
							currentScore.country=obj.getString("cont");
							currentScore.Pid=obj.getString("pid");
							listScore.add(currentScore);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		
	}

	public void getBackedData(String gameName,String pid) 
	{
		try {
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put("pid", pid);
				jObjRequest.put("game", gameName);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			jsonData = jObjRequest.toString();

			JSONObject jObj= executePostRequest("/Score.svc/Rest/restore");
			if (jObj!=null)
			{
					String strData=jObj.getString("backup");
					  // Both the custom tokens and the standard entities are turned back into
					  // angle brackets, whichever form the server used.
					  strData=strData.replaceAll("#ld;", "<");
					  strData=strData.replaceAll("#gd;", ">");
					  strData=strData.replaceAll("&lt;", "<");
					  strData=strData.replaceAll("&gt;", ">");
					  
					  // The first character picks the format: text starting with "<" is an XML
					  // fragment, anything else is taken as Base64 JSON. For example, "<a>1</a>"
					  // becomes "<data><a>1</a></data>" so it parses as one document. An empty
					  // backup makes substring throw, the outer catch absorbs it, and nothing is
					  // restored.
					  if (strData.substring(0,1).compareTo("<")==0) {
						  String xmlData = "<data>"+strData + "</data>";
						  TiddaScore1 service=new TiddaScore1();
						  // The listener is handed on, so results parsed by the TiddaScore1
						  // instance reach the same receiver this object uses.
						  service.listner=this.listner;
						  service.parseRestoreData(xmlData);
					  }
					  else
					  {
						  try {
								// A null scoreListner throws NullPointerException after decoding.
								// The inner catch covers only JSONException, so the outer catch
								// ends the restore silently.
								String decDat = new String(Base64.decode(strData));
								JSONObject jRestore=new JSONObject(decDat);
								this.scoreListner.restoreJson(jRestore);
						} catch (JSONException ex) {
						}
						  
					  }
			}
		}
		catch (Exception ex)
		{
		}
	}


};
