/*
 * Checks usageDB's key-value store on a database file under the app's database path.
 */
package com.ts.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageDBTest {

	@Test
	public void getValueStoresTheDefaultAndUpdateValueChangesOrStoresIt() {
		Context context = RuntimeEnvironment.getApplication();
		usageDB.setPath(context.getDatabasePath("usage.db").getPath());
		context.getDatabasePath("usage.db").getParentFile().mkdirs();

		assertEquals("false", usageDB.getValue("download", "false"));
		// The first read stored "false", so a later default of "other" is ignored and the stored
		// value comes back.
		assertEquals("false", usageDB.getValue("download", "other"));
		usageDB.updateValue("download", "true");
		assertEquals("true", usageDB.getValue("download", "false"));
		// a key never read before is stored by updateValue too
		usageDB.updateValue("gname", "Table2");
		assertEquals("Table2", usageDB.getValue("gname", ""));
	}
}
