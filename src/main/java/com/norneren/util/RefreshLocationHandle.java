/*
 * A Runnable that uploads one location reading. When run, it builds a request from the coordinates
 * and address given to the constructor and queues a Volley JSON request on LemiApp's request
 * queue. Responses and errors are only logged.
 */
package com.norneren.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;

import org.json.JSONObject;

public class RefreshLocationHandle implements Runnable {

	/**
	 * Used only as the log tag.
	 */
	private final String TAG = RefreshLocationHandle.class.getSimpleName();

	private double lat;//纬度
	private double lng;//经度
	private String loc;//地址

	public RefreshLocationHandle(double lat, double lng, String loc) {
		this.lat = lat;
		this.lng = lng;
		this.loc = loc;
	}

	@Override
	public void run() {
		JsonRequest req = doUpload();
		JSONObject jsonObj = req.getJsonObject();
		LogUtil.d(TAG, jsonObj.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://service.example/jsonclient", jsonObj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, error);
			}
		});

		// run only enqueues the request, so it returns at once and Volley sends the request on its
		// own threads.
		LemiApp.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	private JsonRequest doUpload() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "85");
		req.put("action", "2");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", "0");
		// Longitude goes to bdx and latitude to bdy, the reverse of the constructor's (lat, lng)
		// order.
		req.put("bdx", String.valueOf(lng));
		req.put("bdy", String.valueOf(lat));
		req.put("loc", loc);
		req.put("oper", "1");
		return req;
	}
}
