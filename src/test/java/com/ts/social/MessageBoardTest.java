/*
 * Robolectric tests of MessageActivity's boards: posting a tip, paging the list, opening a thread,
 * replying and going back, opening straight into the tips in nMode 1, and showing the server's
 * refusal. setUp resets static fields on MessageActivity and MessageForm before each test, since
 * they otherwise keep values set by another test. Extra messages are posted directly with
 * TiddaMessages clients built by as, so the screen only has to show them after a Refresh or on
 * opening.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ts.Screens;
import com.ts.utility.usageDB;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {
	String uid = "eve" + System.nanoTime();

	@Before
	public void setUp() {
		GameServer.start();
		Context context = RuntimeEnvironment.getApplication();
		context.getDatabasePath("board.db").getParentFile().mkdirs();
		MessageActivity.dbPath = context.getDatabasePath("board.db").getPath();
		// The board name includes the unique user id, so each test sees only the messages it posts
		// itself.
		MessageActivity.gameName = "game" + uid;
		MessageActivity.nMode = 0;
		// Clearing the title and thread id keeps a thread opened by an earlier test from carrying
		// over.
		MessageForm.titleText = "";
		MessageForm.threadid = 0;
	}

	/** Clicks the edit icon of the row holding that message. */
	static boolean clickIcon(View v, String msg) {
		// A row is found by its ImageView whose tag is the TiddaMessages.message with that text;
		// the first match in depth-first order is clicked and the search stops there.
		if (v instanceof ImageView && v.getTag() instanceof TiddaMessages.message && ((TiddaMessages.message) v.getTag()).msg.equals(msg))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickIcon(((ViewGroup) v).getChildAt(i), msg))
					return true;
		// False means no row on the screen holds that message.
		return false;
	}

	/**
	 * Only the credentials are set on the client, which is all the createMessage calls here need.
	 */
	static TiddaMessages as(String user, String password) {
		TiddaMessages m = new TiddaMessages();
		m.username = user;
		m.password = password;
		return m;
	}

	@Test
	public void boardsPostOpenReplyAndPage() {
		View screen = LoginFormTest.signup(uid);
		Screens.click(screen, "Feature request/Feedback");
		assertTrue(LoginFormTest.shows(screen, "Feedback/Feature Request"));
		Screens.click(screen, "Close");
		Screens.click(screen, "Game Tips & Tricks");
		assertTrue(LoginFormTest.shows(screen, "Game Tips & Tricks"));
		Screens.click(screen, "Post Message");
		LoginFormTest.fill(Screens.dialog(), "Post", "first tip");
		assertTrue(LoginFormTest.shows(screen, "first tip"));
		assertNotNull(Screens.find(screen, uid));

		// Together with "first tip" this makes six messages on the board, tip 6 being the newest.
		for (int i = 2; i <= 6; i++)
			as(uid, "secret").createMessage(MessageActivity.gameName, 1, "0", "tip " + i);
		Screens.click(screen, "Refresh");
		// After Refresh the newest message is on the first page and the oldest, "first tip", is
		// not, so the list runs newest first; << is off on the first page and >> is on.
		assertTrue(LoginFormTest.shows(screen, "tip 6"));
		assertNull(Screens.find(screen, "first tip"));
		assertFalse(Screens.find(screen, "<<").isEnabled());
		assertTrue(Screens.find(screen, ">>").isEnabled());
		Screens.click(screen, ">>");
		// On the next page "first tip" shows and >> turns off, so that page is the last one.
		assertTrue(LoginFormTest.shows(screen, "first tip"));
		assertFalse(Screens.find(screen, ">>").isEnabled());
		assertTrue(Screens.find(screen, "<<").isEnabled());

		// Clicking a message's icon on the board opens its thread, which shows Back along with the
		// message.
		assertTrue(clickIcon(screen, "first tip"));
		assertTrue(LoginFormTest.shows(screen, "Back") && LoginFormTest.shows(screen, "first tip"));
		// Inside the thread the same icon opens the reply form instead.
		assertTrue(clickIcon(screen, "first tip"));
		LoginFormTest.fill(Screens.dialog(), "Post", "a reply");
		assertTrue(LoginFormTest.shows(screen, "a reply"));
		Screens.click(screen, "Back");
		// Back returns to the board with Close, showing only top-level messages and keeping the
		// page that was open, so << is still enabled.
		assertTrue(LoginFormTest.shows(screen, "Close") && LoginFormTest.shows(screen, "first tip"));
		assertNull(Screens.find(screen, "a reply"));
		assertTrue(Screens.find(screen, "<<").isEnabled());
		Screens.click(screen, "<<");
		assertTrue(LoginFormTest.shows(screen, "tip 6"));
		assertFalse(Screens.find(screen, "<<").isEnabled());
	}

	@Test
	public void modeOneOpensTipsWithTheStoredCredentials() {
		as(uid, "pw").createMessage(MessageActivity.gameName, 1, "0", "stored tip");
		// usageDB is pointed at the board database and read with the user id and password as
		// defaults; the activity in mode 1 then logs in as that user, as the check on
		// MessageForm.userName shows.
		usageDB.dbPath = MessageActivity.dbPath;
		usageDB.getValue("userid", uid);
		usageDB.getValue("password", "pw");
		MessageActivity.nMode = 1;
		// With nMode 1 the activity opens straight into the tips board without a click.
		View screen = Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(LoginFormTest.shows(screen, "stored tip"));
		assertNotNull(Screens.find(screen, "Game Tips & Tricks"));
		assertEquals(uid, MessageForm.userName);
	}

	@Test
	public void refusedRequestShowsTheServersErrorAndNoList() {
		as(uid, "pw").createMessage(MessageActivity.gameName, 1, "0", "hidden tip");
		MessageActivity.nMode = 1;
		View screen = Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView();
		// In mode 1 without those stored credentials the server's error text shows in a dialog,
		// and the message it holds is not listed.
		assertTrue(Screens.until(() -> Screens.dialog() != null && Screens.find(Screens.dialog(), "please login to read messages") != null, 5000));
		assertNull(Screens.find(screen, "hidden tip"));
	}
}
