/*
 * Shows the About screen with the app version, links to the agreement and disclaimer pages, and an
 * update check. On creation it posts a version-check JSON body through the app's Volley request
 * queue. Only a response with code "0" stores the update text and download URL in LemiContext's
 * static fields and passes them to UpdateManager. Any other code, a network error or a parse
 * failure is just logged. onResume and onPause bracket the page for analytics.
 */
package com.norneren.mt.client.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.autoupdate.UpdateManager;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AboutActivity extends LemiActivity {

	/**
	 * Assigned only when a response reports code "0"; otherwise it stays null.
	 */
	private UpdateManager mUpdateManager;
	private String TAG = "AboutActivity";
	private TextView version_update_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		setBackEvent();
		// Must be found before setVername runs, because setVername writes into it.
		version_update_time = (TextView) findViewById(R.id.version_update_time);
		setGuestureEvent(this, R.id.parentframe);
		setAgreementEvent();
		setDisclaimerEvent();
		setVername();
		// The check is asynchronous, so onCreate returns before any result reaches doResult.
		checkUpdate();
	}

	private void checkUpdate() {
		// checkVersion supplies the fields, and getJsonObject turns them into the request body.
		JSONObject body = checkVersion().getJsonObject();
		final String url = "https://www.app-server.example/jsonclient";
		LogUtil.d(TAG, body.toString());
		// 更新请求结果放入 LemiContext.newVersionURL,和LemiContext.updateContent
		JsonObjectRequest versionReq = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				LogUtil.d(TAG, jo.toString());
				doResult(jo);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, error);
			}
		});
		// Nothing is sent until the request is queued, and Volley delivers onResponse on the main
		// thread, so doResult can show UI.
		getApp().addToRequestQueue(versionReq);
	}

	/**
	 * A missing key throws inside the try and is only logged. A reply such as {"code":"1"} leaves
	 * LemiContext untouched and shows no prompt.
	 */
	private void doResult(JSONObject jo) {
		try {
			String code = jo.getString("code");
			if ("0".equals(code)) {
				// Both static fields are set before UpdateManager is built, which receives them as
				// arguments.
				LemiContext.updateContent = jo.getString("mContent");
				LemiContext.newVersionURL = jo.getString("dlUrl");
				// 显示更新内容
				mUpdateManager = new UpdateManager(this, LemiContext.updateContent, LemiContext.newVersionURL, false);
				mUpdateManager.checkUpdateInfo(this);
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e);
		}
	}

	/**
	 * Every field is a fixed constant, so each call builds the same body.
	 */
	private JsonRequest checkVersion() {
		final String CMD = "28", ACTION = "1", CT = "mtg", TID = "0", CID = "0", EDTIME = "2018-10-09";
		final JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", CMD);
		jsonRequest.put("action", ACTION);
		jsonRequest.put("tid", TID);
		jsonRequest.put("cid", CID);
		jsonRequest.put("edTime", EDTIME);
		jsonRequest.put("ct", CT);
		return jsonRequest;
	}

	private void setVername() {
		// This is the fallback: if the package lookup fails, only the label is shown, with no
		// version number.
		String verName = getMyString(R.string.about_version);
		try {
			// The lookup uses a hard-coded package name; if it does not match an installed
			// package, NameNotFoundException sends control to the fallback.
			verName = getMyString(R.string.about_version) + getPackageManager().getPackageInfo("com.teltaria.mxteacher.gardener", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("mx", e);
		}
		setItemText(R.id.version_name, verName);
		String versionUpdate = "2018-10-09";
		version_update_time.setText(getMyString(R.string.version_update) + versionUpdate);
	}

	private void setAgreementEvent() {
		// 用户协议
		TextView tv = (TextView) findViewById(R.id.about_protocal);
		// Wrapping the text in <u> and passing it through Html.fromHtml shows the label
		// underlined.
		tv.setText(Html.fromHtml("<u>" + getString(R.string.about_protocal) + "</u>"));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AboutActivity.this, AgreementActivity.class);
			}
		});
	}

	private void setDisclaimerEvent() {
		// 免责声明
		TextView tv = (TextView) findViewById(R.id.about_disclaimer);
		tv.setText(Html.fromHtml("<u>" + getString(R.string.about_disclaimer) + "</u>"));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AboutActivity.this, DisclaimerActivity.class);
			}
		});

	}

	/**
	 * Analytics counts the event on every resume, not only the first. It must stay paired with
	 * onPause so that page start and end enclose the visible period.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		MobclickAgent.onPageStart(UmengEventKey.my_update);
		MobclickAgent.onEvent(this, UmengEventKey.my_update);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		MobclickAgent.onPageEnd(UmengEventKey.my_update);
	}
}
