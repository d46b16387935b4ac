/*
 * Calls the collaboration sync endpoints. Each method builds a JSON request, stores its text in
 * jsonData and calls executePostRequest with a service path. It then copies fields of the returned
 * object into public fields (Count, syncID, listItems) that the caller reads afterwards. Host and
 * account come from the static strHost, user and pass when a client is constructed. All exceptions
 * are swallowed, so a failed call shows only as fields left unchanged or partly filled.
 */
package com.ts.rest;

import com.ts.social.TiddaRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaCollaborationService extends TiddaRestService {

    /**
     * Read only by the constructor, so a change affects only clients created afterwards.
     */
    public static String strHost = "server.example";

    // The service account: settings, as strHost is, that a game sets to its own before it creates
    // the client.
    public static String user="user1";
    public static String pass="test";

    public String syncID="";
    /**
     * The "need" value from the last isSyncNeeded reply; a failed request keeps the earlier value.
     */
    public int Count=0;

    public List<item> listItems = new ArrayList<>();

    //Constructor
    public TiddaCollaborationService()
    {
        super(strHost);
        username=user;
        password=pass;
    }

    /**
     * True only when the reply's "need" is above 0: need 3 sets Count to 3 and returns true. A
     * null reply or any error returns false.
     */
    public boolean isSyncNeeded(String appid, String gid, String strdate) {

        boolean bNeedSyncing = false;

        try {
            JSONObject json = new JSONObject();
            try {
                json.put("sdate", strdate);
                json.put("appid", appid);
                json.put("gid", gid);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/collaboration.svc/Rest/sync");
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
     * Sends "aid", "gid", "ex" and a "list" in which each entry carries an item's itemid, state
     * and strJson as "iid", "st" and "msg".
     */
    public void add(String appid, String groupid, List<item> itemList, long exdate) {

        try {
            JSONObject json = new JSONObject();
            try {

                JSONArray ja = new JSONArray();

                for (int i=0; i<itemList.size(); i++) {

                    item itm = itemList.get(i);
                    JSONObject jobj = new JSONObject();
                    jobj.put("iid", itm.itemid);
                    jobj.put("st", itm.state);
                    jobj.put("msg", itm.strJson);

                    ja.put(jobj);
                }
                json.put("aid", appid);
                json.put("list", ja);
                json.put("gid", groupid);
                json.put("ex", exdate);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/collaboration.svc/Rest/addmsg");
            if (jobj != null) {
                syncID = jObj.getString("sid");
            }

        } catch (Exception e){
        }

    }

    /**
     * lastDate goes out as "index" and num as "count".
     */
    public void getMessages(String appid,String gid, String lastDate, int num) {

        try {
            JSONObject json = new JSONObject();
            try {
                json.put("appid", appid);
                json.put("gid", gid);
                json.put("index", lastDate);
                json.put("count", num);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/collaboration.svc/Rest/getmsg");
            if (jobj != null) {
                syncID = jObj.getString("sid");
                // Cleared only after a reply came back; an error inside the loop keeps the items
                // read so far.
                listItems.clear();

                JSONArray jArray = jobj.getJSONArray("itemlist");
                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            item itm=new item();


                            itm.itemid = jobjItem.getString("iid");
                            itm.state = jobjItem.getInt("st");
                            itm.strJson = jobjItem.getString("msg");

                            listItems.add(itm);

                        }

                    }
                }


            }

        } catch (Exception e){
        }
    }


    /**
     * Inner class, so code outside this class creates one as service.new item(); fields map to
     * "iid", "st" and "msg".
     */
    public class item {
        public String itemid;
        public int state;
        public String strJson;
    }


}
