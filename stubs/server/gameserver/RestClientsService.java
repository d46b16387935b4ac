// Part of the game server stand-in (see GameServer): Family.svc, collaboration.svc, SMSMessage.svc and Shopping.svc.
// The needs, messages, orders and vendor positions sent are kept in memory; the countries, cities
// and vendors come from the data file's key "shopping". Sync ids are the UTC times the messages
// were kept ("yyyy-MM-dd HH:mm:ss.SSS"), so a later one compares greater as text.
package gameserver;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RestClientsService {
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
	static final Map<String, List<JSONObject>> needs = new HashMap<String, List<JSONObject>>();
	static final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
	static final List<JSONObject> orders = new ArrayList<JSONObject>();
	static final Map<String, double[]> positions = new HashMap<String, double[]>();
	static int lastId = 0;
	static long lastStamp = 0;

	static void register() {
		GameServer.on("/Family.svc/Rest/grocery", RestClientsService::grocery);
		GameServer.on("/Family.svc/Rest/grocerys", RestClientsService::grocerys);
		GameServer.on("/collaboration.svc/Rest/addmsg", r -> addMessages(r, "sid"));
		GameServer.on("/collaboration.svc/Rest/sync", RestClientsService::sync);
		GameServer.on("/collaboration.svc/Rest/getmsg", RestClientsService::getMessages);
		GameServer.on("/SMSMessage.svc/Rest/addmsg", r -> addMessages(r, "cid"));
		GameServer.on("/SMSMessage.svc/Rest/sync", RestClientsService::sync);
		GameServer.on("/SMSMessage.svc/Rest/getmsg", RestClientsService::getMessages);
		GameServer.on("/Shopping.svc/Rest/create", RestClientsService::create);
		GameServer.on("/Shopping.svc/Rest/address", RestClientsService::address);
		GameServer.on("/Shopping.svc/Rest/update", RestClientsService::update);
		GameServer.on("/Shopping.svc/Rest/orders", RestClientsService::orders);
		GameServer.on("/Shopping.svc/Rest/countries", r -> list(r, "countries", new String[0]));
		GameServer.on("/Shopping.svc/Rest/cities", r -> list(r, "cities", new String[] {"cont"}));
		GameServer.on("/Shopping.svc/Rest/vendors", r -> list(r, "vendors", new String[] {"cont", "city"}));
		GameServer.on("/Shopping.svc/Rest/vendorsloc", RestClientsService::vendorsNear);
		GameServer.on("/Shopping.svc/Rest/updateLoc", RestClientsService::updateLocation);
		GameServer.on("/Shopping.svc/Rest/location", RestClientsService::location);
	}

	/** POST keeps a need of pid under a new id; DELETE removes the need itemid of pid. */
	static synchronized String grocery(Request r) throws JSONException {
		JSONObject in = r.json();
		List<JSONObject> list = needs.computeIfAbsent(in.getString("pid"), k -> new ArrayList<JSONObject>());
		if (r.verb.equals("DELETE")) {
			int id = in.getInt("itemid");
			if (!list.removeIf(o -> o.optInt("id") == id))
				return r.error("no such item: " + id);
			return Request.ok(new JSONObject());
		}
		JSONObject item = new JSONObject().put("id", ++lastId).put("name", in.getString("name")).put("amount", in.getDouble("amount"))
				.put("unit", in.getString("unit")).put("category", in.getString("category"));
		list.add(item);
		return Request.ok(new JSONObject().put("id", lastId));
	}

	/** The needs of gid from index, at most count. */
	static synchronized String grocerys(Request r) throws JSONException {
		JSONObject in = r.json();
		List<JSONObject> list = needs.getOrDefault(in.getString("gid"), new ArrayList<JSONObject>());
		JSONArray out = new JSONArray();
		for (int i = in.getInt("index"); i < list.size() && out.length() < in.getInt("count"); i++)
			out.put(list.get(i));
		return Request.ok(new JSONObject().put("itemlist", out));
	}

	/** The messages of one board: collaboration's are kept by app and group, SMSMessage's all together. */
	static List<JSONObject> board(Request r, JSONObject in) {
		String key = r.path.startsWith("/collaboration") ? in.optString("aid", in.optString("appid")) + "/" + in.optString("gid") : "sms";
		return messages.computeIfAbsent(key, k -> new ArrayList<JSONObject>());
	}

	/** A time later than every one given before. */
	static String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return STAMP.format(Instant.ofEpochMilli(lastStamp));
	}

	/** Keeps the messages sent (a collaboration list, or one SMS message) and answers the sync id of the last under key. */
	static synchronized String addMessages(Request r, String key) throws JSONException {
		JSONObject in = r.json();
		List<JSONObject> board = board(r, in);
		JSONArray sent = in.has("list") ? in.getJSONArray("list") : new JSONArray().put(in);
		String sid = "";
		for (int i = 0; i < sent.length(); i++) {
			JSONObject msg = new JSONObject(sent.getJSONObject(i).toString());
			sid = stamp();
			board.add(msg.put("id", ++lastId).put("icon", "").put("dt", sid));
		}
		return Request.ok(new JSONObject().put(key, sid));
	}

	/** The messages kept after the time given. */
	static List<JSONObject> newer(Request r, JSONObject in, String date) {
		List<JSONObject> newer = new ArrayList<JSONObject>();
		for (JSONObject msg : board(r, in))
			if (msg.optString("dt").compareTo(date) > 0)
				newer.add(msg);
		return newer;
	}

	static synchronized String sync(Request r) throws JSONException {
		JSONObject in = r.json();
		return Request.ok(new JSONObject().put("need", newer(r, in, in.optString("sdate")).size()));
	}

	/** The messages after index, at most count, and the sync id of the last one listed. */
	static synchronized String getMessages(Request r) throws JSONException {
		JSONObject in = r.json();
		String sid = in.optString("index");
		JSONArray out = new JSONArray();
		for (JSONObject msg : newer(r, in, sid)) {
			if (out.length() >= in.getInt("count"))
				break;
			out.put(msg);
			sid = msg.getString("dt");
		}
		return Request.ok(new JSONObject().put("sid", sid).put("itemlist", out));
	}

	/** The data file's vendor vid, or null. */
	static JSONObject vendor(String vid) throws JSONException {
		JSONArray vendors = GameServer.data().getJSONObject("shopping").getJSONArray("vendors");
		for (int i = 0; i < vendors.length(); i++)
			if (vendors.getJSONObject(i).getString("sid").equals(vid))
				return vendors.getJSONObject(i);
		return null;
	}

	static JSONObject order(String oid) {
		for (JSONObject o : orders)
			if (o.optString("oid").equals(oid))
				return o;
		return null;
	}

	/** A new order of pid from vendor vid, in state 0, named after the vendor. */
	static synchronized String create(Request r) throws JSONException {
		JSONObject in = r.json();
		JSONObject vendor = vendor(in.getString("vid"));
		if (vendor == null)
			return r.error("no such vendor: " + in.getString("vid"));
		JSONObject o = new JSONObject().put("id", ++lastId).put("oid", String.valueOf(lastId)).put("cid", in.getString("pid"))
				.put("vid", in.getString("vid")).put("ad1", in.getString("ad1")).put("ad2", in.getString("ad2"))
				.put("type", in.getInt("type")).put("st", 0).put("dt", stamp()).put("n", vendor.getString("sn"));
		orders.add(o);
		return Request.ok(new JSONObject().put("oid", o.getString("oid")));
	}

	static synchronized String address(Request r) throws JSONException {
		JSONObject o = order(r.json().getString("oid"));
		if (o == null)
			return r.error("no such order: " + r.json().getString("oid"));
		return Request.ok(new JSONObject().put("ad1", o.getString("ad1")).put("ad2", o.getString("ad2")));
	}

	static synchronized String update(Request r) throws JSONException {
		JSONObject in = r.json();
		JSONObject o = order(in.getString("oid"));
		if (o == null)
			return r.error("no such order: " + in.getString("oid"));
		o.put("st", in.getInt("state"));
		return Request.ok(new JSONObject());
	}

	/** The orders of pid of that type and state, from index. */
	static synchronized String orders(Request r) throws JSONException {
		JSONObject in = r.json();
		JSONArray out = new JSONArray();
		int skip = in.getInt("index");
		for (JSONObject o : orders)
			if (o.getString("cid").equals(in.getString("pid")) && o.getInt("type") == in.getInt("type") && o.getInt("st") == in.getInt("state") && skip-- <= 0)
				out.put(o);
		return Request.ok(new JSONObject().put("list", out));
	}

	/** The data file's list under name whose keys match the request's; vendors also by order type. */
	static String list(Request r, String name, String[] keys) throws JSONException {
		JSONObject in = r.json();
		JSONArray all = GameServer.data().getJSONObject("shopping").getJSONArray(name);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			boolean match = !in.has("type") || o.getInt("ot") == in.getInt("type");
			for (String key : keys)
				match &= o.getString(key).equals(in.getString(key));
			if (match)
				out.put(o);
		}
		return Request.ok(new JSONObject().put("list", out));
	}

	/** The vendor's position: the one sent last, else the data file's. */
	static double[] position(JSONObject vendor) throws JSONException {
		double[] p = positions.get(vendor.getString("sid"));
		return p != null ? p : new double[] {vendor.getDouble("latt"), vendor.getDouble("longi")};
	}

	/** The vendors of that order type within dist kilometres of latt, longi. */
	static synchronized String vendorsNear(Request r) throws JSONException {
		JSONObject in = r.json();
		JSONArray vendors = GameServer.data().getJSONObject("shopping").getJSONArray("vendors");
		JSONArray out = new JSONArray();
		double la = Math.toRadians(in.getDouble("latt"));
		for (int i = 0; i < vendors.length(); i++) {
			JSONObject v = vendors.getJSONObject(i);
			double[] p = position(v);
			double dLa = Math.toRadians(p[0]) - la, dLo = Math.toRadians(p[1] - in.getDouble("longi"));
			double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(p[0])) * Math.pow(Math.sin(dLo / 2), 2);
			if (v.getInt("ot") == in.getInt("type") && 2 * 6371 * Math.asin(Math.sqrt(h)) <= in.getInt("dist"))
				out.put(v);
		}
		return Request.ok(new JSONObject().put("list", out));
	}

	static synchronized String updateLocation(Request r) throws JSONException {
		JSONObject in = r.json();
		if (vendor(in.getString("vid")) == null)
			return r.error("no such vendor: " + in.getString("vid"));
		positions.put(in.getString("vid"), new double[] {in.getDouble("latt"), in.getDouble("longi")});
		return Request.ok(new JSONObject().put("latt", in.getDouble("latt")).put("longi", in.getDouble("longi")));
	}

	static synchronized String location(Request r) throws JSONException {
		JSONObject vendor = vendor(r.json().getString("vid"));
		if (vendor == null)
			return r.error("no such vendor: " + r.json().getString("vid"));
		double[] p = position(vendor);
		return Request.ok(new JSONObject().put("latt", p[0]).put("longi", p[1]));
	}
}
