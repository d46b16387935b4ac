package com.ts.social;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.ts.support.SupportSDKActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

	@Test
	public void gamesAndSupportOpenFullScreen() {
		for (Class<? extends Activity> start : List.of(games.class, SupportSDKActivity.class)) {
			Activity act = Robolectric.buildActivity(start).setup().get();
			assertTrue(start.getSimpleName(), (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		}
	}
}
