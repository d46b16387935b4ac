/*
 * One Robolectric test of NPlayersActivity's TChat lobby against GameServer: alice is logged in
 * through the database and bob joins through a separate TiddaNG client, so messages can be checked
 * in both directions. After listing online players it sends a message to bob, shows bob's reply
 * with Reply addressed back, skips a repeated message, keeps a single poller, pages the list, and
 * logs out. The test ends by unjoining every player it added.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ts.Screens;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NPlayersActivityTest {

	@Test
	public void listsOnlinePlayersAndDeliversMessagesBothWays() {
		GameServer.start();
		// Alice's login is stored before bob joins, and the activity is built last so its first
		// list shows both.
		NPlayersActivity.dbPath = GameStub.login("alice", "p1");
		TiddaNG bob = new TiddaNG();
		bob.join("TChat", "p2", "bob");
		NPlayersActivity a = Robolectric.buildActivity(NPlayersActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		// The activity has set the static app icon's drawable by the end of setup.
		assertNotNull(NPlayersActivity.appIcon.getDrawable());
		assertTrue(Screens.until(() -> Screens.find(root, "alice") != null && Screens.find(root, "bob") != null, 10000));
		assertNotNull(Screens.find(root, "Welcome alice"));

		// Send Message to the selected player: his waitForData gets it
		Screens.click(root, "bob");
		Screens.click(root, "Send Message");
		((EditText) Screens.find(Screens.dialog(), "")).setText("hi bob");
		Screens.click(Screens.dialog(), "Send");
		bob.waitForData("TChat", "p2");
		assertEquals("success", bob.status);

		// a message to this player shows with Reply, which opens the form addressed back
		String hello = "<cmsg><msg>hello alice</msg><pid>p2</pid><uid>bob</uid></cmsg>";
		bob.sendData("TChat", "p2", "p1", hello);
		assertTrue(Screens.until(() -> Screens.dialog() != null && Screens.find(Screens.dialog(), "Message from: bob") != null, 10000));
		assertNotNull(Screens.find(Screens.dialog(), "hello alice"));
		Screens.click(Screens.dialog(), "Reply");
		assertTrue(Screens.until(() -> Screens.find(Screens.dialog(), "Enter Message:") != null, 10000));
		// Reply opens the message form addressed to the sender's pid, p2.
		assertEquals("p2", NPlayersActivity.pidTo);
		Screens.click(Screens.dialog(), "Cancel");

		// the same message polled again is not shown again
		int shown = ShadowDialog.getShownDialogs().size();
		NPlayersActivity.MessageListner listener = (NPlayersActivity.MessageListner) TiddaNG.interfaceNPGame;
		NPlayersActivity.ChatMsg before = listener.msg;
		bob.sendData("TChat", "p2", "p1", hello);
		assertTrue(Screens.until(() -> listener.msg != before, 10000));
		Screens.settle(300);
		// The count is unchanged, so the repeated message did not open another dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// listening again leaves one poller
		NPlayersActivity.StartListen("TChat");
		Screens.settle(2000);
		assertEquals(1, GameStub.pollers(NPlayersActivity.class));

		// Refresh lists the players who joined since, five a page; Logout unjoins
		new TiddaNG().join("TChat", "p3", "carol");
		for (int i = 4; i <= 7; i++)
			new TiddaNG().join("TChat", "p" + i, "player" + i);
		Screens.click(root, "Refresh");
		assertTrue(Screens.until(() -> Screens.find(root, "carol") != null, 10000));
		assertEquals(5, NPlayersActivity.grp.getChildCount());
		TiddaNG all = new TiddaNG();
		all.getPlayerList("TChat");
		Screens.click(root, ">>");
		// The next page holds the rest of the server's list, with just the seven joined here that
		// is two.
		assertTrue(Screens.until(() -> NPlayersActivity.grp.getChildCount() == all.listPlayers.size() - 5, 10000));
		Screens.click(root, "<<");
		assertTrue(Screens.until(() -> NPlayersActivity.grp.getChildCount() == 5, 10000));
		Screens.click(root, "Logout");
		assertNotNull(Screens.find(root, "Not logged in"));
		// After Logout alice is gone from the list while bob, still joined, remains.
		assertTrue(Screens.until(() -> Screens.find(root, "alice") == null && Screens.find(root, "bob") != null, 10000));
		bob.unjoin("TChat", "p2");
		for (int i = 3; i <= 7; i++)
			bob.unjoin("TChat", "p" + i);
	}
}
