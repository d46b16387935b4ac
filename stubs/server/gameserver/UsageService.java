// Part of the game server stand-in (see GameServer): stands in for the usage statistics service
// (/usage.asmx updateData: counts per game and key), the game settings (/gameservice.asmx
// getSettings: stat, intr, ti and onoff of the game from the data file's "settings").
package gameserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UsageService {
	static final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	static void register() {
		GameServer.on("/usage.asmx#updateData", r -> {
			String game = r.field("game"), key = r.field("key");
			if (game.isEmpty() || key.isEmpty())
				return r.error("game and key are needed");
			int n = counts.merge(game + "/" + key, r.field("value").equals("incr") ? 1 : 0, Integer::sum);
			return r.soap(Request.xml("count", n));
		});
		GameServer.on("/gameservice.asmx#getSettings", r -> {
			JSONObject s = GameServer.data().getJSONObject("settings").optJSONObject(r.field("name"));
			if (s == null)
				return r.error("no settings for " + r.field("name"));
			return r.soap(Request.xml("stat", s.getString("stat")) + Request.xml("intr", s.getInt("intr"))
					+ Request.xml("ti", s.getInt("ti")) + Request.xml("onoff", s.getString("onoff")));
		});
	}
}
