/*
 * Client for ordering endpoints: creating, updating and listing orders, delivery addresses,
 * country and city lists, vendor search by place or by coordinates, and vendor locations. Each
 * method builds a JSON request, stores its text in jsonData and calls executePostRequest with a
 * Shopping.svc path. It copies the reply into public fields or a return value. Methods that fill a
 * field clear it before the request, so a failed call leaves it empty rather than stale;
 * exceptions are swallowed throughout. getCountry and getCities share itemlist and both getVendors
 * overloads share vendorlist, so each call replaces the previous result.
 */
package com.ts.rest;

import com.ts.social.TiddaRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaShoppingService extends TiddaRestService {


    /**
     * Used only by the constructor; change it before creating a client.
     */
    public static String strHost = "server.example";

    // The service account: settings, as strHost is, that a game sets to its own before it creates
    // the client.
    public static String user="user1";
    public static String pass="test";

    public String syncID="";
    /**
     * Address lines from the last getAddress reply, "" when that call failed.
     */
    public String addr1="";
    public String addr2="";
    public int Count=0;

    /**
     * listItems holds orders from getOrders, itemlist countries or cities, vendorlist vendors.
     */
    public List<item> listItems = new ArrayList<>();
    public List<listItem> itemlist = new ArrayList<>();
    public List<vendor> vendorlist = new ArrayList<>();

    //Constructor
    public TiddaShoppingService()
    {
        super(strHost);
        username=user;
        password=pass;
    }

    /**
     * Returns the reply's "oid" as text, or "" on a null reply or error. addr1 and addr2 here are
     * the parameters, which hide the fields of the same name, so the fields stay unchanged.
     */
    public String createOrder(String strPid, String vendorID,String addr1,String addr2, int type) {

        String strOrderId="";

        try {
            JSONObject json = new JSONObject();
            try {

                json.put("pid", strPid);
                json.put("vid", vendorID);
                json.put("ad1", addr1);
                json.put("ad2", addr2);
                json.put("type", type);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/create");
            if (jobj != null) {
                // get().toString() accepts a number or a string, so 1234 and "1234" both give
                // "1234".
                strOrderId=jobj.get("oid").toString();
            }
        } catch (Exception e){
        }

        return  strOrderId;
    }

    public void getAddress(String strOrderID) {

        // Cleared first so a failed lookup leaves "" rather than an earlier order's address.
        addr1="";
        addr2="";

        try {
            JSONObject json = new JSONObject();
            try {

                json.put("oid", strOrderID);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/address");
            if (jobj != null) {
                addr1=jobj.get("ad1").toString();
                addr2=jobj.get("ad2").toString();
            }
        } catch (Exception e){
        }
    }

    /**
     * The reply is not read and the result is always "".
     */
    public String  updateOrder(String custPid, String vendorID, String oID,int state) {

        try {
            JSONObject json = new JSONObject();
            try {

                json.put("pid", custPid);
                json.put("vid", vendorID);
                json.put("oid", oID);
                json.put("state", state);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            executePostRequest("/Shopping.svc/Rest/update");

        } catch (Exception e){
        }

        return "";
    }

    /**
     * Filters by customer pid, state and type; nIndex goes out as "index".
     */
    public void getOrders(String strPid, int type, int state, int nIndex) {

        // Cleared before the request, so an error leaves only the orders parsed before it.
        listItems.clear();
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("pid", strPid);
                json.put("state", state);
                json.put("type", type);
                json.put("index", nIndex);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/orders");
            if (jobj != null) {

                JSONArray jArray = jobj.getJSONArray("list");

                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            item itm=new item();

                            itm.orderID=jobjItem.getString("oid");
                            itm.custID=jobjItem.getString("cid");
                            itm.venID=jobjItem.getString("vid");
                            itm.state=jobjItem.getInt("st");
                            itm.type=jobjItem.getInt("type");
                            itm.id=jobjItem.getInt("id");
                            itm.oDate=jobjItem.getString("dt");
                            itm.name=jobjItem.getString("n");


                            listItems.add(itm);

                        }
                    }
                }

            }
        } catch (Exception e){
        }
    }

    public void getCountry() {

        itemlist.clear();

        try {

            // No filter: the request body is the empty object {}.
            JSONObject json = new JSONObject();

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/countries");
            if (jobj != null) {
                JSONArray jArray = jobj.getJSONArray("list");

                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            listItem itm=new listItem();

                            itm.name=jobjItem.getString("n");
                            itm.id=jobjItem.getString("id");

                            itemlist.add(itm);

                        }
                    }
                }

            }

        } catch (Exception e){
        }


    }

    public void getCities(String strCountry) {

        // Clears the country list too, since both share itemlist.
        itemlist.clear();

        try {

            JSONObject json = new JSONObject();
            try {
                json.put("cont", strCountry);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/cities");
            if (jobj != null) {
                JSONArray jArray = jobj.getJSONArray("list");

                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            listItem itm=new listItem();

                            itm.id=jobjItem.getString("id");
                            itm.name=jobjItem.getString("n");

                            itemlist.add(itm);

                        }
                    }
                }

            }
        } catch (Exception e){
        }


    }

    /**
     * Vendors by country, city and order type; the reply's "sid" becomes id, "sn" name and "ot"
     * orderType.
     */
    public void getVendors(String strCountry, String strCity, int type) {

        vendorlist.clear();

        try {

            JSONObject json = new JSONObject();
            try {
                json.put("cont", strCountry);
                json.put("city", strCity);
                json.put("type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/vendors");
            if (jobj != null) {
                JSONArray jArray = jobj.getJSONArray("list");

                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            vendor itm=new vendor();

                            itm.id=jobjItem.getString("sid");
                            itm.city=jobjItem.getString("city");
                            itm.area=jobjItem.getString("area");
                            itm.name=jobjItem.getString("sn");
                            itm.orderType=jobjItem.getInt("ot");
                            vendorlist.add(itm);

                        }
                    }
                }

            }

        } catch (Exception e){
        }
    }


    /**
     * Same reply parsing as the overload above, searching around latt and longi within dist.
     */
    public void getVendors(double latt, double longi, int dist, int type) {

        vendorlist.clear();

        try {

            JSONObject json = new JSONObject();
            try {
                json.put("latt", latt);
                json.put("longi", longi);
                json.put("dist", dist);
                json.put("type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/vendorsloc");
            if (jobj != null) {
                JSONArray jArray = jobj.getJSONArray("list");

                if(jArray!=null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjItem = jArray.getJSONObject(i);
                        if(jobjItem!=null){

                            vendor itm=new vendor();

                            itm.id=jobjItem.getString("sid");
                            itm.name=jobjItem.getString("sn");
                            itm.city=jobjItem.getString("city");
                            itm.area=jobjItem.getString("area");
                            itm.orderType=jobjItem.getInt("ot");


                            vendorlist.add(itm);

                        }
                    }
                }

            }

        } catch (Exception e){
        }
    }

    /**
     * Sends vid with the new coordinates; the method returns nothing.
     */
    public void updateVendorsLocation(String vid, double latt, double longi) {

        location loc=new location();
        loc.latt=0;
        loc.longi=0;

        try {

            JSONObject json = new JSONObject();
            try {
                json.put("vid", vid);
                json.put("latt", latt);
                json.put("longi", longi);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/updateLoc");
            if (jobj != null) {
                loc.latt=jobj.getDouble("latt");
                loc.longi=jobj.getDouble("longi");
            }

        } catch (Exception e){
        }

    }

    public  location getVendorsLocation(String vid) {

        // Starts at 0, 0, which is returned on a null reply or error. If "latt" is read but
        // "longi" is missing, latt keeps the read value and longi stays 0.
        location loc=new location();
        loc.latt=0;
        loc.longi=0;

        try {

            JSONObject json = new JSONObject();
            try {
                json.put("vid", vid);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();

            JSONObject jobj = executePostRequest("/Shopping.svc/Rest/location");
            if (jobj != null) {
                loc.latt=jobj.getDouble("latt");
                loc.longi=jobj.getDouble("longi");
            }

        } catch (Exception e){
        }

        return loc;
    }


    /**
     * Order row from getOrders, filled from "oid", "cid", "vid", "st", "type", "id", "dt" and "n".
     */
    public class item {
        public String orderID;
        public String custID;
        public String venID;
        public int state;
        public int type;
        public int id;
        public String oDate;
        public String name;


    }
    /**
     * Country or city entry; id and name come from "id" and "n".
     */
    public class listItem {
        public String id;
        public String name;
    }
    /**
     * Vendor entry from either getVendors overload.
     */
    public class vendor {
        public String id;
        public String name;
        public String area;
        public String city;
        public int orderType;
    }

    /**
     * Coordinates from a location reply; 0, 0 when nothing was read.
     */
    public class location {
        public double latt;
        public double longi;
    }
}
