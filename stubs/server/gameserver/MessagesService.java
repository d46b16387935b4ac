// Part of the game server stand-in (see GameServer): the message board service.
// Stands in for the board that TiddaMessages calls, /messages.svc/Rest/addmsg and getmsg: the
// threads of each game and type (1 tips, 2 feedback, 3, 4), kept in memory from the posts.
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MessagesService {
	/** The threads of each game and type, newest first; each thread's messages in posting order. */
	static final Map<String, List<List<JSONObject>>> boards = new HashMap<String, List<List<JSONObject>>>();
	static int lastThread = 0;

	static void register() {
		GameServer.on("/messages.svc/Rest/addmsg", MessagesService::add);
		GameServer.on("/messages.svc/Rest/getmsg", MessagesService::get);
	}

	static List<List<JSONObject>> board(JSONObject in) throws Exception {
		String name = in.getString("game") + "/" + in.getInt("type");
		if (!boards.containsKey(name))
			boards.put(name, new ArrayList<List<JSONObject>>());
		return boards.get(name);
	}

	static List<JSONObject> thread(List<List<JSONObject>> board, String id) throws Exception {
		for (List<JSONObject> t : board)
			if (t.get(0).getString("thread").equals(id))
				return t;
		return null;
	}

	/** Thread "0" starts a thread, another id adds to that thread; the author is the request's user. */
	static synchronized String add(Request r) throws Exception {
		if (r.user().isEmpty())
			return r.error("please login to post messages");
		JSONObject in = r.json();
		List<List<JSONObject>> board = board(in);
		String id = in.getString("thread");
		List<JSONObject> t;
		if (id.equals("0")) {
			t = new ArrayList<JSONObject>();
			id = String.valueOf(++lastThread);
			board.add(0, t);
		} else if ((t = thread(board, id)) == null)
			return r.error("no thread " + id);
		t.add(new JSONObject().put("name", r.user()).put("msg", in.getString("msg")).put("thread", id));
		return Request.ok(new JSONObject().put("thread", id));
	}

	/** Thread 0 lists the threads by their first message, another id that thread's messages. */
	static synchronized String get(Request r) throws Exception {
		if (r.user().isEmpty())
			return r.error("please login to read messages");
		JSONObject in = r.json();
		List<List<JSONObject>> board = board(in);
		String id = String.valueOf(in.getInt("thread"));
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (id.equals("0"))
			for (List<JSONObject> t : board)
				all.add(t.get(0));
		else if (thread(board, id) != null)
			all = thread(board, id);
		else
			return r.error("no thread " + id);
		JSONArray list = new JSONArray();
		for (int i = in.getInt("index"); i < all.size() && list.length() < in.getInt("count"); i++)
			list.put(all.get(i));
		return Request.ok(new JSONObject().put("list", list));
	}
}
