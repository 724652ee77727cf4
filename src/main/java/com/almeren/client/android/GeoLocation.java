/*
 * Holds one location fix in boxed fields so that absent values stay null. It converts between that
 * form, Android Location objects, database cursor rows and JSON. fromLocation copies only the
 * optional values the Location reports as present. It stamps the fix with a caller-supplied time
 * and keeps the Location's own time as gpsTime. fromCursor leaves accuracy, bearing and speed null
 * when their columns are NULL. toJson writes neither gpsTime nor anything else not listed in it,
 * so gpsTime never leaves the object through JSON or the cursor.
 */
package com.almeren.client.android;

import android.database.Cursor;
import android.location.Location;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GeoLocation implements JsonSerializable {
    
	private String provider;
    private Double latitude;
    private Double longitude;
    private Float accuracy;
	private Double altitude;
	private Float bearing;
	private Float speed;
	private Long time;
	private Long gpsTime;
	
    public GeoLocation() {}
    
	public GeoLocation(String provider, Long time, Double latitude,
			Double longitude) {
		this.provider = provider;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	/**
	 * The cursor must already sit on a row, and getColumnIndexOrThrow throws if a column is
	 * missing. Only accuracy, bearing and speed are NULL-checked; latitude, longitude, altitude
	 * and time are read directly.
	 */
	public static GeoLocation fromCursor(Cursor cursor) {
		GeoLocation location = new GeoLocation();
		location.setProvider(cursor.getString(cursor
				.getColumnIndexOrThrow("provider")));
		location.setLatitude(cursor.getDouble(cursor
				.getColumnIndexOrThrow("latitude")));
		location.setLongitude(cursor.getDouble(cursor
				.getColumnIndexOrThrow("longitude")));
		location.setAltitude(cursor.getDouble(cursor
				.getColumnIndexOrThrow("altitude")));
		if (!cursor.isNull(cursor
				.getColumnIndexOrThrow("accuracy"))) {
			location.setAccuracy(cursor.getFloat(cursor
					.getColumnIndexOrThrow("accuracy")));
		}
		if (!cursor.isNull(cursor
				.getColumnIndexOrThrow("bearing"))) {
			location.setBearing(cursor.getFloat(cursor
					.getColumnIndexOrThrow("bearing")));
		}
		if (!cursor.isNull(cursor
				.getColumnIndexOrThrow("speed"))) {
			location.setSpeed(cursor.getFloat(cursor
					.getColumnIndexOrThrow("speed")));
		}
		location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
		return location;
	}
	
	/**
	 * time is the caller's timestamp and is what toJson sends; position.getTime() is kept apart as
	 * gpsTime. Example: a fix without bearing leaves bearing null, and toJson then omits it.
	 */
	public static GeoLocation fromLocation(Location position, long time) {
		GeoLocation location = new GeoLocation();
		if (position.hasAccuracy())
			location.setAccuracy(position.getAccuracy());
		if (position.hasAltitude())
			location.setAltitude(position.getAltitude());
		if (position.hasBearing())
			location.setBearing(position.getBearing());
		if (position.hasSpeed())
			location.setSpeed(position.getSpeed());
		location.setLatitude(position.getLatitude());
		location.setLongitude(position.getLongitude());
		location.setProvider(position.getProvider());
		location.setGpsTime(position.getTime());
		location.setTime(time);
		
		return location;
	}
	
	/**
	 * Output order follows the list order.
	 */
	public static JSONArray toJsonArray(List<GeoLocation> geoLocations) {
		JSONArray jLocations = new JSONArray();
		for(GeoLocation geoLocation : geoLocations) {
			jLocations.put(geoLocation.toJson());	
		}
		return jLocations;
	}

	/**
	 * put with a null value removes the key, so unset optional fields are absent from the output.
	 * A NaN or infinite double makes put throw JSONException; the object is then returned with
	 * only the keys added before the failure.
	 */
	public JSONObject toJson() {
		JSONObject jLocation = new JSONObject();
		try {
			jLocation.put("provider", getProvider());
			jLocation.put("latitude", getLatitude());
			jLocation.put("longitude", getLongitude());
			jLocation.put("accuracy", getAccuracy());
			jLocation.put("altitude", getAltitude());
			jLocation.put("bearing", getBearing());
			jLocation.put("speed", getSpeed());
			jLocation.put("time", getTime());
		} catch (JSONException e) {
			AgentLog.logError("PlacedAgent", "Failed to create JSON String for Location", e);
		}
		return jLocation;
	}
	
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public void setTime(Long time) {
		this.time = time;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}
	

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setBearing(Float bearing) {
		this.bearing = bearing;
	}

	public void setGpsTime(Long time) {
		this.gpsTime = time;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public void setSpeed(Float speed) {
		this.speed = speed;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public Double getAltitude() {
		return altitude;
	}

	public Float getBearing() {
		return bearing;
	}

	public Float getSpeed() {
		return speed;
	}

	public Long getTime() {
		return time;
	}

	public Long getGpsTime() {
		return gpsTime;
	}

	@Override
	public String toString() {
		// A null time prints as 0.
		return "lat: " + Double.toString(latitude) + " lng: " + Double.toString(longitude) + " t: "+Long.toString(time==null?0:time);
	}
}
