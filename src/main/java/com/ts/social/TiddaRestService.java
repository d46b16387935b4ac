package com.ts.social;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import net.iharder.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class TiddaRestService {

	/**
	 * Interface to Rest service
	 */

	public String status = "error";
	public String error = "";

	/* put your account details here */
	public String username = "User1";
	public String password = "test";

	/* server name for the rest service */
	protected String hostname = ""; 
	protected int port = 8080;
	
	protected String jsonData = "";
	
	/* time to sleep while communicating */
	public int sleepTime=200;
	
	/* Allow to communicate with the server */
	public boolean bWait = true;
	
	/* holds the JSON blob received from the server */
	protected JSONObject jObj = null;

	/* the JSON text of the last reply */
	public String outJson = "";

	/**
	 * Constructor
	 * 
	 * serverDNS server hosting the rest service
	 */
	public TiddaRestService(String serverDNS) {
		hostname = serverDNS;
	}

	/**
	 * make a http :/GET request
	 */
	protected JSONObject executeGetRequest ( String strURI )
	{
		return executeRequest ( "GET", strURI);
	}
	
	/**
	 * make a http :/POST request
	 */
	protected JSONObject executePostRequest ( String strURI )
	{
		return executeRequest ( "POST", strURI );
	}

	/**
	 * make a http :/DELETE request
	 */
	protected JSONObject executeDeleteRequest ( String strURI )
	{
		return executeRequest ( "DELETE", strURI );
	}
	
	/**
	 * Sends jsonData as the request body and parses the JSON reply.
	 */
	protected JSONObject executeRequest (String strVerb, String strURI  )
	{
		// Reset first, so any failure below returns null and leaves status "error".
		status = "error";
		jObj = null;

		// Sent in the TiddaAuth header on every request, not in Authorization.
		String base64encodedCredential = 
				Base64.encodeBytes((username + ":" + password).getBytes());

		Socket socket;
		try {			
			InetAddress serverAddr = InetAddress.getByName("" + hostname);
			socket = new Socket(serverAddr, port);
			// 30 s bounds each blocking read and also the ready() wait below.
			socket.setSoTimeout(30000);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			bw.write(strVerb + " " + strURI + " HTTP/1.1\r\n");
			bw.write("TiddaAuth: Basic " + base64encodedCredential + "\r\n");
			bw.write("Content-Type: text/plain\r\n");
			bw.write("Host: " + hostname + "\r\n");
			// Counted in UTF-8 bytes, as the writer sends them: "é" counts 2, not 1.
			bw.write("Content-Length: " + jsonData.getBytes("UTF-8").length + "\r\n");
			// Asks the server to close, which is what ends the read loop below at end of stream.
			bw.write("Connection: close\r\n");
			bw.write("\r\n");
			bw.write(jsonData);
			bw.flush();

			BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			
			// keep on trying to read response until bWait becomes false
			//  or the socket's timeout passes: a closed stream is never ready.
			long waitEnd = System.currentTimeMillis() + socket.getSoTimeout();
			// bWait is set false by any failure below and not reset here, so later calls on this
			// object skip this wait.
			while (!r.ready() && bWait && System.currentTimeMillis() < waitEnd) {
				Thread.sleep(sleepTime); 
			}
			
			char[] buf = new char[1024];
			StringBuilder input = new  StringBuilder(); 

			// read to the end of the stream: the reply may come in several parts
			while (true) {
				// Blocks until data, end of stream or the 30 s timeout; a timeout throws and the
				// call returns null.
				final int chars  = r.read(buf, 0, 1024);

				if (chars < 0) {
					break;
				}

				input.append( new String (buf, 0, chars));
			}
			socket.close();

			String strResponse = input.toString();

			// Worked example: in "Content-Length: 42\r\n" the space sits at 15, so indX becomes 16
			// and the "\r" at 18 gives "42". A reply without the header throws and returns null.
			int indX = strResponse.indexOf("Content-Length:");
			String strConLen = strResponse.substring(indX);
			String strLen = "";
			boolean bOK = true;
			String ch;
			int posN = 15;
			indX = 0;
			while (bOK) {
				ch = strConLen.substring(posN,  posN+1);
				if (ch.compareToIgnoreCase("\r") == 0) {
					strLen = strConLen.substring(indX, posN);
					bOK = false;
				} else if (ch.compareTo(" ") == 0) {
					indX = posN +1;
				}
				posN = posN + 1;
			}

			// The reported length may exceed the received reply, so the
			// end index is clamped to what was actually read.
			int strlength = Integer.parseInt(strLen);
			String strsearch = "{\"";
			
			// the blob starts at whichever of '[' or '{"' comes first
			int indexA = strResponse.indexOf("[");
			int indexB = strResponse.indexOf(strsearch);
			int index = indexA;
			// Takes indexB when '{"' comes first or there is no '['; with neither found, index is
			// -1 and substring throws.
			if  ( ((indexA > indexB) && (indexB != -1)) || ((indexA == -1) && (indexB != -1)) ) {
				index = indexB;
			} 

			// Content-Length counts bytes but the string counts chars, so with non-ASCII text iend
			// lands past the body.
			int iend = strlength+index;
			if (iend>strResponse.length()) {
				iend = strResponse.length();
			}
			String strBlob = strResponse.substring (index, iend); 

			try {
				jObj = new JSONObject(strBlob);
				outJson = strBlob;
				// jObj is already set, so a reply without "status" is still returned, with status
				// left "error".
				status = jObj.getString("status");
				
				if (status.compareToIgnoreCase("error") == 0) {
					error = jObj.getString("error");
				}

			} catch (JSONException e) {
				bWait = false;
				error = e.getMessage();
			}

		} catch (Exception e) {
			bWait = false;
			error = e.getMessage();
		}
		return (jObj);
	}
}
