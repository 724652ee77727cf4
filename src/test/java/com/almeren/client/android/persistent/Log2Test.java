package com.almeren.client.android.persistent;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Log2Test {

	@Test
	public void releaseBuildLogsNothing() {
		Log2.info("tag", "info");
		Log2.debug("tag", "debug");
		Log2.warn("tag", "warn");
		Log2.warnWithError("tag", "warn", new RuntimeException());
		assertTrue(ShadowLog.getLogsForTag("tag").isEmpty());
	}
}
