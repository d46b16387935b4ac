/*
 * Keeps one TCP chat connection to a fixed server on port 9002, exchanging one JSON object per
 * line. startChat runs connectAndRead on a new thread, which opens the socket, sends an "id" line
 * and then loops reading lines, handing each to parseMessage and then acting on the shared fields
 * it fills. sendMessage writes right away when connected; otherwise it keeps the text in
 * messageBuff and calls startServer, which also schedules a 20-second timer that restarts the
 * reader whenever the link is down. The reader thread, timer thread, write threads and callers all
 * share the connection fields and flags without locking.
 */
package com.ts.nw;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatController {

	static final int UNJOIN_ROOM = 14;
	static final int JOIN_ROOM = 13;
	static final int CREATE_ROOM = 12; 
	static final int ROOM_LIST = 9;
	static final int GOT_BINGO = 8;
	static final int GAME_OVER = 7;
	static final int NUM_CALLED = 5;
	static final int BINGO_CLAIM = 11;
	static final int ROOM_MSG = 15;
	static final int NO_MORE_BINGO = 6;
	
	public static String serverAddress = "203.0.113.10";

	/**
	 * Receives each chat line that arrives with state "success" and a type other than "2",
	 * formatted as sender name, colon, text.
	 */
	public IChatListner listner = null;
	BufferedReader in;
	PrintWriter out = null;
	Socket socket = null;
	
	/**
	 * Written by parseMessage and read by the loop in connectAndRead right after, so each value
	 * belongs to the most recent line parsed.
	 */
	String message  = "";
	/**
	 * Holds one outgoing text while no connection exists; a second send before the server assigns
	 * an id replaces the first.
	 */
	String messageBuff = "";
	String from = "", fid = "";
	String status = "", Error = "";
	String displayName = "";
	String MydisplayName = "User";
	String strID = "";
	String type = "";
	
	/**
	 * Set true when a connection attempt starts and set false by the reader on exit and by
	 * disconnectServer; the read loop and the timer both test it.
	 */
	boolean bConnected = false;
	/**
	 * Cleared on the first startServer call, so only one reconnect timer is ever created per
	 * instance.
	 */
	boolean bAutoConnect = true;
	/**
	 * Once disconnectServer sets this, the timer no longer starts new connections.
	 */
	boolean nDestroyed = false;
	Timer reconnectTimer = null;
	
	TiddaRestService networkAdapter = null;

	/**
	 * A missing field throws JSONException, which is only printed, and leaves that field and any
	 * later ones with their previous values. A non-string field throws ClassCastException from the
	 * cast, which is not caught here and reaches the caller.
	 */
	public void parseID(String msg){
		try {
			JSONObject jsonObj = new JSONObject(msg); 

			// Fills status, Error and strID in that order.
			status = (String) jsonObj.get("state");
			Error = (String) jsonObj.get("error");
			strID = (String) jsonObj.get("id");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the login line with type "0", using the given name as both sender id and sender name.
	 */
	String getID(String name){
		JSONObject jSendMessage = new JSONObject();
        try {
            jSendMessage.put("msg", "id");
            jSendMessage.put("frm", name);
            jSendMessage.put("to", "");
            jSendMessage.put("fn", name);
            jSendMessage.put("tn", "");
            jSendMessage.put("ap", "bingo");
            jSendMessage.put("t", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSendMessage.toString();
	}
	
	/**
	 * Same layout as getID but with "discon" as the msg value, sent by disconnectServer before
	 * closing.
	 */
	String getDisconnect(String name){
		JSONObject jSendMessage = new JSONObject();
        try {
            jSendMessage.put("msg", "discon");
            jSendMessage.put("frm", name);
            jSendMessage.put("to", "");
            jSendMessage.put("fn", name);
            jSendMessage.put("tn", "");
            jSendMessage.put("ap", "bingo");
            jSendMessage.put("t", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSendMessage.toString();
	}
	
	/**
	 * A missing field throws JSONException, which is only printed; that field and any later ones
	 * keep values from the previous line, so a bad line can re-dispatch stale data. A non-string
	 * field throws ClassCastException from the cast, which is not caught here and reaches the caller.
	 */
	public void parseMessage(String msg){
		try {
			JSONObject jsonObj = new JSONObject(msg); 

			type = (String) jsonObj.get("t");
			message = (String) jsonObj.get("m");
			status = (String) jsonObj.get("state");
			Error = (String) jsonObj.get("error");
			from = (String) jsonObj.get("fn");
			fid = (String) jsonObj.get("fid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends with type "1", using the server-assigned strID as sender id and MydisplayName as shown
	 * name. A JSONException leaves the result as an empty string.
	 */
	String getMessage(String msg){
		String strOutput = "";
		JSONObject jSendMessage = new JSONObject();
		
        try {
            jSendMessage.put("msg", msg);
            jSendMessage.put("frm", strID);
            jSendMessage.put("to", "");
            jSendMessage.put("fn", MydisplayName);
            jSendMessage.put("tn", "");
            jSendMessage.put("ap", "bingo");
            jSendMessage.put("t", "1");
            strOutput = jSendMessage.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
		return strOutput;
	}

	/**
	 * Returns at once; the network work happens on the new thread.
	 */
	public void startChat(String strName) {

		displayName = strName;
		
		new Thread(new Runnable(){
			public void run(){
				connectAndRead();
			}
		}).start();
	}

	public void startServer(){

		// Starts a reader only when no attempt is flagged as running. bConnected turns true as
		// soon as connectAndRead begins, so a second call made during a connection attempt does
		// not start another.
		if(!bConnected){
			startChat(displayName);
		}

		if(bAutoConnect){
			bAutoConnect = false;

			// Periodically reconnect while the connection is down
			reconnectTimer = new Timer();
			reconnectTimer.schedule(
				new TimerTask() {   
					@Override
					public void run() {
						// Does nothing while connected with a writer; otherwise retries every 20
						// seconds, first after 20 seconds.
						if(bConnected&&out!=null){
							
						}else{
							if(!nDestroyed)
								startChat(displayName);
						}				
					}
				}, 
				20000, 20000
			);
		}
	}

	public void sendMessage(String frm, String msg) {
		// Updates the shown name before building the message, so getMessage uses the newest name.
		MydisplayName = frm;
		messageBuff = msg;
		if(bConnected&&out!=null){
			sendData(getMessage(msg));
			messageBuff = "";
		}else
			startServer();
	}
	
	private void connectAndRead(){       
        String serverAddress = getServerAddress();
        socket = null;

        bConnected = true;
        
        try {
            socket = new Socket(serverAddress, 9002);
            socket.setTcpNoDelay(true);
            // A 500 ms read timeout makes readLine throw SocketTimeoutException often, giving the
            // loop a regular chance to see bConnected cleared by disconnectServer.
            socket.setSoTimeout(500);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush is on, so each println is sent at once.
            out = new PrintWriter(socket.getOutputStream(), true);
            // The login uses MydisplayName, not the displayName passed to startChat.
            out.println(getID(MydisplayName));
            
            bConnected = true;

            while (true) {

                try {
                    String data = in.readLine();
                   
                    // An empty line closes the connection. At end of stream readLine returns null,
                    // the compareTo call throws, and the general catch below closes the socket.
                    if (data.compareTo("")==0){
                        socket.shutdownInput();
                        socket.shutdownOutput();
						socket.close();
                        break;
                    }
                    
                    parseMessage(data);
                    if (status.compareTo("success") == 0){
                        // Type "2" carries the server-assigned id in "m"; after storing it, any
                        // buffered message is sent with that id.
                        if (type.compareTo("2")==0){
							strID = message;

                            if(messageBuff.compareTo("")!=0){
								sendData(getMessage(messageBuff));
                            	messageBuff = "";
                            }
                            
                        }else{
                        	if(listner != null)
                          	 	listner.message(from + ": " + message);
                        }

                    }

                    if(!bConnected||!socket.isConnected()){
                        socket.shutdownInput();
                        socket.shutdownOutput();
                        socket.close();
                        break;
                    }
                } catch(SocketTimeoutException e){
                    // A timeout with bConnected still true just loops to read again.
                    if(!bConnected){
                        socket.shutdownInput();
                        socket.shutdownOutput();
			socket.close();
                        break;
                    }
                }catch(Exception e){
                    socket.shutdownInput();
                    socket.shutdownOutput();
		    socket.close();
                    break;
                }
            }           

        } catch (UnknownHostException e) {
            try{
            	if(socket!=null&&socket.isConnected()){
        			socket.shutdownInput();
        			socket.shutdownOutput();
					socket.close();
            	}
            }catch(Exception ex){}
            
            out = null;
            bConnected = false;           
        } catch (Exception e) {
            try{
            	if(socket!=null&&socket.isConnected()){
        			socket.shutdownInput();
        			socket.shutdownOutput();
					socket.close();
            	}
            }catch(Exception ex){}
            
            out = null;
            bConnected = false;          
        }
        finally{
            // Runs after every exit path, so out is null and bConnected is false once the thread
            // ends, which lets the timer start a new reader.
            if(socket!=null&&socket.isConnected()){
                try{
        			socket.shutdownInput();
        			socket.shutdownOutput();
					socket.close();
                }catch(Exception ex){}
            }

            out = null;
            bConnected = false;
        }
    }

	/**
	 * Sets nDestroyed first and cancels the timer, so it stops reconnecting; the reader thread exits
	 * on its next timeout once bConnected is false.
	 */
	public void disconnectServer(){
		nDestroyed = true;
		if(reconnectTimer!=null)
			reconnectTimer.cancel();
		if(socket!=null&&socket.isConnected()){
			try{
				// Tells the server about the disconnect before the socket is shut down.
				out.println(getDisconnect(displayName));
        		socket.shutdownInput();
        		socket.shutdownOutput();
				socket.close();
			}catch(Exception ex){}
		}
		
		socket = null;
		bConnected = false;
		out = null;
	}

	/**
	 * Each call starts its own thread, so two quick calls are not guaranteed to be written in call
	 * order. When out is null, nothing is sent.
	 */
	public void sendData(final String data1){
		new Thread(){
			public void run(){
				try{
					if(out!=null)
						out.println(data1);
				}catch(Exception ex){}
			}
		}.start();
	}

	private String getServerAddress() {
	    return serverAddress;
	}
}
