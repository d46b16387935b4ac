/*
 * Runs the online lobby and the in-game network menus of a multiplayer game, building every screen
 * in code instead of from layout files. The stored login in usageDB decides whether the user first
 * sees a login button or the main menu. Network calls go through TiddaNG objects on worker
 * threads, and results come back through a Handler and runOnUiThread before a dialog is shown.
 * Joining a table stores the gameid and the game name, passes them to gameInterface.playerSelected
 * and finishes the activity. The static methods serve the running game: they refetch state, run
 * the polling listen loop, broadcast state and show the options and unjoin dialogs. All of them
 * share the static pid, gameid, gamedata and gameWait, and gameInterface and buttonIds must be
 * assigned before any of them runs.
 */
package com.ts.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.utility.usageDB;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity whose instance methods drive the lobby and whose static methods are called from the
 * game screen. Both halves read the same static login and game fields, and the activity receives
 * login results through ILoginUpdate.
 */
@SuppressWarnings("deprecation")
public class NGamesActivity1 extends Activity implements ILoginUpdate
{
	/**
	 * Single slot shared by the invite dialog and the post-message dialog. Opening either one
	 * replaces the reference, and their Send and close buttons dismiss whatever dialog the slot
	 * holds at click time.
	 */
	static Dialog dialogPost;
	/**
	 * Text placed in the invite form's message box each time that form is built.
	 */
	public static String messageText="";
	
	/**
	 * Logged-in user id loaded from usageDB. It is shown in the status text, put in front of chat
	 * messages and sent with join requests.
	 */
	private static String userid="";
	/**
	 * Player id of the signed-in user, where an empty string means not logged in. It is sent with
	 * every join, broadcast, wait and unjoin request.
	 */
	public static String pid="";
	/**
	 * Tag of the last tapped row. The table list stores a table gid here and the player list
	 * stores a player pid.
	 */
	public static String pidTo="";
	/**
	 * Game or room currently targeted. It is cleared in onCreate, reloaded from usageDB by
	 * showMenuUI, overwritten by room taps, and read by getGameData, sendDataAnyWay and
	 * showPlayers.
	 */
	public static String gameid="";
	/**
	 * Subject line passed to sendemailmsg when an invite is sent.
	 */
	public static String strSubject="";
	public static String gameName="";
	/**
	 * Instance whose polling loop is currently live in StartListen. Setting its bWait to false
	 * ends that loop once its current wait returns.
	 */
	public static TiddaNG gameWait;
	/**
	 * Game-side callbacks. They must be assigned before any UI or network method here runs,
	 * because these paths call them without a null check.
	 */
	public static IGames gameInterface;
	/**
	 * Given to TiddaNG.interfaceNPGame before fetching or listening. The listen loop also asks it
	 * whether received data was accepted.
	 */
	public static INGames dataInterface;
		
	/**
	 * Copied into the wait instance before every waitForData call, so a change takes effect on the
	 * next poll.
	 */
	public static int sleepTime=400;
	
	/**
	 * Sent with getRoomGames and getGameData. Change it through setAppName so that TiddaNG.app
	 * stays the same.
	 */
	public static String appName="teen";
	/**
	 * Copied into usageDB.dbPath in onCreate, before any stored value is read.
	 */
	public static String dbPath="";
	/**
	 * 0 when no login is stored and 1 otherwise. If only one of pid and userid is stored it is
	 * still 1, while showFirstScreen shows the login screen.
	 */
	int nVal=0;
	int fontSize=20;
	/**
	 * Index into gamedata.listPlayers of the player allowed to unjoin others and free the table.
	 * The default 0 picks the first player.
	 */
	public static int moderator=0;

	/**
	 * Shared game state. Several static methods skip their network work while it is null.
	 */
	public static gameBaseData gamedata;
	/**
	 * Maps keys such as "back" or "close" to background resource ids. Every key that is looked up
	 * must be present: a missing key returns null, and unboxing null for setBackgroundResource
	 * throws NullPointerException.
	 */
	public static Hashtable<String, Integer>buttonIds;
	
	int min=2;
	int max=4;
	/**
	 * Sets up a full-screen window, registers this activity for login results and picks the first
	 * screen from the stored login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, and showFirstScreen
		// sets one at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		// Clears any selection left from an earlier visit; showMenuUI reloads the stored value.
		gameid="";
		// A successful login now reaches updateUserPassword, which opens the game list.
		LoginForm.loginUpdate=this;
		// usageDB must point at dbPath before the reads below.
		usageDB.dbPath=dbPath;
		userid=usageDB.getValue("userid", "");
		pid=usageDB.getValue("pid","");
		if(pid.compareTo("")==0 && userid.compareTo("")==0)
			nVal=0;
		else
			nVal=1;
		showFirstScreen();
	}
	void showFirstScreen()
	{
		// The menu needs both pid and userid to be stored; if either is missing, the login button
		// is shown instead.
		if(pid.compareToIgnoreCase("")!=0 && userid.compareToIgnoreCase("")!=0)
			showMenuUI(this);
		else
			showLoginUI(this);
	}
	/**
	 * Builds the main menu. A stored gameid adds a resume row, New Game swaps in a loading screen
	 * and fetches the game list, Invite opens the email form and Close finishes.
	 */
	void showMenuUI(final Activity activity)
	{
		boolean bResume=false;
		gameid=usageDB.getValue("gameid","");
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(m_parent);
		m_parent.setBackgroundResource(buttonIds.get("onlinemain"));
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setGravity(Gravity.CENTER);
		// Resume is offered only for a stored game. The 150-pixel top margin then goes on the
		// label instead of the New Game button, so the stack starts at the same height either way.
		if(gameid.compareToIgnoreCase("")!=0)
		{
			bResume=true;
			TextView tvLastGame=new TextView(this);
			LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvLastGame);
			tvLastGame.setText("Last game played: "+usageDB.getValue("gname",""));
			tvLastGame.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)tvLastGame.getLayoutParams();
			p.topMargin=150;
			p.bottomMargin=10;
			Button btResume=new Button(activity);
			btResume.setBackgroundResource(buttonIds.get("resume"));
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btResume);
			btResume.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0)  {
					// Hands the stored game id and player id to the game, then closes the lobby.
					gameInterface.playerSelected(gameid,pid);
					finish();
				}});
			m_parent.addView(tvLastGame);
			m_parent.addView(btResume);
		}
		
		Button btNewGame=new Button(activity);
		btNewGame.setBackgroundResource(buttonIds.get("newgame"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btNewGame);
		if(!bResume)
		{
			LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)btNewGame.getLayoutParams();
			p.topMargin=150;
		}
		btNewGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This loading screen stays as the content until the user leaves. showGames opens
				// the table list as a dialog on top of it, and this close button lets the user
				// quit while waiting.
				LinearLayout m_parent=new LinearLayout(activity);
				LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(m_parent);
				m_parent.setBackgroundResource(buttonIds.get("back"));
				m_parent.setOrientation(LinearLayout.VERTICAL);
				m_parent.setGravity(Gravity.CENTER);
				TextView tvLoading=new TextView(activity);
				tvLoading.setText("Loading games data...");
				tvLoading.layout(0,0,0,25);
				LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvLoading);
				
				Button btClose=new Button(activity);
				LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
				btClose.setBackgroundResource(buttonIds.get("closebig"));
				btClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0)  {
						finish();
					}});
				m_parent.addView(tvLoading);
				m_parent.addView(btClose);
				setContentView(m_parent);
				showGames(activity);	
			}});
		m_parent.addView(btNewGame);

		
		Button btFindTable=new Button(activity);
		btFindTable.setBackgroundResource(buttonIds.get("findtable"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btFindTable);
		btFindTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginForm.showLoginForm(activity);
			}});
		// Find Table is built but hidden with GONE, so it takes no space in the menu.
		btFindTable.setVisibility(View.GONE);
		m_parent.addView(btFindTable);

		Button btInvite=new Button(activity);
		btInvite.setBackgroundResource(buttonIds.get("invite"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btInvite);
		btInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showInviteDialog(activity);
			}});
		m_parent.addView(btInvite);
		
		
		Button btClose=new Button(activity);
		btClose.setBackgroundResource(buttonIds.get("closebig"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}});
		m_parent.addView(btClose);
		
		setContentView(m_parent);
	}
	
	/**
	 * One large login button. Its result goes to LoginForm.loginUpdate, which onCreate set to this
	 * activity.
	 */
	void showLoginUI(final Activity activity)
	{
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(m_parent);
		m_parent.setBackgroundResource(buttonIds.get("onlinemain"));
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setGravity(Gravity.CENTER);
		Button btLogin=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btLogin);
		btLogin.setBackgroundResource(buttonIds.get("loginbig"));
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginForm.showLoginForm(activity);
			}});
		m_parent.addView(btLogin);
		setContentView(m_parent);	
		
	}
	/**
	 * Fetches the game list for appName off the UI thread and then opens the table dialog. The
	 * worker fills game.listRoomGames and posts an empty message. The Handler, created on the
	 * calling thread, switches to the UI thread, closes the spinner and shows the list.
	 */
	void showGames(final Activity activity)
	{
		final TiddaNG game=new TiddaNG();
		final ProgressDialog dialog=ProgressDialog.show(activity,"", "Loading...", true);
		dialog.setCancelable(true);
		final Handler handler = new Handler()
		{
		    @Override
		    public void handleMessage(Message msg)
		    {
		        super.handleMessage(msg);
		        	activity.runOnUiThread(new Runnable(){
		        	 @Override
			         public void run()
			         {
		        		 dialog.dismiss();
		        		 showRoomGames(activity,game.listRoomGames);
			         }
		        	});
		         }
		};
		
		Thread thread = new Thread()
	    {
	        @Override
	        public void run() {
	        	
	        	// The message is sent only after getRoomGames returns, so listRoomGames is already
	        	// filled when the handler reads it.
	        	game.getRoomGames(appName);
	            handler.sendEmptyMessage(0);
	        }
	    };
	    thread.start();
	}
	
	/**
	 * Full-screen room picker. Each room is a radio button labelled with its name and table count
	 * and tagged with its rid. Tapping a room stores the rid in gameid, and the table button loads
	 * that room's games.
	 */
	void showRooms(final Activity activity,List<TiddaNG.room>listRooms)
	{
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(m_parent);
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setBackgroundResource(buttonIds.get("back"));
		
		LinearLayout lyStatus=new LinearLayout(activity);
		lyStatus.setOrientation(LinearLayout.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyStatus);
		lyStatus.layout(5,10,5,3);
		lyStatus.setGravity(Gravity.CENTER);
		final TextView tvStatus=new TextView(activity);
		tvStatus.setText("Logged in as "+userid);
		tvStatus.setHeight(45);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvStatus);
		tvStatus.setTextSize(20);
		tvStatus.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView tvOptions=new TextView(activity);
		tvOptions.setText("Select a Room and Tap table to see game tables");
		tvOptions.setHeight(55);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvOptions);
		tvOptions.setTextSize(16);
		tvOptions.setGravity(Gravity.CENTER_HORIZONTAL);
		
		lyStatus.addView(tvStatus);
		lyStatus.addView(tvOptions);
		
		final RadioGroup grp = new RadioGroup(activity); 
		grp.setOrientation(RadioGroup.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
		
		for(int i=0;i<listRooms.size();i++)
		{
			TiddaNG.room aRoom=listRooms.get(i);
			
			RadioButton btSelect=new RadioButton(activity);
			btSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the room's rid, set a few lines below.
					gameid=v.getTag().toString();
				}});
			btSelect.setText(aRoom.name+" ("+aRoom.tables+")");
			btSelect.setTag(aRoom.rid);
			grp.addView(btSelect);
		}
		LinearLayout lyButtons=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyButtons);
		
		final Button btLogin=new Button(activity);
		if(pid.compareTo("")!=0)
			btLogin.setBackgroundResource(buttonIds.get("logout"));
		else
			btLogin.setBackgroundResource(buttonIds.get("login"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btLogin);
		btLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Logout, chosen when a pid is stored: it wipes the stored userid, password and
				// pid and the in-memory pid, but the static userid keeps its old value.
				if(pid.compareTo("")!=0)
				{
					usageDB.updateValue("userid", "");
					usageDB.updateValue("password", "");
					usageDB.updateValue("pid","");
					pid="";
					tvStatus.setText("Not logged in");
					btLogin.setBackgroundResource(buttonIds.get("login"));
					nVal=0;
				}
				else
				{
					// Replaces the activity as the login listener, so a later login updates this
					// screen's button and fields instead of opening the game list.
					LoginForm.loginUpdate=new ILoginUpdate(){
						@Override
						public void updateUserPassword(boolean bValid,String pid1)
						{
							if(bValid)
							{
								btLogin.setBackgroundResource(buttonIds.get("logout"));
								userid=usageDB.getValue("userid", "");
								pid=usageDB.getValue("pid","");
								// Here nVal depends only on whether a pid was stored.
								if(pid.compareTo("")!=0)
									nVal=1;
								else
									nVal=0;
							}
						}
					};
					LoginForm.showLoginForm(activity);
					
				}
			}});
		
		Button btRefresh=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btRefresh);
		btRefresh.setBackgroundResource(buttonIds.get("refresh"));
		btRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				showGames(activity);
			}});
		
		final Button btNewGame=new Button(activity);
		btNewGame.setText("New Game");
		btNewGame.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				LinearLayout lyParent=new LinearLayout(activity);
				LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyParent);
				lyParent.setOrientation(LinearLayout.VERTICAL);
				final EditText edtGameName=new EditText(activity);
				LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(edtGameName);
				
				LinearLayout lyButtons=new LinearLayout(activity);
				LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyButtons);
				
				final Dialog dlg=new Dialog(activity);
				Button btOk=new Button(activity);
				btOk.setText("OK");
				btOk.setWidth(100);
				btOk.setHeight(50);
				btOk.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0)  {
						final TiddaNG newRoom=new TiddaNG();
						final ProgressDialog dialog=ProgressDialog.show(activity,"", "Progress...", true);
						dialog.setCancelable(true);
						final Handler handler = new Handler()
						{
						    @Override
						    public void handleMessage(Message msg)
						    {
						        super.handleMessage(msg);
						        	activity.runOnUiThread(new Runnable(){
						        	 @Override
							         public void run()
							         {
						        		 dialog.dismiss();
						        		 dlg.dismiss();
						        		 showGames(NGamesActivity1.this);
							         }
						        	});
						         }
						};
						
						Thread thread = new Thread()
					    {
					        @Override
					        public void run() {
					        	
					            handler.sendEmptyMessage(0);
					        }
					    };
					    thread.start();
						
					}});
				
				Button btClose=new Button(activity);
				LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
				btClose.setBackgroundResource(buttonIds.get("close"));
				btClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0)  {
						dlg.dismiss();
					}});
				lyButtons.addView(btOk);
				lyButtons.addView(btClose);
				
				lyParent.addView(edtGameName);
				lyParent.addView(lyButtons);
				dlg.setTitle("Create New Game");
				dlg.setContentView(lyParent);
				dlg.show();	
				
			}});
		
		lyButtons.addView(btLogin);
		lyButtons.addView(btRefresh);
		LinearLayout lyTables=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyTables);
		Button btTables=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btTables);
		btTables.setBackgroundResource(buttonIds.get("table"));
		btTables.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				// The checked radio button is looked up through the activity, which works because
				// this screen is the content view. With nothing selected the id is -1,
				// findViewById returns null and nothing happens.
				int selectedId = grp.getCheckedRadioButtonId(); 
				RadioButton radioButton = (RadioButton)findViewById(selectedId);
				if(radioButton!=null)
				{
					final String roomId=radioButton.getTag().toString();
					final TiddaNG game=new TiddaNG();
					final ProgressDialog dialog=ProgressDialog.show(activity,"", "Loading...", true);
					dialog.setCancelable(true);
					final Handler handler = new Handler()
					{
					    @Override
					    public void handleMessage(Message msg)
					    {
					        super.handleMessage(msg);
					        	activity.runOnUiThread(new Runnable(){
					        	 @Override
						         public void run()
						         {
					        		 dialog.dismiss();
					        		// The list is shown only when the status equals "success" in
					        		// any letter case; otherwise the spinner simply closes.
					        		if(game.status.compareToIgnoreCase("success")==0)
					        			 showRoomGames(activity,game.listRoomGames);
						         }
					        	});
					         }
					};
					
					Thread thread = new Thread()
				    {
				        @Override
				        public void run() {
				        	
				            game.getRoomGames(roomId);
				            handler.sendEmptyMessage(0);
				        }
				    };
				    thread.start();
				}
			}});	
		Button btClose=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
		btClose.setBackgroundResource(buttonIds.get("close"));
		btClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				finish();
			}});
		ScrollView sc=new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(sc);
		LinearLayout.LayoutParams lp1=(LinearLayout.LayoutParams)sc.getLayoutParams();
		// The scroll view leaves 50 pixels free below it. The button row's -50 top margin pulls
		// the row up into that gap, so the buttons stay on screen however long the list gets.
		lp1.setMargins(0,0,0,50);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)lyTables.getLayoutParams();
		lp.setMargins(0,-50,0,0);
		sc.addView(grp);
		lyTables.addView(btTables);
		lyTables.addView(btClose);
		m_parent.addView(lyStatus);
		m_parent.addView(lyButtons);
		m_parent.addView(sc);
		m_parent.addView(lyTables);
		setContentView(m_parent);	
	}
	
	
	/**
	 * Dialog listing the tables of a room. Each row shows the table name, the player count and,
	 * when present, the last activity, and is tagged with the table gid. Join sends a join
	 * request; on success it saves the game, hands it to the game side and finishes.
	 */
	void showRoomGames(final Activity activity,List<TiddaNG.roomGames>listGames)
	{
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(m_parent);
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setBackgroundResource(buttonIds.get("back"));
		
		final RadioGroup grp = new RadioGroup(activity); 
		grp.setOrientation(RadioGroup.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
		
		for(int i=0;i<listGames.size();i++)
		{
			TiddaNG.roomGames game=listGames.get(i);
			
			RadioButton btSelect=new RadioButton(activity);
			btSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the tapped table's gid, taken from its tag, in pidTo.
					pidTo=v.getTag().toString();
				}});
			// Label example: name "Table 1", 3 players and an empty lastActivity give "Table 1
			// (3)".
			String pv=" ("+game.players+")";
			if(game.lastActivity.compareTo("")!=0)
				pv=pv+"    Last played: "+game.lastActivity;
			btSelect.setText(game.name+pv);
			btSelect.setTag(game.gid);
			grp.addView(btSelect);
		}
		final Dialog dlg=new Dialog(activity);
		dlg.setTitle("Select a Table");
		LinearLayout lyButtons=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyButtons);
		Button btShowPlayers=new Button(activity);
		btShowPlayers.setText("Show Players");
		btShowPlayers.setWidth(100);
		btShowPlayers.setHeight(50);
		btShowPlayers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
			}});
		
		Button btInvite=new Button(activity);
		btInvite.setText("Invite");
		btInvite.setWidth(100);
		btInvite.setHeight(50);
		btInvite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
			}});
		
		Button btJoin=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btJoin);
		btJoin.setBackgroundResource(buttonIds.get("join"));
		btJoin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				int selectedId = grp.getCheckedRadioButtonId(); 
				// Searched inside the dialog rather than the activity, because the list lives in
				// the dialog's content.
				RadioButton radioButton = (RadioButton)dlg.findViewById(selectedId);
				if(radioButton!=null)
				{
					final String gid=radioButton.getTag().toString();
					final String label=radioButton.getText().toString();
					final TiddaNG game=new TiddaNG();
					final ProgressDialog dialog=ProgressDialog.show(activity,"", "Progress...", true);
					dialog.setCancelable(true);
					final Handler handler = new Handler()
					{
					    @Override
					    public void handleMessage(Message msg)
					    {
					        super.handleMessage(msg);
					        	activity.runOnUiThread(new Runnable(){
					        	 @Override
						         public void run()
						         {
					        		 dialog.dismiss();
					        		if(game.status.compareToIgnoreCase("success")==0)
					        		{
					        			usageDB.updateValue("gameid", gid);
					        			
					        			// The saved name is the label up to its first "(". For
					        			// example, "Table 1 (3)" gives "Table 1 " with a trailing
					        			// space. The " (" added above guarantees a match, but a
					        			// name that itself contains "(" is cut earlier.
					        			int index=label.indexOf("(");
					        			String name=label.substring(0,index);
					        			usageDB.updateValue("gname", name);	
					        			// gameid and gname are stored first so a later showMenuUI
					        			// can offer Resume; then the game is told and the lobby
					        			// closes.
					        			gameInterface.playerSelected(gid,pid);
					        			dlg.dismiss();
					        			finish();
					        		}
					        			 
						         }
					        	});
					         }
					};
					
					Thread thread = new Thread()
				    {
				        @Override
				        public void run() {
				        	
				            // join runs on the worker, and its status is read on the UI thread
				            // after the message arrives.
				            game.join(gid,pid,userid);
				            handler.sendEmptyMessage(0);
				        }
				    };
				    thread.start();


				}
			}});
		Button btClose=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
		btClose.setBackgroundResource(buttonIds.get("close"));
		btClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				dlg.dismiss();
			}});
		Button btInviteSmall=new Button(activity);
		btInviteSmall.setWidth(70);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btInviteSmall);
		btInviteSmall.setBackgroundResource(buttonIds.get("invitesmall"));
		btInviteSmall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				showInviteDialog(activity);
			}});
		
		ScrollView sc=new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(sc);
		LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)sc.getLayoutParams();
		p.setMargins(0,0,0,50);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)lyButtons.getLayoutParams();
		// The same 50-pixel pull-up as in showRooms keeps Join, Invite and Close below the list.
		lp.setMargins(0,-50,0,0);
		sc.addView(grp);
		m_parent.addView(sc);
		lyButtons.addView(btJoin);
		lyButtons.addView(btInviteSmall);
		lyButtons.addView(btClose);
		m_parent.addView(lyButtons);
		dlg.setContentView(m_parent);
		dlg.show();
	}
	
	/**
	 * Dialog listing players, each tagged with its pid. Close also confirms: with a selection it
	 * passes gameid and that pid to playerSelected, and in every case it closes the dialog.
	 */
	void showPlayers(final Activity activity,List<TiddaNG.player>listPlayers)
	{
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(m_parent);
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setBackgroundResource(buttonIds.get("back"));
		
		final RadioGroup grp = new RadioGroup(activity); 
		grp.setOrientation(RadioGroup.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
		
		for(int i=0;i<listPlayers.size();i++)
		{
			TiddaNG.player player=listPlayers.get(i);
				
			RadioButton btSelect=new RadioButton(activity);
			btSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pidTo=v.getTag().toString();
				}});
			btSelect.setText(player.name);
			btSelect.setTag(player.pid);
			grp.addView(btSelect);
		}
			
			
		m_parent.addView(grp);
		LinearLayout lyButtons=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyButtons);
		
		Button btShowPlayers=new Button(activity);
		btShowPlayers.setText("Show Players");
		btShowPlayers.setWidth(100);
		btShowPlayers.setHeight(50);
		btShowPlayers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}});
		
		Button btInvite=new Button(activity);
		btInvite.setText("Invite");
		btInvite.setWidth(100);
		btInvite.setHeight(50);
		btInvite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
			}});
		final Dialog dlg=new Dialog(activity);
		dlg.setTitle("Game Players");
		Button btClose=new Button(activity);
		btClose.setText("Close");
		btClose.setWidth(100);
		btClose.setHeight(50);
		
		btClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				int selectedId = grp.getCheckedRadioButtonId(); 
				RadioButton radioButton = (RadioButton)dlg.findViewById(selectedId);
				if(radioButton!=null)
				{
					pidTo=radioButton.getTag().toString();
					gameInterface.playerSelected(gameid,pidTo);
				}
				dlg.dismiss();
			}});
		lyButtons.addView(btClose);
		m_parent.addView(lyButtons);
		dlg.setContentView(m_parent);
		dlg.show();
	}
	@Override
	public void updateUserPassword(boolean bValid,String pid)
	{
		// Login callback. On success it records the new pid, reloads userid and opens the game
		// list; a failed login leaves the screen as it is.
		if(bValid)
		{
			// The parameter shadows the static field, so writing this.pid is what reaches the
			// static pid.
			this.pid=pid;
			userid=usageDB.getValue("userid", "");
			showGames(this);
		}
	}
	/**
	 * Keeps the activity's app name and TiddaNG's app name in step.
	 */
	public static void setAppName(String ap)
	{
		appName=ap;
		TiddaNG.app=ap;
	}
	
	private void showInviteDialog(Activity activity)
	{
		// A new dialog is built on each call and kept in dialogPost so the form's buttons can
		// close it.
		dialogPost=new Dialog(activity);
		dialogPost.setContentView(createInviteForm(activity));
		dialogPost.setTitle("Invite Friends");
		dialogPost.show();
		
	}
	
	/**
	 * Builds the invite form: email and message fields, Send and close buttons, and a red error
	 * line at the bottom. The message box starts with messageText.
	 */
	private View createInviteForm(final Activity activity)
	{
		//Big LinearLayout
		LinearLayout content = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(content);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView lbEmail=new TextView(activity);
		lbEmail.setText("Enter your friend's email id:");
		lbEmail.setTextColor(Color.WHITE);
		lbEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbEmail);
		lbEmail.setWidth(320);

		final TextView lbErrorMsg=new TextView(activity);
		lbErrorMsg.setText("");
		lbErrorMsg.setTextColor(Color.RED);
		lbErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbErrorMsg);
		lbErrorMsg.setWidth(320);
		
		final EditText edtEmail=new EditText(activity);
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		edtEmail.setLayoutParams(lparams);
		edtEmail.setHeight(45);
		
		TextView lbMessage=new TextView(activity);
		lbMessage.setText("Message:");
		lbMessage.setTextColor(Color.WHITE);
		lbMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbMessage);
		lbMessage.setWidth(320);
		
		final EditText edtMessage=new EditText(activity);
		LinearLayout.LayoutParams lparams1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		edtMessage.setLayoutParams(lparams1);
		edtMessage.setHeight(125);
		edtMessage.setText(messageText);
		
		LinearLayout layout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		TableLayout tableLayout = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tableLayout);
		
		Button btSend=new Button(activity);
		btSend.setBackgroundResource(buttonIds.get("send"));
		btSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				final String emailid=edtEmail.getText().toString();
				// Only emptiness is checked. An empty field shows the error line and leaves the
				// dialog open.
				if(emailid.compareTo("")!=0)
				{
					Thread thread = new Thread()
				    {
				        @Override
				        public void run() {
				        	
				        	// The email is sent on a worker thread, and the dialog closes only
				        	// after sendemailmsg returns. The message text is read when the worker
				        	// runs, not at the moment of the tap.
				        	TiddaNG tdnNG=new TiddaNG();
				        	tdnNG.sendemailmsg(emailid, strSubject, edtMessage.getText().toString());
				        	dialogPost.dismiss();	
				        }
				    };
				    thread.start();
				}
				else
				{
					lbErrorMsg.setText("Enter a valid email id");
				}
			}});
		
		Button btCancel=new Button(activity);
		btCancel.setBackgroundResource(buttonIds.get("close"));
		btCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				dialogPost.dismiss();
			}
			});
		
		TableRow row = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btSend);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btCancel);
		row.addView(btSend);
		row.addView(btCancel);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		tableLayout.addView(row);
		
		layout.addView(tableLayout);
		content.addView(lbEmail);
		content.addView(edtEmail);
		content.addView(lbMessage);
		content.addView(edtMessage);
		content.addView(layout);
		content.addView(lbErrorMsg);
		
		content.setBackgroundResource(buttonIds.get("back"));
		
		return content;
		}
	//----------------------Post message---------------------------------------------
	public static void showPostMessageDialog(final Activity activity)
	{
		// Static so the game screen can open chat. It shares dialogPost with the invite form.
		dialogPost=new Dialog(activity);
		dialogPost.setContentView(createMessageEditForm(activity));
		dialogPost.setTitle("Send Message");
		dialogPost.show();
		
	}
	
	/**
	 * Builds the chat form: one message field with Send and close buttons.
	 */
	private static View createMessageEditForm(final Activity activity)
	{
		//Big LinearLayout
		LinearLayout content = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(content);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView lbMessage=new TextView(activity);
		lbMessage.setText("Enter Message (32 characters max):");
		lbMessage.setTextColor(Color.WHITE);
		lbMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbMessage);
		lbMessage.setWidth(320);
		
		final EditText edtMessage=new EditText(activity);
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		edtMessage.setLayoutParams(lparams);
		edtMessage.setHeight(80);
		
		LinearLayout layout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		TableLayout tableLayout = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tableLayout);
		
		Button btSend=new Button(activity);
		btSend.setBackgroundResource(buttonIds.get("send"));
		btSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// Without gamedata nothing is sent, but the dialog still closes.
				if(gamedata!=null)
				{
					String msg=edtMessage.getText().toString();
					// Messages are cut to 32 characters, so a 40-character entry keeps its first
					// 32. The text is then prefixed with the user id and " > " and broadcast
					// through sendData.
					if(msg.length()>32)
						msg=msg.substring(0, 32);
					gamedata.message=userid+" > "+msg;
					NGamesActivity1.sendData(false);
				}
				dialogPost.dismiss();
			}});
		
		Button btCancel=new Button(activity);
		btCancel.setBackgroundResource(buttonIds.get("close"));
		btCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				dialogPost.dismiss();
			}
			});
		
		TableRow row = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btSend);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btCancel);
		row.addView(btSend);
		row.addView(btCancel);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		tableLayout.addView(row);
		
		layout.addView(tableLayout);
		content.addView(lbMessage);
		content.addView(edtMessage);
		content.addView(layout);
		content.setBackgroundResource(buttonIds.get("back"));
		
		return content;
		}
	
	
	////////////////////game data options /////////////////////
	
	public static void getGameData(final Activity activity,final boolean bListen)
	{
		// Refreshes game state: on a worker it fetches the game data for appName and gameid and,
		// if that works, joins again with pid and userid. Success calls getGameDataDone on the UI
		// thread, a full table calls maximumPlayerReached, and any other failure reports
		// updateConnectionStatus(false,false). With bListen the status (false,true) is reported
		// first, before the thread starts.
		TiddaNG.interfaceNPGame=dataInterface;
		if(bListen)
			gameInterface.updateConnectionStatus(false,true);
		final TiddaNG tNG=new TiddaNG();
		Thread thread = new Thread()
	    {
	        @Override
	        public void run() {
	        	
	        	tNG.getGameData(appName, gameid);
	        	if(tNG.status.compareToIgnoreCase("success")==0)
	        	{
	        		tNG.join(gameid, pid,userid);
	        		// join overwrites tNG.status, so this check reads the join result, not the
	        		// fetch result.
	        		if(tNG.status.compareToIgnoreCase("success")==0)
	        		{
				    	activity.runOnUiThread(new Runnable(){
						 @Override
					     public void run()
					     {	
						gameInterface.getGameDataDone(bListen);
					     }
						});
	        		}
	        		else if(tNG.error.compareToIgnoreCase("maxplayer")==0)
	        		{
	        			// Called on the worker thread, unlike getGameDataDone above.
	        			gameInterface.maximumPlayerReached();
	        		}
	        		else
	        		{
	        			gameInterface.updateConnectionStatus(false,false);
	        		}
	        	}
	        	else
	        	{
	        		gameInterface.updateConnectionStatus(false,false);
	        	}
	        }
	   };
	   thread.start();
	}

	/**
	 * In-game options dialog with a red message line at the top. Refresh refetches without
	 * listening and Reconnect refetches with listening. Quit asks the game to unjoin, Unjoin
	 * Player and Free Table are for the moderator only, and Close closes.
	 */
	public static void showGameMenu(final Activity activity)
	{
		
		final Dialog dlg=new Dialog(activity);
		dlg.setCancelable(true);
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(m_parent);
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setBackgroundResource(buttonIds.get("back"));
		LinearLayout lyMsg=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyMsg);
		lyMsg.layout(5,10,5,10);
		lyMsg.setGravity(Gravity.CENTER);
		final TextView tvMsg=new TextView(activity);
		tvMsg.setText("");
		tvMsg.setTextColor(Color.RED);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvMsg);
		tvMsg.setTextSize(18);
		lyMsg.addView(tvMsg);
		LinearLayout layout=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		Button btRefreshGame=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btRefreshGame);
		btRefreshGame.setBackgroundResource(buttonIds.get("refreshbig"));
		btRefreshGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				tvMsg.setText("");
				getGameData(activity,false);
				dlg.dismiss();
			}});	
		Button btReconnect=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btReconnect);
		btReconnect.setBackgroundResource(buttonIds.get("reconnect"));
		btReconnect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				tvMsg.setText("");
				getGameData(activity,true);
				dlg.dismiss();
			}
			});
		
		Button btUnjoinGame=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btUnjoinGame);
		btUnjoinGame.setBackgroundResource(buttonIds.get("quitgame"));
		btUnjoinGame.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				tvMsg.setText("");
				// When the game refuses the unjoin, the dialog stays open and explains why.
				if(!gameInterface.unjoinGame())
					tvMsg.setText("You can unjoin after finishing this game");
				else
					dlg.dismiss();
			}
			});
		
		Button btUnjoinPlayer=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btUnjoinPlayer);
		btUnjoinPlayer.setBackgroundResource(buttonIds.get("unjoinplayer"));
		btUnjoinPlayer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				tvMsg.setText("");
				if(gamedata!=null && gamedata.listPlayers.size()>0)
				{
					// Moderator check: the player at index moderator must carry this user's pid,
					// compared ignoring case. Otherwise the red line names that player.
					basePlayerInfo moderatorP=gamedata.listPlayers.get(moderator);
					if(moderatorP.pid.compareToIgnoreCase(pid)==0)
					{
						dlg.dismiss();
						showunjoinUI(activity);
					}
					else
					{
						tvMsg.setText("Only moderator "+moderatorP.name+" can unjoin a player");
					}
				}
			}
			});
		
		Button btFreeTable=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btFreeTable);
		btFreeTable.setBackgroundResource(buttonIds.get("freetable"));
		btFreeTable.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				tvMsg.setText("");
				if(gamedata!=null && gamedata.listPlayers.size()>0)
				{
					basePlayerInfo moderatorP=gamedata.listPlayers.get(moderator);
					if(moderatorP.pid.compareToIgnoreCase(pid)==0)
					{
						// The game frees the table first, then sendData(true) broadcasts empty
						// data, but only while the player is joined.
						gameInterface.freeTable();
						sendData(true);
						dlg.dismiss();
					}
					else
					{
						tvMsg.setText("Only moderator '"+moderatorP.name+"' can free table");
					}
				}
			}
			});
		
		Button btClose=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
		btClose.setBackgroundResource(buttonIds.get("closebig"));
		btClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				tvMsg.setText("");
				dlg.dismiss();
			}
			});
		ScrollView sc=new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(sc);
		LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)sc.getLayoutParams();
		p.setMargins(0,0,0,50);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)layout.getLayoutParams();
		// The same 50-pixel pull-up keeps the option buttons at the bottom of the scroll area.
		lp.setMargins(0,-50,0,0);
		sc.addView(layout);
		layout.addView(btRefreshGame);
		layout.addView(btReconnect);
		layout.addView(btUnjoinGame);
		layout.addView(btUnjoinPlayer);
		layout.addView(btFreeTable);
		layout.addView(btClose);
		m_parent.addView(lyMsg);
		m_parent.addView(sc);
		dlg.setContentView(m_parent);
		dlg.setTitle("Game Options");
		dlg.show();
	}
	
	/**
	 * Broadcasts game state without checking join status. On a worker it takes the game's JSON as
	 * text, or an empty string when bClear is set, and sends it with gameid, pid and the player
	 * count. For example, 3 seated players and 1 waiting give 4. Nothing is sent while gamedata is
	 * null.
	 */
	public static void sendDataAnyWay(final boolean bClear)
	{
		final TiddaNG ng=new TiddaNG();
		Thread thread = new Thread()
	    {
	        @Override
	        public void run() 
	        {
	        	String jsdata;
	        	if(!bClear)
	        	{
	        	 // The JSON is built on the worker thread, even when gamedata then turns out to be
	        	 // null.
	        	 jsdata=gameInterface.getGameDataJson().toString();
	        	}
	        	else
	        		jsdata="";
	        	if(gamedata!=null)
	        	{
	        		int nSize=gamedata.listPlayers.size()+gamedata.listWaiting.size();
	        		ng.Broadcast(gameid,pid,jsdata,nSize);
	        		if(ng.status.compareToIgnoreCase("success")==0)
	        		{
	        		}
	        	}
	        }
	   };
	   thread.start();
	
	}
	/**
	 * The only guard between sendData and sendDataAnyWay: broadcast only while the player is
	 * joined.
	 */
	public static void sendData(final boolean bClear)
	{
		if(gameInterface.isPlayerJoined())
			sendDataAnyWay(bClear);
	}
	
	/**
	 * Moderator dialog for removing a player. It reads gamedata.listPlayers directly, so gamedata
	 * must not be null; the menu checks this before calling. Each current player appears tagged
	 * with their pid.
	 */
	public static void showunjoinUI(final Activity activity)
	{
		LinearLayout m_parent=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(m_parent);
		m_parent.setOrientation(LinearLayout.VERTICAL);
		m_parent.setBackgroundResource(buttonIds.get("back"));
		LinearLayout lyMsg=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lyMsg);
		lyMsg.layout(5,10,5,10);
		lyMsg.setGravity(Gravity.CENTER);
		TextView tvMsg=new TextView(activity);
		String msg="Select player you want to unjoin ( this action should be performed when a player is not responding )";
		tvMsg.setText(msg);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvMsg);
		tvMsg.setTextSize(15);
		lyMsg.addView(tvMsg);
		
		final RadioGroup grp = new RadioGroup(activity); 
		grp.setOrientation(RadioGroup.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
		
		for(int i=0;i<gamedata.listPlayers.size();i++)
		{
			basePlayerInfo player=gamedata.listPlayers.get(i);
			RadioButton btSelect=new RadioButton(activity);
			btSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}});
			btSelect.setText(player.name);
			btSelect.setTag(player.pid);
			grp.addView(btSelect);
		}
		final Dialog dlg=new Dialog(activity);
		
		LinearLayout layout=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		
		Button btunjoin=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btunjoin);
		btunjoin.setBackgroundResource(buttonIds.get("quitgame"));
		btunjoin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				int selectedId = grp.getCheckedRadioButtonId(); 
				RadioButton radioButton = (RadioButton)dlg.findViewById(selectedId);
				if(radioButton!=null)
				{
					// This local pidTo shadows the static field, so the static value is left
					// untouched.
					String pidTo=radioButton.getTag().toString();
					for(int i=0;i<gamedata.listPlayers.size();i++)
					{
						basePlayerInfo player=gamedata.listPlayers.get(i);
						// The first pid match, ignoring case, is unjoined through the game,
						// removed from the local list and broadcast. The break right after the
						// removal stops the loop from running on the shortened list.
						if(pidTo.compareToIgnoreCase(player.pid)==0)
						{
							gameInterface.unjoinAPlayer(pidTo);
							gamedata.listPlayers.remove(player);
							sendData(false);
							break;
						}
					}
					// The dialog closes only when a player was selected; with no selection it
					// stays open.
					dlg.dismiss();
				}
			}});
		
		Button btClose=new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
		btClose.setBackgroundResource(buttonIds.get("closebig"));
		btClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)  {
				dlg.dismiss();
			}});
		ScrollView sc=new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(sc);
		LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)sc.getLayoutParams();
		p.setMargins(0,0,0,50);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)layout.getLayoutParams();
		lp.setMargins(0,-50,0,0);
		sc.addView(grp);
		layout.addView(btunjoin);
		layout.addView(btClose);
		m_parent.addView(lyMsg);
		m_parent.addView(sc);
		m_parent.addView(layout);
		dlg.setContentView(m_parent);
		dlg.setTitle("Unjoin a Player");
		dlg.show();
	
	}
	/**
	 * Starts a polling loop for gameid on its own thread, after stopping any earlier loop. Each
	 * pass waits for data; on success the data goes to dataInterface and, if accepted, to
	 * getGameDataDone on the UI thread. Other errors are retried while the player is joined. The
	 * loop exits with a connection status when it is stopped, the game quits, data is refused,
	 * "plerror" comes back or the player is no longer joined.
	 */
	public static void StartListen(final Activity activity,final String gameid)
	{
		// The previous loop stops once its current wait returns.
		if(gameWait!=null)
			gameWait.bWait=false;
		TiddaNG.interfaceNPGame=dataInterface;
		// Each loop polls through its own instance, so a later StartListen that swaps the static
		// field leaves an older thread with its own bWait, now false.
		gameWait=new TiddaNG();
		final TiddaNG thisWait=gameWait;
		new Thread(new Runnable() {
		    public void run() 
		    {
		    	// If the player is not joined at the start, the thread ends at once without
		    	// reporting any status.
		    	while(gameInterface.isPlayerJoined() && thisWait.bWait)
		    	{
             		thisWait.sleepTime=sleepTime;
					thisWait.waitForData(gameid,pid);
             		// Checked after each wait, so a stop or quit during the wait ends the loop
             		// before that pass's data is passed on.
             		if(gameWait==null || gameInterface.isGameQuit() || !thisWait.bWait)
             		{
                 		gameInterface.updateConnectionStatus(false,false);
                 		break;
             		}
             		else if(thisWait.status.compareTo("success")==0)
             		{
             			if(dataInterface.messageReceived())
             			{
             				activity.runOnUiThread(new Runnable(){
 							 @Override
 						     public void run()
 						     {	
 							gameInterface.getGameDataDone(false);
 						     }
 							});
             			}
             			else
             			{
             				gameInterface.updateConnectionStatus(false,false);
             				break;
             			}
             		}
             		else if(thisWait.error.compareTo("plerror")==0 && gameInterface.isPlayerJoined())
             		{
             			//player not found
             			gameInterface.updateConnectionStatus(false,true);
             			break;
             		}
             		else if(gameInterface.isPlayerJoined())
             		{}
                 	else
                 	{
                 		gameInterface.updateConnectionStatus(false,true);
             			break;
                 	}
		    	}
		    }
	   }).start();
		
		
	}
	
	public static void showDisconnectMessageBox(final Activity activity,String strMsg,String title,final String pid)
	{
		// Shown only while the game is not paused. Re-Connect reruns getGameData with listening,
		// and Close only closes the box.
		if(!gameInterface.isGamePaused())
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(title);
			alert.setMessage(strMsg);
			alert.setNegativeButton("Close",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			});
			
			alert.setPositiveButton("Re-Connect", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					dialog.dismiss();
					 getGameData(activity,true);
				}
			});
			alert.show();	
		}
	}
	public static void UnJoinGame()
	{
		// Leaves the current game, but only while the player is joined. It uses gamedata.gameid
		// rather than the static gameid, and a successful unjoin also stops the listen loop.
		final TiddaNG ng=new TiddaNG();
		Thread thread = new Thread(){
	        @Override
	        public void run() {
	        	if(gamedata!=null)
	        	{
	        		ng.unjoin(gamedata.gameid,pid);
	        		if(ng.status.compareToIgnoreCase("success")==0)
	        		{
	        			if(gameWait!=null)
	        				gameWait.bWait=false;
	        		} 
	        	}
	        }
	    };
	    if(gameInterface.isPlayerJoined())
	    	thread.start();
	}
	
	/**
	 * Callbacks implemented by the game screen. This class calls some of them from worker threads,
	 * such as updateConnectionStatus and maximumPlayerReached, so an implementation cannot assume
	 * it runs on the UI thread.
	 */
	public interface IGames
	{
		boolean isPlayerJoined();
		boolean isGameQuit();
		boolean isGamePaused();
		JSONObject getGameDataJson();
		String encodeGameData();
		void play(String data);
		boolean freeTable();
		void playerSelected(String gameid,String pid);
		boolean unjoinGame();
		void gameSelected(String gameid);
		void getGameDataDone(final boolean bListen);
		/**
		 * Calls here pass (false,true) when listening starts or the player is lost or no longer
		 * joined, and (false,false) when a fetch or listen fails.
		 */
		void updateConnectionStatus(Boolean bLoading,boolean bShowGames);
		void maximumPlayerReached();
		boolean unjoinAPlayer(String pid);
	}
}
