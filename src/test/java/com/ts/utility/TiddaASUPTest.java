package com.ts.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ts.Screens;

import gameserver.GameServer;
import gameserver.UsageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiddaASUPTest {

	@Test
	public void downloadIsReportedUntilOneSucceedsAndRunCountOncePerProcess() {
		GameServer.start();
		Context context = RuntimeEnvironment.getApplication();
		context.getDatabasePath("asup.db").getParentFile().mkdirs();
		usageDB.setPath(context.getDatabasePath("asup.db").getPath());

		TiddaASUP.updateRunCount("asup.run");
		TiddaASUP.updateRunCount("asup.run");
		// the server refuses a report without a game: not yet reported
		TiddaASUP.updateDownload("");
		Screens.settle(3000);
		assertEquals("false", usageDB.getValue("download", "false"));

		TiddaASUP.updateDownload("asup.game");
		assertTrue(Screens.until(() -> usageDB.getValue("download", "false").equals("true"), 10000));
		TiddaASUP.updateDownload("asup.game");
		Screens.settle(3000);
		assertEquals(1, UsageService.count("asup.game", "dwn"));
		assertEquals(1, UsageService.count("asup.run", "dwn"));
	}
}
