/*
 * Checks AgentLog's two modes through Robolectric's ShadowLog. With AgentConfig.debug at its reset
 * value nothing is logged under the caller's tag, and logErrorAndThrow only logs under LocusSdk.
 * With debug on, every call is logged under its own tag and logErrorAndThrow throws
 * IllegalStateException.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentLogTest {

	@Before
	public void setUp() throws Exception {
		// Restores AgentConfig to its first values, so the debug = true set by the other test does
		// not carry over.
		SdkTestSupport.reset();
	}

	@Test
	public void releaseLogsOnlyErrorsThatAreRaised() {
		AgentLog.logInfo("tag", "a", 1);
		AgentLog.logError("tag", "failed", new RuntimeException());
		AgentLog.logErrorAndThrow("tag", "bad state");
		assertTrue(ShadowLog.getLogsForTag("tag").isEmpty());
		assertEquals("bad state", ShadowLog.getLogsForTag("LocusSdk").get(0).msg);
	}

	@Test
	public void debugLogsEverythingAndThrows() {
		AgentConfig.debug = true;
		AgentLog.logInfo("tag", "a", 1);
		AgentLog.logWarning("tag", "careful");
		assertEquals("a1", ShadowLog.getLogsForTag("tag").get(0).msg);
		assertEquals(2, ShadowLog.getLogsForTag("tag").size());
		try {
			// The varargs after the tag are concatenated, so "bad " and "state" become the message
			// "bad state", just as "a" and 1 became "a1".
			AgentLog.logErrorAndThrow("tag", "bad ", "state");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("bad state", e.getMessage());
		}
	}
}
