/*
 * Exercises TiddaRestService in two ways against a local GameServer. The first test connects two
 * clients through the relay port, checks that writeData reaches the other client, that readData
 * inside a listener returns the next data or "timedout", and that disconnect reports a false
 * status, then reconnects both. The second uses executeCommand to start, claim and stop a game and
 * checks the typed messages the game sends. All events from every client go into one shared list,
 * so assertions check both content and arrival order.
 */
package com.ts.nw;

import static com.ts.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class TiddaRestServiceTest {

	/**
	 * Listener threads of both clients add here, so the list is synchronized; it is read in
	 * arrival order.
	 */
	final List<String> got = Collections.synchronizedList(new ArrayList<String>());

	/** Records what the client reports as "name what"; on "ask" it reads twice from the reader thread. */
	TiddaRestService client(final String name) {
		final TiddaRestService client = new TiddaRestService("127.0.0.1");
		// The clients talk to the relay's port rather than the client's default port.
		client.port = RelayServer.PORT;
		client.listner = new IServerData() {
			public void status(boolean bConnected) {
				got.add(name + " status " + bConnected);
			}

			public void dataRecieved(String data) {
				got.add(name + " got " + data);
				// On "ask" the listener blocks in readData twice: the first read returns the next
				// data written, the second finds nothing and returns "timedout".
				if (data.equals("ask")) {
					got.add(name + " read " + client.readData());
					got.add(name + " read " + client.readData());
				}
			}

			public void dataRecieved(int type, String data) {
				got.add(type + " " + data);
			}
		};
		return client;
	}

	@Before
	public void setUp() {
		GameServer.start();
	}

	@Test
	public void writeDataReachesTheOtherClientReadDataReadsOrTimesOutAndDisconnectEndsIt() {
		TiddaRestService a = client("a");
		TiddaRestService b = client("b");
		a.connectServer();
		assertTrue(until(() -> got.contains("a status true"), 5000));
		b.connectServer();
		assertTrue(until(() -> got.contains("b status true"), 5000));

		b.writeData("hi");
		assertTrue(until(() -> got.contains("a got hi"), 5000));
		a.writeData("ask");
		assertTrue(until(() -> got.contains("b got ask"), 5000));
		a.writeData("answer");
		assertTrue(until(() -> got.contains("b read timedout"), 5000));
		b.disconnect();
		assertTrue(until(() -> got.contains("b status false"), 5000));
		a.disconnect();
		assertTrue(until(() -> got.contains("a status false"), 5000));
		// The whole sequence in order, proving each event was seen exactly once and the read
		// answer came before the timeout.
		assertEquals(Arrays.asList("a status true", "b status true", "a got hi", "b got ask", "b read answer", "b read timedout",
				"b status false", "a status false"), got);

		// connected again after a disconnect, the link carries data again
		a.connectServer();
		b.connectServer();
		assertTrue(until(() -> Collections.frequency(got, "a status true") == 2 && Collections.frequency(got, "b status true") == 2, 5000));
		// the relay may register a's new link after a sees it open: b writes until a gets it
		assertTrue(until(() -> {
			b.writeData("again");
			// Streaming a synchronized list needs its lock held, or a concurrent add from a
			// listener thread could break the iteration.
			synchronized (got) {
				return got.stream().anyMatch(s -> s.startsWith("a got again"));
			}
		}, 5000));
		a.disconnect();
		b.disconnect();
	}

	@Test
	public void theGameCallsNumbersOnceCountsAClaimAndStops() throws Exception {
		TiddaRestService game = client("game");
		// started twice, one game calls the numbers
		game.executeCommand(TiddaRestService.START_GAME, "g0");
		game.executeCommand(TiddaRestService.START_GAME, "g1");
		// After two starts only one message arrives within 6 s, so only one game calls numbers.
		assertTrue(until(() -> got.size() == 1, 6000));
		game.executeCommand(TiddaRestService.GOT_BINGO, "");
		assertTrue(until(() -> got.size() == 3, 6000));
		game.executeCommand(TiddaRestService.STOP_GAME, "");
		// Waiting 5.5 s after STOP_GAME gives a further call time to appear; the size check below
		// shows none came.
		until(() -> false, 5500);

		assertEquals(3, got.size());
		// substring(2) drops the "5 " type prefix and leaves the JSON object, whose num is the
		// called number.
		int first = new JSONObject(got.get(0).substring(2)).getInt("num");
		int second = new JSONObject(got.get(2).substring(2)).getInt("num");
		// The sequence: a number of type 5, the claim reply of type 11, then a second number; nl
		// falls from 74 to 73 at the second call and bl from 85 to 84 at the claim.
		assertEquals(Arrays.asList("5 {\"nl\":74,\"bl\":85,\"num\":" + first + "}", "11 {\"nl\":74,\"bl\":84}",
				"5 {\"nl\":73,\"bl\":84,\"num\":" + second + "}"), got);
		assertNotEquals(first, second);
		assertTrue(first >= 1 && first <= 75 && second >= 1 && second <= 75);
	}
}
