package com.ts.social;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.ts.Screens;
import com.ts.support.R;
import com.ts.utility.usageDB;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.Attributes;

/**
 * The game's part of the lobby, as a game hands it in: the art behind buttonIds, an IGames that
 * records its calls, an INGames that records the elements it is handed, and the stored login.
 */
public class GameStub implements INGames {
	/**
	 * Calls and elements are added from the lobby's listener threads while the test thread reads
	 * them, hence the synchronized lists.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	final List<String> elements = Collections.synchronizedList(new ArrayList<String>());
	volatile boolean joined = true, canUnjoin = false;

	public static Hashtable<String, Integer> art() throws Exception {
		Hashtable<String, Integer> ids = new Hashtable<String, Integer>();
		// R.drawable holds static int fields, so getInt(null) reads each id. The field name
		// becomes the key that art(root, key) looks up.
		for (Field f : R.drawable.class.getFields())
			ids.put(f.getName(), f.getInt(null));
		return ids;
	}

	/** Points usageDB at a new file and stores the login there (none for an empty pid). */
	static String login(String userid, String pid) {
		File db = RuntimeEnvironment.getApplication().getDatabasePath("ng.db");
		db.getParentFile().mkdirs();
		usageDB.dbPath = db.getPath();
		// getValue stores a key's first value
		for (String[] kv : pid.isEmpty() ? new String[0][] : new String[][] {{"userid", userid}, {"password", "pw"}, {"pid", pid}})
			usageDB.getValue(kv[0], kv[1]);
		return usageDB.dbPath;
	}

	/** Makes an account and logs it in through the login form that the loginbig art opens; its pid. */
	static String loginThroughForm(View root, String userid) throws Exception {
		new TiddaUser1().createAccount(userid, userid, userid + "@mail.example", "secret", 0);
		art(root, "loginbig").performClick();
		LoginFormTest.fill(Screens.dialog(), "Login", userid, "secret");
		// The login finishes off the test thread; poll up to 10 s for a non-empty pid.
		Screens.until(() -> !usageDB.getValue("pid", "").isEmpty(), 10000);
		return usageDB.getValue("pid", "");
	}

	/** An IGames (of NGamesActivity or NGamesActivity1) that records each call as "name[args]". */
	@SuppressWarnings("unchecked")
	<T> T games(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			// For a method with no arguments, a is null. "[]" keeps the same shape as
			// Arrays.toString, e.g. playerSelected("rummy-1", "p1") is recorded as
			// "playerSelected[rummy-1, p1]".
			calls.add(m.getName() + (a == null ? "[]" : Arrays.toString(a)));
			switch (m.getName()) {
			case "isPlayerJoined": return joined;
			case "unjoinGame": return canUnjoin;
			case "isGameQuit": case "isGamePaused": return false;
			case "freeTable": case "unjoinAPlayer": return true;
			case "encodeGameData": return "<gd><m>state</m></gd>";
			case "getGameDataJson": return new JSONObject().put("m", "state");
			// A method with a primitive return that isn't listed above gets null here, and the
			// proxy then throws NullPointerException when it is unboxed.
			default: return null;
			}
		});
	}

	boolean called(String call) {
		return calls.contains(call);
	}

	/** The live threads of the screen that are polling with TiddaNG.waitForData. */
	static long pollers(Class<?> screen) {
		// Count only threads that are inside waitForData and also running code of one of screen's
		// inner classes ("$"), so pollers of other screens are not counted.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("waitForData"))
				&& Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"))).count();
	}

	/** The view under root whose background is the art named key, or null. */
	static View art(View root, String key) throws Exception {
		// Only visible views match. key must name a field of R.drawable, or get returns null and
		// unboxing it throws.
		if (root.getVisibility() == View.VISIBLE && root.getBackground() != null
				&& shadowOf(root.getBackground()).getCreatedFromResId() == art().get(key))
			return root;
		// Depth first: the first match in child order wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = art(((ViewGroup) root).getChildAt(i), key);
			if (v != null)
				return v;
		}
		return null;
	}

	@Override
	public boolean messageReceived() {
		return true;
	}

	@Override
	public boolean gameDataReceived(JSONObject message) {
		return false;
	}

	@Override
	public void xmlStartElement(TiddaService.ParseDataSet data, String uri, String localName, String qName, Attributes attributes) {
		// data the game can't handle: its handler throws
		if (localName.equals("bad"))
			throw new IllegalStateException("bad game data");
		// Reset at each start so the end callback reports only the text since that start, e.g.
		// "m=state".
		data.resetsllExtractedString();
	}

	@Override
	public void xmlEndElement(TiddaService.ParseDataSet data, String uri, String localName, String qName) {
		elements.add(localName + "=" + data.getsllExtractedString());
	}
}
