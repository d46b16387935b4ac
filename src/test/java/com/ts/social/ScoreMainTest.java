/*
 * Tests of scoreMain's static state against GameServer: reading the stored pid on start, getting,
 * keeping and replacing the device key, showing the rank, scheduling a backup, and reporting a
 * rank improved past the player ahead. listener writes each callback into heard as a short string,
 * which startServer clears before each test, so tests can compare the exact order of the
 * callbacks. setParams clears two static fields before calling scoreMain.setParams, so each use
 * starts as on a first launch.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ts.Screens;
import com.ts.utility.gamePlayerdb;
import com.ts.utility.usageDB;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreMainTest {

	/**
	 * Each score becomes "score <value>", each rank "rank <submitted> <rank>", and an improvement
	 * message is kept as it is.
	 */
	static final List<String> heard = new CopyOnWriteArrayList<String>();
	static final ScoreListner listener = new ScoreListner() {
		public void updateScore(String score) {
			heard.add("score " + score);
		}
		public void rankUpdate(boolean submitted, String rank) {
			heard.add("rank " + submitted + " " + rank);
		}
		public void rankImproved(String message) {
			heard.add(message);
		}
		// Restored data is ignored, so it leaves no entry in heard.
		public void restoreJson(JSONObject data) {
		}
	};

	@Before
	public void startServer() {
		GameServer.start();
		heard.clear();
	}

	/** The game starts afresh: scoreMain's statics as in a new process, a new database. */
	static String setParams(String db, String game) {
		Context context = RuntimeEnvironment.getApplication();
		context.getDatabasePath(db).getParentFile().mkdirs();
		// oScore and bRequestSend are static and would keep values from an earlier test without
		// this reset.
		scoreMain.oScore = null;
		scoreMain.bRequestSend = false;
		scoreMain.setParams(context.getDatabasePath(db).getPath(), db, game, context, null, listener);
		// The path is returned so the test can read the stored key back with storedKey.
		return context.getDatabasePath(db).getPath();
	}

	/**
	 * Loads the player record from the given database and returns its device id.
	 */
	static String storedKey(String path) {
		gamePlayerdb player = new gamePlayerdb();
		player.loadPlayerInfo(path);
		return player.devID;
	}

	@Test
	public void opensAndReadsTheStoredPid() {
		Context context = RuntimeEnvironment.getApplication();
		String path = context.getDatabasePath("score.db").getPath();
		context.getDatabasePath("score.db").getParentFile().mkdirs();
		scoreMain.setParams(path, "score", "game", context, null, null);
		// Written after setParams, the pid lands in the database the activity reads, as the check
		// on scoreMain.pid shows.
		usageDB.updateValue("pid", "p42");

		scoreMain activity = Robolectric.buildActivity(scoreMain.class).setup().get();

		assertEquals("p42", scoreMain.pid);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theDeviceKeyIsRetrievedStoredKeptAndReplacedByUpdatePlayerID() {
		String path = setParams("player.db", "keys");
		// A new database has no key yet, and retrieveUniqueID stores one beginning with the game
		// name, "keys-".
		assertEquals("", scoreMain.devKey);
		scoreMain.retrieveUniqueID();
		assertTrue(Screens.until(() -> storedKey(path).startsWith("keys-"), 5000));

		String key = storedKey(path);
		// With devKey cleared, calling setParams again loads the stored key back.
		scoreMain.devKey = "";
		setParams("player.db", "keys");
		assertEquals(key, scoreMain.devKey);

		// updatePlayerID replaces the stored key with the given one and reports the score "250"
		// through updateScore, the only callback heard.
		scoreMain.updatePlayerID(RuntimeEnvironment.getApplication(), "old-device", "250");
		assertEquals("old-device", storedKey(path));
		assertEquals("[score 250]", heard.toString());
	}

	@Test
	public void updateTopScoreWritesTheRankOrTheErrorTextAndUpdateTopScore1KeepsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView rank = new TextView(activity), label = new TextView(activity);
		setParams("ranks.db", "ranks");
		// With a score of 0 the label gets the no-rank text, and the device key is filled in
		// later.
		scoreMain.updateTopScore(activity, rank, label, "No rank", "My rank", 0, 0);
		assertEquals("No rank", label.getText().toString());
		assertTrue(Screens.until(() -> !scoreMain.devKey.isEmpty(), 5000));

		// Another player posts 900, so a score of 400 ranks 2; the label becomes "  My rank" with
		// two leading spaces, and listAhead holds the one player ahead.
		new TiddaScore2().postScore("lead", "ranks", 900, 2);
		scoreMain.updateTopScore(activity, rank, label, "No rank", "My rank", 400, 1);
		assertTrue(Screens.until(() -> rank.getText().length() > 0, 5000));
		assertEquals("2", rank.getText().toString());
		assertEquals("  My rank", label.getText().toString());
		assertEquals(1, scoreMain.listAhead.size());

		// updateTopScore1 puts the same rank into myRankText.
		scoreMain.updateTopScore1(activity, 0, 0);
		assertTrue(Screens.until(() -> scoreMain.myRankText.equals("2"), 5000));

		// The schedule is set to 1, and ScheduleBackup replaces it with a larger number.
		usageDB.getValue("bscheduele", "1");
		scoreMain.ScheduleBackup();
		assertTrue(Long.parseLong(usageDB.getValue("bscheduele", "0")) > 1);
	}

	@Test
	public void showNotificationRankImproved2PostsAScoreAboveThePlayerAheadOnceItsCountHasPassed() {
		// Ann has 500 and Bob 400 on ranks2, so a score of 300 is ranked 3.
		new TiddaScore2().backupData("ann", "ranks2", "Ann", "500", "Pune", "IN", "{}");
		new TiddaScore2().backupData("bob", "ranks2", "Bob", "400", "Oslo", "NO", "{}");
		scoreMain.gameName = "ranks2";
		scoreMain.devKey = "me";
		scoreMain.scoreListner = listener;
		scoreMain.updateTopScore2(300, 1);
		assertTrue(Screens.until(() -> heard.contains("rank true 3"), 5000));

		// With the count at 0, thirteen calls with 450 report nothing; the fourteenth reports
		// "Score defeated: Bob" and then rank 2, since 450 beats Bob's 400.
		scoreMain.notificationCount = 0;
		for (int i = 0; i < 13; i++)
			scoreMain.showNotificationRankImproved2(450);
		assertEquals("[rank true 3]", heard.toString());
		scoreMain.showNotificationRankImproved2(450);
		assertTrue(Screens.until(() -> heard.contains("rank true 2"), 5000));
		assertEquals("[rank true 3, Score defeated: Bob, rank true 2]", heard.toString());
	}
}
