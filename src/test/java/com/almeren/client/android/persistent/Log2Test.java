/*
 * Checks Log2's output as captured by ShadowLog. debug and warnWithError both log under the given
 * tag, with the message prefixed by "> " and followed by padding. The warning is logged at WARN
 * with the passed error attached.
 */
package com.almeren.client.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Log2Test {

	@Test
	public void debugBuildWritesDebugLinesAndWarningsWithTheirError() {
		RuntimeException error = new RuntimeException();
		Log2.debug("tag", "debug");
		Log2.warnWithError("tag", "warn", 5, error);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag");
		assertEquals(2, logs.size());
		assertEquals("> debug ", logs.get(0).msg);
		assertEquals(Log.WARN, logs.get(1).type);
		assertEquals("> warn  ", logs.get(1).msg);
		// assertSame requires the very error object that was passed, not a copy or a wrapper.
		assertSame(error, logs.get(1).throwable);
	}
}
