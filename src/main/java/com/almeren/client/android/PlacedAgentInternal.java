package com.almeren.client.android;

import android.content.Context;
import android.content.Intent;

import com.almeren.client.android.persistent.PlacedReceiver;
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
	 * The first call keeps the app key, loads the stored configuration and, with the lifecycle
	 * enabled, starts the first tracking cycle; later calls return the same instance.
	 */
	public static synchronized PlacedAgentInternal getInstance(Context context, String appKey) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			TrackingPrefs.setAppKey(app, appKey);
			AgentConfig.loadPreferences(app);
			instance = new PlacedAgentInternal(app, appKey);
			if (AgentConfig.lifecycleEnabled) {
				new PlacedReceiver().onReceive(app, new Intent(PlacedReceiver.ACTION_WAKE));
			}
		}
		return instance;
	}

	/**
	 * Starts a tracking cycle, whose sleeps go to the ticker.
	 */
	public static void startTracking(Context context, Ticker ticker) {
		LifecycleManager.getInstance(context, ticker).start3(AgentConfig.getHighFrequencyWindow());
	}

	public String getUsername() {
		return appKey;
	}

	public String getUserId() {
		return DeviceIdentifiers.collectDeviceInfo(context).getIdentifier();
	}
}
