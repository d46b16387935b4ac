/*
 * Robolectric tests of NGamesActivity for the app "teen" against GameServer, with a GameStub
 * receiving the calls the activity makes on gameInterface and dataInterface. handInTheGame sets
 * the static fields before each test, and start gives the activity a database with the chosen
 * login before building it. The first test follows the lobby from login through Join, Resume and
 * New Game, to fetching and listening for broadcasts, a listener ended by bad data, and the chat
 * message. The others check the invite form and game menu rules, a full table and listening at a
 * game the player is not in.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ts.Screens;
import com.ts.utility.usageDB;

import gameserver.GameServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NGamesActivityTest {
	final GameStub game = new GameStub();

	@Before
	public void handInTheGame() throws Exception {
		GameServer.start();
		NGamesActivity.buttonIds = GameStub.art();
		NGamesActivity.gameInterface = game.games(NGamesActivity.IGames.class);
		NGamesActivity.dataInterface = game;
		NGamesActivity.gamedata = new gameBaseData();
		NGamesActivity.setAppName("teen");
	}

	@After
	public void stopListening() {
		game.joined = false;
		// Clearing bWait and joined lets any listener left by the test stop; settle gives it time
		// to do so before the next test.
		if (NGamesActivity.gameWait != null)
			NGamesActivity.gameWait.bWait = false;
		Screens.settle(1500);
	}

	static NGamesActivity start(String userid, String pid) {
		// Empty user id and pid leave no one logged in, which is why the lobby test first sees the
		// loginbig art.
		NGamesActivity.dbPath = GameStub.login(userid, pid);
		return Robolectric.buildActivity(NGamesActivity.class).setup().get();
	}

	@Test
	public void lobbyJoinsATableAndTheGameGetsItsData() throws Exception {
		NGamesActivity a = start("", "");
		View root = a.getWindow().getDecorView();
		assertNotNull(GameStub.art(root, "loginbig"));

		// a login through LoginForm: the rooms show
		String pid = GameStub.loginThroughForm(root, "alice");
		assertTrue(Screens.until(() -> Screens.find(root, "VIP Room (1)") != null, 10000));
		assertNotNull(Screens.find(root, "Logged in as alice"));

		// Table lists the selected room's tables; Join stores the table and hands it to the game
		Screens.click(root, "Teen Patti (2)");
		GameStub.art(root, "table").performClick();
		assertTrue(Screens.until(() -> Screens.dialog() != null && Screens.find(Screens.dialog(), "Table2 (0)") != null, 10000));
		Screens.click(Screens.dialog(), "Table2 (0)");
		GameStub.art(Screens.dialog(), "join").performClick();
		assertTrue(Screens.until(a::isFinishing, 10000));
		assertTrue(game.called("playerSelected[teen-2, " + pid + "]"));
		// The stored name is the label without its count: "Table2 (0)" becomes "Table2 ", keeping
		// the trailing space.
		assertEquals("Table2 ", usageDB.getValue("gname", ""));

		// with the stored game the menu offers Resume; New Game shows the rooms
		NGamesActivity b = Robolectric.buildActivity(NGamesActivity.class).setup().get();
		View menu = b.getWindow().getDecorView();
		assertNotNull(Screens.find(menu, "Last game played: Table2 "));
		assertNotNull(GameStub.art(menu, "resume"));
		GameStub.art(menu, "newgame").performClick();
		assertTrue(Screens.until(() -> Screens.find(menu, "VIP Room (1)") != null, 10000));

		// the game fetches the table's data and listens: another player's broadcast reaches dataInterface
		TiddaNG bob = new TiddaNG();
		// Bob joins with joinNG, the call the teen tables use, before broadcasting to the table.
		bob.joinNG("teen-2", "p2", "bob");
		bob.Broadcast("teen-2", "p2", "<gd><m>bob dealt</m></gd>", 2);
		NGamesActivity.gameid = "teen-2";
		NGamesActivity.getGameData(b, true);
		assertTrue(Screens.until(() -> game.called("getGameDataDone[true]"), 10000));
		assertTrue(game.elements.contains("m=bob dealt"));
		NGamesActivity.StartListen(b, "teen-2");
		bob.Broadcast("teen-2", "p2", "<gd><m>bob played</m></gd>", 2);
		assertTrue(Screens.until(() -> game.elements.contains("m=bob played"), 10000));
		// listening again leaves one poller
		NGamesActivity.StartListen(b, "teen-2");
		Screens.settle(2000);
		assertEquals(1, GameStub.pollers(NGamesActivity.class));
		// data whose handling throws midway ends the listener; the game's data fetched again still
		// reaches it
		game.calls.clear();
		// A payload whose handling throws ends the listener, which reports
		// updateConnectionStatus[false, false].
		bob.Broadcast("teen-2", "p2", "<gd><bad/></gd>", 2);
		assertTrue(Screens.until(() -> game.called("updateConnectionStatus[false, false]"), 10000));
		// The broadcast sent after the listener ended is still delivered by the next getGameData,
		// and listening is then started again.
		bob.Broadcast("teen-2", "p2", "<gd><m>bob folded</m></gd>", 2);
		NGamesActivity.getGameData(b, true);
		assertTrue(Screens.until(() -> game.elements.contains("m=bob folded"), 10000));
		NGamesActivity.StartListen(b, "teen-2");

		// the message form sends "<user id> > <text>" cut to 32 characters
		NGamesActivity.showPostMessageDialog(b);
		((EditText) Screens.find(Screens.dialog(), "")).setText("0123456789012345678901234567890123456789");
		GameStub.art(Screens.dialog(), "send").performClick();
		// The typed text is cut to its first 32 digits and "alice > " is put in front, giving 40
		// characters in all.
		assertEquals("alice > 01234567890123456789012345678901", NGamesActivity.gamedata.message);
		bob.waitForData("teen-2", "p2");
		// Bob's waitForData on the table receives the sent message.
		assertEquals("success", bob.status);

		// UnJoinGame stops the listener, which tells the game
		NGamesActivity.gamedata.gameid = "teen-2";
		game.calls.clear();
		NGamesActivity.UnJoinGame();
		// UnJoinGame clears bWait, and the listener then reports a lost connection to the game.
		assertTrue(Screens.until(() -> !NGamesActivity.gameWait.bWait && game.calls.toString().contains("updateConnectionStatus[false"), 10000));
		// Bob leaves teen-2 so later tests find the table empty.
		bob.unjoinNG("teen-2", "p2");
	}

	@Test
	public void inviteAndGameMenuFollowTheirRules() throws Exception {
		NGamesActivity a = start("alice", "p1");
		GameStub.art(a.getWindow().getDecorView(), "invite").performClick();
		View form = Screens.dialog();
		// Sending with no address keeps the form open and shows "Enter a valid email id" in it.
		GameStub.art(form, "send").performClick();
		assertNotNull(Screens.find(form, "Enter a valid email id"));
		((EditText) Screens.find(form, "")).setText("bob@example.com");
		// With the address filled in, the next lookup by empty text lands on the other field,
		// which takes the note.
		Screens.find(form, "").setText("come play");
		GameStub.art(form, "send").performClick();
		// The server's log records the mail with the address, the game's name "Teen Patti" and the
		// note.
		assertTrue(new String(Files.readAllBytes(Paths.get(GameServer.LOG_FILE))).contains("mail to bob@example.com about Teen Patti: come play"));

		// Refresh and Re-connect fetch the game data again, Re-connect for listening
		NGamesActivity.gameid = "teen-vip-1";
		NGamesActivity.showGameMenu(a);
		// Refresh fetches the data with false, while Re-connect fetches with true and reports
		// updateConnectionStatus[false, true].
		GameStub.art(Screens.dialog(), "refreshbig").performClick();
		assertTrue(Screens.until(() -> game.called("getGameDataDone[false]"), 10000));
		NGamesActivity.showGameMenu(a);
		GameStub.art(Screens.dialog(), "reconnect").performClick();
		assertTrue(Screens.until(() -> game.called("getGameDataDone[true]"), 10000));
		assertTrue(game.called("updateConnectionStatus[false, true]"));

		// Quit only when the game allows it; Unjoin Player and Free Table only for the moderator
		NGamesActivity.showGameMenu(a);
		View menu = Screens.dialog();
		// With canUnjoin still false in the stub, Quit is refused and the menu says so.
		GameStub.art(menu, "quitgame").performClick();
		assertNotNull(Screens.find(menu, "You can unjoin after finishing this game"));
		// Bob is listed first; with moderator at 0, both refusals name bob, and with moderator set
		// to 1 alice's Free Table goes through.
		NGamesActivity.gamedata.listPlayers.add(player("p2", "bob"));
		NGamesActivity.gamedata.listPlayers.add(player("p1", "alice"));
		GameStub.art(menu, "unjoinplayer").performClick();
		assertNotNull(Screens.find(menu, "Only moderator bob can unjoin a player"));
		GameStub.art(menu, "freetable").performClick();
		assertNotNull(Screens.find(menu, "Only moderator 'bob' can free table"));
		// A refused Free Table does not reach the game.
		assertFalse(game.called("freeTable[]"));
		NGamesActivity.moderator = 1;
		GameStub.art(menu, "freetable").performClick();
		assertTrue(game.called("freeTable[]"));
		NGamesActivity.showGameMenu(a);
		GameStub.art(Screens.dialog(), "unjoinplayer").performClick();
		assertNotNull(Screens.find(Screens.dialog(), "Unjoin a Player"));
		game.canUnjoin = true;
		NGamesActivity.showGameMenu(a);
		GameStub.art(Screens.dialog(), "quitgame").performClick();
		// Once the game allows it, Quit calls unjoinGame and closes the menu, so no dialog is
		// left.
		assertTrue(game.called("unjoinGame[]"));
		assertEquals(null, Screens.dialog());
		// moderator is static, so it is reset here and p1 leaves teen-vip-1 so the next test
		// starts clean.
		NGamesActivity.moderator = 0;
		new TiddaNG().unjoinNG("teen-vip-1", "p1");
	}

	static basePlayerInfo player(String pid, String name) {
		basePlayerInfo p = new basePlayerInfo();
		p.pid = pid;
		p.name = name;
		return p;
	}

	@Test
	public void aFullTableIsReportedAndPlerrorStopsTheListener() {
		NGamesActivity a = start("alice", "p1");
		TiddaNG others = new TiddaNG();
		// With p8 and p9 seated, fetching teen-1 for p1 reports maximumPlayerReached and never
		// completes the fetch.
		others.joinNG("teen-1", "p8", "x");
		others.joinNG("teen-1", "p9", "y");
		NGamesActivity.gameid = "teen-1";
		NGamesActivity.getGameData(a, false);
		assertTrue(Screens.until(() -> game.called("maximumPlayerReached[]"), 10000));
		assertFalse(game.called("getGameDataDone[false]"));
		others.unjoinNG("teen-1", "p8");
		others.unjoinNG("teen-1", "p9");

		// listening at a game this player is not in
		NGamesActivity.StartListen(a, "teen-1");
		// Listening at a table this player has not joined ends with updateConnectionStatus[false,
		// true].
		assertTrue(Screens.until(() -> game.called("updateConnectionStatus[false, true]"), 10000));
	}
}
