package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the message board service. username and password are the credentials of the
 * request; the server takes the author's name from them.
 */
public class TiddaMessages extends TiddaRestService {
	/**
	 * An inner class: new message() needs a TiddaMessages instance.
	 */
	public class message {
		public String name = "";
		public String msg = "";
		public String threadid = "";
	}

	public List<message> listMessage = new ArrayList<message>();

	public TiddaMessages() {
		// Talks to the same host as TiddaUser1.
		super(TiddaUser1.strHost);
	}

	// Thread "0" starts a new thread; any other id adds the text to that thread.
	public void createMessage(String game, int type, String threadID, String text)
	{
		// Errors are swallowed; read status and error after the call.
		try {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("game", game);
				jsonObj.put("type", type);
				jsonObj.put("thread", threadID);
				jsonObj.put("msg", text);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// executeRequest sends jsonData as the body, so it has to be set before each request.
			jsonData = jsonObj.toString();
			executePostRequest("/messages.svc/Rest/addmsg");
			
		} catch (Exception locE) {
			
		}
	}

	// Thread 0 lists the threads (the first message of each), any other id the messages of that
	// thread; count messages at most from index.
	public void getMessages(String game, int type, int threadid, int index, int count)
	{
		// Cleared first; a failure partway through leaves only the messages parsed before it.
		listMessage.clear();
		
		try {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("game", game);
				jsonObj.put("type", type);
				jsonObj.put("thread", threadid);
				jsonObj.put("index", index);
				jsonObj.put("count", count);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonData = jsonObj.toString();
			
			JSONObject jsonResult = executePostRequest("/messages.svc/Rest/getmsg");
			
			if (jsonResult != null)
			{
				// A reply without "list" throws here and is swallowed, leaving the list empty.
				JSONArray jsonArray = jsonResult.getJSONArray("list");
				if (jsonArray != null)
				{
					for (int i=0; i < jsonArray.length(); i++)
					{
						JSONObject jsonMessage = jsonArray.getJSONObject(i);
						message m = new message();
						m.name = jsonMessage.getString("name");
						m.msg = jsonMessage.getString("msg");
						m.threadid = jsonMessage.getString("thread");
						listMessage.add(m);
					}
				}
			}
			
		} catch (Exception locE) {
		}
	}
}
