package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place query model with methods for marshalling to/from JSON
 * and Android SQL Cursor objects.
 */
class PlaceQuery implements JsonSerializable
{
	private Double latitude;
	private Double longitude;	
	private List<Place> checkins;
	private List<Place> places;
	private String sync;
	private Boolean offlineCheckin;
	private Long time;
	private Long checkinTime;
	
	/**
	 * The "data" and "sync" columns must exist or getColumnIndexOrThrow throws. The instance built
	 * first is replaced by the fromJson result.
	 */
	public static PlaceQuery fromCursor(Cursor c)
	{
		PlaceQuery ret = new PlaceQuery();
		String response = c.getString(c.getColumnIndexOrThrow("data"));
		ret = fromJson(response);
		ret.setSync(c.getString(c.getColumnIndexOrThrow("sync")));
		return ret;
	}
	
	/**
	 * Never returns null. A JSON error leaves the fields already parsed set and the rest null,
	 * while a badly formed number can throw NumberFormatException. Keys not listed are ignored.
	 */
	public static PlaceQuery fromJson(String json)
	{
		PlaceQuery ret = new PlaceQuery();
		try{
			JSONObject jObj = new JSONObject(json);
			JSONArray keys = jObj.names();
			for (int j = 0; keys != null && j < keys.length(); j++)
			{
				String key = keys.getString(j);
				// A JSON null leaves the field unset.
				if (jObj.isNull(key)) continue;
				// Each value is read as a string and parsed. Nested "place" and "checkin" arrays
				// come through as JSON text.
				String val = jObj.getString(keys.getString(j));
				if (key.equals("latitude"))
					ret.setLatitude(Double.valueOf(val));
				if (key.equals("longitude"))
					ret.setLongitude(Double.valueOf(val));
				if (key.equals("place"))
					ret.setPlaces(Place.fromJsonArray(val));
				if (key.equals("checkin"))
					ret.setCheckins(Place.fromJsonArray(val));
				if (key.equals("time"))
					ret.setTime(Long.valueOf(val));
				if (key.equals("checkinTime"))
					ret.setCheckinTime(Long.valueOf(val));
				if (key.equals("offlineCheckin"))
					ret.setOfflineCheckin(Boolean.valueOf(val));
			}
		}catch(JSONException ex)
		{
			AgentLog.logError("PlacedAgent", "Failed to create Place Query model from JSON", ex);
		}
		return ret;
	}
	
	public static JSONArray toJsonArray(List<PlaceQuery> places)
	{
		JSONArray a = new JSONArray();
		for (PlaceQuery p : places)
		{
			a.put(p.toJson());
		}
		return a;
	}
	
	/**
	 * The sync value is not written, so a round trip through toJson and fromJson loses it. Null
	 * fields are left out of the object.
	 */
	@Override
	public JSONObject toJson()
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("latitude", latitude);
			jObj.put("longitude", longitude);
			jObj.put("place", Place.toJsonArray(this.places));
			jObj.put("checkin", Place.toJsonArray(this.checkins));
			jObj.put("time", time);
			jObj.put("checkinTime", checkinTime);
			jObj.put("offlineCheckin", offlineCheckin);
		} catch (JSONException ex)
		{
			AgentLog.logError("PlacedAgent", "Failed to create JSON String for Place Query", ex);
		}
		return jObj;
	}
	
	public void setOfflineCheckin(Boolean offline)
	{
		this.offlineCheckin = offline;
	}
	

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}


	public void setTime(Long time) {
		this.time = time;
	}


	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}


	public void setCheckinTime(Long checkinTime) {
		this.checkinTime = checkinTime;
	}


	public void setSync(String sync) {
		this.sync = sync;
	}

	public void setPlaces(List<Place> places) {
		this.places = places;
	}

	public void setCheckins(List<Place> checkins) {
		this.checkins = checkins;
	}
	
}
