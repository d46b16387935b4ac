/*
 * Keeps one TCP connection to hostname:port, reads text from it on a background thread and hands
 * each chunk to the IServerData listener, and also runs a local bingo-number caller on a Timer.
 * connectServer starts the reader thread. That thread opens the socket, reports status to listner
 * before and after its read loop, and closes the socket itself unless disconnect set
 * bConnectionShutDown first. writeData and readData use the same socket from the caller's thread,
 * gated on sock being set and bConnected. startGame and executeCommand share numArray, nBingo and
 * nNumberLeft with the timer task, which reports each called number to listner as JSON.
 */
package com.ts.nw;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TiddaRestService {
    static final int CHAT_PORT=8890;
    static final int GAME_PORT=8892;

    /**
     * Message type codes. executeCommand branches on START_GAME, STOP_GAME, GOT_BINGO and the room
     * codes. The timer and GOT_BINGO answer listner with NUM_CALLED, NO_MORE_BINGO, GAME_OVER or
     * BINGO_CLAIM.
     */
    static final int NUM_CALLED=5;
    static final int NO_MORE_BINGO=6;
    static final int GAME_OVER=7;
    static final int GOT_BINGO=8;
    static final int ROOM_LIST=9;
    static final int BINGO_CLAIM=11;
    static final int CREATE_ROOM=12;
    static final int JOIN_ROOM=13;
    static final int UNJOIN_ROOM=14;
    static final int ROOM_MSG=15;
    static final int START_GAME=16;
    static final int STOP_GAME=17;
    //data members
    public String status="error";
    /**
     * Message of the last exception caught by the reader thread, writeData or readData; nothing
     * resets it on success.
     */
    public String error="";
    public String username="User1";
    public String password="test";
    protected String hostname="";
    public int port=9002;
    public String jsonData="";
    public String outJson="";

    Timer gameTimer=null;
    /**
     * Numbers still to be called, in shuffled order; each timer tick takes and removes the front
     * one.
     */
    List<Integer> numArray=new ArrayList<>();
    /**
     * Bingo claims left: startGame sets 85 and each GOT_BINGO subtracts one. Once it is 0 or less,
     * the next tick sends NO_MORE_BINGO and stops the timer.
     */
    int nBingo=85;
    int nNumberLeft=75;

    /**
     * Opened by the reader thread and nulled by disconnect; writeData and readData do nothing
     * while it is null.
     */
    Socket sock = null;
    public IServerData listner=null;
    /**
     * Loop condition of the reader thread; a read error, an empty read, a write failure or
     * disconnect sets it false.
     */
    boolean bConnected=true;
    /**
     * Set by disconnect and cleared by the next connectServer. The reader thread checks it before
     * and after each blocking read and exits without closing the socket itself.
     */
    boolean bConnectionShutDown=false;
    /**
     * 1024-char buffer shared by the reader thread and readData; a read that fills it is taken to
     * mean more text follows.
     */
    char[] cbuf= new char[1024];


    //Constructor
    public TiddaRestService(String host)
    {
        hostname=host;
    }


    /**
     * Returns at once; the connection is made and read on a new thread, and the catch below only
     * covers creating or starting that thread.
     */
    public void connectServer()
    {
        try {

            Thread thread = new Thread() {
                @Override
                public void run() {

                    int nlen = 0;
                    String strHost=hostname+"";

                    // Cleared first, so a failed lookup or socket creation leaves it false and
                    // skips the read loop; an earlier disconnect no longer stops this connection.
                    bConnected = false;
                    bConnectionShutDown = false;

                    try {
                        InetAddress host=InetAddress.getByName(strHost);
                        sock = new Socket(host, port);
                        sock.setTcpNoDelay(true);
                        // Reads block at most 2 s, so the loop wakes regularly to recheck
                        // bConnectionShutDown and bConnected even while the server is silent.
                        sock.setSoTimeout(2000);
                        bConnected = true;
                    } catch (Exception e) {
                    }

                    // First status report: true when the socket opened, false when lookup or
                    // connect failed.
                    if(listner!=null){
                        listner.status(bConnected);
                    }

                    try {
                        // After a failed connect bConnected is false and the loop body never runs;
                        // a null sock throws here into the outer catch, which also leaves it
                        // false.
                        BufferedReader inFromServer = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
                        while (bConnected) {
                            // A SocketTimeoutException from read restarts the pass with a fresh
                            // StringBuilder; this is the normal path when nothing arrives for 2 s.
                            try {
                                StringBuilder sb = new StringBuilder();
                                String res = "";

                                if (bConnectionShutDown)
                                    break;

                                // Message boundaries come only from read sizes: 2500 chars read
                                // together come back as 1024, 1024 and 452 and go out as one
                                // 2500-char message. A message of exactly 1024 chars keeps the
                                // loop reading until a shorter read or a timeout.
                                while (true) {
                                    nlen = inFromServer.read(cbuf, 0, cbuf.length);
                                    if (nlen < 0)
                                        break;
                                    sb.append(new String(cbuf, 0, nlen));
                                    if (nlen < cbuf.length)
                                        break;
                                }

                                if (bConnectionShutDown)
                                    break;

                                res = sb.toString();
                                // An empty result, from the server closing the stream, ends the
                                // connection; so does a null listner, so the listener must be set
                                // before data arrives.
                                if (listner != null && res.compareTo("") != 0) {
                                    listner.dataRecieved(res);
                                } else {
                                    bConnected = false;
                                    break;
                                }
                            } catch (SocketTimeoutException ex) {
                            } catch (Exception ex) {
                                // Any other read error, including the one a blocked read throws
                                // when disconnect closes the socket, records its message and ends
                                // the loop.
                                error = ex.getMessage();
                                bConnected = false;
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        bConnected = false;
                    }

                    if(listner!=null){
                        listner.status(bConnected);
                    }

                    // When disconnect started the shutdown it has already closed the socket, so
                    // the reader only closes it on its own exits.
                    if (!bConnectionShutDown) {
                        try {
                            if (sock != null &&  sock.isConnected()) {
                                sock.shutdownInput();
                                sock.shutdownOutput();
                                sock.close();
                            }
                        } catch (Exception e) {
                        }
                    }

                }
            };
            thread.start();

        }catch (Exception e){
            sock = null;
            bConnected = false;
            if(listner!=null){
                listner.status(bConnected);
            }

        }

    }

    /**
     * Closes on a separate thread and returns at once. Setting bConnectionShutDown first lets the
     * reader thread exit without closing the socket again, and the close makes any blocked read
     * fail.
     */
    public void disconnect(){

        Thread thread = new Thread() {
            @Override
            public void run()
            {
                bConnectionShutDown = true;

                if (sock != null) {
                    bConnected = false;
                    try {
                        if (sock.isConnected()) {
                            sock.shutdownInput();
                            sock.shutdownOutput();
                            sock.close();
                        }
                    } catch (Exception e) {

                    }

                    sock = null;
                }

            }
        };
        thread.start();
    }

    /**
     * Sends on the caller's thread. The writer is flushed but not closed, because closing a
     * socket's stream closes the socket. A failure sets bConnected false, which also ends the
     * reader loop at its next check.
     */
    public void writeData(String strData){

        if(sock!=null && bConnected==true){
            try {
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), "UTF-8"));
                out.write(strData);
                out.flush();
            }catch (Exception e){
                error=e.getMessage();
                bConnected=false;
            }
        }

    }

    /**
     * Reads on the caller's thread with the same chunking as the reader loop. Returns "" when not
     * connected, at end of stream or after an error, and "timedout" when nothing arrives within
     * the 2 s socket timeout.
     */
    public String readData(){

        String strData="";
        if(sock!=null && bConnected==true) {
            try {
                BufferedReader inFromServer = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int nlen = inFromServer.read(cbuf, 0, cbuf.length);
                    if (nlen < 0)
                        break;
                    sb.append(new String(cbuf, 0, nlen));
                    if (nlen < cbuf.length)
                        break;
                }
                strData = sb.toString();
            } catch (SocketTimeoutException e) {
                strData = "timedout";
            }catch (Exception e){
                error=e.getMessage();
                bConnected=false;
            }
        }

        return strData;
    }

    /**
     * strGId is not used. This restarts the game: 85 bingo claims, the numbers 1 to 75 shuffled
     * with a nanoTime seed, one called every 5 s. An older gameTimer is cancelled first.
     */
    public void startGame(String strGId) {

        int nSeconds=5;
        nBingo=85;
        int nMillis=nSeconds*1000;

        Random num = new Random();
        numArray.clear();
        for (int i = 1; i < 76; ++i) {
            numArray.add(i);
        }

        Collections.shuffle(numArray, new Random(System.nanoTime()));


        // Runs on the Timer's thread each tick. With all 75 numbers called 5 s apart, the last
        // goes out at 375 s and GAME_OVER at 380 s, unless nBingo reached 0 earlier.
        TimerTask callNumberTask = new TimerTask () {
            @Override
            public void run () {

                // Without a listener the tick is skipped and nothing is removed, so the game
                // pauses rather than losing numbers.
                if(listner==null) {
                    return;
                }

                if (numArray.size() > 0) {

                    if (nBingo > 0) {
                        int nNum = numArray.get(0);
                        numArray.remove(0);
                        // After the first call this is 74, reported as "nl" beside "bl" claims
                        // left and "num" the number called.
                        nNumberLeft = numArray.size();

                        JSONObject json = new JSONObject();
                        try {
                            json.put("nl", nNumberLeft);
                            json.put("bl", nBingo);
                            json.put("num", nNum);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String dataString = json.toString();
                        Log.e("data: " ,dataString);

                        listner.dataRecieved(NUM_CALLED, dataString);

                        int nLast=nNum%10;


                    }
                    else{
                        listner.dataRecieved(NO_MORE_BINGO, "");
                        // A task may cancel its own Timer; the schedule ends after this run.
                        gameTimer.cancel();
                        gameTimer = null;
                    }
                }else{
                    listner.dataRecieved(GAME_OVER, "");
                    gameTimer.cancel();
                    gameTimer = null;
                }


            }
        };
        // first number after nMillis, then one every nMillis
        if (gameTimer != null)
            gameTimer.cancel();
        // A fresh Timer is needed because a cancelled Timer cannot schedule again.
        gameTimer = new Timer();
        gameTimer.schedule (callNumberTask, nMillis, nMillis);


    }

    public void executeCommand(int nType,String strgObjJson){

        if(START_GAME==nType){
            startGame(strgObjJson);
        }else if(STOP_GAME==nType){
            if(gameTimer!=null){
                gameTimer.cancel();
                gameTimer=null;
            }

        }else if(GOT_BINGO==nType){

            // No lower bound: two claims after startGame report bl 83, and claims past 0 go
            // negative.
            nBingo--;

            JSONObject json = new JSONObject();
            try {

                nNumberLeft=numArray.size();

                json.put("nl", nNumberLeft);
                json.put("bl", nBingo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // listner is not checked here, so GOT_BINGO needs a listener set.
            listner.dataRecieved(BINGO_CLAIM, json.toString());


        }else if(CREATE_ROOM==nType){

            // Room commands only log their payload.
            Log.e("create room array: %s",strgObjJson);


        }else if(JOIN_ROOM==nType){

            Log.e("join room array: %s",strgObjJson);


        }
        else if(UNJOIN_ROOM==nType){
            Log.e("unjoin room array: %s",strgObjJson);

        }


    }






}
