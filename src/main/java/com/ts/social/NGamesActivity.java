/*
 * An Android activity that builds every screen in code for joining online table games, and a set
 * of static helpers that keep a running game in sync. The activity's screens run as a chain. The
 * first screen is login or menu. It leads to a room list fetched from the server, then to a table
 * list, and ends by joining a table and handing control to the game through gameInterface before
 * the activity finishes. The static helpers serve the game screen while play goes on. They fetch
 * and join game data, broadcast local state, run a long-poll loop for incoming moves, and offer an
 * in-game options menu. All of them share static state: pid, userid, gameid, gamedata and
 * gameWait. Network calls go through TiddaNG on worker threads, and their results come back to the
 * UI thread through a Handler or runOnUiThread. buttonIds, gameInterface and dataInterface must be
 * assigned before any screen or helper runs, because every screen looks up its drawables in
 * buttonIds.
 */
package com.ts.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.social.TiddaNG.player;
import com.ts.social.TiddaNG.room;
import com.ts.social.TiddaNG.roomGames;
import com.ts.utility.usageDB;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ILoginUpdate so that LoginForm can report a login result back to this activity
 * through updateUserPassword.
 */
public class NGamesActivity extends Activity implements ILoginUpdate {

	/**
	 * Login name of the current user, read from usageDB. It is shown in the room header and
	 * prefixed to chat messages.
	 */
	private static String userid = "";
	/**
	 * The invite or message dialog that is currently open. The Send and Close handlers dismiss it
	 * through this field, so only the most recently opened one is reachable.
	 */
	static Dialog dialogPost;
	/**
	 * Application key passed to TiddaNG.getRooms and getGameData. setAppName keeps it in step with
	 * TiddaNG.app.
	 */
	public static String appName = "teen";

	/**
	 * Id of the current game or room. It is set from the stored "gameid", from a room radio
	 * button, or by a successful join. getGameData, StartListen and the broadcasts all address the
	 * server with it.
	 */
	public static String gameid = "", gameName = "";
	public static String pid = "";

	/**
	 * Maps screen element names such as "back", "close" and "join" to drawable resource ids. A
	 * missing key makes get return null, and unboxing that null into setBackgroundResource throws.
	 */
	public static Hashtable<String, Integer> buttonIds;
	/**
	 * Target chosen in the table or player lists. The table list stores a game id here and the
	 * player list stores a player id.
	 */
	public static String pidTo = "";
	/**
	 * Default text placed in the invite dialog's message box.
	 */
	public static String messageText = "";

	/**
	 * Database path copied into usageDB.dbPath in onCreate, before the first usageDB read.
	 */
	public static String dbPath = "";

	/**
	 * Callbacks into the running game. Most helpers here ask it whether the player is joined or
	 * whether the game has been quit.
	 */
	public static IGames gameInterface;
	/**
	 * Data callback handed to TiddaNG.interfaceNPGame before fetching or polling. Its
	 * messageReceived result decides whether the poll loop keeps going.
	 */
	public static INGames dataInterface;
	public static gameBaseData gamedata;
	/**
	 * The TiddaNG instance driving the current poll loop. Setting its bWait to false stops that
	 * loop at its next check.
	 */
	public static TiddaNG gameWait;
	/**
	 * Index into gamedata.listPlayers of the player who may unjoin others or free the table.
	 */
	public static int moderator = 0;

	/**
	 * Poll delay copied into the poller before every waitForData call, so a change takes effect on
	 * the next poll.
	 */
	public static int sleepTime = 400;

	/**
	 * Set to 1 when either a pid or a userid is stored, and to 0 otherwise or after logout.
	 */
	int nVal = 0;
	int fontSize = 20;

	/**
	 * Implemented by the game screen. This class calls these methods to hand over a selected game,
	 * report connection state, and ask about join, quit and pause state.
	 */
	public interface IGames {

		boolean isGameQuit();

		void getGameDataDone(final boolean bListen);

		String encodeGameData();

		/**
		 * Gates sendData, the StartListen loop and UnJoinGame. While it returns false, none of
		 * them talk to the server.
		 */
		boolean isPlayerJoined();

		/**
		 * Returning false makes the options menu show "You can unjoin after finishing this game"
		 * and stay open.
		 */
		boolean unjoinGame();

		void gameSelected(String gamegid);

		void play(String pid);

		JSONObject getGameDataJson();

		/**
		 * Called here with bConnect always false. bRetry is true after a reconnect request or a
		 * "plerror" poll failure, and false after other failures.
		 */
		void updateConnectionStatus(Boolean bConnect, boolean bRetry);

		void playerSelected(String pidTo, String pid);

		boolean freeTable();

		boolean unjoinAPlayer(String pid);

		boolean isGamePaused();

		void maximumPlayerReached();

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any setContentView. showFirstScreen, which sets
		// the content, is therefore called last.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Clears any game id from an earlier run. showMenuUI reloads the stored one if it exists.
		gameid = "";
		// Registers this activity as the login listener, so a successful login from the login
		// screen continues through updateUserPassword into showGames.
		LoginForm.loginUpdate = this;
		// usageDB needs its path before the getValue calls that follow.
		usageDB.dbPath = dbPath;
		userid = usageDB.getValue("userid", "");
		pid = usageDB.getValue("pid", "");

		// Example: stored pid "p7" with an empty userid gives nVal 1, while showFirstScreen still
		// shows the login UI because userid is empty.
		if (pid.compareTo("") != 0 || userid.compareTo("") != 0)
			nVal = 1;
		else
			nVal = 0;

		showFirstScreen();
	}

	/**
	 * Shows the menu only when both pid and userid are stored. If either is empty, the login
	 * screen is shown instead.
	 */
	void showFirstScreen() {
		if (pid.compareToIgnoreCase("") == 0
				|| userid.compareToIgnoreCase("") == 0)
			showLoginUI(this);
		else
			showMenuUI(this);
	}

	/**
	 * Builds the main menu. It offers resume for the last game stored in usageDB, New Game, Invite
	 * and Close.
	 */
	void showMenuUI(final Activity activity) {
		gameid = usageDB.getValue("gameid", "");

		LinearLayout linear = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(linear);
		linear.setBackgroundResource(buttonIds.get("onlinemain"));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);

		boolean bResume = false;
		// A stored game id adds a "Last game played" label and a Resume button above New Game.
		if (gameid.compareToIgnoreCase("") != 0) {
			bResume = true;
			TextView text = new TextView(this);
			LayoutUtils.Layout.WidthFill_HeightWrap
					.applyLinearLayoutParams(text);
			text.setText("Last game played: "
					+ usageDB.getValue("gname", ""));
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) text
					.getLayoutParams();
			// The cast works because applyLinearLayoutParams gave the view
			// LinearLayout.LayoutParams. The 150 px top margin pushes the first item down.
			lparam.topMargin = 150;
			lparam.bottomMargin = 10;

			Button button = new Button(activity);
			button.setBackgroundResource(buttonIds.get("resume"));
			LayoutUtils.Layout.WidthWrap_HeightWrap
					.applyLinearLayoutParams(button);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the stored game to the game screen with the current pid, then closes
					// this activity.
					gameInterface.playerSelected(gameid, pid);
					finish();
				}
			});

			linear.addView(text);
			linear.addView(button);
		}

		Button NewGame = new Button(activity);
		NewGame.setBackgroundResource(buttonIds.get("newgame"));
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(NewGame);
		// Without a resume block, New Game is the first item, so it takes the 150 px top margin
		// instead.
		if (!bResume) {
			LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) NewGame
					.getLayoutParams();
			lparam.topMargin = 150;
		}
		NewGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the menu with a plain "Loading games data..." screen that has a Close
				// button. showGames then shows a progress dialog and swaps in the room list when
				// it arrives.
				LinearLayout linear = new LinearLayout(activity);
				LayoutUtils.Layout.WidthFill_HeightFill
						.applyLinearLayoutParams(linear);
				linear.setBackgroundResource(buttonIds.get("back"));
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setGravity(Gravity.CENTER);

				TextView text = new TextView(activity);

				text.setText("Loading games data...");
				text.layout(0, 0, 0, 25);

				LayoutUtils.Layout.WidthFill_HeightWrap
						.applyLinearLayoutParams(text);

				linear.addView(text);

				Button button = new Button(activity);
				LayoutUtils.Layout.WidthWrap_HeightWrap
						.applyLinearLayoutParams(button);
				button.setBackgroundResource(buttonIds.get("closebig"));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				linear.addView(button);
				setContentView(linear);

				showGames(activity);
			}
		});

		linear.addView(NewGame);

		Button FindTable = new Button(activity);

		FindTable.setBackgroundResource(buttonIds.get("findtable"));
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(FindTable);
		FindTable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginForm.showLoginForm(activity);
			}
		});

		FindTable.setVisibility(View.GONE);

		linear.addView(FindTable);

		Button btInvite = new Button(activity);
		btInvite.setBackgroundResource(buttonIds.get("invite"));
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(btInvite);
		// Opens the invite dialog, the same one the table list's small invite button opens.
		btInvite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInviteDialog(activity);
			}
		});

		linear.addView(btInvite);

		Button close = new Button(activity);
		close.setBackgroundResource(buttonIds.get("closebig"));
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linear.addView(close);
		setContentView(linear);
	}

	/**
	 * A single login button over the main background. Success comes back through
	 * updateUserPassword, because onCreate registered this activity as the listener.
	 */
	void showLoginUI(final Activity activity) {
		LinearLayout linear = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(linear);
		linear.setBackgroundResource(buttonIds.get("onlinemain"));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		Button button = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(button);
		button.setBackgroundResource(buttonIds.get("loginbig"));

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// show login form
				LoginForm.showLoginForm(activity);
			}
		});
		linear.addView(button);
		setContentView(linear);
	}

	/**
	 * Fetches the room list for appName on a worker thread behind a cancelable progress dialog,
	 * then shows it with showRooms. It is also reached from Refresh, from a successful login, and
	 * after creating a game.
	 */
	void showGames(final Activity activity) {

		final TiddaNG tng = new TiddaNG();
		final ProgressDialog progress = ProgressDialog.show(activity, "",
				"Loading...", true);

		progress.setCancelable(true);

		// A no-argument Handler binds to the Looper of the thread calling showGames. runOnUiThread
		// then makes sure the dismiss and the screen swap run on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();

						showRooms(activity, tng.listRooms);
					}
				});

			}
		};

		// getRooms blocks until the server answers. The empty message is sent only after it
		// returns, so tng.listRooms is filled before showRooms reads it.
		new Thread() {
			public void run() {
				tng.getRooms(appName);
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Builds the room screen with a header, a login/logout and refresh row, a scrolling radio list
	 * of rooms, and a footer. The footer's Table button loads the checked room's tables.
	 */
	void showRooms(final Activity activity, List<room> listRooms) {

		LinearLayout llHead, llMain = new LinearLayout(activity);

		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(llMain);

		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setBackgroundResource(buttonIds.get("back"));

		llHead = new LinearLayout(activity);
		llHead.setOrientation(LinearLayout.VERTICAL);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(llHead);

		llHead.layout(5, 10, 5, 3);
		llHead.setGravity(Gravity.CENTER);

		final TextView tvStatus = new TextView(activity);
		tvStatus.setText("Logged in as " + userid);
		tvStatus.setHeight(45);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(tvStatus);
		tvStatus.setTextSize(20);
		tvStatus.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView tvOptions = new TextView(activity);
		tvOptions.setText("Select a Room and Tap table to see game tables");
		tvOptions.setHeight(55);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(tvOptions);
		tvOptions.setTextSize(16);
		tvOptions.setGravity(Gravity.CENTER_HORIZONTAL);

		llHead.addView(tvStatus);
		llHead.addView(tvOptions);

		final RadioGroup grp = new RadioGroup(activity);
		grp.setOrientation(LinearLayout.VERTICAL);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(grp);

		// for each room create a radiobutton
		for (int i = 0; i < listRooms.size(); ++i) {
			// Each room becomes a radio button tagged with its rid. The Table button later reads
			// the tag back to know which room to load.
			room aRoom = listRooms.get(i);

			RadioButton rb = new RadioButton(activity);

			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking a room also makes its rid the current gameid.
					gameid = v.getTag().toString();
				}
			});
			// Example: a room named "Lobby" with 5 tables shows as "Lobby (5)".
			rb.setText(aRoom.name + " (" + aRoom.tables + ")");
			rb.setTag(aRoom.rid);
			grp.addView(rb);
		}

		LinearLayout llStatus = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(llStatus);

		final Button buttonLogin = new Button(activity);

		// The button's state follows pid. A non-empty pid means logged in, so the button offers
		// logout.
		if (pid.compareTo("") != 0)
			buttonLogin.setBackgroundResource(buttonIds.get("logout"));
		else
			buttonLogin.setBackgroundResource(buttonIds.get("login"));
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonLogin);

		buttonLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Logout clears the stored credentials and pid. It stays on this screen and only
				// updates the status text and the button image.
				if (pid.compareTo("") != 0) // already logged in logout
				{
					usageDB.updateValue("userid", "");
					usageDB.updateValue("password", "");
					usageDB.updateValue("pid", "");
					pid = "";
					tvStatus.setText("Not logged in");
					buttonLogin.setBackgroundResource(buttonIds.get("login"));
					nVal = 0;
				} else
				// log in
				{
					// Replaces the activity as login listener with one that only updates this
					// screen's button and the pid and userid fields. Unlike the activity's own
					// listener, it does not reload the rooms.
					LoginForm.loginUpdate = new ILoginUpdate() {

						@Override
						public void updateUserPassword(boolean bValid,
								final String newPid) {
							if (bValid) {
								buttonLogin
										.setBackgroundResource(buttonIds
												.get("logout"));
								userid = usageDB.getValue("userid", "");
								pid = usageDB.getValue("pid", "");

								if (pid.compareTo("") != 0)
									nVal = 1;
								else
									nVal = 0;
							}
						}
					};
					LoginForm.showLoginForm(activity);
				}

			}
		});

		// Reloads rooms through showGames, which rebuilds this whole screen.
		Button btRefresh = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(btRefresh);
		btRefresh.setBackgroundResource(buttonIds.get("refresh"));
		btRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGames(activity);
			}
		});

		Button btnewgame = new Button(activity);

		btnewgame.setText("New Game");
		btnewgame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout ll = new LinearLayout(activity);
				LayoutUtils.Layout.WidthFill_HeightWrap
						.applyLinearLayoutParams(ll);
				ll.setOrientation(LinearLayout.VERTICAL);

				final EditText et = new EditText(activity);

				LayoutUtils.Layout.WidthFill_HeightWrap
						.applyLinearLayoutParams(et);

				LinearLayout llButtons = new LinearLayout(activity);

				LayoutUtils.Layout.WidthFill_HeightWrap
						.applyLinearLayoutParams(llButtons);

				final Dialog dlg = new Dialog(activity);

				Button btOk = new Button(activity);
				btOk.setText("OK");
				btOk.setWidth(100);
				btOk.setHeight(50);
				btOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						final TiddaNG tng = new TiddaNG();
						final ProgressDialog progress = ProgressDialog.show(
								activity, "", "Progress...", true);

						progress.setCancelable(true);

						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.dismiss();
										dlg.dismiss();

										showGames(NGamesActivity.this);
									}
								});

							}
						};

						new Thread() {
							public void run() {

								tng.createGame(et.getText().toString(), pid,
										userid, "" + min, "" + max);
								handler.sendEmptyMessage(0);
							}
						}.start();
					}
				});

				Button btCancel = new Button(activity);
				LayoutUtils.Layout.WidthWrap_HeightWrap
						.applyLinearLayoutParams(btCancel);
				btCancel.setBackgroundResource(buttonIds.get("close"));
				btCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				llButtons.addView(btOk);
				llButtons.addView(btCancel);

				ll.addView(et);
				ll.addView(llButtons);

				dlg.setTitle("Create New Game");
				dlg.setContentView(ll);
				dlg.show();
			}
		});

		llStatus.addView(buttonLogin);
		llStatus.addView(btRefresh);

		LinearLayout llFooter = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(llFooter);

		Button table = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(table);
		table.setBackgroundResource(buttonIds.get("table"));
		table.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// get room id and load its tables

				int id = grp.getCheckedRadioButtonId();
				// getCheckedRadioButtonId returns -1 when no room is checked. The lookup then
				// yields null and the click does nothing.
				RadioButton rb = (RadioButton) findViewById(id);

				if (rb != null) {
					String roomid = rb.getTag().toString();

					final TiddaNG tng = new TiddaNG();
					final ProgressDialog progress = ProgressDialog.show(
							activity, "", "Loading...", true);

					progress.setCancelable(true);

					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progress.dismiss();

									// The table list is shown only when the server reports
									// "success". On any other status, the progress dialog closes
									// and the room screen stays.
									if (tng.status
											.compareToIgnoreCase("success") == 0) {
										showRoomGames(activity,
												tng.listRoomGames);
									}
								}
							});

						}
					};

					new Thread() {
						public void run() {
							// Runs on the worker thread. It fills tng.status and tng.listRoomGames
							// before the message is posted.
							tng.getRoomGames(roomid);
							handler.sendEmptyMessage(0);
						}
					}.start();

				}
			}
		});

		Button close = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(close);
		close.setBackgroundResource(buttonIds.get("close"));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ScrollView sv = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(sv);
		// The scroll view fills the height but keeps a 50 px bottom margin. The footer's -50 px
		// top margin pulls it up into that gap, so the buttons stay on screen below the list.
		LinearLayout.LayoutParams layoutp = (LinearLayout.LayoutParams) sv
				.getLayoutParams();
		layoutp.setMargins(0, 0, 0, 50);
		layoutp = (LinearLayout.LayoutParams) llFooter.getLayoutParams();
		layoutp.setMargins(0, -50, 0, 0);
		sv.addView(grp);
		llFooter.addView(table);
		llFooter.addView(close);

		llMain.addView(llHead);
		llMain.addView(llStatus);
		llMain.addView(sv);
		llMain.addView(llFooter);

		setContentView(llMain);
	}

	/**
	 * Player limits passed to createGame as strings; for example, 2 and 4 become "2" and "4".
	 */
	int min = 2, max = 4;

	/**
	 * Shows the tables of one room in a dialog. Join sends the checked table's gid to the server.
	 * On success it stores the game in usageDB, hands it to the game screen and finishes the
	 * activity.
	 */
	void showRoomGames(final Activity activity, List<roomGames> tables) {
		LinearLayout linear = new LinearLayout(activity);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linear);

		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundResource(buttonIds.get("back"));

		final RadioGroup grp = new RadioGroup(activity);
		grp.setOrientation(LinearLayout.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(grp);

		// for each table create a radiobutton
		for (int i = 0; i < tables.size(); ++i) {
			roomGames table = tables.get(i);

			RadioButton rb = new RadioButton(activity);

			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the table's gid in pidTo when the table is clicked. Join reads the
					// checked button itself rather than this field.
					pidTo = v.getTag().toString();
				}
			});

			String pl = " (" + table.players + ")";

			// Example: a table "T1" with 3 players, last active "5m", reads "T1 (3)    Last
			// played: 5m". With an empty lastActivity it reads "T1 (3)".
			if (table.lastActivity.compareTo("") != 0) {
				pl = pl + "    Last played: " + table.lastActivity;
			}

			rb.setText(table.name + pl);
			rb.setTag(table.gid);
			grp.addView(rb);
		}

		final Dialog dlg = new Dialog(activity);
		dlg.setTitle("Select a Table");

		LinearLayout linearButtons = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearButtons);

		Button buttonPlayers = new Button(activity);
		buttonPlayers.setText("Show Players");
		buttonPlayers.setWidth(100);
		buttonPlayers.setHeight(50);
		buttonPlayers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button buttonInvite = new Button(activity);
		buttonInvite.setText("Invite");
		buttonInvite.setWidth(100);
		buttonInvite.setHeight(50);
		buttonInvite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button buttonSelect = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonSelect);
		buttonSelect.setBackgroundResource(buttonIds.get("join"));
		buttonSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// get game id and join the game

				int id = grp.getCheckedRadioButtonId();
				// The radio buttons live in the dialog, not in the activity's content, so the
				// lookup goes through dlg.
				RadioButton rb = (RadioButton) dlg.findViewById(id);

				if (rb != null) {
					final String gid = rb.getTag().toString();
					final String gameName = rb.getText().toString();
					final TiddaNG tng = new TiddaNG();
					final ProgressDialog progress = ProgressDialog.show(
							activity, "", "Progress...", true);

					progress.setCancelable(true);

					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progress.dismiss();

									// Only a successful join stores the game and leaves. On
									// failure, the dialog stays open so another table can be
									// tried.
									if (tng.status
											.compareToIgnoreCase("success") == 0) {
										usageDB.updateValue("gameid", gid);
										// Keeps the text before the first "(". For "T1 (3)" this
										// stores "T1 " with the trailing space, which the menu
										// later shows as the last game played.
										int index = gameName.indexOf("(");
										usageDB.updateValue("gname",
												gameName.substring(0, index));
										gameInterface.playerSelected(gid, pid);
										dlg.dismiss();
										finish();
									}
								}
							});

						}
					};

					// Joins with the current pid and userid on the worker thread. The Handler then
					// runs the result check above.
					new Thread() {
						public void run() {

							tng.join(gid, pid, userid);
							handler.sendEmptyMessage(0);
						}
					}.start();

				}
			}
		});

		Button buttonClose = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonClose);
		buttonClose.setBackgroundResource(buttonIds.get("close"));
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Opens the same invite dialog as the main menu. It is placed between Join and Close.
		Button buttonInviteSm = new Button(activity);
		buttonInviteSm.setWidth(70);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonInviteSm);
		buttonInviteSm.setBackgroundResource(buttonIds.get("invitesmall"));
		buttonInviteSm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInviteDialog(activity);
			}
		});

		ScrollView sv = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(sv);

		// Uses the same 50 px reserve and -50 px pull-up as the room screen, so the button row
		// stays visible under a long table list.
		LinearLayout.LayoutParams layoutp = (LinearLayout.LayoutParams) sv
				.getLayoutParams();
		layoutp.setMargins(0, 0, 0, 50);
		layoutp = (LinearLayout.LayoutParams) linearButtons.getLayoutParams();
		layoutp.setMargins(0, -50, 0, 0);
		sv.addView(grp);

		linear.addView(sv);

		linearButtons.addView(buttonSelect);
		linearButtons.addView(buttonInviteSm);
		linearButtons.addView(buttonClose);
		linear.addView(linearButtons);

		dlg.setContentView(linear);

		dlg.show();
	}

	/**
	 * Shows a dialog of players tagged with their pid. Close reports the checked player, if any,
	 * to the game screen for the current gameid, then dismisses.
	 */
	void showPlayers(Activity activity, List<player> players) {
		LinearLayout linear = new LinearLayout(activity);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linear);

		linear.setOrientation(LinearLayout.VERTICAL);

		linear.setBackgroundResource(buttonIds.get("back"));

		final RadioGroup grp = new RadioGroup(activity);
		grp.setOrientation(LinearLayout.VERTICAL);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(grp);

		// for each player create a radiobutton
		for (int i = 0; i < players.size(); ++i) {
			player player = players.get(i);

			RadioButton rb = new RadioButton(activity);

			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pidTo = v.getTag().toString();
				}
			});

			rb.setText(player.name);
			rb.setTag(player.pid);
			grp.addView(rb);
		}

		linear.addView(grp);

		LinearLayout linearButtons = new LinearLayout(activity);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearButtons);

		Button buttonPlayers = new Button(activity);

		buttonPlayers.setText("Show Players");
		buttonPlayers.setWidth(100);
		buttonPlayers.setHeight(50);
		buttonPlayers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button buttonInvite = new Button(activity);

		buttonInvite.setText("Invite");
		buttonInvite.setWidth(100);
		buttonInvite.setHeight(50);
		buttonInvite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		final Dialog dlg = new Dialog(activity);
		dlg.setTitle("Game Players");

		Button buttonClose = new Button(activity);
		buttonClose.setText("Close");
		buttonClose.setWidth(100);
		buttonClose.setHeight(50);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// report the selected player, if any

				int id = grp.getCheckedRadioButtonId();
				// As in the table dialog, the lookup goes through dlg. With no player checked, it
				// returns null and Close only dismisses.
				RadioButton rb = (RadioButton) dlg.findViewById(id);
				if (rb != null) {
					pidTo = rb.getTag().toString();
					gameInterface.playerSelected(gameid, pidTo);
				}
				dlg.dismiss();
			}
		});

		linearButtons.addView(buttonClose);

		linear.addView(linearButtons);

		dlg.setContentView(linear);

		dlg.show();

	}

	/**
	 * Login listener for this activity. On success it takes the new pid from the callback, rereads
	 * userid from usageDB, and goes straight to the room list.
	 */
	@Override
	public void updateUserPassword(boolean bValid, final String newPid) {
		if (bValid) {
			pid = newPid;
			userid = usageDB.getValue("userid", "");
			showGames(this);
		}
	}

	/**
	 * Sets both this class's appName and TiddaNG.app, so room and game requests use the same key.
	 */
	public static void setAppName(String appNm) {
		appName = appNm;
		TiddaNG.app = appName;
	}

	/**
	 * Stores the dialog in dialogPost before showing it, because the form's Send and Close
	 * handlers dismiss it through that field.
	 */
	private void showInviteDialog(final Activity activity) {
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createInviteForm(activity));
		dialogPost.setTitle("Invite Friends");
		dialogPost.show();
	}

	/**
	 * Builds the invite form: an email field, a message field prefilled with messageText, Send and
	 * Close in a table row, and a red error label at the bottom.
	 */
	private View createInviteForm(final Activity activity) {
		LinearLayout l = new LinearLayout(activity);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(l);

		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView lb = new TextView(activity);
		lb.setText("Enter your friend's email id:");
		lb.setTextColor(android.graphics.Color.WHITE);
		lb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyViewGroupParams(lb);
		lb.setWidth(320);

		final TextView lbErrorMsg = new TextView(activity);
		lbErrorMsg.setText("");
		lbErrorMsg.setTextColor(android.graphics.Color.RED);
		lbErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyViewGroupParams(lbErrorMsg);
		lbErrorMsg.setWidth(320);

		final EditText edtEmail = new EditText(activity);
		edtEmail.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		edtEmail.setHeight(45);

		// message
		TextView lbMsg = new TextView(activity);
		lbMsg.setText("Message:");
		lbMsg.setTextColor(android.graphics.Color.WHITE);
		lbMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyViewGroupParams(lbMsg);
		lbMsg.setWidth(320);

		final EditText edtMsg = new EditText(activity);
		edtMsg.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		edtMsg.setHeight(125);
		// Prefills the message box with the shared invite text so the user can edit it before
		// sending.
		edtMsg.setText(messageText);

		LinearLayout lButtons = new LinearLayout(activity);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(lButtons);

		lButtons.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout tl = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyViewGroupParams(tl);

		Button buttonSend = new Button(activity);
		buttonSend.setBackgroundResource(buttonIds.get("send"));

		buttonSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String emailID = edtEmail.getText().toString();

				// Any non-empty text is accepted as an address. An empty field only shows the
				// error and keeps the dialog open. sendemailmsg runs directly inside the click
				// handler.
				if (emailID.compareTo("") != 0) {
					TiddaNG p = new TiddaNG();
					p.sendemailmsg(emailID, "Teen Patti",
							edtMsg.getText().toString());
					dialogPost.dismiss();
				} else {
					lbErrorMsg.setText("Enter a valid email id");
				}

			}
		});

		Button buttonClose = new Button(activity);
		buttonClose.setBackgroundResource(buttonIds.get("close"));

		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogPost.dismiss();
			}
		});

		TableRow trRow = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(buttonSend);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(buttonClose);

		trRow.addView(buttonSend);
		trRow.addView(buttonClose);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableLayoutParams(trRow);

		tl.addView(trRow);

		lButtons.addView(tl);

		l.addView(lb);
		l.addView(edtEmail);

		l.addView(lbMsg);
		l.addView(edtMsg);

		l.addView(lButtons);
		l.addView(lbErrorMsg);
		l.setBackgroundResource(buttonIds.get("back"));
		return l;
	}

	/**
	 * Opens the chat dialog used during a game. It shares dialogPost with the invite dialog.
	 */
	public static void showPostMessageDialog(final Activity activity) {

		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createMessageEditForm(activity));
		dialogPost.setTitle("Send Message");
		dialogPost.show();
	}

	/**
	 * Builds the chat form. Send writes the text into gamedata.message and broadcasts it. Both
	 * buttons close the dialog through dialogPost.
	 */
	private static View createMessageEditForm(final Activity activity) {
		LinearLayout linLay = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linLay);

		linLay.setOrientation(LinearLayout.VERTICAL);
		linLay.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView textView = new TextView(activity);

		textView.setText("Enter Message (32 characters max):");
		textView.setTextColor(android.graphics.Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyViewGroupParams(textView);
		textView.setWidth(320);

		final EditText edtMessage = new EditText(activity);
		edtMessage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		edtMessage.setHeight(80);

		LinearLayout horLay = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(horLay);

		horLay.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout tl = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyViewGroupParams(tl);

		Button buttonSend = new Button(activity);
		buttonSend.setBackgroundResource(buttonIds.get("send"));
		buttonSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// With no game data loaded, Send just closes the dialog without sending.
				if (gamedata != null) {

					String message = edtMessage.getText().toString();
					int nLen = message.length();

					// Example: a 40-character message is cut to its first 32 characters, matching
					// the limit in the prompt.
					if (nLen > 32)
						message = message.substring(0, 32);
					// Prefixes the sender, so user "ann" typing "hi" broadcasts "ann > hi".
					// sendData sends it only if the player is joined.
					gamedata.message = userid + " > " + message;
					sendData(false);
				}

				dialogPost.dismiss();
			}
		});

		Button buttonClose = new Button(activity);
		buttonClose.setBackgroundResource(buttonIds.get("close"));
		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogPost.dismiss();
			}
		});

		TableRow trRow = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(buttonSend);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableRowParams(buttonClose);

		trRow.addView(buttonSend);
		trRow.addView(buttonClose);

		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyTableLayoutParams(trRow);

		tl.addView(trRow);

		horLay.addView(tl);

		linLay.addView(textView);
		linLay.addView(edtMessage);
		linLay.addView(horLay);
		linLay.setBackgroundResource(buttonIds.get("back"));
		return linLay;
	}

	/**
	 * Reloads the current game from the server and then joins it, both on a worker thread. Success
	 * calls getGameDataDone on the UI thread. The failure callbacks are made directly from the
	 * worker thread.
	 */
	public static void getGameData(final Activity activity, final boolean bListen) {

		// Points TiddaNG's shared data callback at dataInterface before the fetch, so incoming
		// data reaches the game.
		TiddaNG.interfaceNPGame = dataInterface;

		// A reconnect (bListen true) first reports a disconnected state with retry. That flag is
		// passed on to getGameDataDone.
		if (bListen)
			gameInterface.updateConnectionStatus(false, true);
		final TiddaNG tNG = new TiddaNG();

		new Thread() {
			public void run() {
				// Join is attempted only after a successful fetch. Each step's status decides
				// whether the next step runs.
				tNG.getGameData(appName, gameid);
				if (tNG.status.compareToIgnoreCase("success") == 0) {
					tNG.joinNG(gameid, pid, userid);
					if (tNG.status.compareToIgnoreCase("success") == 0) {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								gameInterface.getGameDataDone(bListen);
							}
						});
					} else {
						// A "maxplayer" join error means the table is full. Any other join error,
						// or a failed fetch, is reported as disconnected without retry.
						if (tNG.error.compareToIgnoreCase("maxplayer") == 0)
							gameInterface.maximumPlayerReached();
						else
							gameInterface.updateConnectionStatus(false, false);
					}
				} else {
					gameInterface.updateConnectionStatus(false, false);
				}
			}
		}.start();

	}

	/**
	 * In-game options dialog with Refresh, Reconnect, Quit, Unjoin a player, Free table and Close.
	 * The red label at the top explains why an action was refused.
	 */
	public static void showGameMenu(final Activity activity) {

		final Dialog dlg = new Dialog(activity);
		dlg.setCancelable(true);

		LinearLayout linearMain = new LinearLayout(activity);
		LinearLayout linearMsg, linearButtons;

		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(linearMain);

		linearMain.setOrientation(LinearLayout.VERTICAL);
		linearMain.setBackgroundResource(buttonIds.get("back"));

		linearMsg = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearMsg);
		linearMsg.layout(5, 10, 5, 10);
		linearMsg.setGravity(Gravity.CENTER);

		final TextView tvMsg = new TextView(activity);
		tvMsg.setText("");
		tvMsg.setTextColor(android.graphics.Color.RED);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(tvMsg);
		tvMsg.setTextSize(18);
		linearMsg.addView(tvMsg);

		linearButtons = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearButtons);
		linearButtons.setOrientation(LinearLayout.VERTICAL);
		linearButtons.setGravity(Gravity.CENTER);

		Button buttonRefresh = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonRefresh);
		buttonRefresh.setBackgroundResource(buttonIds.get("refreshbig"));
		buttonRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tvMsg.setText("");

				// Refresh reloads game data without reconnecting (bListen false). The dialog
				// closes before the data arrives.
				getGameData(activity, false);
				dlg.dismiss();
			}
		});

		Button buttonReconnect = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonReconnect);
		buttonReconnect.setBackgroundResource(buttonIds.get("reconnect"));
		buttonReconnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tvMsg.setText("");

				// Reconnect reloads with bListen true, so the game is first told it is
				// disconnected with retry.
				getGameData(activity, true);
				dlg.dismiss();

			}
		});

		Button buttonQuit = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonQuit);
		buttonQuit.setBackgroundResource(buttonIds.get("quitgame"));
		buttonQuit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tvMsg.setText("");

				// The game screen decides whether quitting is allowed now. If it refuses, the
				// dialog stays open with the explanation.
				if (!gameInterface.unjoinGame()) {
					tvMsg.setText("You can unjoin after finishing this game");
				} else
					dlg.dismiss();
			}
		});

		Button buttonUnjointPlayer = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonUnjointPlayer);
		buttonUnjointPlayer.setBackgroundResource(buttonIds.get("unjoinplayer"));
		buttonUnjointPlayer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tvMsg.setText("");

				if (gamedata != null) {
					if (gamedata.listPlayers.size() > 0) {
						// Only the player at index moderator may unjoin others, matched
						// case-insensitively on pid. An empty player list makes the button do
						// nothing.
						basePlayerInfo bpi = gamedata.listPlayers
								.get(moderator);

						if (bpi.pid.compareToIgnoreCase(pid) == 0) {
							dlg.dismiss();
							showunjoinUI(activity);
						} else
							tvMsg.setText("Only moderator " + bpi.name	+ " can unjoin a player");
					}
				}
			}
		});

		Button buttonFreeTable = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonFreeTable);
		buttonFreeTable.setBackgroundResource(buttonIds.get("freetable"));
		buttonFreeTable.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tvMsg.setText("");

				if (gamedata != null) {
					if (gamedata.listPlayers.size() > 0) {
						basePlayerInfo bpi = gamedata.listPlayers
								.get(moderator);

						if (bpi.pid.compareToIgnoreCase(pid) == 0) {
							// Clears the table locally, then broadcasts with bClear true, which
							// sends an empty data string instead of encoded game state.
							gameInterface.freeTable();
							sendData(true);
							dlg.dismiss();
						} else
							tvMsg.setText("Only moderator '" + bpi.name + "' can free table");
					}
				}
			}
		});

		Button buttonClose = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonClose);
		buttonClose.setBackgroundResource(buttonIds.get("closebig"));

		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tvMsg.setText("");
				dlg.dismiss();
			}
		});

		ScrollView sv = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(sv);

		LinearLayout.LayoutParams layoutp = (LinearLayout.LayoutParams) sv
				.getLayoutParams();
		// Uses the same 50 px margin pair as the other screens. Here the scroll view holds the
		// button column itself.
		layoutp.setMargins(0, 0, 0, 50);
		layoutp = (LinearLayout.LayoutParams) linearButtons.getLayoutParams();
		layoutp.setMargins(0, -50, 0, 0);
		sv.addView(linearButtons);

		linearButtons.addView(buttonRefresh);
		linearButtons.addView(buttonReconnect);
		linearButtons.addView(buttonQuit);
		linearButtons.addView(buttonUnjointPlayer);
		linearButtons.addView(buttonFreeTable);
		linearButtons.addView(buttonClose);
		linearMain.addView(linearMsg);
		linearMain.addView(sv);

		dlg.setContentView(linearMain);
		dlg.setTitle("Game Options");

		dlg.show();

	}

	/**
	 * Broadcasts the game state on a worker thread without checking whether the player is joined.
	 * Nothing is sent while gamedata is null.
	 */
	public static void sendDataAnyWay(final boolean bClear) {
		final TiddaNG ng1 = new TiddaNG();

		new Thread() {
			public void run() {

				String jsonGameData = "";
				// When bClear is true, the payload stays the empty string and encodeGameData is
				// not called.
				if (!bClear)
					jsonGameData = gameInterface.encodeGameData();

				if (gamedata != null) {

					// The count includes both seated and waiting players; for example, 3 seated
					// and 1 waiting sends 4.
					int nPlayers = gamedata.listPlayers.size()
							+ gamedata.listWaiting.size();

					ng1.Broadcast(gameid, pid, jsonGameData, nPlayers);

					if (ng1.status.compareToIgnoreCase("success") == 0) {
					} else {
					}
				}
			}
		}.start();

	}

	/**
	 * Guarded broadcast: returns at once unless the game reports the player as joined.
	 */
	public static void sendData(final boolean bClear) {
		if (!gameInterface.isPlayerJoined())
			return;

		sendDataAnyWay(bClear);
	}

	/**
	 * Moderator-only dialog listing the seated players. The selected player is unjoined through
	 * the game screen, removed from gamedata, and the new state is broadcast.
	 */
	public static void showunjoinUI(final Activity activity) {
		LinearLayout linear = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(linear);

		linear.setOrientation(LinearLayout.VERTICAL);

		linear.setBackgroundResource(buttonIds.get("back"));

		LinearLayout linearMsg = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearMsg);
		linearMsg.layout(5, 10, 5, 10);
		linearMsg.setGravity(Gravity.CENTER);

		TextView tvMsg = new TextView(activity);
		tvMsg.setText("Select player you want to unjoin ( this action should be performed when a player is not responding )");
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(tvMsg);
		tvMsg.setTextSize(15);

		linearMsg.addView(tvMsg);

		final RadioGroup grp = new RadioGroup(activity);
		grp.setOrientation(LinearLayout.VERTICAL);

		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(grp);
		// for each player create a radiobutton
		for (int i = 0; i < gamedata.listPlayers.size(); ++i) {
			// Each seated player becomes a radio button tagged with their pid. The unjoin click
			// matches the tag back against listPlayers.
			basePlayerInfo player = gamedata.listPlayers.get(i);

			RadioButton rb = new RadioButton(activity);

			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			rb.setText(player.name);
			rb.setTag(player.pid);
			grp.addView(rb);
		}

		final Dialog dlg = new Dialog(activity);

		LinearLayout linearButtons = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap
				.applyLinearLayoutParams(linearButtons);

		Button button = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(button);
		button.setBackgroundResource(buttonIds.get("quitgame"));

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				int id = grp.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) dlg.findViewById(id);

				if (rb != null) {
					String selectedPid = rb.getTag().toString();
					// Stops at the first player whose pid matches case-insensitively, so at most
					// one entry is removed.
					for (int i = 0; i < gamedata.listPlayers.size(); ++i) {

						basePlayerInfo player = gamedata.listPlayers.get(i);

						if (selectedPid.compareToIgnoreCase(player.pid) == 0) {
							gameInterface.unjoinAPlayer(selectedPid);
							// The removal comes before sendData so that the broadcast state no
							// longer contains the player.
							gamedata.listPlayers.remove(player);
							// broadcast data
							sendData(false);
							break;
						}
					}

					// The dialog closes only when a player was checked. With no selection, the
					// button does nothing.
					dlg.dismiss();
				}
			}
		});

		Button buttonClose = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap
				.applyLinearLayoutParams(buttonClose);

		buttonClose.setBackgroundResource(buttonIds.get("closebig"));
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
			}
		});

		ScrollView sv = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill
				.applyLinearLayoutParams(sv);

		LinearLayout.LayoutParams layoutp = (LinearLayout.LayoutParams) sv
				.getLayoutParams();
		layoutp.setMargins(0, 0, 0, 50);
		layoutp = (LinearLayout.LayoutParams) linearButtons.getLayoutParams();
		layoutp.setMargins(0, -50, 0, 0);
		sv.addView(grp);

		linearButtons.addView(button);
		linearButtons.addView(buttonClose);

		linear.addView(linearMsg);
		linear.addView(sv);
		linear.addView(linearButtons);

		dlg.setContentView(linear);

		dlg.setTitle("Unjoin a Player");

		dlg.show();

	}

	/**
	 * Starts a background loop that calls waitForData repeatedly for gamegid. Each successful poll
	 * with an accepted message refreshes the game on the UI thread. It stops when the player
	 * leaves, the game is quit, the message is rejected or a "plerror" occurs, and it reports
	 * connection changes through gameInterface.
	 */
	public static void StartListen(final Activity activity,
			final String gamegid) {

		// Flags the previous poller to stop before it is replaced.
		if (gameWait != null)
			gameWait.bWait = false;
		// Incoming data is delivered through TiddaNG's shared callback, so it is set before
		// polling starts.
		TiddaNG.interfaceNPGame = dataInterface;

		// gameWait is replaced before the new thread starts; each thread polls through its own
		// instance, so the old thread sees its bWait false on its next check and exits instead of
		// polling alongside this one.
		gameWait = new TiddaNG();
		final TiddaNG thisWait = gameWait;

		Thread thread = new Thread(new Runnable() {
			public void run() {

				while (true) {

					// These checks come before each poll, so an unjoin or a stop request ends the
					// loop without another server call.
					if (gameInterface.isPlayerJoined() == false) {
						break;
					}
					if (thisWait.bWait == false)
						break;
					// Copies the current static delay into this poller on every pass, so a change
					// to sleepTime applies from the next poll.
					thisWait.sleepTime = sleepTime;
					thisWait.waitForData(gamegid, pid);
					// Rechecked after the blocking call, because a stop, a replacement or a quit
					// can happen while it waits. Each of these ends the loop and reports
					// disconnected without retry.
					if (gameWait == null || gameInterface.isGameQuit()
							|| thisWait.bWait == false) {
						gameInterface.updateConnectionStatus(false, false);
						break;
					}
					// On success, if dataInterface accepts the message, getGameDataDone(false)
					// runs on the UI thread and the loop polls again. A rejected message ends the
					// loop as disconnected.
					if (thisWait.status.compareTo("success") == 0) {
						// data arrived
						if (dataInterface.messageReceived()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									gameInterface.getGameDataDone(false);
								}
							});
						} else {
							gameInterface.updateConnectionStatus(false, false);
							break;
						}
					} else {
						// A "plerror" failure ends the loop and reports disconnected with retry,
						// whether or not the player is still joined.
						if (thisWait.error.compareTo("plerror") == 0) {
							if (gameInterface.isPlayerJoined()) {
								gameInterface.updateConnectionStatus(false, true);
								break;
							} else {
								gameInterface.updateConnectionStatus(false,	true);
								break;
							}
						} else {
							// Other failures keep polling while the player is joined. Once the
							// player is no longer joined, the loop reports disconnected with retry
							// and stops.
							if (gameInterface.isPlayerJoined() == false) {
								gameInterface.updateConnectionStatus(false,	true);
								break;
							}
						}
					}
				}
			}
		});

		thread.start();
	}

	/**
	 * Shows a disconnect alert with Close and Re-Connect buttons. Nothing is shown while the game
	 * reports itself paused.
	 */
	public static void showDisconnectMessageBox(final Activity activity,String smsg, String sTitle, final String sPid) {

		// Returning early while paused keeps the alert from appearing over a paused game.
		if(gameInterface.isGamePaused()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(sTitle);
		builder.setMessage(smsg)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				})
				.setPositiveButton("Re-Connect", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Re-Connect follows the same path as the menu's Reconnect: getGameData
						// with bListen true.
						getGameData(activity, true);
					}
				});

		builder.show();

	}

	/**
	 * Asks the server to remove this pid from the current game on a worker thread. A successful
	 * unjoin also stops the poll loop.
	 */
	public static void UnJoinGame() {
		final TiddaNG ng1 = new TiddaNG();
		Thread t = new Thread() {
			public void run() {
				if (gamedata != null) {
					ng1.unjoinNG(gamedata.gameid, pid);
					if (ng1.status.compareToIgnoreCase("success") == 0) {
						// Clearing bWait makes the StartListen loop exit at its next check instead
						// of polling for a game this player has left.
						if (NGamesActivity.gameWait != null)
							NGamesActivity.gameWait.bWait = false;
					}
				}
			}
		};
		// The thread is created every time but started only while the player is joined. Otherwise,
		// no request is sent.
		if (gameInterface.isPlayerJoined() == true)
			t.start();
	}

};
