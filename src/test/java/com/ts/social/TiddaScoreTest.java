/*
 * Checks TiddaScore's scores, ranks, password recovery and challenge boards, and GameScore's
 * board, against the server started before each test. One test makes its calls inside
 * Screens.inTwoParts, where the reply comes in two parts. Its accented names must still come out
 * whole in the parsed fields.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;

import com.ts.Screens;
import com.ts.utility.GameScore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TiddaScoreTest {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void scoresRanksRecoveryAndChallengeBoardsThroughTheSoapService() {
		TiddaScore score = new TiddaScore();
		// With Ann at 500 and Bob at 300 on t0, d2 ranks "2", and a top-1 board holds only Ann.
		score.updateScore("d1", "t0", "Ann", 500, "Pune", "IN");
		score.updateScore("d2", "t0", "Bob", 300, "Oslo", "NO");
		score.getMyRank("d2", "t0", 0, "all");
		assertEquals("2", score.rank);
		score.getTopScorer("t0", 1, 0, "all");
		assertEquals(1, score.listScore.size());
		assertEquals("Ann Pune IN 500.0", score.listScore.get(0).player + " " + score.listScore.get(0).city + " " + score.listScore.get(0).country + " " + score.listScore.get(0).score);
		// The password set for d2 on t0 is the one recoverScore is given. The recovered score is
		// Bob's 300, read as "300.0".
		score.updatePassword("t0", "d2", "secret");
		score.recoverScore("t0", "d2", "secret");
		assertEquals("300.0", score.score);

		// In challenge 7, Ann scores 20 and Bob 90. The board queried with argument 1 puts Ann's
		// 20 first, while getMyChallengeRank with argument 0 ranks d1 "2"; the test fixes both
		// orders.
		score.updateChallengeScore("d1", "t0", "Ann", 20, "Pune", "IN", "7");
		score.updateChallengeScore("d2", "t0", "Bob", 90, "Oslo", "NO", "7");
		TiddaScore challenge = new TiddaScore();
		challenge.getChallengeTopScorer("t0", 5, 1, (short) 7);
		assertEquals("Ann 20.0", challenge.listScore.get(0).player + " " + challenge.listScore.get(0).score);
		challenge.getMyChallengeRank("d1", "t0", 0, "all");
		assertEquals(1, challenge.listRank.size());
		assertEquals("2 7", challenge.listRank.get(0).rank + " " + challenge.listRank.get(0).chNO);
	}

	@Test
	public void accentedNamesAndRepliesInTwoPartsAreRead() {
		TiddaScore score = new TiddaScore();
		GameScore board = new GameScore();
		Screens.inTwoParts(() -> {
			// The table, player and city names carry accented letters, so the split reply must be
			// joined before the text is decoded.
			score.updateScore("d5", "t0é", "José", 400, "Málaga", "ES");
			score.getTopScorer("t0é", 1, 0, "all");
			board.updateScore("tgé", "Zoë", 60, "Köln", "DE");
			assertEquals("success", board.status);
			board.getTopScorer("tgé", 10, 0);
		});
		// These assertions run after the block and read the fields that the calls inside it set.
		assertEquals("José Málaga", score.listScore.get(0).player + " " + score.listScore.get(0).city);
		assertEquals("Zoë Köln", board.listScore.get(0).player + " " + board.listScore.get(0).city);
	}

	@Test
	public void gameScoreUpdatesAndListsTheBoard() {
		GameScore score = new GameScore();
		// Bob's 70 must come out first, ahead of Ann's 50.
		score.updateScore("tg", "Ann", 50, "Pune", "IN");
		score.updateScore("tg", "Bob", 70, "Oslo", "NO");
		assertEquals("success", score.status);
		score.getTopScorer("tg", 10, 0);
		assertEquals(2, score.listScore.size());
		assertEquals("Bob Oslo NO 70.0", score.listScore.get(0).player + " " + score.listScore.get(0).city + " " + score.listScore.get(0).country + " " + score.listScore.get(0).score);
	}
}
