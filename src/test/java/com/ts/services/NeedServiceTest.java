/*
 * Checks NeedService against a local GameServer: needs are added for a new pid, listed with
 * GetNeeds, deleted, and deleted again to read the error reply. The second test covers accented
 * text, a reply split in two parts, and a server that closes without replying. Results are read
 * from the fields the service fills: listItems, status and error.
 */
package com.ts.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ts.Screens;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeedServiceTest {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void anAddedNeedIsListedAndADeletedOneIsNot() {
		// A nanoTime suffix gives each run an empty list of needs.
		String pid = "family-" + System.nanoTime();
		NeedService needs = new NeedService();
		needs.AddNeed(pid, "rice", "kg", "grains", 2.5);
		needs.AddNeed(pid, "milk", "l", "dairy", 1);
		needs.GetNeeds(pid, 0, 10);
		assertEquals(2, needs.listItems.size());
		// Needs are listed in the order added, so rice is first.
		NeedService.neetItem rice = needs.listItems.get(0);
		assertEquals("rice grains kg 2.5", rice.name + " " + rice.category + " " + rice.unit + " " + rice.amount);

		needs.DeleteNeed(pid, rice.id);
		// A delete reports its outcome only through status.
		assertEquals("success", needs.status);
		needs.GetNeeds(pid, 0, 10);
		assertEquals(1, needs.listItems.size());
		assertEquals("milk", needs.listItems.get(0).name);

		// deleting it again: the server's error reply is read into status and error
		needs.DeleteNeed(pid, rice.id);
		assertEquals("error", needs.status);
		assertEquals("no such item: " + rice.id, needs.error);
	}

	@Test
	public void accentedTextAndAReplyInTwoPartsAreReadAndAServerThatClosesEndsTheRequest() throws Exception {
		String pid = "family-" + System.nanoTime();
		final NeedService needs = new NeedService();
		// Within Screens.inTwoParts the replies to these requests come in two parts, so the reader
		// must join them.
		Screens.inTwoParts(() -> {
			needs.AddNeed(pid, "crème fraîche", "pot", "dairy", 1);
			assertEquals("success", needs.status);
			needs.GetNeeds(pid, 0, 10);
		});
		// The accented name survives the round trip unchanged.
		assertEquals("crème fraîche", needs.listItems.get(0).name);

		// a server that closes without a reply: the request ends in error
		assertTrue(Screens.endsWhenTheServerCloses(port -> needs.port = port, () -> needs.GetNeeds(pid, 0, 10), 40000));
		assertEquals("error", needs.status);
	}
}
