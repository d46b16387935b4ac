/*
 * Checks Crosspromotion with files in the activity's files directory, the "crossad" preferences
 * and a local GameServer. getCrossAds first copies the bundled ads at once, then fetches the
 * server's list in the background and puts the new ad into slot 4, storing its JSON, stamp and
 * refresh time. The static htJson cache is cleared before reading slots, so getLaunchUrl reads the
 * stored data. Clicks are checked through lines in the server's log file.
 */
package com.ts.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ts.Screens;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrosspromotionTest {
	Activity activity;
	SharedPreferences pref;

	@Before
	public void setUp() {
		GameServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pref = activity.getSharedPreferences("crossad", Context.MODE_PRIVATE);
		// htJson is static and would otherwise carry ads from an earlier test.
		Crosspromotion.htJson.clear();
	}

	static byte[] asset(String name) {
		// Bundled ad images are read straight from the module's assets folder to compare with the
		// copies.
		return read(Paths.get("src/main/assets/ads1", name).toFile());
	}

	static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// An unreadable file gives an empty array, so a comparison fails instead of throwing.
			return new byte[0];
		}
	}

	// The lines of the server log that tell of a click on id.
	static long clicksLogged(String id) {
		try {
			// Counts log lines that hold both the click endpoint and the id; an unreadable log
			// counts as 0.
			return Files.readAllLines(Paths.get(GameServer.LOG_FILE)).stream().filter(l -> l.contains("/updatecrossad") && l.contains(id)).count();
		} catch (IOException e) {
			return 0;
		}
	}

	// stubs/gameserver.json "crossads" lists three of the bundled ads and com.ts.wordtiles, whose
	// image is crossadmain1.png, with stamp 20240501 and reftime 48.
	@Test
	public void crossAdsPutANewAdIntoTheSlotOfOneNoLongerListed() throws Exception {
		File dir = activity.getFilesDir();
		Crosspromotion.getCrossAds(activity);
		assertArrayEquals(asset("crossad4.png"), read(new File(dir, "crossad4.png")));
		assertTrue(new File(dir, "adbar1.png").exists());
		// Before the server answers, slot 4 holds the bundled ad.
		assertEquals("com.ts.bubbleshooter", Crosspromotion.getLaunchUrl(activity, 4));

		// The server fetch runs in the background; a stored date_launch marks that it finished.
		assertTrue(Screens.until(() -> pref.getLong("date_launch", 0) != 0, 8000));
		assertEquals("20240501", pref.getString("stamp", ""));
		assertEquals(48, pref.getInt("reftime", 0));
		assertEquals("com.ts.wordtiles", new JSONObject(pref.getString("crossadjson4", "")).getString("id"));
		// The slot's image is replaced by the new ad's art once it is written.
		assertTrue(Screens.until(() -> Arrays.equals(read(new File(dir, "crossad4.png")), asset("crossadmain1.png")), 3000));
		Crosspromotion.htJson.clear();
		assertEquals(List.of("com.ts.colorrush", "com.ts.bubbleshift", "com.ts.dominoes", "com.ts.wordtiles"),
				List.of(Crosspromotion.getLaunchUrl(activity, 1), Crosspromotion.getLaunchUrl(activity, 2), Crosspromotion.getLaunchUrl(activity, 3), Crosspromotion.getLaunchUrl(activity, 4)));

		// inside the refresh time nothing is done, not even the bundled files copied
		new File(dir, "adbar1.png").delete();
		// Inside the stored refresh time getCrossAds does nothing, so the deleted file stays gone.
		Crosspromotion.getCrossAds(activity);
		assertFalse(new File(dir, "adbar1.png").exists());

		long clicks = clicksLogged("com.ts.wordtiles");
		Crosspromotion.updateClick(activity, "com.ts.wordtiles", 4);
		// The click is logged by the server in the background, so the count is polled.
		assertTrue(Screens.until(() -> clicksLogged("com.ts.wordtiles") == clicks + 1, 3000));
	}

	@Test
	public void copyUserFileCopiesTheProfilePictureAgainWhenForced() throws Exception {
		File pic = new File(activity.getFilesDir(), "profile_pic.png");
		Crosspromotion.copyUserFile(activity, 0);
		assertArrayEquals(asset("profile_pic.png"), read(pic));
		Files.write(pic.toPath(), new byte[] {1});
		// With mode 0 an existing picture is kept: the one-byte file stays.
		Crosspromotion.copyUserFile(activity, 0);
		assertEquals(1, pic.length());
		// Mode 1 forces the copy over the existing file.
		Crosspromotion.copyUserFile(activity, 1);
		assertArrayEquals(asset("profile_pic.png"), read(pic));
	}
}
