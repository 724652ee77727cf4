package com.almeren.client.android;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the events of the current session; ending the session sends them to the agent API as one
 * SyncBatch, on a background thread.
 */
class EventHandler {
	enum EventType {
		CUSTOM, SYSTEM
	}

	private static final String TAG = "EventHandler";
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final PlacedAgent agent;
	private String sessionKey;
	private long lastEventTime;
	private List<EventRecord> events = new ArrayList<EventRecord>();

	EventHandler(PlacedAgent agent) {
		this.agent = agent;
	}

	/**
	 * Opens a session unless one is open.
	 */
	synchronized void requestStartSession() {
		if (sessionKey == null) {
			sessionKey = UUID.randomUUID().toString();
		}
	}

	synchronized void setLastEventTime(long time) {
		lastEventTime = time;
	}

	synchronized void postEvent(EventType type, String title, List<Attribute> attributes, boolean nativeCrash) {
		events.add(new EventRecord(type, title, attributes, System.currentTimeMillis(), nativeCrash));
	}

	void logSystemEvent(String name, List<Attribute> attributes, boolean nativeCrash) {
		postEvent(EventType.SYSTEM, name, attributes, nativeCrash);
	}

	/**
	 * Closes the open session and sends its events; without an open session nothing is sent.
	 */
	synchronized void requestEndSession() {
		if (sessionKey == null) {
			return;
		}
		final SyncBatch batch = new SyncBatch();
		batch.setBatchKey(sessionKey);
		for (EventRecord event : events) {
			batch.addEvent(event);
		}
		AgentLog.logDebug(TAG, "Ending session ", sessionKey + " last event at " + lastEventTime);
		sessionKey = null;
		events = new ArrayList<EventRecord>();
		sender.execute(new Runnable() {
			public void run() {
				send(batch);
			}
		});
	}

	private void send(SyncBatch batch) {
		batch.setDeviceId(agent.getSubjectPassword());
		String json = batch.toJson();
		if (json == null) {
			return;
		}
		try {
			Response response = new ApiClient(agent).post("/sync", json);
			if (response.getStatusCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
				AgentLog.logWarning(TAG, "Events refused: ", response.getStatusCode());
			}
		} catch (ClientException e) {
			AgentLog.logError(TAG, "Could not send events", e);
		}
	}
}
