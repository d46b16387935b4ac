/*
 * Calls the SMS message endpoints: checks whether new messages exist since a date, adds a message
 * and fetches a page of messages. Each method builds a JSON request, stores its text in jsonData
 * and calls executePostRequest with a path. It then copies reply fields into Count, syncID or
 * listItems for the caller to read. Exceptions are swallowed, so failure shows only as fields left
 * as they were or partly filled.
 */
package com.ts.rest;

import com.ts.social.TiddaRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaQouteService extends TiddaRestService {

    /**
     * Only the constructor reads this, so set it before creating a client.
     */
    public static String strHost = "server.example";

    // The service account: settings, as strHost is, that a game sets to its own before it creates
    // the client.
    public static String user="user1";
    public static String pass="test";

    public String syncID="";
    public int Count=0;

    public List<item> listItems = new ArrayList<>();

    //Constructor
    public TiddaQouteService()
    {
        super(strHost);
        username=user;
        password=pass;
    }

    /**
     * Sends only "sdate"; true when the reply's "need" is above 0, false otherwise and on any
     * failure.
     */
    public boolean isSyncNeeded(String strdate) {

        boolean bNeedSyncing = false;

        try {
            JSONObject json = new JSONObject();
            try {
                json.put("sdate", strdate);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/SMSMessage.svc/Rest/sync");
            if (jobj != null) {
                Count = jobj.getInt("need");
                if (Count > 0)
                    bNeedSyncing = true;
            }
        } catch (Exception e){
        }

        return  bNeedSyncing;
    }

    /**
     * Sends the four values as "cat", "sms", "type" and "message"; a reply's "cid" is stored in
     * syncID as a string.
     */
    public void add(int category, int smsText, int Type, String strMsg) {

        try {
            JSONObject json = new JSONObject();
            try {

                json.put("cat", category);
                json.put("sms", smsText);
                json.put("type", Type);
                json.put("message", strMsg);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/SMSMessage.svc/Rest/addmsg");
            if (jobj != null) {
                syncID = jobj.getString("cid");
            }

        } catch (Exception e){
        }

    }

    /**
     * lastDate goes out as "index" and num as "count".
     */
    public void getMessages(String lastDate, int num) {

        try {
            JSONObject json = new JSONObject();
            try {

                json.put("index", lastDate);
                json.put("count", num);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/SMSMessage.svc/Rest/getmsg");
            if (jobj != null) {
                syncID = jObj.getString("sid");
                // Emptied only once a reply arrived, then refilled from its "itemlist" entries.
                listItems.clear();

                JSONArray jArray = jobj.getJSONArray("itemlist");
                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            item itm=new item();

                            itm.catid = jobjItem.getInt("cat");
                            itm.id = jobjItem.getInt("id");
                            itm.type = jobjItem.getInt("type");
                            itm.message = jobjItem.getString("message");
                            itm.icon = jobjItem.getString("icon");




                            listItems.add(itm);

                        }

                    }
                }


            }

        } catch (Exception e){
        }
    }


    /**
     * Filled from "cat", "id", "type", "message" and "icon" of a reply entry. getInt and getString
     * throw on a missing key, which ends the loop through the catch with earlier entries kept.
     */
    public class item {
        public int catid;
        public int id;
        public int type;
        public String message;
        public String icon;

    }


}
