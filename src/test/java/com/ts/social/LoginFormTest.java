/*
 * Robolectric tests that drive the Signup and Login dialogs of MessageActivity and
 * NPlayersActivity against a locally started GameServer, checking that the message boards are
 * enabled only while someone is logged in. setUp must run before each test because it points both
 * activities' static dbPath at one file and resets the static nMode, so every test starts from the
 * same shared state. The helpers fill, edits, shows and signup are also used by MessageBoardTest:
 * signup creates an account through the dialog and returns the screen once Logout appears.
 */
package com.ts.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ts.Screens;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own user id and
	 * accounts left by earlier tests or runs do not clash with it.
	 */
	String uid = "ann" + System.nanoTime();

	@Before
	public void setUp() {
		GameServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The parent directory of the database path may not exist yet, so it is created before any
		// code opens the file.
		context.getDatabasePath("login.db").getParentFile().mkdirs();
		// Both activities get the same path, so a login or logout done through one is visible to
		// the other, as the last check of the first test relies on.
		MessageActivity.dbPath = NPlayersActivity.dbPath = context.getDatabasePath("login.db").getPath();
		// The field is static and MessageBoardTest sets it to 1, so it is reset here to keep that
		// value from reaching these tests.
		MessageActivity.nMode = 0;
	}

	/** Types values into the form's fields in order and presses button. */
	static void fill(View form, String button, String... values) {
		// Fields are gathered in depth-first view order and values[i] goes to the i-th one; fields
		// beyond values.length keep their text, and more values than fields makes get throw.
		List<EditText> edits = new ArrayList<EditText>();
		edits(form, edits);
		for (int i = 0; i < values.length; i++)
			edits.get(i).setText(values[i]);
		// The button is pressed only after every value has been typed.
		Screens.click(form, button);
	}

	private static void edits(View v, List<EditText> edits) {
		// Walks the tree recursively, visiting children in index order, so the list follows the
		// layout's order of the fields.
		if (v instanceof EditText)
			edits.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				edits(((ViewGroup) v).getChildAt(i), edits);
	}

	static boolean shows(View root, String text) {
		// A null root gives false instead of a NullPointerException inside the condition.
		return Screens.until(() -> root != null && Screens.find(root, text) != null, 5000);
	}

	static View signup(String uid) {
		// setup runs the activity through creation and resume; the decor view is the window's
		// root, so searches reach every view on the screen.
		View screen = Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView();
		Screens.click(screen, "Signup");
		// Values are matched to the dialog's fields in order: display name, user id, e-mail,
		// password.
		fill(Screens.dialog(), "Create", "Ann", uid, uid + "@mail.example", "secret");
		// Logout appearing is the sign that the new account was also logged in.
		assertTrue(shows(screen, "Logout"));
		return screen;
	}

	@Test
	public void signupLogsInThenLogoutAndLoginToggleTheBoards() {
		View screen = signup(uid);
		// With a user logged in, the tips board button is enabled; after Logout both board buttons
		// are disabled.
		assertTrue(Screens.find(screen, "Game Tips & Tricks").isEnabled());
		Screens.click(screen, "Logout");
		assertFalse(Screens.find(screen, "Game Tips & Tricks").isEnabled());
		assertFalse(Screens.find(screen, "Feature request/Feedback").isEnabled());

		Screens.click(screen, "Login");
		fill(Screens.dialog(), "Login", uid, "secret");
		assertTrue(shows(screen, "Logout"));
		assertTrue(Screens.find(screen, "Feature request/Feedback").isEnabled());
		assertTrue(Screens.find(screen, "Game Tips & Tricks").isEnabled());
		Screens.click(screen, "Logout");
		// A fresh NPlayersActivity built after the logout offers Login, so the logout reached the
		// shared database.
		assertNotNull(Screens.find(Robolectric.buildActivity(NPlayersActivity.class).setup().get().getWindow().getDecorView(), "Login"));
	}

	@Test
	public void emptyFieldOrWrongPasswordShowsAMessageAndKeepsTheForm() {
		// The account is created directly through TiddaUser1, so the test starts with a known user
		// whose password is "right".
		new TiddaUser1().createAccount("Bo", uid, uid + "@mail.example", "right", 0);
		View screen = Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView();
		Screens.click(screen, "Login");
		View form = Screens.dialog();
		// An empty password leaves the form open and puts "Please enter Password." in the current
		// dialog.
		fill(form, "Login", uid, "");
		assertNotNull(Screens.find(Screens.dialog(), "Please enter Password."));

		fill(form, "Login", uid, "wrong");
		// The refusal text is awaited in whichever dialog is current, because it appears only
		// after the server replies.
		assertTrue(Screens.until(() -> Screens.dialog() != null && Screens.find(Screens.dialog(), "wrong user id or password") != null, 5000));
		// After a failed login the login dialog stays open, the screen still offers Login and the
		// boards stay disabled.
		assertTrue(LoginForm.dialogLogin.isShowing());
		assertNotNull(Screens.find(screen, "Login"));
		assertFalse(Screens.find(screen, "Game Tips & Tricks").isEnabled());
	}

	@Test
	public void nPlayersLoginWelcomesTheUser() {
		new TiddaUser1().createAccount("Cy", uid, uid + "@mail.example", "pw", 0);
		View screen = Robolectric.buildActivity(NPlayersActivity.class).setup().get().getWindow().getDecorView();
		Screens.click(screen, "Login");
		fill(Screens.dialog(), "Login", uid, "pw");
		// A successful login on NPlayersActivity shows "Welcome " followed by the user id, and
		// Logout replaces Login.
		assertTrue(shows(screen, "Welcome " + uid));
		assertNotNull(Screens.find(screen, "Logout"));
	}
}
