package com.almeren.client.android;

/**
 * A model that the agent stores or sends as JSON. toJson gives a JSONObject or its text, as each
 * model writes it.
 */
interface JsonSerializable {

	/**
	 * Models that are only read from JSON, such as LocationEntry, have no JSON form and give null.
	 */
	default Object toJson() {
		return null;
	}
}
