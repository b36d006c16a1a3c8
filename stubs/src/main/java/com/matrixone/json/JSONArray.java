package com.matrixone.json;

/**
 * Stand-in for the host's JSON array, handing the work on to org.json.
 */
public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) {
		return new JSONObject(json.getJSONObject(index));
	}
}
