// Part of the game server stand-in (see GameServer): stands in for TiddaNG's multiplayer service
// /ng.asmx. The rooms of each app and their tables come from the data file's "rooms"
// ({app: [{rid, name, joinlimit, tables: [{gid, name, joinlimit}]}]}); the players of each game,
// the data queued for each player and the games made by createGame or by a first join are kept
// in memory.
package gameserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class NgService {

	/** How long waitfordata holds a poll that finds nothing queued. */
	static final long WAIT_MS = 1000;

	static class Room {
		String rid, name, limit;
		final List<Game> tables = new ArrayList<Game>();
	}

	static class Game {
		String gid, name, app, limit, act = "", data = "";
		/** pid to player name, in joining order. */
		final Map<String, String> players = new LinkedHashMap<String, String>();
		final Map<String, BlockingQueue<String>> queues = new LinkedHashMap<String, BlockingQueue<String>>();
	}

	static final Map<String, Game> games = new LinkedHashMap<String, Game>();
	static final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** The rooms of each app. */
	static final Map<String, List<Room>> apps = new LinkedHashMap<String, List<Room>>();
	static int created = 0;

	static synchronized void register() {
		JSONObject data = GameServer.data().optJSONObject("rooms");
		for (Iterator<String> it = data == null ? new ArrayList<String>().iterator() : data.keys(); it.hasNext();) {
			String app = it.next();
			JSONArray list = data.optJSONArray(app);
			for (int i = 0; i < list.length(); i++) {
				JSONObject r = list.optJSONObject(i);
				Room room = room(app, r.optString("rid"), r.optString("name"), r.optString("joinlimit"));
				JSONArray tables = r.optJSONArray("tables");
				for (int j = 0; tables != null && j < tables.length(); j++) {
					JSONObject t = tables.optJSONObject(j);
					room.tables.add(game(t.optString("gid"), t.optString("name"), app, t.optString("joinlimit", room.limit)));
				}
			}
		}
		GameServer.on("/ng.asmx#join", r -> join(r, r.field("game"), r.field("app")));
		GameServer.on("/ng.asmx#joinNG", r -> join(r, r.field("gid"), r.field("appid")));
		GameServer.on("/ng.asmx#unjoin", r -> unjoin(r, r.field("game")));
		GameServer.on("/ng.asmx#unjoinNG", r -> unjoin(r, r.field("gid")));
		GameServer.on("/ng.asmx#createGame", NgService::createGame);
		GameServer.on("/ng.asmx#getGames", NgService::getGames);
		GameServer.on("/ng.asmx#getPlayers", NgService::getPlayers);
		GameServer.on("/ng.asmx#getRooms", NgService::getRooms);
		GameServer.on("/ng.asmx#getRoomGames", NgService::getRoomGames);
		GameServer.on("/ng.asmx#getGameData", NgService::getGameData);
		GameServer.on("/ng.asmx#senddata", NgService::send);
		GameServer.on("/ng.asmx#myTurnDataSend", NgService::send);
		GameServer.on("/ng.asmx#sendInvite", NgService::send);
		GameServer.on("/ng.asmx#broadcast", NgService::broadcast);
		GameServer.on("/ng.asmx#sendemail", NgService::sendemail);
		GameServer.on("/ng.asmx#waitfordata", NgService::waitfordata);
	}

	static Room room(String app, String rid, String name, String limit) {
		Room room = new Room();
		room.rid = rid;
		room.name = name;
		room.limit = limit;
		rooms.put(rid, room);
		apps.computeIfAbsent(app, a -> new ArrayList<Room>()).add(room);
		return room;
	}

	static Game game(String gid, String name, String app, String limit) {
		Game g = new Game();
		g.gid = gid;
		g.name = name;
		g.app = app;
		g.limit = limit;
		games.put(gid, g);
		return g;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** join and joinNG: a game not known yet is made; a full table answers "maxplayer". */
	static synchronized String join(Request r, String gid, String app) {
		Game g = games.containsKey(gid) ? games.get(gid) : game(gid, gid, app, "");
		String pid = r.field("pid");
		if (!g.players.containsKey(pid) && !g.limit.isEmpty() && g.players.size() >= Integer.parseInt(g.limit))
			return r.error("maxplayer");
		g.players.put(pid, r.field("name"));
		g.queues.putIfAbsent(pid, new LinkedBlockingQueue<String>());
		g.act = now();
		return r.soap("");
	}

	static synchronized String unjoin(Request r, String gid) {
		Game g = games.get(gid);
		String pid = r.field("pid");
		if (g == null || g.players.remove(pid) == null)
			return r.error("plerror");
		g.queues.remove(pid);
		return r.soap("");
	}

	/** Adds a table to the room of the app (room id = the app), making that room if need be. */
	static synchronized String createGame(Request r) {
		String app = r.field("app");
		Room room = rooms.containsKey(app) ? rooms.get(app) : room(app, app, app, r.field("max"));
		created++;
		room.tables.add(game(app + "-new" + created, r.field("game"), app, r.field("max")));
		return r.soap("");
	}

	static synchronized String getGames(Request r) {
		StringBuilder list = new StringBuilder();
		for (Game g : games.values())
			if (g.app.equals(r.field("app")))
				list.append("<g>" + Request.xml("n", g.name) + Request.xml("id", g.gid) + Request.xml("p", g.players.size()) + "</g>");
		return r.soap("<gs>" + list + "</gs>");
	}

	static synchronized String getPlayers(Request r) {
		Game g = games.get(r.field("game"));
		if (g == null)
			return r.error("no such game: " + r.field("game"));
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> p : g.players.entrySet())
			list.append("<pl>" + Request.xml("name", p.getValue()) + Request.xml("pid", p.getKey()) + "</pl>");
		return r.soap("<pls>" + list + "</pls>");
	}

	static synchronized String getRooms(Request r) {
		StringBuilder list = new StringBuilder();
		for (Room room : apps.getOrDefault(r.field("app"), new ArrayList<Room>()))
			list.append("<room>" + Request.xml("name", room.name) + Request.xml("rid", room.rid) + Request.xml("joinlimit", room.limit) + Request.xml("pl", room.tables.size()) + "</room>");
		return r.soap(list.toString());
	}

	static synchronized String getRoomGames(Request r) {
		Room room = rooms.get(r.field("rid"));
		if (room == null)
			return r.error("no such room: " + r.field("rid"));
		StringBuilder list = new StringBuilder();
		for (Game g : room.tables)
			list.append("<game>" + Request.xml("name", g.name) + Request.xml("gid", g.gid) + Request.xml("joinlimit", g.limit) + Request.xml("pls", g.players.size()) + Request.xml("act", g.act) + "</game>");
		return r.soap(list.toString());
	}

	static synchronized String getGameData(Request r) {
		Game g = games.get(r.field("gid"));
		return g == null ? r.error("no such game: " + r.field("gid")) : r.soap(Request.xml("data", g.data));
	}

	/** senddata, myTurnDataSend and sendInvite: queues the data for pidto. */
	static synchronized String send(Request r) {
		Game g = games.get(r.field("game"));
		if (g == null || !g.queues.containsKey(r.field("pidto")))
			return r.error("not in game: " + r.field("pidto"));
		g.queues.get(r.field("pidto")).add(r.field("data"));
		g.act = now();
		return r.soap("");
	}

	/** Queues the data for every other player of the game and keeps it as the game's data. */
	static synchronized String broadcast(Request r) {
		Game g = games.get(r.field("game"));
		if (g == null)
			return r.error("no such game: " + r.field("game"));
		g.data = r.field("data");
		for (Map.Entry<String, BlockingQueue<String>> q : g.queues.entrySet())
			if (!q.getKey().equals(r.field("pidfrom")))
				q.getValue().add(g.data);
		g.act = now();
		return r.soap("");
	}

	static String sendemail(Request r) {
		String msg = new String(Base64.getMimeDecoder().decode(r.field("msg")), StandardCharsets.UTF_8);
		GameServer.log("mail to " + r.field("emailid") + " about " + r.field("game") + ": " + msg);
		return r.soap("");
	}

	/** The next data queued for pid, "plerror" when pid is not in the game, else after a wait "nodata". */
	static String waitfordata(Request r) throws InterruptedException {
		BlockingQueue<String> queue;
		synchronized (NgService.class) {
			Game g = games.get(r.field("game"));
			queue = g == null ? null : g.queues.get(r.field("pid"));
		}
		if (queue == null)
			return r.error("plerror");
		String data = queue.poll(WAIT_MS, TimeUnit.MILLISECONDS);
		return data == null ? r.error("nodata") : r.soap(Request.xml("data", data));
	}
}
