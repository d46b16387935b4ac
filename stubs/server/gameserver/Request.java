// Part of the game server stand-in (see GameServer): one request, read from its socket, and the
// replies the clients can read.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public final Socket socket;
	public String verb = "";
	public String path = "";
	/** The SOAP method, from the SOAPAction header; empty for a REST call. */
	public String soapAction = "";
	public final Map<String, String> headers = new HashMap<String, String>();
	public String body = "";

	Request(Socket socket) {
		this.socket = socket;
	}

	/** Reads the request line, the headers and Content-Length of body. */
	void readHttp() throws IOException {
		InputStream in = socket.getInputStream();
		String[] line = readLine(in).split(" ");
		verb = line[0];
		path = line.length > 1 ? line[1] : "/";
		for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
			int colon = h.indexOf(':');
			if (colon > 0)
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (bytes.size() < length) {
			int n = in.read(buf, 0, Math.min(buf.length, length - bytes.size()));
			if (n < 0)
				break;
			bytes.write(buf, 0, n);
		}
		body = bytes.toString(StandardCharsets.UTF_8);
		String action = headers.getOrDefault("soapaction", "").replace("\"", "");
		soapAction = action.substring(action.lastIndexOf('/') + 1);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return line.toString(StandardCharsets.UTF_8);
	}

	/** The call's key in GameServer: the path, and for SOAP "#" and the method. */
	public String call() {
		return soapAction.isEmpty() ? path : path + "#" + soapAction;
	}

	/** The user and password of the request's Basic credentials, or empty strings. */
	public String[] credentials() {
		String auth = headers.containsKey("tiddaauth") ? headers.get("tiddaauth") : headers.getOrDefault("authorization", "");
		if (!auth.startsWith("Basic "))
			return new String[] {"", ""};
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? new String[] {pair, ""} : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
	}

	public String user() {
		return credentials()[0];
	}

	/** The REST request's JSON body. */
	public JSONObject json() throws JSONException {
		return new JSONObject(body.isEmpty() ? "{}" : body);
	}

	/** The text of the first SOAP element of that local name, unescaped; empty when absent. */
	public String field(String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? unescape(m.group(1)) : "";
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** An element with its text escaped. */
	public static String xml(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	/** A SOAP reply of this request's method, holding status success and the given elements. */
	public String soap(String elements) {
		return envelope(xml("status", "success") + "<error></error>" + elements);
	}

	/** A reply with status error: SOAP or JSON, as the request came. */
	public String error(String message) {
		if (soapAction.isEmpty())
			return "{\"status\":\"error\",\"error\":" + JSONObject.quote(message) + "}";
		return envelope(xml("status", "error") + xml("error", message));
	}

	String envelope(String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + soapAction + "Response xmlns=\"http://tempuri.org/\"><" + soapAction + "Result>"
				+ result
				+ "</" + soapAction + "Result></" + soapAction + "Response></soap:Body></soap:Envelope>";
	}

	/** A JSON reply with status success and the given object's keys. */
	public static String ok(JSONObject reply) throws JSONException {
		return reply.put("status", "success").toString();
	}
}
