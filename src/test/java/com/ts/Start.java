/*
 * Opens one SDK screen under Robolectric the way a game would, picked by the activity system
 * property, and records what the screen shows. start() first runs GameServer and sets each
 * screen's static fields, giving all of them one database path and using one Game object as every
 * listener, so these are in place when the activity is built. It then lets the main looper run
 * until the combined screen and dialog texts stay the same for a second, with a 15-second cap.
 * Finally it prints the texts and saves the window, plus any dialog that is showing, as PNG files.
 */
package com.ts;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ts.social.GameStub;
import com.ts.social.INGames;
import com.ts.social.MessageActivity;
import com.ts.social.NGamesActivity;
import com.ts.social.NGamesActivity1;
import com.ts.social.NPlayersActivity;
import com.ts.social.ScoreListner;
import com.ts.social.ScoreRecoverListner;
import com.ts.social.TiddaService;
import com.ts.social.TiddaService1;
import com.ts.social.gameBaseData;
import com.ts.social.games;
import com.ts.social.scoreMain;
import com.ts.support.SupportSDKActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.Attributes;

import gameserver.GameServer;

/**
 * The start: opens one screen of the SDK as a game would, with the stand-in game server up.
 * mvn -B -q test -Dtest=Start -Dactivity=<MessageActivity|NPlayersActivity|NGamesActivity|
 * NGamesActivity1|scoreMain|games|SupportSDKActivity>
 * It prints the texts shown and writes target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The game's part of the lobbies: it only says what the screens ask. */
	static class Game implements NGamesActivity.IGames, NGamesActivity1.IGames, INGames, ScoreListner, ScoreRecoverListner {
		/**
		 * Game gives fixed answers: never quit, joined or paused, every unjoin and freeTable call
		 * succeeds, and the data calls return empty JSON; a few callbacks print a line so the run
		 * shows them.
		 */
		public boolean isGameQuit() { return false; }
		public void getGameDataDone(boolean bListen) { System.out.println("game: data done"); }
		public String encodeGameData() { return "{}"; }
		public boolean isPlayerJoined() { return false; }
		public boolean unjoinGame() { return true; }
		public void gameSelected(String gameid) { System.out.println("game: selected " + gameid); }
		public void play(String pid) { }
		public JSONObject getGameDataJson() { return new JSONObject(); }
		public void updateConnectionStatus(Boolean bConnect, boolean bRetry) { }
		public void playerSelected(String gameid, String pid) { System.out.println("game: joined " + gameid); }
		public boolean freeTable() { return true; }
		public boolean unjoinAPlayer(String pid) { return true; }
		public boolean isGamePaused() { return false; }
		public void maximumPlayerReached() { System.out.println("game: table full"); }
		public boolean messageReceived() { return false; }
		public boolean gameDataReceived(JSONObject message) { return false; }
		public void xmlStartElement(TiddaService.ParseDataSet data, String uri, String localName, String qName, Attributes attributes) { }
		public void xmlEndElement(TiddaService.ParseDataSet data, String uri, String localName, String qName) { }
		public void updateScore(String score) { System.out.println("game: score " + score); }
		public void rankUpdate(boolean bSubmitted, String rank) { System.out.println("game: rank " + rank); }
		public void rankImproved(String message) { System.out.println("game: " + message); }
		public void restoreJson(JSONObject data) { }
		/**
		 * These overloads differ from the two above only in the ParseDataSet type: TiddaService1's
		 * serves ScoreRecoverListner and TiddaService's serves INGames.
		 */
		public void xmlStartElement(TiddaService1.ParseDataSet data, String uri, String localName, String qName, Attributes attributes) { }
		public void xmlEndElement(TiddaService1.ParseDataSet data, String uri, String localName, String qName) { }
	}

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "MessageActivity");
		GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		File db = app.getDatabasePath("game.db");
		db.getParentFile().mkdirs();
		String dbPath = db.getPath();

		Game game = new Game();
		// One table of button ids serves both lobby activities.
		Hashtable<String, Integer> buttonIds = GameStub.art();
		MessageActivity.dbPath = dbPath;
		MessageActivity.gameName = "Bingo";
		NPlayersActivity.setDBPath(dbPath);
		NGamesActivity.dbPath = dbPath;
		NGamesActivity.buttonIds = buttonIds;
		NGamesActivity.gameInterface = game;
		NGamesActivity.dataInterface = game;
		NGamesActivity.gamedata = new gameBaseData();
		NGamesActivity1.dbPath = dbPath;
		NGamesActivity1.buttonIds = buttonIds;
		NGamesActivity1.gameInterface = game;
		NGamesActivity1.dataInterface = game;
		NGamesActivity1.gamedata = new gameBaseData();
		// Game is passed as both listener arguments.
		scoreMain.setParams(dbPath, "game.db", "Bingo", app, game, game);

		// SupportSDKActivity lives in com.ts.support; any other name is looked up in
		// com.ts.social, so an unknown name throws ClassNotFoundException and a class that is not
		// an activity throws ClassCastException.
		Class<? extends Activity> screen = name.equals("SupportSDKActivity") ? SupportSDKActivity.class
				: Class.forName("com.ts.social." + name).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume, so it is visible before its
		// texts are read.
		Activity activity = Robolectric.buildActivity(screen).setup().get();

		// the screen has settled when what it shows stays the same for a second
		long end = System.currentTimeMillis() + 15000;
		String shown = "";
		// still is reset at each change; for example, texts that change at 0.4 s and then hold end
		// the loop near 1.4 s, while a screen that keeps changing stops at the 15 s end.
		for (long still = System.currentTimeMillis(); System.currentTimeMillis() - still < 1000 && System.currentTimeMillis() < end;) {
			// Each pass lets the main looper run queued work, such as callbacks posted by worker
			// threads, for 200 ms.
			Screens.settle(200);
			String now = texts(activity);
			if (!now.equals(shown)) {
				shown = now;
				still = System.currentTimeMillis();
			}
		}
		System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : "") + "\n" + shown);
		if (activity instanceof scoreMain)
			System.out.println("stored pid: \"" + scoreMain.pid + "\"");
		save(activity.getWindow().getDecorView(), name);
		if (Screens.dialog() != null)
			save(Screens.dialog(), name + "-dialog");
	}

	/**
	 * Dialog texts are included, so a change in a dialog also restarts the one-second wait.
	 */
	static String texts(Activity activity) {
		List<String> texts = Screens.texts(activity.getWindow().getDecorView());
		String s = "screen: " + texts;
		if (Screens.dialog() != null)
			s += "\ndialog: " + Screens.texts(Screens.dialog());
		return s;
	}

	static void save(View view, String name) throws Exception {
		// A view that was never laid out has zero width, and Bitmap.createBitmap rejects zero
		// sizes, so such a view is skipped.
		if (view.getWidth() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screens/" + name + ".png");
	}
}
