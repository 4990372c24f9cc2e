/*
 * Builds a JSON request body that starts with "ct" set to "a" and "oper" set to "2"; callers then
 * add string pairs and read the object back to send it.
 */
package com.norneren.mt.client.service;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
	private JSONObject attrs;

	public JsonRequest() {
		this.attrs = new JSONObject();
		try {
			this.attrs.put("ct", "a");
			this.attrs.put("oper", "2");
		} catch (JSONException e) {
			LogUtil.d("mx", e);
		}
	}

	/**
	 * Keys that Util.isBlank rejects are dropped without notice. Putting an existing key, such as
	 * "ct", replaces its value.
	 */
	public void put(String paramKey, String paramValue) {
		if (!Util.isBlank(paramKey))
			try {
				this.attrs.put(paramKey, paramValue);
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			}
	}

	public JSONObject getJsonObject() {
		return this.attrs;
	}

	@Override
	public String toString() {
		return this.attrs.toString();
	}
}
