/*
 * Checks TiddaUtility's Android side under Robolectric: the share chooser text for each download
 * store, the privacy and more-games pages, notifications, saving an image from the web, MD5,
 * package checks, RSA encrypt and decrypt, and the storage permission request. Each test builds
 * its own Activity and reads what was started, posted or requested through Robolectric shadows.
 * The image test also starts the server, which serves the picture.
 */
package com.ts.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ts.Screens;

import gameserver.GameServer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import net.iharder.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TiddaUtilityTest {

	@Test
	public void sharePrivacyAndMoreGamesStartTheirPages() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(act);
		// stores[i] pairs with texts[i]. Stores 2 and 3 give a store web link, 10 gives the bare
		// package name, and 0 gives a Play Store link. games.DownloadStore is static, so each pass
		// sets it before sharing, and the last value, 0, stays set after the test.
		int[] stores = {2, 3, 10, 0};
		String[] texts = {"http://slideme.org/app/com.ts.wordgame", "http://www.amazon.com/gp/mas/dl/android/com.ts.wordgame", "com.ts.wordgame", "https://play.google.com/store/apps/details?id=com.ts.wordgame"};
		for (int i = 0; i < stores.length; i++) {
			games.DownloadStore = stores[i];
			TiddaUtility.shareAppWithFriends(act, "Word Game", "com.ts.wordgame");
			// getNextStartedActivity hands out started intents in order, so each share is read
			// before the next one is made.
			Intent chooser = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the SEND intent as its EXTRA_INTENT, which carries the subject and
			// text.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("Word Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(texts[i], send.getStringExtra(Intent.EXTRA_TEXT));
		}
		TiddaUtility.showPrivacy(act);
		// The privacy page is started with this URL as the intent's data.
		assertEquals("http://www.gameportal.example/privacy.htm", shadow.getNextStartedActivity().getDataString());
		TiddaUtility.showMoreGames(act, "Tidda Soft");
		Intent more = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// The publisher name goes into the market query as given, space included.
		assertEquals("market://search?q=pub:Tidda Soft", more.getDataString());
	}

	@Test
	public void notificationsArePosted() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		act.setTitle("Word Game");
		// PendingIntent needs a mutability flag on recent Android versions.
		PendingIntent pi = PendingIntent.getActivity(act, 0, new Intent(act, games.class), PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = act.getSystemService(NotificationManager.class);
		TiddaUtility.showNotification(act, pi, android.R.drawable.star_on, "Your rank improved", "Rank");
		// The notification is posted under id 0 and takes its title from the activity title set
		// above.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Word Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your rank improved", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(pi, n.contentIntent);
		TiddaUtility.showFutureNotification(act, "Bingo", pi, android.R.drawable.star_on, "Come back", "Bingo");
		// The future notification is posted under id 0 as well, so the same lookup now returns it
		// with its own title and auto-cancel set.
		n = shadowOf(nm).getNotification(0);
		assertEquals("Bingo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void imageFromTheWebIsSavedInTheFilePath() {
		GameServer.start();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String file = TiddaUtility.getFilePath(act) + "/crossad1.png";
		// getFilePath is the app's internal files directory.
		assertEquals(act.getFilesDir().getAbsolutePath(), TiddaUtility.getFilePath(act));
		TiddaUtility.SaveImageFromWeb("http://s.gameportal.example:8081/ads1/crossad1.png", file);
		// The test polls for up to 5000 ms until the file decodes as a 96 by 96 bitmap, so a save
		// that completes after the call returns still passes.
		assertTrue(Screens.until(() -> {
			Bitmap b = BitmapFactory.decodeFile(file);
			return b != null && b.getWidth() == 96 && b.getHeight() == 96;
		}, 5000));
	}

	@Test
	public void md5CryptAndPackages() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Hashes come back as 32 lowercase hex digits; "abc" is the standard MD5 test vector.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TiddaUtility.getMd5Hash("abc"));
		assertEquals("00b3a7c6ca7f1f2e65759713d6045f25", TiddaUtility.getMd5Hash("game6"));
		// The app's own package counts as installed.
		assertTrue(TiddaUtility.isAppInstalled(act, act.getPackageName()));
		assertFalse(TiddaUtility.isAppInstalled(act, "com.ts.notinstalled"));

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		// Keys are passed as Base64 of BigInteger bytes: modulus n, private exponent d and public
		// exponent 65537.
		String n = Base64.encodeBytes(((RSAPublicKey) keys.getPublic()).getModulus().toByteArray());
		String d = Base64.encodeBytes(((RSAPrivateKey) keys.getPrivate()).getPrivateExponent().toByteArray());
		String e = Base64.encodeBytes(BigInteger.valueOf(65537).toByteArray());
		// Android's Cipher "RSA" is BouncyCastle's, without padding; on this JVM "RSA" is SunJCE's
		// with PKCS1 padding, so BouncyCastle is put first while Decrypt runs
		Provider bc = Security.getProvider("BC");
		// The order is saved so BC can go back to its former place afterwards. insertProviderAt
		// counts from 1 while indexOf counts from 0, hence the + 1.
		List<Provider> before = new ArrayList<Provider>(List.of(Security.getProviders()));
		Security.removeProvider("BC");
		Security.insertProviderAt(bc, 1);
		try {
			// The accented text checks that characters beyond ASCII survive the round trip.
			String cipher = TiddaUtility.Encrypt("player 42: sécret", n, e);
			assertEquals("player 42: sécret", TiddaUtility.Decrypt(cipher, n, d));
		} finally {
			Security.removeProvider("BC");
			Security.insertProviderAt(bc, before.indexOf(bc) + 1);
		}
	}

	@Test
	public void storagePermissionIsAskedAndRead() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(TiddaUtility.isReadStorageAllowed(act));
		TiddaUtility.requestStoragePermission(act);
		ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
		// The request uses code 23 and asks for WRITE_EXTERNAL_STORAGE. Once that permission is
		// granted, isReadStorageAllowed turns true.
		assertEquals(23, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(TiddaUtility.isReadStorageAllowed(act));
	}
}
