package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ts.utility.usageDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreMainTest {

	@Test
	public void opensAndReadsTheStoredPid() {
		Context context = RuntimeEnvironment.getApplication();
		String path = context.getDatabasePath("score.db").getPath();
		context.getDatabasePath("score.db").getParentFile().mkdirs();
		scoreMain.setParams(path, "score", "game", context, null, null);
		usageDB.getValue("pid", "");
		usageDB.updateValue("pid", "p42");

		scoreMain activity = Robolectric.buildActivity(scoreMain.class).setup().get();

		assertEquals("p42", scoreMain.pid);
		assertFalse(activity.isFinishing());
	}
}
