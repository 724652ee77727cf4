package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Attribute {
	private String name;
	private String value;
	
	public Attribute(){}
	public Attribute(String name){
		this.name = name;
	}
	
	public Attribute(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Returns null rather than "[]" for a null or empty list, because toJsonArray yields null in
	 * that case.
	 */
	public static String toJsonString(List<Attribute> attribs){
		JSONArray a = toJsonArray(attribs);
		return (a == null) ? null : a.toString();
	}
	
	/**
	 * Never returns null; empty, null or malformed input gives an empty list, and a parse error
	 * partway keeps the attributes read so far.
	 */
	public static List<Attribute> fromJsonString(String attribs){
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (!TextUtils.isEmpty(attribs)) {
			JSONObject json;
			try {
				JSONArray jsonA = new JSONArray(attribs);
				for (int i = 0; i < jsonA.length(); i++) {
					json = jsonA.getJSONObject(i);
					JSONArray names = json.names();
					String name = null;
					String value = null;
					// Keys other than "name" and "value" are ignored, and a missing key leaves
					// that field null.
					for (int j = 0; names != null && j < names.length(); j++) {
						String key = names.getString(j);
						String val = json.getString(names.getString(j));
						if (key.equals("name")) {
							name = val;
						}

						if (key.equals("value")) {
							value = val;
						}
					}
					attributes.add(new Attribute(name, value));
				}
			} catch (JSONException e) {
				AgentLog.logError("PlacedAgent", "Error Parsing JSON to Attributes.", e);
			}
		}
		return attributes;
	}
	
	/**
	 * Returns null, not an empty array, for a null or empty list; an attribute whose put fails is
	 * logged and skipped.
	 */
	public static JSONArray toJsonArray(List<Attribute> attributes) {
		JSONArray a = null;
		if (attributes != null && attributes.size() > 0) {
			a = new JSONArray();
			for (Attribute attr : attributes) {
				try {
					JSONObject attrJ = new JSONObject();
					attrJ.put("name", attr.getName());
					attrJ.put("value", attr.getValue());
					a.put(attrJ);
				} catch (JSONException e) {
					AgentLog.logError("PlacedAgent", "Error creating Attribute JSON.", e);
				}
			}
		}
		return a;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setValue(String val){
		this.value = val;
	}
	
	public String getValue(){
		return this.value;
	}
}
