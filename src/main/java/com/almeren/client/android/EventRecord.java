package com.almeren.client.android;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a session as the agent API receives it.
 */
class EventRecord {
	private final EventHandler.EventType type;
	private final String title;
	private final List<Attribute> attributes;
	private final long time;
	private final boolean nativeCrash;

	EventRecord(EventHandler.EventType type, String title, List<Attribute> attributes, long time,
			boolean nativeCrash) {
		this.type = type;
		this.title = title;
		this.attributes = attributes;
		this.time = time;
		this.nativeCrash = nativeCrash;
	}

	public static JSONArray toJsonArray(List<EventRecord> events) throws JSONException {
		JSONArray array = new JSONArray();
		for (EventRecord event : events) {
			array.put(new JSONObject().put("type", event.type.name()).put("title", event.title)
					.put("time", event.time).put("nativeCrash", event.nativeCrash)
					.put("attribute", Attribute.toJsonArray(event.attributes)));
		}
		return array;
	}
}
