/*
 * Checks GameSettings.getData on a known and an unknown game, and TiddaScore.adStatus on the same
 * known game, against the server.
 */
package com.ts.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ts.Screens;
import com.ts.social.TiddaScore;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

	@Test
	public void getDataAndAdStatusReadTheGamesSettings() {
		GameServer.start();
		GameSettings gs = new GameSettings();
		// the reply comes in two parts
		Screens.inTwoParts(() -> gs.getData("com.ts.wordgame"));
		assertEquals("success", gs.servicestatus);
		// For com.ts.wordgame the settings read an interval of 3, 5 times and five ad switches.
		// adStatus reads "1" for the same game.
		assertEquals(3, gs.nInterval);
		assertEquals(5, gs.nTimes);
		assertArrayEquals(new int[] {1, 0, 1, 0, 1}, gs.adOnOff);

		TiddaScore score = new TiddaScore();
		score.adStatus("com.ts.wordgame");
		assertEquals("success", score.status);
		assertEquals("1", score.settings);
	}

	@Test
	public void unknownGameLeavesTheDefaults() {
		GameServer.start();
		GameSettings gs = new GameSettings();
		gs.getData("com.ts.nosuchgame");
		assertEquals("error", gs.servicestatus);
		assertEquals("no settings for com.ts.nosuchgame", gs.error);
		// On an error the fields keep their defaults: interval 0 and adOnOff as five zeros, so the
		// array has length 5 even when nothing is read.
		assertEquals(0, gs.nInterval);
		assertArrayEquals(new int[5], gs.adOnOff);
	}
}
