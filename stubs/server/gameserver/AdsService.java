// Part of the game server stand-in (see GameServer): the ad lists and cross-promotion of /users.svc/Rest/.
// The lists come from the data file: "ads" holds each game's rotation lists by flag
// ({"<game>": {"<flag>": {"t": .., "f": .., "list": [..]}}}), "crossads" the cross-promotion
// list with its stamp and reftime. The clicks of each cross-promotion id are counted in memory.
// The images the list names are served on port 8081 (GET /ads1/<file>) from the bundled
// src/main/assets/ads1, since GameServer's replies are text.
package gameserver;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AdsService {
	static final int IMAGE_PORT = 8081;
	static final Map<String, Integer> clicks = new HashMap<String, Integer>();

	static void register() {
		GameServer.on("/users.svc/Rest/ads1", AdsService::ads);
		GameServer.on("/users.svc/Rest/crossad", AdsService::crossAds);
		GameServer.on("/users.svc/Rest/updatecrossad", AdsService::updateCrossAd);
		GameServer.listen(IMAGE_PORT, AdsService::image);
	}

	/** The rotation list of game for the flag f, with its refresh time t and flag f. */
	static String ads(Request r) throws JSONException {
		JSONObject in = r.json();
		JSONObject game = GameServer.data().getJSONObject("ads").optJSONObject(in.getString("game"));
		JSONObject ads = game == null ? null : game.optJSONObject(String.valueOf(in.getInt("f")));
		if (ads == null)
			return r.error("no ads for " + in.getString("game") + " flag " + in.getInt("f"));
		return Request.ok(new JSONObject(ads.toString()));
	}

	/** The cross-promotion list, with the stamp and the refresh time in hours. */
	static String crossAds(Request r) throws JSONException {
		JSONObject cross = GameServer.data().getJSONObject("crossads");
		return Request.ok(new JSONObject().put("list", cross.getJSONArray("list")).put("stamp", cross.getString("stamp")).put("reftime", cross.getInt("reftime")));
	}

	/** Counts a click on the ad id. */
	static synchronized String updateCrossAd(Request r) throws JSONException {
		String id = r.json().getString("id");
		clicks.merge(id, 1, Integer::sum);
		return Request.ok(new JSONObject().put("id", id).put("clicks", clicks.get(id)));
	}

	/** GET /ads1/<file>: the bundled image of that name, or 404. */
	static String image(Request r) throws Exception {
		try (Socket socket = r.socket) {
			r.readHttp();
			Path file = Paths.get("src/main/assets/ads1", r.path.substring(r.path.lastIndexOf('/') + 1));
			boolean found = r.path.matches("/ads1/[\\w.-]+") && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			GameServer.log(r.verb + " :" + IMAGE_PORT + r.path + " -> " + (found ? body.length + " bytes" : "404"));
			String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: image/png\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
			OutputStream out = socket.getOutputStream();
			out.write(head.getBytes(StandardCharsets.US_ASCII));
			out.write(body);
			out.flush();
		}
		return "";
	}
}
