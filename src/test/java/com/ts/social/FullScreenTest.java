/*
 * Checks that the games activity's window opens with the full-screen flag set.
 */
package com.ts.social;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

	@Test
	public void gamesOpensFullScreen() {
		Activity act = Robolectric.buildActivity(games.class).setup().get();
		// flags is a bitmask, so the full-screen bit is tested on its own.
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
