package com.ts;

import com.ts.social.TiddaScore2;
import com.ts.social.TiddaUser1;
import com.ts.utility.TiddaASUP;
import com.ts.utility.usageDB;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The example: the library calls a game makes, against the stand-in game server.
 * mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void example() throws Exception {
		// Started before any call, since every client below connects to it.
		GameServer.start();

		// an account, and its login
		String userid = "player" + System.currentTimeMillis() % 100000;
		TiddaUser1 user = new TiddaUser1();
		user.createAccount("Asha", userid, userid + "@mail.example", "secret", 1);
		System.out.println("createAccount " + userid + ": " + user.status + " " + user.error);
		boolean valid = user.isValid(userid, "secret");
		System.out.println("isValid: " + valid + ", pid " + user.pid);

		// a score, and the leaderboard
		TiddaScore2 score = new TiddaScore2();
		score.postScore("device-" + userid, "Bingo", 4200, 2);
		System.out.println("postScore 4200: " + score.status + ", rank " + score.rank + ", players ahead " + score.listAhead.size());
		score.getTopScorer("Bingo", 5, 0, "all", "device-" + userid, 0);
		for (TiddaScore2.score s : score.listScore)
			System.out.println("  " + s.player + " " + s.score);

		// a download, reported once
		File db = RuntimeEnvironment.getApplication().getDatabasePath("example.db");
		// The databases directory may not exist yet.
		db.getParentFile().mkdirs();
		// Set before TiddaASUP runs, so the download value lands in this file.
		usageDB.setPath(db.getPath());
		TiddaASUP.updateDownload("Bingo");
		Thread.sleep(4000);
		System.out.println("download recorded: " + usageDB.getValue("download", "false"));
	}
}
