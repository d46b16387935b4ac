// Stand-in for the game's servers, which can't be had here: one plain HTTP server on
// 127.0.0.1, ports 80 and 8080, that answers the SOAP and REST services the SDK calls by host
// name (stubs/setup.sh maps those names to 127.0.0.1), and starts the TCP stand-ins beside it.
// State is kept in memory; what it serves by configuration comes from the data file
// stubs/gameserver.json, or the file that -Dgameserver.data names. Each request it handles is
// logged as one line on stdout and in target/gameserver.log.
package gameserver;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	/** Answers one call: a SOAP method or a REST path. Returns the reply's body. */
	public interface Handler {
		String handle(Request request) throws Exception;
	}

	public static final String LOG_FILE = "target/gameserver.log";

	static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	static JSONObject data;
	static boolean started = false;

	/** Starts the servers once; a port already taken means they run already. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("gameserver.data", "stubs/gameserver.json"))), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("game server data file: " + e.getMessage(), e);
		}
		UsersService.register();
		MessagesService.register();
		NgService.register();
		ScoreService.register();
		AdsService.register();
		UsageService.register();
		RestClientsService.register();
		listen(80, GameServer::serve);
		listen(8080, GameServer::serve);
		listen(ChatServer.PORT, ChatServer::serve);
		listen(RelayServer.PORT, RelayServer::serve);
	}

	/** Registers the handler of a REST path ("/users.svc/Rest/valid") or of a SOAP method ("/ng.asmx#join"). */
	public static void on(String call, Handler handler) {
		handlers.put(call, handler);
	}

	/** The data file's content. */
	public static JSONObject data() {
		return data;
	}

	public static synchronized void log(String line) {
		System.out.println("[gameserver] " + line);
		try (FileWriter w = new FileWriter(LOG_FILE, true)) {
			w.write(line + "\n");
		} catch (IOException e) {
		}
	}

	/**
	 * Accepts connections on 127.0.0.1:port on a daemon thread and serves each on a thread of its
	 * own; a port already taken is taken as the server running already.
	 */
	static void listen(int port, final Handler connection) {
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			log("port " + port + " is taken: taken as running");
			return;
		}
		Thread t = new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					Thread c = new Thread(() -> {
						try {
							connection.handle(new Request(socket));
						} catch (Exception e) {
							log("connection on " + server.getLocalPort() + " failed: " + e);
						}
					});
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The reply without its envelope, on one line. */
	static String summary(String body) {
		int from = body.indexOf("<status>");
		String s = body.substring(Math.max(0, from)).replaceAll("<[^>]*(Response|Result|Body|Envelope)>", "").replaceAll("\\s+", " ");
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}

	static String serve(Request request) throws Exception {
		try (Socket socket = request.socket) {
			request.readHttp();
			Handler handler = handlers.get(request.call());
			String body;
			try {
				body = handler == null ? request.error("no such call: " + request.call()) : handler.handle(request);
			} catch (Exception e) {
				body = request.error(String.valueOf(e.getMessage()));
			}
			log(request.verb + " " + request.call() + " " + request.user() + " -> " + summary(body));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			String head = "HTTP/1.1 200 OK\r\n"
					+ "Content-Type: " + (request.soapAction.isEmpty() ? "application/json" : "text/xml") + "; charset=utf-8\r\n"
					+ "Content-Length: " + bytes.length + "\r\n"
					+ "Connection: close\r\n\r\n";
			OutputStream out = socket.getOutputStream();
			out.write(head.getBytes(StandardCharsets.UTF_8));
			// The system property gameserver.split=<ms> sends the body that long after the head, in
			// a segment of its own, as a server may.
			int split = Integer.getInteger("gameserver.split", 0);
			if (split > 0) {
				out.flush();
				Thread.sleep(split);
			}
			out.write(bytes);
			out.flush();
		}
		return "";
	}
}
