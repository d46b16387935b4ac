/*
 * Checks TiddaCollaborationService against a local GameServer: two JSON items are added to a new
 * group, then isSyncNeeded, Count and getMessages are read back. The syncID left by one call is
 * passed to the next, so getMessages pages through the items after a given sync point.
 */
package com.ts.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiddaCollaborationServiceTest {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void addedMessagesAreCountedBySyncAndListedByGetMessages() {
		// A nanoTime suffix gives each run its own group, so items left on the server by earlier
		// runs are not counted.
		String gid = "group-" + System.nanoTime();
		TiddaCollaborationService collab = new TiddaCollaborationService();
		List<TiddaCollaborationService.item> sent = new ArrayList<>();
		for (String text : new String[] {"{\"a\":1}", "{\"b\":2}"}) {
			TiddaCollaborationService.item itm = collab.new item();
			// substring(2, 3) takes the key letter: "{\"a\":1}" gives "a", "{\"b\":2}" gives "b".
			itm.itemid = text.substring(2, 3);
			itm.state = 1;
			itm.strJson = text;
			sent.add(itm);
		}
		collab.add("app1", gid, sent, 0);
		String lastSid = collab.syncID;
		assertFalse(lastSid.isEmpty());
		// An empty sync point needs a sync and counts both items into Count; the latest syncID
		// needs none.
		assertTrue(collab.isSyncNeeded("app1", gid, ""));
		assertEquals(2, collab.Count);
		assertFalse(collab.isSyncNeeded("app1", gid, lastSid));

		// A limit of 1 returns only the first item, and syncID then marks that item.
		collab.getMessages("app1", gid, "", 1);
		assertEquals(1, collab.listItems.size());
		assertEquals("a", collab.listItems.get(0).itemid);
		// Passing the syncID left by the first page returns the rest; syncID ends equal to the one
		// left by add.
		collab.getMessages("app1", gid, collab.syncID, 10);
		assertEquals(1, collab.listItems.size());
		assertEquals("{\"b\":2}", collab.listItems.get(0).strJson);
		assertEquals(lastSid, collab.syncID);
	}
}
