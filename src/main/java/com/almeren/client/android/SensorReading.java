/*
 * Carries one sensor record as a type, a time and a list of Attributes, which is the form stored
 * in the sensor table, read back and sent as JSON. Attributes cross the table as a JSON string:
 * getAttributeString writes it and setAttribute parses it back. They go into sync JSON as a nested
 * array. values, accuracy and timestamp are held only in memory, since no cursor, row or JSON
 * conversion here touches them.
 */
package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorReading implements JsonSerializable {
	private float[] values;
	private int accuracy;
	private long timestamp;
	String type;
	List<Attribute> attributes;
	Long time;
	
	public SensorReading() {}
	
	/**
	 * Restores only type, attribute and time; values, accuracy and timestamp keep their defaults.
	 */
	public static SensorReading fromCursor(Cursor cursor) {
		SensorReading sensorReading = new SensorReading();
		sensorReading.setType(cursor.getString(cursor.getColumnIndexOrThrow(
				"type")));
		sensorReading.setAttribute(cursor.getString(cursor.getColumnIndexOrThrow(
				"attribute")));
		sensorReading.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(
				"time")));
		return sensorReading;
	}
	
	public static JSONArray toJsonArray(List<SensorReading> sensorReadings) {
		JSONArray jSensors = new JSONArray();
		for(SensorReading sensorReading : sensorReadings) {
			jSensors.put(sensorReading.toJson());	
		}
		return jSensors;
	}
	
	public JSONObject toJson() {
		JSONObject jSensor = new JSONObject();
		try {
			jSensor.put("time", time);
			jSensor.put("type", type);
			jSensor.put("attribute", getAttributesJson());
		} catch(JSONException e) {
			AgentLog.logError("PlacedAgent", "Failed to create JSON String for Sensor", e);
		}
		return jSensor;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTime(Long time) {
		this.time = time;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not alter this reading.
	 */
	public void setValues(float[] values) {
		this.values = values.clone();
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAttribute(String attribute) {
		setAttributes(Attribute.fromJsonString(attribute));
	}
	
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public float[] getValues() {
		return values;
	}

	public String getType() {
		return type;
	}

	public Long getTime() {
		return time;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public String getAttributeString() {
		return Attribute.toJsonString(getAttributes());
	}
	
	public JSONArray getAttributesJson() {
		return Attribute.toJsonArray(getAttributes());
	}
}
