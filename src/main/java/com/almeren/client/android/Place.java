/*
 * Holds one place: its coordinates, name, category, address and identifiers, with plain getters
 * and setters. It converts between a List of Place and a JSON array of objects whose keys are the
 * field names, so toJsonArray output can be read back by fromJsonArray. Every field is nullable,
 * and null fields are omitted from the JSON instead of being written as null.
 */
package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Place {
    /**
     * A shared instance made with the no-argument constructor, so all of its fields start as null.
     */
    static final Place INSTANCE = new Place();
    private String provider;
    private String identifier;
    private Double latitude;
    private Double longitude;
    private String name;
    private String category;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String stableId;

    /**
     * Returns null, not an empty array, for a null or empty list. Because JSONObject.put with a
     * null value omits the key, unset fields are missing from the output object.
     */
    public static JSONArray toJsonArray (List<Place> places) {
        JSONArray ret = null;

        if (places != null && places.size() > 0) {
            ret = new JSONArray();

            for (Place place : places) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("provider", place.getProvider());
                    jsonObject.put("identifier", place.getIdentifier());
                    jsonObject.put("latitude", place.getLatitude());
                    jsonObject.put("longitude", place.getLongitude());
                    jsonObject.put("name",place.getName());
                    jsonObject.put("category",place.getCategory());
                    jsonObject.put("street",place.getStreet());
                    jsonObject.put("city",place.getCity());
                    jsonObject.put("state",place.getState());
                    jsonObject.put("zip",place.getZip());
                    jsonObject.put("stableId",place.getStableId());
                    ret.put(jsonObject);
                } catch (JSONException e) {
                    AgentLog.logError("PlacedAgent", "Error creating Places JSON.", e);
                }
            }
        }

        return ret;
    }

    public Place() {}
    
    
    /**
     * Returns an empty list, never null, for null or empty input. On malformed JSON the catch
     * keeps the places parsed before the error, so the result can be partial.
     */
    public static List<Place> fromJsonArray (String jsonStr) {
        List<Place> ret = new ArrayList<Place>();

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0 ; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    JSONArray names = jsonObject.names();
                    // An empty object {} has no names, so it produces no Place at all.
                    if (names == null) continue;

                    Place place = new Place();
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        // A JSON null leaves the field unset.
                        if (jsonObject.isNull(name)) continue;
                        // getString turns numbers into text, so a latitude of 12.5 becomes "12.5"
                        // before Double.valueOf parses it. Text that is not a number makes
                        // Double.valueOf throw NumberFormatException, which the JSONException
                        // catch does not handle.
                        String value = jsonObject.getString(names.getString(j));
                        // Keys that match none of these names are ignored, and matching is
                        // case-sensitive.
                        if (name.equals("provider")) place.setProvider(value);
                        if (name.equals("identifier")) place.setIdentifier(value);
                        if (name.equals("latitude")) place.setLatitude(Double.valueOf(value));
                        if (name.equals("longitude")) place.setLongitude(Double.valueOf(value));
                        if (name.equals("name")) place.setName(value);
                        if (name.equals("category")) place.setCategory(value);
                        if (name.equals("street")) place.setStreet(value);
                        if (name.equals("city")) place.setCity(value);
                        if (name.equals("state")) place.setState(value);
                        if (name.equals("zip")) place.setZip(value);
                        if (name.equals("stableId")) place.setStableId(value);
                    }

                    ret.add(place);
                }
            } catch (JSONException e) {
                AgentLog.logError("PlacedAgent", "Error Parsing JSON to Places.", e);
            }
        }

        return ret;
    }


	public String getProvider() {
		return provider;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCategory() {
		return category;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getState() {
		return state;
	}

	public void setStableId(String stableId) {
		this.stableId = stableId;
	}

	public String getZip() {
		return zip;
	}

	public String getStableId() {
		return stableId;
	}
}
