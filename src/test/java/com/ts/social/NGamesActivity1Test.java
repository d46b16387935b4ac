/*
 * One Robolectric test of NGamesActivity1's lobby for the app "rummy" against GameServer, with a
 * GameStub receiving the calls the activity makes on gameInterface and dataInterface. The static
 * fields are set before the activity is built, so the created activity reads them. The flow runs
 * from login through the form to the table list, Join finishing the activity and handing the table
 * and player id to the game, then fetching the table's data, listening for another player's
 * broadcasts, and UnJoinGame ending the listener. stopListening runs after the test so no
 * background listener is left running for the next test.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ts.Screens;
import com.ts.utility.usageDB;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NGamesActivity1Test {
	final GameStub game = new GameStub();

	@After
	public void stopListening() {
		// Clearing bWait is the same signal the test waits on after UnJoinGame; settle leaves time
		// for the listener to notice it.
		game.joined = false;
		if (NGamesActivity1.gameWait != null)
			NGamesActivity1.gameWait.bWait = false;
		Screens.settle(1500);
	}

	@Test
	public void listsTheAppsTablesJoinsOneAndTheGameGetsItsData() throws Exception {
		GameServer.start();
		NGamesActivity1.buttonIds = GameStub.art();
		NGamesActivity1.gameInterface = game.games(NGamesActivity1.IGames.class);
		NGamesActivity1.dataInterface = game;
		NGamesActivity1.gamedata = new gameBaseData();
		NGamesActivity1.setAppName("rummy");
		// A login with empty user id and pid leaves no one logged in, so the screen shows the
		// loginbig art.
		NGamesActivity1.dbPath = GameStub.login("", "");
		NGamesActivity1 a = Robolectric.buildActivity(NGamesActivity1.class).setup().get();
		assertNotNull(GameStub.art(a.getWindow().getDecorView(), "loginbig"));

		// after a login through LoginForm the app's tables show straight away; Join stores the table
		// and hands it on
		String pid = GameStub.loginThroughForm(a.getWindow().getDecorView(), "carol");
		assertTrue(Screens.until(() -> Screens.dialog() != null && Screens.find(Screens.dialog(), "Lounge (0)") != null, 10000));
		Screens.click(Screens.dialog(), "Lounge (0)");
		GameStub.art(Screens.dialog(), "join").performClick();
		// Join finishes the activity and passes the table id and the logged-in pid to
		// playerSelected.
		assertTrue(Screens.until(a::isFinishing, 10000));
		assertTrue(game.called("playerSelected[rummy-1, " + pid + "]"));
		// The stored name is the label with its player count removed: "Lounge (0)" becomes "Lounge
		// ", keeping the space.
		assertEquals("Lounge ", usageDB.getValue("gname", ""));
		TiddaNG dave = new TiddaNG();
		dave.getPlayerList("rummy-1");
		assertEquals("carol", dave.listPlayers.get(0).name);

		// the game fetches the table's data and listens: another player's broadcast reaches dataInterface
		dave.join("rummy-1", "p6", "dave");
		// This broadcast is sent before the fetch, and getGameData with true still delivers it,
		// each element arriving as name=text.
		dave.Broadcast("rummy-1", "p6", "<gd><m>dave dealt</m></gd>", 2);
		NGamesActivity1.gameid = "rummy-1";
		NGamesActivity1.getGameData(a, true);
		assertTrue(Screens.until(() -> game.called("getGameDataDone[true]"), 10000));
		assertTrue(game.elements.contains("m=dave dealt"));
		NGamesActivity1.StartListen(a, "rummy-1");
		dave.Broadcast("rummy-1", "p6", "<gd><m>dave played</m></gd>", 2);
		assertTrue(Screens.until(() -> game.elements.contains("m=dave played"), 10000));
		// listening again leaves one poller
		NGamesActivity1.StartListen(a, "rummy-1");
		Screens.settle(2000);
		assertEquals(1, GameStub.pollers(NGamesActivity1.class));

		// The table id is also put on gamedata, and the calls are cleared so the check below sees
		// only what happens after UnJoinGame.
		NGamesActivity1.gamedata.gameid = "rummy-1";
		game.calls.clear();
		NGamesActivity1.UnJoinGame();
		assertTrue(Screens.until(() -> !NGamesActivity1.gameWait.bWait && game.calls.toString().contains("updateConnectionStatus[false"), 10000));
		// Dave leaves the table so it is empty again for later tests.
		dave.unjoin("rummy-1", "p6");
	}
}
