/*
 * Tests of TiddaScore1's calls to the SOAP service run by GameServer: posting scores, ranks, top
 * and ahead lists, linking a pid and password, recovering a score, and restoring backed-up data
 * through a ScoreRecoverListner. Each call leaves its result in fields such as status, rank,
 * listScore, score and devid, which the tests read as soon as the call returns. Other tests cover
 * accented text and replies arriving in two parts, a server that closes the connection, and a
 * wrong password.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ts.Screens;

import com.ts.social.TiddaService1.ParseDataSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TiddaScore1Test {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void scoresRanksRecoveryAndBackupsThroughTheSoapService() {
		TiddaScore1 score = new TiddaScore1();
		// Ann posts 500 and Bob 300 on t1, so Bob's device d2 is ranked 2.
		score.updateScore("d1", "t1", "Ann", 500, "Pune", "IN");
		score.updateScore("d2", "t1", "Bob", 300, "Oslo", "NO");
		assertEquals("success", score.status);
		score.getMyRank("d2", "t1", 0, "");
		assertEquals("2", score.rank);
		score.getTopScorer("t1", 10, 1, "all");
		// With these arguments Bob's entry comes first, and scores come back as doubles, so 300
		// reads "300.0".
		assertEquals("Bob Oslo NO 300.0", score.listScore.get(0).player + " " + score.listScore.get(0).city + " " + score.listScore.get(0).country + " " + score.listScore.get(0).score);
		TiddaScore1 ahead = new TiddaScore1();
		// Only Ann, with 500, is ahead of d2.
		ahead.getTopScorerAhead("t1", 5, 0, "d2");
		assertEquals(1, ahead.listScore.size());
		assertEquals("Ann", ahead.listScore.get(0).player);

		// Linking pid p2 and setting a password lets the score be recovered by password and by
		// pid, both giving 300.0 and device d2.
		score.setPID("d2", "t1", "p2");
		score.updatePassword("t1", "d2", "secret");
		score.recoverScore("t1", "d2", "secret");
		assertEquals("300.0 d2", score.score + " " + score.devid);
		TiddaScore1 byPid = new TiddaScore1();
		byPid.recoverScorePid("t1", "p2");
		assertEquals("300.0 d2", byPid.score + " " + byPid.devid);

		final List<String> restored = new ArrayList<String>();
		score.backupData("d2", "t1", "Bob", "300", "Oslo", "NO", "<level>4</level>");
		// The text is reset at each element's start and taken at the end of "level", so the
		// backed-up "<level>4</level>" gives "4".
		score.listner = new ScoreRecoverListner() {
			public void xmlStartElement(ParseDataSet data, String uri, String localName, String qName, Attributes attributes) {
				data.resetsllExtractedString();
			}
			public void xmlEndElement(ParseDataSet data, String uri, String localName, String qName) {
				if (localName.equals("level"))
					restored.add(data.getsllExtractedString());
			}
		};
		// The backup is read back by the pid linked above, not by the device id.
		score.getBackedData("t1", "p2");
		assertEquals("[4]", restored.toString());
	}

	@Test
	public void accentedNamesAndRepliesInTwoPartsAreReadAndAServerThatClosesEndsTheCall() throws Exception {
		final TiddaScore1 score = new TiddaScore1();
		// Both calls run with the server's replies split in two, and the accented name and city
		// still come back intact.
		Screens.inTwoParts(() -> {
			score.updateScore("d6", "t1é", "José", 400, "Málaga", "ES");
			score.getTopScorer("t1é", 10, 1, "all");
		});
		assertEquals("José Málaga", score.listScore.get(0).player + " " + score.listScore.get(0).city);

		// The port is pointed at a server that closes the connection, and getMyRank must return
		// within 40000.
		assertTrue(Screens.endsWhenTheServerCloses(port -> score.port = port, () -> score.getMyRank("d6", "t1é", 0, ""), 40000));
	}

	@Test
	public void recoverScoreWithAWrongPasswordGivesAnError() {
		TiddaScore1 score = new TiddaScore1();
		score.updateScore("d3", "t1wrong", "Cat", 200, "Rome", "IT");
		score.updatePassword("t1wrong", "d3", "secret");
		// A wrong password sets status to "error" and leaves score empty.
		score.recoverScore("t1wrong", "d3", "guess");
		assertEquals("error", score.status);
		assertEquals("", score.score);
	}
}
