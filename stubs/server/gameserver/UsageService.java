// Part of the game server stand-in (see GameServer): stands in for the usage statistics service
// (/usage.asmx updateData: counts per game and key), the game settings (/gameservice.asmx
// getSettings: stat, intr, ti and onoff of the game from the data file's "settings") and a web
// image (/usage/image.bmp: a small bitmap drawn here, as the cross-promotion images are fetched).
package gameserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UsageService {
	static final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	/** How often updateData counted key for game. */
	public static int count(String game, String key) {
		return counts.getOrDefault(game + "/" + key, 0);
	}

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
		GameServer.on("/usage/image.bmp", r -> bitmap(4, 4));
	}

	/** A 24-bit BMP of w x h pixels, a gradient; kept to bytes under 0x80, as replies go out as text. */
	static String bitmap(int w, int h) {
		int row = (w * 3 + 3) / 4 * 4, size = 54 + row * h;
		StringBuilder b = new StringBuilder("BM");
		int[] header = {size, 0, 54, 40, w, h, 1 | 24 << 16, 0, row * h, 2835, 2835, 0, 0};
		for (int v : header)
			for (int i = 0; i < 4; i++)
				b.append((char) (v >> (8 * i) & 0xff));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++)
				b.append((char) (x * 0x7f / w)).append((char) (y * 0x7f / h)).append((char) 0x40);
			for (int p = w * 3; p < row; p++)
				b.append((char) 0);
		}
		return b.toString();
	}
}
