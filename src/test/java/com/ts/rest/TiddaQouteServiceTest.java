/*
 * Checks TiddaQouteService against a local GameServer: after each add, syncID holds the newest
 * point; isSyncNeeded and Count then tell how many messages follow an older point, and getMessages
 * lists them.
 */
package com.ts.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiddaQouteServiceTest {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void anAddedMessageIsCountedBySyncAndListedByGetMessages() {
		TiddaQouteService quotes = new TiddaQouteService();
		quotes.add(1, 0, 2, "first");
		String before = quotes.syncID;
		// Right after adding, the service's own syncID is current, so no sync is needed.
		assertFalse(quotes.isSyncNeeded(before));

		quotes.add(3, 0, 4, "second");
		String last = quotes.syncID;
		assertTrue(quotes.isSyncNeeded(before));
		// Count covers only messages after before: the second one.
		assertEquals(1, quotes.Count);
		quotes.getMessages(before, 10);
		assertEquals(1, quotes.listItems.size());
		TiddaQouteService.item msg = quotes.listItems.get(0);
		assertEquals("3 4 second", msg.catid + " " + msg.type + " " + msg.message);
		assertEquals(last, quotes.syncID);
	}
}
