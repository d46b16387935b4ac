// Part of the game server stand-in (see GameServer): the users service /users.svc/Rest/ (accounts, coins, referrals).
// Stands in for the game portal's account service that TiddaUser1 calls; accounts, coins and
// referral keys are kept in memory from the requests.
package gameserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class UsersService {
	static class Account {
		String uid, name, email, pass, city = "", cont = "", pid;
		long coins;
	}

	static final List<Account> accounts = new ArrayList<Account>();
	/** The referral key of each game, and the referrals made with each key. */
	static final Map<String, String> keys = new HashMap<String, String>();
	static final Map<String, Integer> referrals = new HashMap<String, Integer>();

	static void register() {
		GameServer.on("/users.svc/Rest/account", UsersService::account);
		GameServer.on("/users.svc/Rest/valid", UsersService::valid);
		GameServer.on("/users.svc/Rest/profile", UsersService::profile);
		GameServer.on("/users.svc/Rest/updateprofile", UsersService::updateProfile);
		GameServer.on("/users.svc/Rest/password", UsersService::password);
		GameServer.on("/users.svc/Rest/credits", UsersService::credits);
		GameServer.on("/users.svc/Rest/coins", UsersService::coins);
		GameServer.on("/users.svc/Rest/richest", UsersService::richest);
		GameServer.on("/users.svc/Rest/key", UsersService::key);
		GameServer.on("/users.svc/Rest/bonus", UsersService::bonus);
	}

	static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static Account byPid(String pid) {
		for (Account a : accounts)
			if (a.pid.equals(pid))
				return a;
		return null;
	}

	static synchronized String account(Request r) throws Exception {
		JSONObject in = r.json();
		String uid = decode(in.getString("uid"));
		for (Account a : accounts)
			if (a.uid.equalsIgnoreCase(uid))
				return r.error("user id " + uid + " is taken");
		Account a = new Account();
		a.uid = uid;
		a.name = in.getString("name");
		a.email = decode(in.getString("email"));
		a.pass = decode(in.getString("pass"));
		a.pid = String.valueOf(1001 + accounts.size());
		accounts.add(a);
		return Request.ok(new JSONObject().put("pid", a.pid));
	}

	static synchronized String valid(Request r) throws Exception {
		JSONObject in = r.json();
		String uid = decode(in.getString("uid")), pass = decode(in.getString("pass"));
		for (Account a : accounts)
			if (a.uid.equalsIgnoreCase(uid) && a.pass.equals(pass))
				return Request.ok(new JSONObject().put("pid", a.pid).put("valid", "yes"));
		return r.error("wrong user id or password");
	}

	static synchronized String profile(Request r) throws Exception {
		Account a = byPid(r.json().getString("pid"));
		if (a == null)
			return r.error("no such player");
		return Request.ok(new JSONObject().put("name", a.name).put("city", a.city).put("cont", a.cont)
				.put("email", encode(a.email)).put("pass", encode(a.pass)));
	}

	static synchronized String updateProfile(Request r) throws Exception {
		JSONObject in = r.json();
		Account a = byPid(in.getString("pid"));
		if (a == null)
			return r.error("no such player");
		a.name = in.getString("name");
		a.email = decode(in.getString("email"));
		a.pass = decode(in.getString("pass"));
		a.city = in.getString("city");
		a.cont = in.getString("cont");
		return Request.ok(new JSONObject());
	}

	static synchronized String password(Request r) throws Exception {
		String email = decode(r.json().getString("email"));
		for (Account a : accounts)
			if (a.email.equalsIgnoreCase(email)) {
				GameServer.log("password reset requested for " + a.uid + " <" + email + ">");
				return Request.ok(new JSONObject());
			}
		return r.error("no account with email " + email);
	}

	/** op 1 adds crd coins, any other op takes them. */
	static synchronized String credits(Request r) throws Exception {
		JSONObject in = r.json();
		Account a = byPid(in.getString("pid"));
		if (a == null)
			return r.error("no such player");
		long coins = Long.parseLong(in.getString("crd"));
		a.coins += in.getInt("op") == 1 ? coins : -coins;
		return Request.ok(new JSONObject().put("crd", String.valueOf(a.coins)));
	}

	static synchronized String coins(Request r) throws Exception {
		Account a = byPid(r.json().getString("pid"));
		if (a == null)
			return r.error("no such player");
		return Request.ok(new JSONObject().put("crd", String.valueOf(a.coins)));
	}

	/** The accounts by coins, most first, and the rank of the asking player (0 when unknown). */
	static synchronized String richest(Request r) throws Exception {
		String pid = r.json().getString("pid");
		List<Account> ranked = new ArrayList<Account>(accounts);
		ranked.sort((x, y) -> Long.compare(y.coins, x.coins));
		JSONArray list = new JSONArray();
		int rank = 0;
		for (int i = 0; i < ranked.size(); i++) {
			Account a = ranked.get(i);
			if (a.pid.equals(pid))
				rank = i + 1;
			list.put(new JSONObject().put("name", a.name).put("city", a.city).put("cont", a.cont).put("scr", String.valueOf(a.coins)));
		}
		return Request.ok(new JSONObject().put("rank", String.valueOf(rank)).put("list", list));
	}

	/** One referral key per game; uid is the user of the request's credentials. */
	static synchronized String key(Request r) throws Exception {
		String game = r.json().getString("game");
		if (!keys.containsKey(game))
			keys.put(game, "R" + (1001 + keys.size()));
		return Request.ok(new JSONObject().put("key", keys.get(game)).put("uid", r.user()));
	}

	/** Each call with the game's key is one referral made with it; the bonus is one a referral. */
	static synchronized String bonus(Request r) throws Exception {
		JSONObject in = r.json();
		String key = in.getString("key");
		if (!key.equals(keys.get(in.getString("game"))))
			return r.error("no referral key " + key + " for this game");
		int count = referrals.getOrDefault(key, 0) + 1;
		referrals.put(key, count);
		return Request.ok(new JSONObject().put("bonus", count).put("count", count));
	}
}
