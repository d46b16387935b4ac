// Part of the game server stand-in (see GameServer): the score services (Score.svc, gameservice.asmx, contactservice.asmx keyValue).
// Stands in for the leaderboard servers of TiddaScore2 (REST /Score.svc/Rest/), TiddaScore1,
// TiddaScore and GameScore (SOAP /gameservice.asmx) and for the contact service's keyValue. Per
// game, and per game and challenge number, it keeps each device's name, city, country and score
// as sent (GameScore sends no device: its player's name stands for one), its pid, recovery
// password and backup; it ranks by score, highest first or lowest first when asc is 1; it keeps
// TiddaScore2's challenges with their state, and hands out a new key for each keyValue request.
package gameserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScoreService {

	/** One device's entry of a board; score is null until one is sent. */
	static class Player {
		String dev, name = "", city = "", country = "", pid = "", passwd, backup;
		Double score;
	}

	/** The boards by game, or by game + "#" + challenge number; entries by device in order of arrival. */
	static final Map<String, Map<String, Player>> boards = new LinkedHashMap<String, Map<String, Player>>();
	/** TiddaScore2's challenges as added (p1, p2, n1, n2, c1, c2, gm, scr, st) with their id. */
	static final List<JSONObject> challenges = new ArrayList<JSONObject>();

	static void register() {
		// Score.svc (TiddaScore2)
		on("/Score.svc/Rest/score", r -> {
			JSONObject q = r.json();
			player(q.getString("game"), q.getString("devID")).score = q.getDouble("score");
			return rankJson(r, q.getString("game"), q.getString("devID"), 0, q.getInt("ahead"));
		});
		on("/Score.svc/Rest/myrank", r -> {
			JSONObject q = r.json();
			return rankJson(r, q.getString("game"), q.getString("devID"), q.getInt("asc"), q.getInt("ahead"));
		});
		on("/Score.svc/Rest/topscores", r -> {
			JSONObject q = r.json();
			JSONArray list = new JSONArray();
			for (Player p : top(q.getString("game"), q.getInt("asc"), q.getInt("count")))
				list.put(new JSONObject().put("name", p.name).put("scr", p.score).put("city", p.city).put("cont", p.country).put("pid", p.pid));
			int rank = rank(q.getString("game"), q.getString("did"), q.getInt("asc"));
			return Request.ok(new JSONObject().put("rank", rank == 0 ? "" : "" + rank).put("list", list));
		});
		on("/Score.svc/Rest/backup", r -> {
			JSONObject q = r.json();
			backup(q.getString("game"), q.getString("did"), q.getString("name"), q.getString("scr"), q.getString("city"), q.getString("cont"), q.getString("data"));
			return Request.ok(new JSONObject());
		});
		on("/Score.svc/Rest/restore", r -> {
			JSONObject q = r.json();
			Player p = byPid(q.getString("game"), q.getString("pid"));
			return p == null || p.backup == null ? r.error("no backup for " + q.getString("pid")) : Request.ok(new JSONObject().put("backup", p.backup));
		});
		on("/Score.svc/Rest/activate", r -> {
			JSONObject q = r.json();
			player(q.getString("game"), q.getString("did")).pid = q.getString("pid");
			return Request.ok(new JSONObject());
		});
		on("/Score.svc/Rest/challageAdd", r -> {
			challenges.add(r.json().put("id", challenges.size() + 1));
			return Request.ok(new JSONObject().put("id", challenges.size()));
		});
		on("/Score.svc/Rest/challageUpdate", r -> {
			JSONObject q = r.json();
			if (q.getInt("id") < 1 || q.getInt("id") > challenges.size())
				return r.error("no challenge " + q.getInt("id"));
			challenges.get(q.getInt("id") - 1).put("st", q.getInt("st"));
			return Request.ok(new JSONObject());
		});
		// A player's challenges, each with the other player's pid, name and city.
		on("/Score.svc/Rest/challages", r -> {
			JSONObject q = r.json();
			List<JSONObject> mine = challenges(q.getString("game"), q.getString("pid"));
			JSONArray list = new JSONArray();
			for (int i = q.getInt("indx"); i < mine.size(); i++) {
				JSONObject c = mine.get(i);
				String other = c.getString("p1").equals(q.getString("pid")) ? "2" : "1";
				list.put(new JSONObject().put("id", c.getInt("id")).put("st", c.getInt("st")).put("scr", c.get("scr"))
						.put("p", c.getString("p" + other)).put("n", c.getString("n" + other)).put("city", c.getString("c" + other)));
			}
			return Request.ok(new JSONObject().put("list", list));
		});
		on("/Score.svc/Rest/challagenum", r -> {
			JSONObject q = r.json();
			return Request.ok(new JSONObject().put("c", challenges(q.getString("gm"), q.getString("did")).size()));
		});

		// gameservice.asmx (TiddaScore1, TiddaScore, GameScore)
		on("/gameservice.asmx#updateScore", r -> score(r, r.field("game"), r.field("player")));
		on("/gameservice.asmx#updateScoreDevid", r -> score(r, r.field("game"), r.field("devID")));
		on("/gameservice.asmx#updateChallengeScore", r -> score(r, r.field("game") + "#" + r.field("chNo"), r.field("devID")));
		on("/gameservice.asmx#getTopScorer", r -> r.soap(plscores(top(r.field("name"), asc(r), count(r)))));
		on("/gameservice.asmx#getTopScorer1", r -> r.soap(plscores(top(r.field("name"), asc(r), count(r)))));
		on("/gameservice.asmx#getChallengeTopScorer", r -> r.soap(plscores(top(r.field("name") + "#" + r.field("chNo"), asc(r), count(r)))));
		on("/gameservice.asmx#getTopScorerAhead", r -> r.soap(plscores(ahead(r.field("name"), r.field("devid"), asc(r), count(r)))));
		on("/gameservice.asmx#getRank1", r -> {
			int rank = rank(r.field("game"), r.field("devID"), asc(r));
			return rank == 0 ? r.error("no score for " + r.field("devID")) : r.soap(Request.xml("rank", rank));
		});
		on("/gameservice.asmx#getChallengeRank", r -> {
			String ranks = "";
			for (String board : boards.keySet())
				if (board.startsWith(r.field("game") + "#") && rank(board, r.field("devID"), asc(r)) > 0)
					ranks += "<chrank>" + Request.xml("rank", rank(board, r.field("devID"), asc(r))) + Request.xml("chno", board.substring(r.field("game").length() + 1)) + "</chrank>";
			return r.soap(ranks);
		});
		on("/gameservice.asmx#getScore", r -> {
			Player p = boards.getOrDefault(r.field("game"), new HashMap<String, Player>()).get(r.field("devID"));
			return p == null || p.passwd == null || !p.passwd.equals(r.field("passwd")) ? r.error("wrong password") : recovered(r, p);
		});
		on("/gameservice.asmx#getScorePid", r -> {
			Player p = byPid(r.field("game"), r.field("pid"));
			return p == null ? r.error("no player " + r.field("pid")) : recovered(r, p);
		});
		on("/gameservice.asmx#updatePasswd", r -> {
			player(r.field("game"), r.field("devID")).passwd = r.field("passwd");
			return r.soap("");
		});
		on("/gameservice.asmx#setPid", r -> {
			player(r.field("game"), r.field("devID")).pid = r.field("pid");
			return r.soap("");
		});
		// TiddaScore1 sends these fields Base64 and its data with #ld;/#gd; for angle brackets.
		on("/gameservice.asmx#backupData", r -> {
			backup(base64(r, "game"), base64(r, "devID"), base64(r, "player"), base64(r, "score"), base64(r, "city"), base64(r, "country"), r.field("data"));
			return r.soap("");
		});
		on("/gameservice.asmx#getBackedupData", r -> {
			Player p = byPid(base64(r, "game"), base64(r, "pid"));
			return p == null || p.backup == null ? r.error("no backup for " + base64(r, "pid")) : r.soap(Request.xml("data", p.backup));
		});

		// contactservice.asmx (TiddaScore1 and utility TiddaService getKeyValue)
		on("/contactservice.asmx#keyValue", r -> r.soap(Request.xml("value", r.field("key") + "-" + UUID.randomUUID())));
	}

	/** Registers a handler that works on the boards alone. */
	static void on(String call, GameServer.Handler handler) {
		GameServer.on(call, r -> {
			synchronized (boards) {
				return handler.handle(r);
			}
		});
	}

	static Player player(String board, String dev) {
		Map<String, Player> players = boards.computeIfAbsent(board, b -> new LinkedHashMap<String, Player>());
		if (!players.containsKey(dev)) {
			players.put(dev, new Player());
			players.get(dev).dev = dev;
		}
		return players.get(dev);
	}

	/** The board's players that have a score, best first. */
	static List<Player> ranked(String board, int asc) {
		List<Player> list = new ArrayList<Player>();
		for (Player p : boards.getOrDefault(board, new HashMap<String, Player>()).values())
			if (p.score != null)
				list.add(p);
		list.sort((a, b) -> asc == 1 ? Double.compare(a.score, b.score) : Double.compare(b.score, a.score));
		return list;
	}

	static List<Player> top(String board, int asc, int count) {
		List<Player> list = ranked(board, asc);
		return list.subList(0, Math.min(count, list.size()));
	}

	/** The device's rank from 1, or 0 when it has no score. */
	static int rank(String board, String dev, int asc) {
		List<Player> list = ranked(board, asc);
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).dev.equals(dev))
				return i + 1;
		return 0;
	}

	/** Up to count players ranked above the device, the nearest first. */
	static List<Player> ahead(String board, String dev, int asc, int count) {
		List<Player> list = ranked(board, asc), ahead = new ArrayList<Player>();
		for (int i = rank(board, dev, asc) - 2; i >= 0 && ahead.size() < count; i--)
			ahead.add(list.get(i));
		return ahead;
	}

	static String rankJson(Request r, String game, String dev, int asc, int count) throws JSONException {
		int rank = rank(game, dev, asc);
		if (rank == 0)
			return r.error("no score for " + dev);
		JSONArray ahead = new JSONArray();
		for (Player p : ahead(game, dev, asc, count))
			ahead.put(new JSONObject().put("name", p.name).put("score", p.score));
		return Request.ok(new JSONObject().put("rank", "" + rank).put("ahead", ahead));
	}

	static String score(Request r, String board, String dev) {
		Player p = player(board, dev);
		p.name = r.field("player");
		p.city = r.field("city");
		p.country = r.field("country");
		p.score = Double.valueOf(r.field("score"));
		return r.soap("");
	}

	static String plscores(List<Player> players) {
		String list = "";
		for (Player p : players)
			list += "<plscore>" + Request.xml("player", p.name) + Request.xml("score", p.score) + Request.xml("city", p.city) + Request.xml("country", p.country) + "</plscore>";
		return list;
	}

	static String recovered(Request r, Player p) {
		return r.soap(Request.xml("scr", p.score == null ? 0.0 : p.score) + Request.xml("devid", p.dev));
	}

	static void backup(String game, String dev, String name, String score, String city, String country, String data) {
		Player p = player(game, dev);
		p.name = name;
		p.score = Double.valueOf(score);
		p.city = city;
		p.country = country;
		p.backup = data;
	}

	/** The player that was given this pid, or else the device of that id; an empty pid is nobody's. */
	static Player byPid(String game, String pid) {
		if (pid.isEmpty())
			return null;
		for (Player p : boards.getOrDefault(game, new HashMap<String, Player>()).values())
			if (p.pid.equals(pid))
				return p;
		return boards.getOrDefault(game, new HashMap<String, Player>()).get(pid);
	}

	/** The challenges of the game in which the player is one of the two. */
	static List<JSONObject> challenges(String game, String pid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : challenges)
			if (c.getString("gm").equals(game) && (c.getString("p1").equals(pid) || c.getString("p2").equals(pid)))
				list.add(c);
		return list;
	}

	static int asc(Request r) {
		return Integer.parseInt(r.field("asc"));
	}

	static int count(Request r) {
		return Integer.parseInt(r.field("count"));
	}

	static String base64(Request r, String name) {
		return new String(Base64.getDecoder().decode(r.field(name)), StandardCharsets.UTF_8);
	}
}
