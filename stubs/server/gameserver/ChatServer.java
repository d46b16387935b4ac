// Stand-in for the chat server that com.ts.nw.ChatController talks to on TCP port 9002, one JSON
// object a line: {"msg":"id",...} gets a new id back as {"t":"2","m":<id>,...}; a {"t":"1",...}
// message goes to every connected client; {"msg":"discon",...} ends that client.
package gameserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each connection runs serve on a thread of its own, so clients and lastId are shared across
 * threads and are only touched under the lock on clients.
 */
class ChatServer {
	static final int PORT = 9002;
	/**
	 * The broadcast loop writes to each writer here, the sender's own included.
	 */
	static final List<PrintWriter> clients = new ArrayList<PrintWriter>();
	static int lastId = 0;

	static String serve(Request request) throws Exception {
		try (Socket socket = request.socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Autoflush is on, so each println reaches the client at once.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			synchronized (clients) {
				clients.add(out);
			}
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					JSONObject m = new JSONObject(line);
					// A "t" of "1" is tested first, so {"t":"1","msg":"id"} is broadcast as the
					// text "id" and gets no new id.
					if ("1".equals(m.optString("t"))) {
						JSONObject reply = new JSONObject().put("t", "1").put("m", m.optString("msg")).put("fn", m.optString("fn"))
								.put("fid", m.optString("frm")).put("state", "success").put("error", "");
						synchronized (clients) {
							GameServer.log("chat " + m.optString("fn") + " (" + m.optString("frm") + "): " + m.optString("msg") + " -> " + clients.size() + " client(s)");
							for (PrintWriter client : clients)
								client.println(reply);
						}
					} else if ("id".equals(m.optString("msg"))) {
						synchronized (clients) {
							// Ids count up from 1 for each server run: the first request gets "1",
							// the next "2".
							String id = String.valueOf(++lastId);
							GameServer.log("chat id " + id + " for " + m.optString("fn"));
							out.println(new JSONObject().put("t", "2").put("m", id).put("state", "success").put("error", "").put("fn", "").put("fid", ""));
						}
					} else if ("discon".equals(m.optString("msg"))) {
						GameServer.log("chat discon " + m.optString("fn"));
						break;
					}
				}
			} finally {
				// This runs on discon, end of stream or a line that is not JSON, so no later
				// broadcast writes to this client.
				synchronized (clients) {
					clients.remove(out);
				}
			}
		}
		// The replies were already written to the socket, and listen ignores what serve returns.
		return "";
	}
}
