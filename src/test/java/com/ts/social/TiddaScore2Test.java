/*
 * Exercises TiddaScore2 against a server that each test starts first. The tests cover posting
 * scores and reading ranks and boards, backing up player data and restoring it through both
 * listener kinds, and adding, listing and updating challenges. Each query overwrites fields such
 * as rank, listAhead, listScore and listChallenges on the object it is called on. Results must
 * therefore be asserted before the next call on that object.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;

import com.ts.social.TiddaService1.ParseDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TiddaScore2Test {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void postScoreAndGetMyRankGiveTheRankAndThePlayersAheadAndGetTopScorerTheBoard() {
		// Ann at 500 and Bob at 400 are stored first, so a post of 300 on the same table ranks
		// "3". listAhead then holds the nearest player first: Bob, then Ann at 500.
		new TiddaScore2().backupData("ann", "t2rank", "Ann", "500", "Pune", "IN", "{}");
		new TiddaScore2().backupData("bob", "t2rank", "Bob", "400", "Oslo", "NO", "{}");
		TiddaScore2 me = new TiddaScore2();
		me.postScore("me", "t2rank", 300, 2);
		assertEquals("3", me.rank);
		assertEquals("Bob", me.listAhead.get(0).player);
		assertEquals(500f, me.listAhead.get(1).score, 0);

		// This query reuses the object, so it replaces the rank and listAhead that postScore left.
		// The postScore values above must be checked before it runs.
		me.getMyRank("me", "t2rank", 1, "all");
		assertEquals("1", me.rank);
		assertEquals(0, me.listAhead.size());

		TiddaScore2 board = new TiddaScore2();
		// Asked for two entries, the board returns both with Ann's 500 first, and rank reads "2"
		// for the player "bob".
		board.getTopScorer("t2rank", 2, 0, "all", "bob", 0);
		assertEquals("2", board.rank);
		assertEquals(2, board.listScore.size());
		assertEquals("Ann Pune IN 500.0", board.listScore.get(0).player + " " + board.listScore.get(0).city + " " + board.listScore.get(0).country + " " + board.listScore.get(0).score);
	}

	@Test
	public void getBackedDataRestoresJsonThroughTheScoreListnerAndXmlThroughTheRecoverListner() {
		final List<String> restored = new ArrayList<String>();
		TiddaScore2 score = new TiddaScore2();
		// The dev1 backup carries a JSON payload. Once setPID links dev1 to pid1, getBackedData
		// with pid1 hands that payload to scoreListner.restoreJson.
		score.backupData("dev1", "t2backup", "Ann", "500", "Pune", "IN", "{\"level\":9}");
		score.setPID("dev1", "t2backup", "pid1");
		score.scoreListner = new ScoreListner() {
			public void updateScore(String s) {}
			public void rankUpdate(boolean b, String rank) {}
			public void rankImproved(String message) {}
			public void restoreJson(JSONObject data) {
				restored.add(data.toString());
			}
		};
		score.getBackedData("t2backup", "pid1");
		assertEquals("[{\"level\":9}]", restored.toString());

		// An XML payload stored through TiddaScore1 on the same table is read back by TiddaScore2.
		// It arrives through listner's element callbacks instead of restoreJson.
		new TiddaScore1().backupData("dev2", "t2backup", "Bob", "400", "Oslo", "NO", "<level>4</level>");
		score.listner = new ScoreRecoverListner() {
			public void xmlStartElement(ParseDataSet data, String uri, String localName, String qName, Attributes attributes) {
				// Clearing the collected text at each start element leaves the end callback only
				// that element's own text, giving "level=4".
				data.resetsllExtractedString();
			}
			public void xmlEndElement(ParseDataSet data, String uri, String localName, String qName) {
				restored.add(localName + "=" + data.getsllExtractedString());
			}
		};
		score.getBackedData("t2backup", "dev2");
		// The index is 1 because the JSON restore above already filled index 0 of the same list.
		assertEquals("level=4", restored.get(1));
	}

	@Test
	public void challengesAreAddedListedWithTheOtherPlayerCountedAndUpdated() {
		TiddaScore2 score = new TiddaScore2();
		// Ann (pa, Pune) challenges Bob (pb, Oslo). Listing for pb shows the other side, Ann, with
		// state 0.
		score.addChallenge("t2ch", 120, 0, "Pune", "Oslo", "Ann", "Bob", "pa", "pb");
		score.Challenges("t2ch", "pb", 0, 0, 0);
		assertEquals(1, score.listChallenges.size());
		TiddaScore2.challenge ch = score.listChallenges.get(0);
		assertEquals("Ann Pune pa 0", ch.Name + " " + ch.City + " " + ch.Pid + " " + ch.state);

		// After the state is updated to 2, listing for pa shows Bob with that state, and
		// ChallengeCount for pa finds the single challenge.
		score.updateChallenge(ch.id, 2);
		score.Challenges("t2ch", "pa", 0, 0, 0);
		assertEquals("Bob 2", score.listChallenges.get(0).Name + " " + score.listChallenges.get(0).state);
		score.ChallengeCount("pa", "t2ch");
		assertEquals(1, score.challengeCount);
	}
}
