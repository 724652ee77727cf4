package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class describing the device the agent is installed on.
 *
 */
class DeviceInfo implements JsonSerializable {
	private String identifierType;
	private String identifier;
	private String make;
	private String model;
	private String carrier;
	private String osName;
	private String osVersion;
	private List<Attribute> alternateIdentifiers;
	
	public DeviceInfo() {
	}
	
	@Override
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("identifierType", getIdentifierType());
			json.put("identifier", getIdentifier());
			json.put("make", getMake());
			json.put("model", getModel());
			json.put("carrier", getCarrier());
			json.put("osName", getOsName());
			json.put("osVersion", getOsVersion());
			// The key is singular even though the value is the full array of alternate
			// identifiers.
			json.put("alternateIdentifier", getAlternateIdentifierArray());
		} catch (JSONException e) {
			AgentLog.logError("LocationAgent", "Failed to create JSON String for Device", e);
		}
		return json.toString();
	}
	
	public void addAlternateIdentifier(Attribute a) {
		// The list is created on first add, so it stays null until then and
		// getAlternateIdentifiers may return null.
		if (alternateIdentifiers == null) {
			alternateIdentifiers = new ArrayList<Attribute>();
		}
		alternateIdentifiers.add(a);
	}
	
	/**
	 * 
	 * @param identifierName The name of the device identifier used.
	 */
	public void setIdentifierType(String identifierName) {
		identifierType = identifierName;
	}
	public String getIdentifierType() {
		return identifierType;
	}
	
	/**
	 * Identifier of the device, matching the identifier type.
	 */
	public void setIdentifier(String id) {
		identifier = id;
	}
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Make of the device
	 * @param m Make
	 */
	public void setMake(String m) {
		make = m;
	}
	public String getMake() {
		return make;
	}
	
	/**
	 * Model of the phone
	 * @param m Model
	 */
	public void setModel(String m) {
		model = m;
	}
	public String getModel() {
		return model;
	}
	
	/**
	 * Carrier of the device's sim card
	 * @param c Carrier
	 */
	public void setCarrier(String c) {
		carrier = c;
	}
	public String getCarrier() {
		return carrier;
	}
	
	/**
	 * Name of the device's OS
	 * @param n OS Name
	 */
	public void setOsName(String n) {
		osName = n;
	}
	public String getOsName() {
		return osName;
	}
	
	/**
	 * Version of the device's OS
	 * @param v OS Version
	 */
	public void setOsVersion(String v) {
		osVersion = v;
	}
	public String getOsVersion() {
		return osVersion;
	}
	
	/**
	 * Returns the list of alternate identifiers
	 * @return List of Attribute elements
	 */
	public List<Attribute> getAlternateIdentifiers() {
		// Returns the live list, so callers can change this object's identifiers through it.
		return alternateIdentifiers;
	}
	
	/**
	 * Returns an array of json serialized alternate identifiers
	 */
	public JSONArray getAlternateIdentifierArray() {
		// Passes the list as is, which may be null when no alternate identifier was ever added.
		return Attribute.toJsonArray(getAlternateIdentifiers());
	}
}
