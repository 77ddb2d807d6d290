package com.cymetro.wifiswitch.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the entities read from server JSON: a missing or null key gives "" or -1.
 */
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String getJsonString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	protected int getJsonInt(JSONObject json, String key) {
		return json.optInt(key, -1);
	}
}
