/*
 * Shows the players of a game, lets the logged-in player send a text message to a chosen player,
 * and polls for incoming messages. onCreate reads the stored credentials from usageDB and installs
 * a MessageListner through listenMessages, which calls JoinGame. When the join succeeds,
 * StartListen runs a polling loop and ShowPlayers reloads the list on a worker thread, then
 * rebuilds the radio group on the UI thread one page at a time. Outgoing text is wrapped by
 * encodeMessage, and MessageListner's element callbacks fill a ChatMsg that messageReceived shows
 * with a Reply button. UI handlers and worker threads share state through static fields such as
 * pid, playerJoined, gameWait and grp.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.utility.usageDB;

import java.util.List;

import org.json.JSONObject;
import org.xml.sax.Attributes;

public class NPlayersActivity extends Activity implements ILoginUpdate{

	/**
	 * Copied into usageDB.dbPath before any stored value is read, which onCreate, JoinGame's
	 * thread and the re-login thread each do.
	 */
	public static String dbPath ="a";
	private static int RowPadding = 5;
	public static  String gameName = "";
	public static String playerName = "";
	/**
	 * Recipient pid for the next send; set by a radio click, by Send Message from the checked
	 * button's tag, or by Reply with the sender's pid.
	 */
	public static String pidTo = "";
	public static String userid = "";
	public static String password = "";
	/**
	 * An empty pid means no login; onCreate, the header setup and JoinGame all compare it with "".
	 */
	public static String pid = "";
	/**
	 * Written by the lifecycle methods and read by the polling thread: the stopped flag decides
	 * whether a plerror clears the list, and the closed flag decides whether a disconnect ends the
	 * loop.
	 */
	public static boolean bActivityClosed = true;
	public static boolean bActivityStopped = true;
	private static LinearLayout layout;
	public static INGames gameInterface;
	/**
	 * The TiddaNG whose bWait keeps the current polling loop alive; StartListen replaces it, while
	 * breakWaitLoop and UnJoinGame clear its bWait.
	 */
	public static TiddaNG gameWait;
	int nVal = 0;
	int fontSize = 20;
	int min = 2;
	int max = 4;
	
	static ImageView appIcon;
	static TextView tvTitle;
	static Button btLogin;
	static public String gameid = "";
	/**
	 * Set by worker threads after join or unjoin; JoinGame and UnJoinGame check it before
	 * starting, and the polling loop stops when it turns false.
	 */
	public static boolean playerJoined;
	/**
	 * Rebuilt by createWidgetPanel; ShowPlayers fills it and Send Message reads its checked
	 * button.
	 */
	static RadioGroup grp;
	boolean bFirst = true;
	
	/**
	 * index is the position of the first player shown and count is the page size; Next adds count,
	 * Previous subtracts it, and onCreate resets both.
	 */
	public static int index = 0;
	public static int indexCurrent = 0;
	public static int count = 5;
	static Button btNext;
	static Button btPrevious;
	static Dialog dialogPost;
	/**
	 * Copied into the polling TiddaNG on every pass; onCreate passes 500 through listenMessages.
	 */
	public static int sleepTime = 400;
	/**
	 * The most recently created instance; static code uses it to post work to the UI thread.
	 */
	static public NPlayersActivity thisActivity; 
	public static void setDBPath(String path){
		dbPath = path;
	}
	@Override
	public void onDestroy() {
		// Clears bWait so the polling loop exits once its current waitForData returns.
		breakWaitLoop();
		bActivityClosed = true;
		super.onDestroy();
	}
	@Override
	public void onStop() {
		// While stopped, a plerror in the polling loop does not post a list clear to this
		// activity.
		bActivityStopped = true; 
		super.onStop();
	}
	@Override
	public void onResume() {
		bActivityClosed = false;
		bActivityStopped = false; 
		super.onResume();
	}
	public static void setGameName(String name)
	{
		gameName = name;
	}
	
	/**
	 * Installs one fresh MessageListner both as gameInterface, which the polling loop calls, and
	 * as TiddaNG.interfaceNPGame. JoinGame then starts a join only if playerJoined is false.
	 */
	public static void listenMessages(int sl, Activity currActivity, boolean autoJoin)
	{
		sleepTime = sl;
		MessageListner msg = new MessageListner();
		msg.currentActivity = currActivity;
		gameInterface = msg;
		TiddaNG.interfaceNPGame = msg;
		JoinGame(autoJoin);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// Static state outlives each instance, so it is reset here; any name passed earlier to
		// setGameName is replaced by "TChat".
		gameName =  "TChat";
		playerJoined = false;
		index = 0;
		indexCurrent = 0;
		count = 5;
		gameWait = null;
		thisActivity = this;
		LoginForm.loginUpdate = this;
		// Must come before the reads below so that they use the configured path.
		usageDB.dbPath = NPlayersActivity.dbPath;
		userid = usageDB.getValue("userid", "");
		password = usageDB.getValue("password", "");
		pid = usageDB.getValue("pid", "");

		// autoJoin is true, so a successful join also loads the player list.
		listenMessages(500, NPlayersActivity.this, true);
		
		
		if(pid.compareTo("")!=0)
		{
			nVal = 1;
		}
		else
		{
			nVal = 0;
		}
		
			// appIcon only exists after showFirstScreen, so showAppIcon must run second.
			showFirstScreen(this);
			showAppIcon();
		}
	
	/**
	 * Builds the paging row: Previous, a title and Next. Previous starts disabled because index
	 * starts at 0.
	 */
	View GetOnlinePlayers(final Activity instance){
		LinearLayout mainLayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(mainLayout);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).setMargins(0, 0, 5, 100);
		
		LinearLayout pagingLayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(pagingLayout);
		pagingLayout.setOrientation(LinearLayout.HORIZONTAL);		
		((LinearLayout.LayoutParams) pagingLayout.getLayoutParams()).setMargins(5, 0, 5, 0);
		
		btPrevious = new Button(instance);	
		btPrevious.setText("<<");
		btPrevious.setTextSize(24);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btPrevious);
		btPrevious.setEnabled(false);
		btPrevious.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With count 5, two presses of Next give index 10; Previous then gives 5 and stays
				// enabled, and a second press gives 0 and disables it.
				index -= count;
				if(index == 0)
					btPrevious.setEnabled(false);
				
				btNext.setEnabled(true);
				ShowPlayers(instance);
			}
		});
		
		TextView tvOnlinePlayers = new TextView(instance);
		tvOnlinePlayers.setText("Online Players");
		tvOnlinePlayers.setTextSize(16);
		tvOnlinePlayers.setTextColor(Color.BLACK);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(tvOnlinePlayers);
		
	
		
		pagingLayout.addView(btPrevious);
		pagingLayout.addView(tvOnlinePlayers);
		
		LinearLayout nextlayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(nextlayout);
		nextlayout.setOrientation(LinearLayout.HORIZONTAL);
		nextlayout.setGravity(Gravity.RIGHT);
		
		btNext = new Button(instance);
		btNext.setText(">>");
		btNext.setTextSize(24);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btNext);

		btNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is fetched again on each page change. Past the end of the list,
				// ShowPlayers adds no rows.
				index += count;				
				btPrevious.setEnabled(true);
				ShowPlayers(instance);				
			}
		});
		
		nextlayout.addView(btNext);
		
		pagingLayout.addView(nextlayout);
		return pagingLayout;	
	}
	
	/**
	 * Builds the whole screen: a header with icon, status text and Login/Logout, the paging row,
	 * the scrolling radio panel and the button bar. It keeps tvTitle, btLogin and appIcon in
	 * static fields for updateUserPassword and showAppIcon.
	 */
	void showFirstScreen(final Activity instance)
	{
		LinearLayout mainLayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(mainLayout);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).setMargins(0, 0, 5, 100);
		
		LinearLayout loginLayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(loginLayout);
		loginLayout.setOrientation(LinearLayout.HORIZONTAL);		
		((LinearLayout.LayoutParams) loginLayout.getLayoutParams()).setMargins(5, 0, 5, 0);
		 
		tvTitle = new TextView(instance);
		tvTitle.setText("Not logged in");
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(Color.BLACK);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(tvTitle);

		appIcon = new ImageView(instance);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(appIcon);
		
		loginLayout.addView(appIcon);		
		loginLayout.addView(tvTitle);
		
		LinearLayout shlayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(shlayout);
		shlayout.setOrientation(LinearLayout.HORIZONTAL);
		shlayout.setGravity(Gravity.RIGHT);
		
		btLogin = new Button(instance);
		btLogin.setText("Login");
		if(pid.compareTo("")!=0)
		{
			tvTitle.setText("Welcome " + userid);
			btLogin.setText("Logout");
		}
		btLogin.setTextSize(16);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btLogin);

		btLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout copies pid into oldpid before clearing it, so the background unjoin still
				// sends the old id. Local and stored credentials are cleared at once without
				// waiting for the server, and the list is reloaded only if unjoin succeeds.
				if(pid.compareTo("")!= 0)
				{
					final TiddaNG ng = new TiddaNG();
					final String oldpid = pid;
					Thread runner =  new Thread(){
						public void run()
						{
							ng.unjoin(gameName,oldpid);
							if(ng.status.compareToIgnoreCase("success")==0)
							{
								instance.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										NPlayersActivity.ShowPlayers(instance);
									}});						
							}
						}};
						runner.start();

						// Clearing playerJoined also makes the polling loop stop at its next
						// check.
						playerJoined = false;
						userid = "";
						password = "";
						pid = "";
						usageDB.updateValue("userid", "");
						usageDB.updateValue("password", "");
						usageDB.updateValue("pid", "");
						tvTitle.setText("Not logged in");
						btLogin.setText("Login");

				}
				else
				{
					// LoginForm reports back through updateUserPassword, because onCreate
					// registered this activity as loginUpdate.
					LoginForm.showLoginForm(instance);
				}
			}
		});
		
		shlayout.addView(btLogin);
		
		loginLayout.addView(shlayout);

		ScrollView scrollView = new ScrollView(instance);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(scrollView);
		scrollView.setPadding(0, 0, 0, 0);
		scrollView.setScrollContainer(true);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		scrollView.addView(createWidgetPanel(instance));
		mainLayout.addView(scrollView);
		
		LinearLayout layout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) layout.getLayoutParams()).setMargins(0, -100, 0, 0);		
		layout.addView(createButton(instance));
		
		LinearLayout bgLayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(bgLayout);
		bgLayout.setOrientation(LinearLayout.VERTICAL);
		
		bgLayout.addView(loginLayout);	
		bgLayout.addView(GetOnlinePlayers(instance));
		bgLayout.addView(mainLayout);
		bgLayout.addView(layout);
		
		bgLayout.setBackgroundColor(Color.rgb(184, 160, 56));
		instance.setContentView(bgLayout);
	}
	
	/**
	 * Builds one table row of three stretchable columns: Refresh, Send Message and Close.
	 */
	private static View createButton(final Activity instance){
		LinearLayout buttonBar = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(buttonBar);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		
		TableLayout tableLayout = new TableLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tableLayout);
		tableLayout.setColumnStretchable(1, true);
		tableLayout.setColumnStretchable(2, true);
		tableLayout.setColumnStretchable(0, true);
		
		Button btRefresh = new Button(instance);
		btRefresh.setText("Refresh");
		btRefresh.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// When not joined, Refresh tries to join, and the list loads only if the join
			// succeeds; when joined, it just reloads the list.
			if(playerJoined == false)
				JoinGame(true);
			else
			NPlayersActivity.ShowPlayers(instance);		
		}
		});
		Button btSendMessage = new Button(instance);
		btSendMessage.setText("Send Message");
		btSendMessage.setOnClickListener(new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// The dialog opens only if a checked button is found; its tag is the pid that
			// ShowPlayers stored.
			int radioId = grp.getCheckedRadioButtonId();
			RadioButton btn = (RadioButton)instance.findViewById(radioId);
			if(btn!=null)
			{
				pidTo = btn.getTag().toString();
				NPlayersActivity.showPostMessageDialog(instance);
			}	
		}
		});
		Button btClose = new Button(instance);
		btClose.setText("Close");
		btClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				instance.finish();
			}
		});

		TableRow tr = new TableRow(instance);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btRefresh);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btSendMessage);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btClose);
		tr.addView(btRefresh);
		tr.addView(btSendMessage);
		tr.addView(btClose);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(tr);
		tableLayout.addView(tr);
		buttonBar.addView(tableLayout);
		
		buttonBar.setBackgroundColor(Color.rgb(184, 160, 56));
		return buttonBar;
	}
	
	/**
	 * Replaces the static grp and layout on each call, so ShowPlayers fills whichever group was
	 * built last.
	 */
	public static View createWidgetPanel(Activity instance)
	{		
		grp  = new RadioGroup(instance);
		
		layout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.VERTICAL);		
		layout.addView(grp);

		return layout;
	}
	
	/**
	 * dialogPost is static, so the Send and Cancel handlers dismiss whichever dialog was opened
	 * last.
	 */
	private static void showPostMessageDialog(final Activity instance)
	{	
		dialogPost = new Dialog(instance);
		dialogPost.setContentView(NPlayersActivity.createMessageEditForm(instance));
		dialogPost.setTitle("Send Message");
		dialogPost.show();		
	}
	
	private static View createMessageEditForm(final Activity instance){
		
		LinearLayout content = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(content);
		content.setOrientation(LinearLayout.VERTICAL);
		
		final TextView labelMessage = new TextView(instance);
		labelMessage.setText("Enter Message:");
		labelMessage.setTextColor(Color.BLACK);
		labelMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(labelMessage);
		labelMessage.setWidth(320);
		
		final EditText edtMessage = new EditText(instance);		
		edtMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
		edtMessage.setHeight(120);
		
		LinearLayout buttonLayout = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(buttonLayout);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TableLayout table = new TableLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(table);
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);
		
		Button btSend = new Button(instance);
		btSend.setText("Send");	
		btSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A worker thread sends the text; the Handler below is created on the UI thread
				// inside this click handler, so it closes both dialogs once the send finishes.
				final ProgressDialog dialog = ProgressDialog.show(instance,"","Sending message...", true);
				dialog.setCancelable(true);

				final TiddaNG ng = new TiddaNG();
				final String m = edtMessage.getText().toString();
				final Handler handler =  new Handler()
				{
					public void handleMessage(Message message)
					{
						super.handleMessage(message);	
						instance.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								dialog.dismiss();
								dialogPost.dismiss();
								// Only an "error" status is reported; any other status just closes
								// the dialogs.
								if(ng.status.compareToIgnoreCase("error")==0)
								{
									new AlertDialog.Builder(instance)
									.setTitle("Message")
									.setMessage(ng.error)
									.setNegativeButton("OK", new DialogInterface.OnClickListener() {				
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
								};
							}});
					}
				};

				Thread runner =  new Thread(){
					public void run()
					{
						// The sender's pid goes into the message as its tag, so the receiver's
						// Reply can address the sender.
						ng.sendData(gameName,pid, pidTo,  encodeMessage(m,pid));
						handler.sendEmptyMessage(0);
					}};
					runner.start();
			}
		});
		
		Button btCancel = new Button(instance);
		btCancel.setText("Cancel");
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogPost.dismiss();
			}
		});
		
		TableRow tr = new TableRow(instance);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btSend);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btCancel);
		tr.addView(btSend);
		tr.addView(btCancel);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(tr);
		table.addView(tr);
		buttonLayout.addView(table);
		
		content.addView(labelMessage);
		content.addView(edtMessage);
		content.addView(buttonLayout);
		
		content.setBackgroundColor(Color.rgb(184, 160, 56));
		return content;
	}
	
	/**
	 * Fetches the list on a worker thread, then on the UI thread either shows ng.error or replaces
	 * the radio buttons with the current page.
	 */
	static void ShowPlayers(final Activity instance)
	{		
		final ProgressDialog dialog = ProgressDialog.show(instance,"","Loading players...", true);
		dialog.setCancelable(true);

		final TiddaNG ng = new TiddaNG();
		final Handler handler =  new Handler()
		{
			public void handleMessage(Message message)
			{
				super.handleMessage(message);	
				instance.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						dialog.dismiss();

						if(ng.status.compareToIgnoreCase("error")==0)
						{
							new AlertDialog.Builder(instance)
							.setTitle("Players")
							.setMessage(ng.error)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {				
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();								
						}
						else
						{
							AnimUtils.setLayoutAnim_slideupfrombottom(layout, instance);

							List<TiddaNG.player> listPlayers = ng.listPlayers;
							
							// The list is rebuilt from scratch each time with the page from index
							// to index+count-1; each button's tag holds the player's pid, which
							// Send Message reads.
							grp.removeAllViews();
							grp.setOrientation(LinearLayout.VERTICAL);	
							LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
							
							// For 12 players and index 10, players 10 and 11 are shown; for index
							// 15, none are.
							for(int I=index; I< listPlayers.size() && I < index + count; I++)
							{
								TiddaNG.player p = listPlayers.get(I);
								RadioButton rb = new RadioButton(instance);
								rb.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Keeps pidTo in step with the selection, although Send
										// Message reads the checked button's tag itself.
										pidTo = v.getTag().toString();
									}
								});
								rb.setText(p.name);
								rb.setTag(p.pid);
								grp.addView(rb);								
							}
						}
					}});
			}
		};

		Thread runner =  new Thread(){
			public void run()
			{
				ng.getPlayerList(gameName);
				handler.sendEmptyMessage(0);
			}};
			runner.start();
				
	}
	
	/**
	 * Replaces the content view with a single centered Login button that opens LoginForm.
	 */
	void showLoginUI(final Activity instance)
	{
		LinearLayout l = new LinearLayout(instance);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(l);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		
		Button btnLogin = new Button(instance);
		btnLogin.setText("Login");
		btnLogin.setWidth(120);
		btnLogin.setHeight(50);
		btnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginForm.showLoginForm(instance);
			}
		});
		l.addView(btnLogin);
		
		setContentView(l);
	}
	
	@Override
	public void updateUserPassword(boolean isValid, final String newPid) {
			if(isValid == true)
			{	
				// Captured before pid changes, so that the unjoin targets the previous session.
				final String oldPid = pid;
				
				pid = newPid;
				
				userid = usageDB.getValue("userid", "");
				password = usageDB.getValue("password", "");
				pid = usageDB.getValue("pid", "");
				btLogin.setText("Logout");	
				tvTitle.setText("Welcome " + userid);
				
				
				final TiddaNG ng = new TiddaNG();
				Thread runner =  new Thread(){
					public void run()
					{	
						usageDB.dbPath = NPlayersActivity.dbPath;
						userid = usageDB.getValue("userid", "");
						if(playerJoined)
						{
							// Clearing playerJoined also stops the old polling loop; StartListen
							// then cancels that loop's bWait as well.
							playerJoined = false;
							ng.unjoin(gameName, oldPid);
						}

						ng.join(gameName, pid, userid);
						if(ng.status.compareToIgnoreCase("success")==0)
						{
							playerJoined = true;
							StartListen(gameName);
							NPlayersActivity.this.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										NPlayersActivity.ShowPlayers(NPlayersActivity.this);
									}
								});
							}
							else
								playerJoined = false;	
						}
				};
				runner.start();
			}
	}
	
	/**
	 * The thread reloads the credentials and joins only with a non-empty pid, using "Anonymous"
	 * when userid is empty. playerJoined is checked on the calling thread before the thread
	 * starts, so a join already in progress is not detected.
	 */
	public static void JoinGame(final boolean refreshCurrentView)
	{
		final TiddaNG ng = new TiddaNG();
		
		
		Thread runner =  new Thread(){
			public void run()
			{	
				usageDB.dbPath = NPlayersActivity.dbPath;
				userid = usageDB.getValue("userid", "");
				password = usageDB.getValue("password", "");
				pid = usageDB.getValue("pid", "");
				
				if(pid.compareTo("")!=0)
				{
					if(userid.compareTo("")==0)
						userid = "Anonymous";
					ng.join(gameName, pid, userid);
					if(ng.status.compareToIgnoreCase("success")==0)
					{
						playerJoined = true;				
						StartListen(gameName);
						// The refresh uses thisActivity, because this static method has no
						// activity of its own.
						if(refreshCurrentView)
							thisActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									NPlayersActivity.ShowPlayers(thisActivity);
								}
							});
					}
					else
						playerJoined = false;
				}

			}
		};

		if(!playerJoined)
			runner.start();
	}
	
	/**
	 * Runs only while joined; on success it clears playerJoined and cancels the current poller.
	 */
	public static void UnJoinGame()
	{
		final TiddaNG ng = new TiddaNG();
		
		Thread runner =  new Thread(){
			public void run()
			{
				ng.unjoin(gameName,pid);
				if(ng.status.compareToIgnoreCase("success")==0)
				{	
					playerJoined = false;
					if(gameWait != null)
						gameWait.bWait = false;
				}
			}};

			if(playerJoined == true)
			runner.start();
	}
	
	/**
	 * Builds <cmsg><msg>…</msg><pid>…</pid><uid>…</uid></cmsg>; each value is escaped, so "a<b"
	 * becomes "a&lt;b". MessageListner parses the same tags.
	 */
	public static String encodeMessage(String msg, String tag)
	{
		String mData = "<cmsg>";
		String mStart = "<msg>" + escapeXmlText(msg);
		String mEnd = "</msg>";
		String pStart = "<pid>" + escapeXmlText(tag);
		String pEnd = "</pid>";
		String uStart = "<uid>" + escapeXmlText(userid);
		String uEnd = "</uid>";
		
		mData += mStart;
		mData += mEnd;
		
		mData +=pStart;
		mData +=pEnd;
		
		mData += uStart;
		mData += uEnd;
		
		mData += "</cmsg>";
		
		return mData;
	}
	
	/**
	 * Replaces each of the five XML special characters with its entity, so Tom's becomes
	 * Tom&apos;s. A null string is returned as it is, and string concatenation in encodeMessage
	 * then writes "null".
	 */
	private static String escapeXmlText(String s)
	{
		if(s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
			// '&' must be replaced first in effect, and it is, since each character is handled
			// once; "&lt;" typed by a user becomes "&amp;lt;".
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The poller exits after its current waitForData returns, not at once.
	 */
	public static void breakWaitLoop()
	{
		if(gameWait != null)
			gameWait.bWait = false; 
	}
	
	public static void StartListen(final String name)
	{
		// Cancels any earlier poller before replacing gameWait, so at most one loop keeps polling;
		// each thread polls through its own instance, so the old one exits on its next check.
		if(gameWait != null)
			gameWait.bWait = false; 

		gameWait = new TiddaNG();
		final TiddaNG thisWait = gameWait;
		
		// Polls for incoming data until the player leaves or the wait is cancelled.
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Loop runs only while both playerJoined and this thread's TiddaNG's bWait hold;
				// StartListen and breakWaitLoop end it by clearing bWait, a successful UnJoinGame
				// clears both, and logout, re-login, plerror, a disconnect after the activity closes
				// or a missing gameInterface end it by clearing playerJoined.
				while (playerJoined && thisWait.bWait) {
					// Copied on every pass, so a later listenMessages value reaches a loop that is
					// already running.
					thisWait.sleepTime = sleepTime;
					thisWait.waitForData(name, pid);
					
					// On success, messageReceived reads the ChatMsg that the parse callbacks
					// filled; without a gameInterface, polling stops.
					if((thisWait.status.compareTo("success")==0))
					{
						if(gameInterface!=null)
							gameInterface.messageReceived();
						else
							playerJoined = false;
					}
					else if((thisWait.error.compareTo("plerror")==0)&&(playerJoined))
					{
						playerJoined = false;
						if((grp!=null)&&(!bActivityStopped))
						{
							thisActivity.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									grp.removeAllViews();
								}
							});
						}							
						break;						
					}
					else if((playerJoined)&&(thisWait.error.compareTo("oldwait")==0))
					  break;	
					else if((playerJoined)&&(thisWait.error.compareTo("disconnect")==0)&&(bActivityClosed))
					{
						playerJoined = false;
						break;
					}
				}	
			}
		});
		t1.start();
	}
	
	/**
	 * Close does nothing beyond closing; Reply sets pidTo to tag, the sender's pid, and opens the
	 * send dialog.
	 */
	static public void showMessageBox(final Activity instance, String message, String title, final String tag)
	{
		new AlertDialog.Builder(instance)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setPositiveButton("Reply", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				pidTo = tag;
				showPostMessageDialog(instance);
			}
		}).show();
	}
	
	void showAppIcon()
	{
		appIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
	}
	
	/**
	 * Fields start as "", so messageReceived finds nothing to show before the first parse.
	 */
	public static class ChatMsg{
		 
		  public String msg = "";
		  public String pid = "";
		  public String uid = ""; 
	}
	
	public static class MessageListner implements INGames
	{
		public Activity currentActivity;
		public ChatMsg msg = new ChatMsg();
		public String oldMessage = "";
		
		
		@Override
		public boolean messageReceived() {
			// Shows only a non-empty message whose text differs, ignoring case, from the last one
			// shown; "Hi" followed by "hi" shows once.
			if((msg!= null)&&(msg.msg.compareTo("")!=0))
			if(msg.msg.compareToIgnoreCase(oldMessage)!=0)
			{
				oldMessage = msg.msg;
				
				currentActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Reads msg when the runnable runs, so a parse that happens in between
						// changes what is shown.
						showMessageBox(currentActivity,msg.msg,"Message from: " + msg.uid, msg.pid);							
					}
				});				

				return true;
			}	
			return false;
		}

		@Override
		public boolean gameDataReceived(JSONObject message) {
			
			// Always reports the data as not handled.
			return false;
		}

		@Override
		public void xmlStartElement(TiddaService.ParseDataSet data, String uri,
				String localName, String qName, Attributes attributes) {
		    // Resetting the collected text at each field's start tag means its end tag receives
		    // only that field's text; a cmsg start tag begins a new ChatMsg.
		    if (localName.equals("msg")) {
		    	data.resetsllExtractedString();
		    }
		    else if (localName.equals("pid")) {
		    	data.resetsllExtractedString();
		    }
		    else if (localName.equals("uid")) {
		    	data.resetsllExtractedString();
		    }
		    else if (localName.equals("cmsg")) {
		    	msg = new ChatMsg();
		    }
		}

		@Override
		public void xmlEndElement(TiddaService.ParseDataSet data, String uri,
				String localName, String qName) {
			// Each end tag copies the collected text into the matching ChatMsg field.
			if(localName.equals("msg")) {
				msg.msg = data.getsllExtractedString();
			}
			else if(localName.equals("pid")) {
				msg.pid = data.getsllExtractedString(); 
			}
			else if(localName.equals("uid")) {
				msg.uid = data.getsllExtractedString(); 
			}
		}
	}
}
