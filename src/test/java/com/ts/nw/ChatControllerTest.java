/*
 * Runs two ChatController clients against a local GameServer and records each line their listeners
 * receive, in the form "name: text". The first test checks that each sender receives its own
 * message, that Ann's message reaches both, and that after disconnectServer Ann's reconnect timer
 * does not bring her back. The second drops Bob's socket by hand and restarts the link with
 * startChat, checking that a message already sent is not delivered twice. The lists are
 * synchronized because listener calls arrive on network threads.
 */
package com.ts.nw;

import static com.ts.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest {

	@Before
	public void setUp() {
		GameServer.start();
		// Static, so every controller in these tests connects to the loopback server.
		ChatController.serverAddress = "127.0.0.1";
	}

	@Test
	public void aMessageHeldUntilTheIdReachesTheOtherAndDisconnectEndsTheLinkAndTheReconnecting() {
		List<String> toAnn = Collections.synchronizedList(new ArrayList<String>());
		List<String> toBob = Collections.synchronizedList(new ArrayList<String>());
		ChatController ann = new ChatController();
		ChatController bob = new ChatController();
		ann.listner = toAnn::add;
		bob.listner = toBob::add;

		bob.sendMessage("Bob", "hi");
		// The sender's own message comes back to it, which shows Bob's link is up.
		assertTrue(until(() -> toBob.contains("Bob: hi"), 5000));
		long annStarted = System.currentTimeMillis();
		ann.sendMessage("Ann", "hello");
		assertTrue(until(() -> toBob.contains("Ann: hello") && toAnn.contains("Ann: hello"), 5000));

		ann.disconnectServer();
		// Ann's timer would start her again 20 s after her first message.
		until(() -> false, annStarted + 21000 - System.currentTimeMillis());
		bob.sendMessage("Bob", "anyone?");
		assertTrue(until(() -> toBob.contains("Bob: anyone?"), 5000));
		// Ann received nothing after disconnecting, so her timer did not reconnect her.
		assertEquals(Arrays.asList("Ann: hello"), toAnn);
		assertEquals(Arrays.asList("Bob: hi", "Ann: hello", "Bob: anyone?"), toBob);
		bob.disconnectServer();
	}

	@Test
	public void aMessageSentOnTheLinkIsNotSentAgainWhenTheLinkComesBack() throws Exception {
		List<String> toAnn = Collections.synchronizedList(new ArrayList<String>());
		ChatController ann = new ChatController();
		ChatController bob = new ChatController();
		ann.listner = toAnn::add;
		ann.sendMessage("Ann", "here");
		assertTrue(until(() -> toAnn.contains("Ann: here"), 5000));
		bob.sendMessage("Bob", "hi");
		assertTrue(until(() -> toAnn.contains("Bob: hi"), 5000));
		bob.sendMessage("Bob", "yo");
		assertTrue(until(() -> toAnn.contains("Bob: yo"), 5000));

		// the link drops, and startChat brings it back as the timer does
		String id = bob.strID;
		// Closing the socket directly drops the link without disconnectServer, so the controller
		// sees a lost link rather than a requested end.
		bob.socket.close();
		assertTrue(until(() -> !bob.bConnected, 5000));
		bob.startChat("Bob");
		// A new strID shows that startChat finished a fresh connection.
		assertTrue(until(() -> !bob.strID.equals(id), 5000));
		// A second's wait gives any resent copy of "Bob: yo" time to arrive before it is counted.
		until(() -> false, 1000);
		assertEquals(1, Collections.frequency(toAnn, "Bob: yo"));
		ann.disconnectServer();
		bob.disconnectServer();
	}
}
