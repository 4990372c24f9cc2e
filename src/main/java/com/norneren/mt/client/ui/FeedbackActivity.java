/*
 * Collects a free-text suggestion and posts it to the JSON service as command 9, action 2.
 * Pressing save reads the text and rejects blank input with a dialog. Otherwise it shows progress
 * and calls addData, which builds the body through doAdd and queues a Volley request. The reply
 * goes to doResult: code "0" finishes with result 1, and anything else shows a failure dialog.
 * Analytics page tracking opens in onResume and closes in onPause.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FeedbackActivity extends LemiActivity{
	private String TAG = "FeedbackActivity";
	/**
	 * Set by the click handler just before addData runs, and read by doAdd when it builds the
	 * body.
	 */
	private String content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		setBackEvent();
		setSaveEvent();

		setGuestureEvent(this, R.id.parentframe);

		if (!checkNetState()) {

		}
	}
	
	private void addData() {
		JsonRequest jr = doAdd();
		JSONObject request = jr.getJsonObject();
		LogUtil.d(TAG, request.toString());

		// Volley delivers both callbacks on the main thread, so they can touch views directly; a
		// network error only hides progress and shows the user nothing.
		JsonObjectRequest req = new JsonObjectRequest("http://www.service-host.example/jsonclient", request,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showProgress(false);
				doResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, error);
				showProgress(false);
			}
		});
		
		getApp().addToRequestQueue(req);
	}

	private void setSaveEvent() {
		Button btn_save = (Button) findViewById(R.id.btn_save);

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				content = getEditText(R.id.et_content);

				if (Util.isBlank(content)) {
					showDialogOne(FeedbackActivity.this,
							getString(R.string.txt_tip),
							getString(R.string.please_enter_your_suggestions));
				} else {
					showProgress(true);
					addData();
				}
			}
		});
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd",       "9");
		req.put("action",    "2");
		req.put("tid",       "0");
		// The stored cid is sent both as cid and, below, as userName.
		req.put("cid",       getApp().getCid());
        
		req.put("contents",  content);
		// Submission time is sent as a formatted local timestamp string, for example "2000-01-31
		// 09:05:00".
		req.put("feedtime",  Util.getNowStr("yyyy-MM-dd HH:mm:ss"));
		req.put("types",     "使用问题");
		req.put("userName",  getApp().getCid());
		req.put("mail",      "无");

		return req;
	}
	
	private void doResult(JSONObject jo) {
		showProgress(false);

		try {
			// getString throws when "code" is missing; that lands in the catch, which only logs
			// and leaves the screen open with no message.
			String code = jo.getString("code");
			if ("0".equals(code)) {
				Intent i = new Intent();
				setResult(1, i);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			} else {
				showDialogOne(this, getString(R.string.txt_tip), getString(R.string.submit_failed));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", TAG, ex);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.my_add_feedback);
		MobclickAgent.onEvent(this, UmengEventKey.my_add_feedback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_add_feedback);
	}

}
