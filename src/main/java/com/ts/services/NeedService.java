/*
 * Builds JSON request bodies for grocery items tied to a pid and sends them through the inherited
 * socket request helpers. Each method fills a JSONObject, stores its text in the inherited
 * jsonData field, and only then calls a verb helper, which sends whatever jsonData holds as the
 * body. One instance therefore carries one request body at a time. Exceptions are swallowed, so
 * callers learn the outcome from the inherited status and error fields, and from listItems after
 * GetNeeds.
 */
package com.ts.services;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedService extends TiddaRestService
{
	
	/**
	 * Read once by the constructor, so reassigning it later only affects instances created
	 * afterwards.
	 */
	public static String strHost="s.service-host.example";
	
	public class neetItem
	{
		public String name;
		public String category;
		public String unit;
		public double amount;
		public int id;
	}
	
	/**
	 * Holds only the page read by the most recent GetNeeds call.
	 */
	public List<neetItem> listItems=new ArrayList<neetItem>();
	
	public NeedService()
	{
		super(strHost);
	}
	
	public void AddNeed(String pid, String name, String unit, String category, double amount)
	{
		try
		{
			JSONObject obj = new JSONObject();	
			try {
					obj.put("pid", pid);
					obj.put("name", name);
					obj.put("amount", amount);
					obj.put("unit", unit);
					obj.put("category", category);
													
				} catch (JSONException e1) {
					e1.printStackTrace();
				}	
		
		jsonData=obj.toString();

			// The returned JSON is ignored; success or failure is left in the inherited status and
			// error fields.
			executePostRequest("/Family.svc/Rest/grocery");								
		}
		catch(Exception ex)
		{
		}		
		
	}
	
	public void DeleteNeed(String pid, int itemid)
	{
		try
		{
			JSONObject obj = new JSONObject();	
			try {
					obj.put("pid", pid);
					obj.put("itemid", itemid);													
				} catch (JSONException e1) {
					e1.printStackTrace();
				}	
		
		jsonData=obj.toString();

			executeDeleteRequest("/Family.svc/Rest/grocery");								
		}
		catch(Exception ex)
		{
		}		
		
	}
	
	public void GetNeeds(String pid, int index, int count)
	{

		
		try
		{
			// Cleared before the request, so a failed call leaves the list empty rather than
			// holding the previous page.
			listItems.clear();
			
			JSONObject obj = new JSONObject();	
			try {
					// The pid argument is sent under the key "gid", unlike the "pid" key used by
					// the other two methods.
					obj.put("gid", pid);
					obj.put("index", index);
					obj.put("count", count);													
				} catch (JSONException e1) {
					e1.printStackTrace();
				}	
		
		jsonData=obj.toString();

			JSONObject jobj=executePostRequest("/Family.svc/Rest/grocerys");
			
			if(jobj!=null){
				
				// getJSONArray and the typed getters throw when a key is missing; the outer catch
				// then ends parsing, keeping any items already added.
				JSONArray jarray=jobj.getJSONArray("itemlist");
				if(jarray!=null){
					for(int i=0;i<jarray.length();i++){
					JSONObject childAd=jarray.getJSONObject(i);
					if(childAd!=null){
						neetItem item=new neetItem();
						item.name=childAd.getString("name");
						item.category=childAd.getString("category");
						item.unit=childAd.getString("unit");
						item.amount=childAd.getDouble("amount");
						item.id=childAd.getInt("id");
						listItems.add(item);
					}
					}
				}
											
			}
							
		}
		catch(Exception ex)
		{
		}		
		
	}
	
	
	
	
}
