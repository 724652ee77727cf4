package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.almeren.client.android.persistent.SleepSender;
import com.almeren.client.android.persistent.TrackingPrefs;

/**
 * The SDK's start and the subject's credentials. The subject is this device under the host app:
 * its user name is the app key and its user id the device's primary identifier.
 */
public class PlacedAgentInternal {
	private static PlacedAgentInternal instance;

	private final Context context;
	private final String appKey;

	private PlacedAgentInternal(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/**
	 * The first call keeps the app key, loads the stored configuration, syncs the client config and,
	 * with the lifecycle enabled, starts the first tracking cycle; later calls return the same
	 * instance.
	 */
	public static synchronized PlacedAgentInternal getInstance(Context context, String appKey) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			TrackingPrefs.setAppKey(app, appKey);
			AgentConfig.loadPreferences(app);
			instance = new PlacedAgentInternal(app, appKey);
			syncClientConfig(app);
			if (AgentConfig.lifecycleEnabled) {
				startTracking(app, SleepSender.getInstance(app));
			}
		}
		return instance;
	}

	public static synchronized boolean isStarted() {
		return instance != null;
	}

	/**
	 * Starts a tracking cycle, whose sleeps go to the ticker.
	 */
	public static void startTracking(Context context, Ticker ticker) {
		LifecycleManager.getInstance(context, ticker).start(AgentConfig.getHighFrequencyWindow());
	}

	/**
	 * Stops tracking: the collectors stop and the ticker cancels the next wake, so no alarm
	 * restarts tracking.
	 */
	public static void stopTracking(Context context, Ticker ticker) {
		LifecycleManager.getInstance(context, ticker).stop();
		ticker.stop();
	}

	/**
	 * Fetches the client config off the main thread once configSyncInterval has passed since the
	 * last sync; a failed sync leaves the time as it was, so the next wake tries again.
	 */
	public static void syncClientConfig(final Context context) {
		final SharedPreferences prefs = AgentConfig.getPreferences(context);
		final long last = prefs.getLong("pref_last_config_sync", 0L);
		if (System.currentTimeMillis() - last < AgentConfig.configSyncInterval) {
			return;
		}
		prefs.edit().putLong("pref_last_config_sync", System.currentTimeMillis()).commit();
		new Thread(new Runnable() {
			public void run() {
				if (ClientConfigManager.updateClientConfig(context)) {
					EventLogger.setEnabled(AgentConfig.logModel);
				} else {
					prefs.edit().putLong("pref_last_config_sync", last).commit();
				}
			}
		}, "ClientConfigSync").start();
	}

	public String getUsername() {
		return appKey;
	}

	public String getUserId() {
		return DeviceIdentifiers.collectDeviceInfo(context).getIdentifier();
	}
}
