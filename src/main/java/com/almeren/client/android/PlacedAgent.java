package com.almeren.client.android;

import android.content.Context;

import com.almeren.client.android.persistent.TrackingPrefs;

import java.util.Map;

/**
 * The agent that a host app uses for sessions and events, under the app key that
 * PlacedAgentInternal keeps.
 */
public class PlacedAgent extends BaseAgent {
	private static PlacedAgent instance;

	private final Context context;
	private final String appKey;

	private PlacedAgent(Context context, String appKey) {
		super(context, appKey);
		this.context = context;
		this.appKey = appKey;
		if (enabled) {
			eventHandler = new EventHandler(this);
			// Model events go into the sessions too, while the client config asks for them.
			EventLogger.getInstance(eventHandler);
			EventLogger.setEnabled(AgentConfig.logModel);
		}
	}

	public static synchronized PlacedAgent getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new PlacedAgent(app, TrackingPrefs.getAppKey(app));
		}
		return instance;
	}

	/**
	 * Logs an event of the host app in the current session.
	 */
	public void logEvent(String title, Map<String, String> parameters) {
		logEvent(EventHandler.EventType.CUSTOM, title, parameters, false);
	}

	public String getSubjectKey() {
		return PlacedAgentInternal.getInstance(context, appKey).getUsername();
	}

	public String getSubjectPassword() {
		return PlacedAgentInternal.getInstance(context, appKey).getUserId();
	}
}
