/*
 * Checks Utility's scaling and network checks, aSounds' play, pause, resume and stop cycle, and
 * MySKU's product ids under Robolectric.
 */
package com.ts.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ts.nw.MySKU;
import com.ts.social.TiddaUtility;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void scaleAndNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// The qualifiers are set before init so that init sees hdpi's density of 1.5, making
		// getScaled(10) return 15.
		RuntimeEnvironment.setQualifiers("+hdpi");
		Utility.init(context);
		assertEquals(15, Utility.getScaled(10));
		assertTrue(Utility.isNetworkConnected(context));
		assertTrue(TiddaUtility.isNetworkConnected(context));
		// With no active network info, both network checks report false.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(Utility.isNetworkConnected(context));
		assertFalse(TiddaUtility.isNetworkConnected(context));
	}

	@Test
	public void soundsPlayAndStop() {
		// a raw sound resource, as the game hands in its own (Robolectric's SoundPool does not decode it)
		int gameSound = com.android.internal.R.raw.fallbackring;
		aSounds.initSounds(RuntimeEnvironment.getApplication());
		aSounds.addSound(5, gameSound);
		// An id never added plays as -1. A stream id above 0 means the sound played.
		assertEquals(-1, aSounds.playSound(6, 1f));
		int stream = aSounds.playSound(5, 1f);
		assertTrue(stream > 0);
		aSounds.pauseSound(stream);
		aSounds.resumeSound(stream);
		aSounds.stopSound(stream);
		aSounds.cleanup();
		// After cleanup the sound added as 5 also plays as -1.
		assertEquals(-1, aSounds.playSound(5, 1f));
	}

	@Test
	public void skus() {
		// without initSKU the id set holds "29"
		assertEquals(Set.of("29"), MySKU.getAll());
		assertEquals(20, MySKU.valueForSKU("29").getQuantity());
		// initSKU fills the set to 9 ids. "bingo.gems800" has quantity 800, and an unknown id
		// gives null.
		MySKU.initSKU();
		assertEquals(9, MySKU.getAll().size());
		assertEquals(800, MySKU.valueForSKU("bingo.gems800").getQuantity());
		assertNull(MySKU.valueForSKU("bingo.gems1"));
	}
}
