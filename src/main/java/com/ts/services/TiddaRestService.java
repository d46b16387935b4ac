/*
 * Sends one HTTP/1.1 request over a plain socket with Basic authentication and the JSON text held
 * in jsonData as its body. It then reads the whole reply until the server closes the connection
 * and parses the JSON object found in it. The GET, POST and DELETE wrappers all pass into
 * executeRequest. Callers set jsonData first, and the result is both returned and left in jObj,
 * status and error, so one instance handles one request at a time.
 */
package com.ts.services;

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
	 * Reset to "error" at the start of every request and replaced only by the reply's own status
	 * field.
	 */
	public String status="error";
	public String error="";
	public String username="user1";
	public String password="test";
	
	protected String hostname="";
	protected int port=80;

	protected String jsonData="";
	/**
	 * Poll interval in milliseconds while waiting for the first reply bytes.
	 */
	protected int nResponseWaitTime = 200;
	
	protected JSONObject jObj=null;
	
	public TiddaRestService(String strHostname){
		hostname=strHostname;
	}
	
	protected JSONObject executeGetRequest(String strURI)
	{
		return executeRequest("GET", strURI);
	}
	
	protected JSONObject executePostRequest(String strURI)
	{
		return executeRequest("POST", strURI);
	}
	
	protected JSONObject executeDeleteRequest(String strURI)
	{
		return executeRequest("DELETE", strURI);
	}
	
	protected JSONObject executeRequest(String strVerb, String strURI){
		status="error";
		jObj=null;
	String auth=Base64.encodeBytes((username+":"+password).getBytes());
	try {
		InetAddress server = InetAddress.getByName("www."+hostname);
		Socket sock = new Socket(server, port);
		sock.setSoTimeout(30000);
		BufferedWriter bw = new BufferedWriter( new 
		OutputStreamWriter(sock.getOutputStream(), "UTF-8"));
		bw.write(strVerb+" "+strURI+" HTTP/1.1\r\n");
		bw.write("Authorization: Basic "+auth+"\r\n");
		bw.write("Content-Type: application/json\r\n");
		bw.write("Host: "+hostname+"\r\n");
		// Counts UTF-8 bytes, not characters, because the body goes through a UTF-8 writer.
		bw.write("Content-Length: "+jsonData.getBytes("UTF-8").length+"\r\n");
		bw.write("Expect: 100-continue\r\n");
		// The server then closes the stream, which is what ends the read loop below.
		bw.write("Connection: close\r\n");
		bw.write("\r\n");
		bw.write(jsonData);
		bw.flush();

		 
		/*
		 * Wait an amount of time to full receive response, at most the
		 * socket's timeout: a closed stream is never ready
		 */
		BufferedReader br = new BufferedReader(new 
		InputStreamReader( sock.getInputStream(), "UTF-8"));
		// getSoTimeout returns the 30000 set above, so this waits at most about 30 seconds.
		long waitEnd = System.currentTimeMillis() + sock.getSoTimeout();
		while(!br.ready() && System.currentTimeMillis() < waitEnd) {
			Thread.sleep(nResponseWaitTime);
		}

		/*
		 * Loop to totally read buffer: the reply may come in several
		 * parts, and ends with the stream.
		 */
		String str = "";
		char[] rbuf = new char[1024];
		int i = 0;
		StringBuilder sbData=new StringBuilder();
		do {
			i = br.read(rbuf, 0, rbuf.length);
			if(i>=0) sbData.append(new String(rbuf,0,i));
		} while(i>=0);
		sock.close();
		
		str=sbData.toString();
		
		// Extract length from the Content-Length header
		String header = str.substring(str.indexOf("Content-Length:"));
		// Starts past the 15-character "Content-Length:" label and scans to the carriage return; m
		// marks the position after the last space. For "Content-Length: 42\r", index 15 is a space
		// so m becomes 16, and the scan stops at index 18, giving "42".
		int j = 15;
		int m = 0;
		while(true) {
			String cur = header.substring(j, j + 1);
			if(cur.compareToIgnoreCase("\r") == 0) {
				break;
			}
			++j;
			if(cur.compareTo(" ") == 0) {
				m = j;
			}
		}
		int contentLength = Integer.parseInt(header.substring(m, j));
		// The body starts at whichever comes first of a '[' and a '{"'. If neither is found, stx
		// stays -1 and the substring below throws into the outer catch.
		int stx = str.indexOf("[");
		int objStart = str.indexOf("{\"");
		
		if ((stx > objStart && objStart != -1) || (stx == -1 && objStart != -1 ) )
			stx = objStart;
		
		// Content-Length counts bytes, so the end is clamped to the characters read
		String data=str.substring(stx,Math.min(contentLength+stx, str.length()));
		try {
			jObj=new JSONObject(data);
			// If the reply has no "status" key, this throws after jObj is set, so status stays
			// "error" and the parsed object is still returned.
			status=jObj.getString("status");
			if(status.compareToIgnoreCase("error")==0)
			{
				error=jObj.getString("error");
			}
			
		} catch (JSONException e) {
			error=e.getMessage();
		}	
		
		
		} catch (Exception e) {
			error=e.getMessage();
		}
		
		return jObj;
	}

}
