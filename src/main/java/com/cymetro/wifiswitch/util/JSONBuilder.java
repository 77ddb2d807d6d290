/*
 * Wraps an org.json JSONObject in a chainable builder: each put returns this so calls can be
 * strung together, and a checked JSONException is rethrown as an unchecked exception.
 */
package com.cymetro.wifiswitch.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
	private JSONObject jsonObj;
	
	public JSONBuilder() {
		jsonObj = new JSONObject();
	}
	
	public JSONBuilder put(final String name, final Object obj) {
		try {
			jsonObj.put(name, obj);
		} catch (JSONException e) {
			// Only the message is kept; the original JSONException is not attached as the cause.
			throw new RuntimeException(e.getMessage());
		}
		return this;
	}
	
	public JSONBuilder put(final String name, final boolean obj) {
		try {
			jsonObj.put(name, obj);
		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage());
		}
		return this;
	}
	
	public JSONBuilder put(final String name, final int obj) {
		try {
			jsonObj.put(name, obj);
		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage());
		}
		return this;
	}
	
	public JSONBuilder put(final String name, final long obj) {
		try {
			jsonObj.put(name, obj);
		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage());
		}
		return this;
	}
	
	public JSONBuilder put(final String name, final double obj) {
		try {
			jsonObj.put(name, obj);
		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage());
		}
		return this;
	}
	
	/**
	 * Returns the builder's own object, not a copy, so later put calls on this builder still
	 * change it.
	 */
	public JSONObject build() {
		return jsonObj;
	}
	
	@Override
	public String toString() {
		return jsonObj.toString();
	}
}
