package com.almeren.client.android;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

abstract class BaseAgent {
    protected EventHandler eventHandler = null;
    protected boolean enabled = true;
    
    /**
     * A null context, an empty app key or an unsupported SDK leaves the agent disabled; in debug
     * logging mode the first two throw instead.
     */
    public BaseAgent(Context context, String appkey) {
		if (context == null) {
			if (AgentConfig.logEnabled) {
				Log.e("PlacedAgent", "context cannot be null. exiting agent setup");
			}
			if (AgentConfig.debugLogging) {
				throw new IllegalArgumentException();
			}
			enabled = false;
		} else if (TextUtils.isEmpty(appkey)) {
			if (AgentConfig.logEnabled) {
				Log.e("PlacedAgent", "appkey cannot be null. exiting agent setup");
			}
			if (AgentConfig.debugLogging) {
				throw new IllegalArgumentException();
			} 
			enabled = false;
		} else if (!DeviceIdentifiers.isSdkSupported()) {
			if (AgentConfig.logEnabled) {
				// The number in this message is fixed text and is not read from any setting.
				Log.e("PlacedAgent", String.format("android sdk version below min supported version %s. exiting agent setup", 7));
			}
			enabled = false;
		}
	}
    
    private boolean isInitialized() {
		boolean result = false;
		if (this.eventHandler == null) {
			Log.e("PlacedAgent", "invalid initialization of the placed agent");
		} else {
			result = true;
		}
		return result;
	}
    
    /**
	 * starts a new session with the mediation server
	 */
	public synchronized void startSession() {
		if (AgentConfig.logEnabled) Log.v("PlacedAgent", "logStartSession invoked");
		if (!isInitialized()) {
			if (AgentConfig.logEnabled) Log.e("PlacedAgent", "agent has not been initialized");
		} else {
			eventHandler.requestStartSession();
			eventHandler.setLastEventTime(SystemClock.elapsedRealtime());
		}
	}
	
	/**
	 * An empty title drops the whole event. Entries with an empty key are dropped, but null values
	 * are kept. A null parameter map still posts the event with no attributes.
	 */
	synchronized void logEvent(EventHandler.EventType type, String title, Map<String, String> parameters, 
			boolean nativeCrash) {
		if (!isInitialized()) {
			if (AgentConfig.logEnabled) Log.e("PlacedAgent", "agent has not been initialized");
		} else {
			if (TextUtils.isEmpty(title)) {
				if (AgentConfig.logEnabled) {
					Log.w("PlacedAgent", "event title cannot be null or empty. skipping event");
				}
			} else {
				ArrayList<Attribute> attributes = new ArrayList<Attribute>();

				if (parameters != null) {
					if (parameters.isEmpty()) {
						if (AgentConfig.logEnabled) {
							Log.w("PlacedAgent", "empty parameter list");
						}
					}
							
					for (Map.Entry<String, String> val : parameters.entrySet()) {
						String key = val.getKey();
						String value = val.getValue();
						if (TextUtils.isEmpty(key)) {
							if (AgentConfig.logEnabled) {
								Log.w("PlacedAgent", "event attribute key can not be null or empty. skipping attribute");
							}
						} else {
							attributes.add(new Attribute(key, value));
						}
					}
				}
				eventHandler.postEvent(type, title, attributes, nativeCrash);
				// The last event time is updated only after an event is actually posted.
				eventHandler.setLastEventTime(SystemClock.elapsedRealtime());
			}
		}
	}
	
	/**
	 * ends the current session with the mediation server
	 */
	public synchronized void endSession() {
		if (AgentConfig.logEnabled) {
			Log.v("PlacedAgent", "logEndSession invoked");
		}
		if (!isInitialized()) {
			if (AgentConfig.logEnabled) {
				Log.e("PlacedAgent", "agent has not been initialized");
			}
		} else {
			eventHandler.requestEndSession();
		}
	}
}
