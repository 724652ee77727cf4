/*
 * Collects the records of one upload (locations, sensor readings, events and place queries) under
 * a device id and batch key, and renders them as one JSON string. Each list starts null and is
 * created on the first add, so a batch holds only the sections that received data. toJson returns
 * null when the header cannot be written or when no section has entries, so a null result means
 * there is nothing to send.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SyncBatch implements JsonSerializable {
	private String deviceId;
	private String batchKey;
	private List<GeoLocation> locations;
	private List<SensorReading> sensors;
	private List<EventRecord> events;
	private List<PlaceQuery> placeQueries;
	
	public SyncBatch() {
	}
		
	/**
	 * Example: a batch with two locations and nothing else yields an object with deviceIdentifier,
	 * batchKey and a two-element "location" array, with no sensor, event or placeQuery keys. A
	 * batch with only its id and key set returns null.
	 */
	public String toJson(){
		JSONObject jSyncBatch = new JSONObject();
        boolean hasData = false;
		try{
			// A null device id or batch key removes that key instead of failing.
			jSyncBatch.put("deviceIdentifier", getDeviceId());
			jSyncBatch.put("batchKey", getBatchKey());
		}
		catch(JSONException e){
			AgentLog.logError("PlacedAgent", "Failed to create JSON String for Sync", e);
			return null;
		}
		try{
			// An empty list is treated like a null one and adds no key.
			if (getLocations() != null && getLocations().size() > 0) {
				jSyncBatch.put("location", GeoLocation.toJsonArray(getLocations()));	
				hasData = true;
			}
			
			if (getSensors() != null && getSensors().size() > 0) {
				jSyncBatch.put("sensor", SensorReading.toJsonArray(getSensors()));
				hasData = true;
			}

			if (getEvents() != null && getEvents().size() > 0) {
				jSyncBatch.put("event", EventRecord.toJsonArray(getEvents()));
				hasData = true;
			}

			if (getPlaceQueries() != null && getPlaceQueries().size() > 0) {
				jSyncBatch.put("placeQuery", PlaceQuery.toJsonArray(getPlaceQueries()));
				hasData = true;
			}
		}
		catch(JSONException e){
			// Whatever was added before the failure is still returned
			hasData = true;
			AgentLog.logError("PlacedAgent", "Failed to create JSON String for Sync", e);
		}		
		
		return hasData ? jSyncBatch.toString() : null;
	}
	
	public void addPlaceQuery(PlaceQuery query) {
		if(placeQueries == null){
			placeQueries = new ArrayList<PlaceQuery>();
		}
			placeQueries.add(query);
	}
	
	public void addLocation(GeoLocation location) {
		if(locations == null){
			locations = new ArrayList<GeoLocation>();
		}
			locations.add(location);
	}

	public void addSensor(SensorReading sensor) {
		if(sensors == null){
			sensors = new ArrayList<SensorReading>();
		}
			sensors.add(sensor);
	}
	
	public void addEvent(EventRecord event) {
		if (events == null) {
			events = new ArrayList<EventRecord>();
		}
		events.add(event);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public void setBatchKey(String batchKey) {
		this.batchKey = batchKey;
	}

	public String getBatchKey() {
		return batchKey;
	}

	public List<GeoLocation> getLocations() {
		return locations;
	}

	public List<SensorReading> getSensors() {
		return sensors;
	}

	public List<EventRecord> getEvents() {
		return events;
	}

	public List<PlaceQuery> getPlaceQueries() {
		return placeQueries;
	}

}
