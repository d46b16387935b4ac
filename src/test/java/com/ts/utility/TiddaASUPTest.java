/*
 * Checks TiddaASUP's usage reports against the server. It counts successful reports in the server
 * log before and after, and reads the download flag from usageDB. The database path, with its
 * folder made, must be set before any report touches usageDB.
 */
package com.ts.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ts.Screens;

import gameserver.GameServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiddaASUPTest {

	// The usage reports that the server's log tells of as counted.
	static long reportsLogged() throws Exception {
		// Counts the log lines that name the updateData call and also hold "success".
		return Files.readAllLines(Paths.get(GameServer.LOG_FILE)).stream().filter(l -> l.contains("/usage.asmx#updateData") && l.contains("success")).count();
	}

	@Test
	public void downloadIsReportedUntilOneSucceedsAndRunCountOncePerProcess() throws Exception {
		GameServer.start();
		long before = reportsLogged();
		Context context = RuntimeEnvironment.getApplication();
		context.getDatabasePath("asup.db").getParentFile().mkdirs();
		usageDB.setPath(context.getDatabasePath("asup.db").getPath());

		// The expected before + 2 at the end is one run-count report, since the second call here
		// adds none, plus one download report.
		TiddaASUP.updateRunCount("asup.run");
		TiddaASUP.updateRunCount("asup.run");
		// the server refuses a report without a game: not yet reported
		TiddaASUP.updateDownload("");
		Screens.settle(3000);
		assertEquals("false", usageDB.getValue("download", "false"));

		// The flag turns "true" only after a report succeeds; the poll waits up to 10000 ms for
		// it.
		TiddaASUP.updateDownload("asup.game");
		assertTrue(Screens.until(() -> usageDB.getValue("download", "false").equals("true"), 10000));
		// With the flag already "true", this call adds no successful report.
		TiddaASUP.updateDownload("asup.game");
		Screens.settle(3000);
		assertEquals(before + 2, reportsLogged());
	}

	@Test
	public void aReplyInTwoPartsIsRead() {
		GameServer.start();
		TiddaUsage usage = new TiddaUsage();
		// updateDownloadCount must read a reply that comes in two parts and still set status to
		// "success".
		Screens.inTwoParts(() -> usage.updateDownloadCount("asup.split"));
		assertEquals("success", usage.status);
	}
}
