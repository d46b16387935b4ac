// Stand-in for the raw TCP server that com.ts.nw.TiddaRestService connects to: a relay on a port
// of its own, where what one client writes reaches every other connected client as it came.
package gameserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RelayServer {
	/** The relay's port: the one TiddaRestService names CHAT_PORT. Clients are given it. */
	public static final int PORT = 8890;
	static final List<Socket> clients = new ArrayList<Socket>();

	static String serve(Request request) throws Exception {
		try (Socket socket = request.socket) {
			synchronized (clients) {
				clients.add(socket);
			}
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[4096];
			try {
				for (int n = in.read(buf); n > 0; n = in.read(buf)) {
					synchronized (clients) {
						GameServer.log("relay from :" + socket.getPort() + " to " + (clients.size() - 1) + " other(s): " + new String(buf, 0, n, StandardCharsets.UTF_8));
						for (Socket client : clients) {
							if (client == socket)
								continue;
							try {
								client.getOutputStream().write(buf, 0, n);
							} catch (IOException e) {
								// that client is going; its own thread drops it
							}
						}
					}
				}
			} finally {
				synchronized (clients) {
					clients.remove(socket);
				}
				GameServer.log("relay :" + socket.getPort() + " gone");
			}
		}
		return "";
	}
}
