package com.ts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers for the screens: let the main looper work while the workers answer, and read or
 * press what is shown.
 */
public class Screens {

	/** Lets the main looper work until the condition holds; false after timeoutMs. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs what workers posted to the main thread, such as handler messages and
			// runOnUiThread blocks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			// Checked after the condition, so a condition met in the last pass still returns true.
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// Gives the worker threads time between idles.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Points a client at a server on 127.0.0.1 that closes the connection without a reply (setPort
	 * is given its port) and makes the call on a thread; true when the call ends within timeoutMs.
	 */
	public static boolean endsWhenTheServerCloses(IntConsumer setPort, Runnable call, long timeoutMs) throws Exception {
		// Port 0 takes any free port, bound to loopback only.
		try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					// Closes the first connection at once with no reply; closing the server socket
					// at the end ends an accept still waiting.
					closing.accept().close();
				} catch (IOException e) {
				}
			}).start();
			setPort.accept(closing.getLocalPort());
			Thread t = new Thread(call);
			t.start();
			t.join(timeoutMs);
			// A call still running after timeoutMs counts as not ending; its thread is left
			// running.
			return !t.isAlive();
		}
	}

	/** Makes the calls while the stand-in server sends each reply's body 300 ms after its head. */
	public static void inTwoParts(Runnable calls) {
		System.setProperty("gameserver.split", "300");
		try {
			calls.run();
		} finally {
			System.clearProperty("gameserver.split");
		}
	}

	/** Lets the main looper work for ms milliseconds. */
	public static void settle(long ms) {
		// The condition never holds, so this always waits the full ms.
		until(() -> false, ms);
	}

	/** The texts of the shown TextViews (buttons and edit fields too) under root, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A hidden view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// EditText and Button extend TextView, so field contents and button labels are included;
		// empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** The first shown view under root whose text is text, or null. */
	public static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// Depth-first in child order; the first match wins.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the view with that text under root; fails when there is none. */
	public static void click(View root, String text) {
		TextView v = find(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		// The click listener runs on this thread before performClick returns.
		v.performClick();
	}

	/** The root view of the dialog shown last, or null when none is showing. */
	public static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is looked at; if it was dismissed this is null even while an
		// older one still shows.
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
	}
}
