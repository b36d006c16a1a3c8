package com.matrixone.json;

/**
 * Stand-in for the host's JSON object, handing the work on to org.json.
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	static Object unwrap(Object value) {
		return value instanceof JSONObject ? ((JSONObject) value).json : value instanceof JSONArray ? ((JSONArray) value).json : value;
	}

	public JSONObject put(String key, Object value) {
		json.put(key, unwrap(value));
		return this;
	}

	public JSONObject getJSONObject(String key) {
		return new JSONObject(json.getJSONObject(key));
	}

	public JSONArray getJSONArray(String key) {
		return new JSONArray(json.getJSONArray(key));
	}

	public String getString(String key) {
		return json.getString(key);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
