/*
 * Walks one TiddaUser1 account through creation, login check, profile edit and read, password
 * reset, credits, the richest list and referrals, against the server. The uid is built from
 * System.nanoTime, so each run's account and referral game are new and accounts from earlier runs
 * on the server do not clash.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ts.Screens;

import gameserver.GameServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiddaUser1Test {

	@Test
	public void accountProfileCoinsAndReferrals() throws Exception {
		GameServer.start();
		String uid = "dee" + System.nanoTime();
		TiddaUser1 user = new TiddaUser1();
		user.createAccount("Dee", uid, uid + "@mail.example", "p1", 0);
		assertEquals("success", user.status);
		assertTrue(user.isValid(uid, "p1"));
		// createAccount sets pid, and every later profile, credits and richest call is keyed on
		// it.
		String pid = user.pid;

		user.editProfile(pid, "Dee Two", "Pune", "India", uid + "@new.example", "p2");
		user.getProfile(pid);
		assertEquals("Dee Two Pune India " + uid + "@new.example p2", user.playerProfile.player + " " + user.playerProfile.city
				+ " " + user.playerProfile.country + " " + user.playerProfile.email + " " + user.playerProfile.password);

		user.forgotPassword(uid + "@new.example");
		// The reset request is visible only as a line in the server's log file, which this
		// assertion reads.
		assertTrue(new String(Files.readAllBytes(Paths.get(GameServer.LOG_FILE))).contains("password reset requested for " + uid));

		// With 1,000,000 credits, the assertions below expect rank "1" on the richest list, with
		// Dee first at that score.
		user.updateCredits(pid, "1000000", 1);
		assertEquals("1000000", user.getCredits(pid));
		// the reply comes in two parts
		Screens.inTwoParts(() -> user.getRichest(pid));
		assertEquals("1", user.richRank);
		assertEquals("Dee Two", user.listScore.get(0).player);
		assertEquals(1000000f, user.listScore.get(0).score, 0);

		String game = "game" + uid;
		// getReferralKey sets referralUID to the account's username. Claiming the bonus with that
		// key leaves a count of 1 and a bonus of 1.
		user.getReferralKey(game);
		assertEquals(user.username, user.referralUID);
		user.getReferralBonus(game, user.referralKey);
		assertEquals(1, user.referralsCount);
		assertEquals(1, user.referralBonus);
	}
}
