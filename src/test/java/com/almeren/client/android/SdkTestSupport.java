package com.almeren.client.android;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static state between tests: this puts AgentConfig back to its first values and
 * drops the SDK's singletons, so each test starts like a new process.
 */
public final class SdkTestSupport {
	private static final Map<Field, Object> CONFIG = new HashMap<Field, Object>();

	static {
		for (Field field : AgentConfig.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				try {
					CONFIG.put(field, field.get(null));
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	public static void reset() throws Exception {
		for (Map.Entry<Field, Object> entry : CONFIG.entrySet()) {
			entry.getKey().set(null, entry.getValue());
		}
		for (String name : new String[] {"PlacedAgent", "PlacedAgentInternal", "LifecycleManager",
				"LocationGatherer", "SensorGatherer", "EventLogger", "persistent.SleepSender"}) {
			Field instance = Class.forName("com.almeren.client.android." + name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Points the agent's API at a server on this machine. */
	public static void useLocalApi(String url) {
		AgentConfig.testMode = true;
		AgentConfig.localApiUrl = url;
	}

	/** Moves the clock on by millis and runs what is due on every looper, for a few hops between them. */
	public static void idleBackground(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		for (int hop = 0; hop < 3; hop++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}
}
