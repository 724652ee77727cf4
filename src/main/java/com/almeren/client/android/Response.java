package com.almeren.client.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the agent API: its status and its body.
 */
class Response {
	private final int statusCode;
	private final String body;

	Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The body as a JSONObject, or as its text for String.
	 */
	public <T> T getBody(Class<T> type) throws JSONException {
		return type.cast(type == JSONObject.class ? new JSONObject(body) : body);
	}
}
