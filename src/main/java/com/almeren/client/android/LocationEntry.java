package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocationEntry implements JsonSerializable {
	private String label;
	private Double latitude;
	private Double longitude;
	
	
	/**
	 * Parses AgentConfig.significantPlaces as a JSON array of objects with keys "lb", "la" and
	 * "ln". A null or empty payload gives an empty list. A parse error stops at the bad element
	 * and returns the entries read before it.
	 */
	public static List<LocationEntry> parseAll() {
		List<LocationEntry> locations = new ArrayList<LocationEntry>();
		if (!StringUtils.isNullOrEmpty(AgentConfig.significantPlaces)) {
			try {
				JSONArray array = new JSONArray(AgentConfig.significantPlaces);
				// A missing key or a non-object element throws JSONException, which ends the loop.
				for(int i =0; i < array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					LocationEntry locationEntry = new LocationEntry();
					locationEntry.setLabel(object.getString("lb"));
					locationEntry.setLatitude(object.getDouble("la"));
					locationEntry.setLongitude(object.getDouble("ln"));
					locations.add(locationEntry);
				}
			} catch (JSONException e) {
				AgentLog.logError("PlacedAgent", "error parsing JSON", e);
			}
		}
		return locations;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
