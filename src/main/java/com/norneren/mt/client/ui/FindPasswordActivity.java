/*
 * Lets the user set a new password of at least six characters and submits it as command 19, action
 * 3. A tap on next runs doNext, which checks the length and calls saveData. saveData builds the
 * body in save and queues a Volley request, and doResult handles the reply. On code "0" the new
 * password goes back to the caller with result code 100 and the activity closes.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class FindPasswordActivity extends LemiActivity implements View.OnClickListener{

	private String TAG = FindPasswordActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.findpassword);

		EditText et_password = (EditText) findViewById(R.id.et_password);
		// Emoji characters are filtered out of the password field as they are typed.
		et_password.setFilters(new InputFilter[] {
				new EmojiFilter()
		});
		
		setBackEvent();
		initView();
	}
	
	private void initView() {
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			doNext();
			break;
		default:
			break;
		}
	}

	private void doNext() {
		String password = getItemText(R.id.et_password);
		// Length is counted in chars, so "abcde" is refused and "abcdef" passes.
		if (password == null || password.length() < 6) {
			showToast(this, getString(R.string.enter_at_least_6_digits_password));
			return;
		}
		saveData(password);
	}

	private void saveData(String password) {
		showProgress(true);

		JsonRequest jr = save(password);
		JSONObject request = jr.getJsonObject();

		JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request,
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
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		
		getApp().addToRequestQueue(req);
	}

	private JsonRequest save(String password) {
		JsonRequest req = new JsonRequest();
		req.put("cmd",       "19");
		req.put("action",    "3");
		req.put("tid",       "0");
		req.put("cid",       getApp().getCid());
        
		// The phone number comes from the "mobile" extra of the launching intent.
		req.put("mobile",    getIntent().getStringExtra("mobile"));
		
		// The old password is read from stored preferences under "LOGIN_MM", falling back to a
		// fixed default when none is saved.
		String oldpwd = getApp().getSharedPreferencesValues("LOGIN_MM", "123456");
		req.put("oldPdw",    oldpwd);
		req.put("zh",        "1");
		req.put("newPwd",    password);
		// The same value fills both new-password fields, since this screen has a single password
		// input.
		req.put("newPwd2",   password);
		return req;
	}

	private void doResult(JSONObject jo) {
		hideImm();
		showProgress(false);

		// When checkNetState reports no network, the reply is ignored and the screen stays open.
		if (!checkNetState()) {
			return;
		}

		try {
			String code = jo.getString("code");
			if ("0".equals(code)) {
				showToast(getApplicationContext(), getString(R.string.set_password_successfully));
				Intent i = new Intent();
				// The returned password is read back from the input field, not taken from the
				// argument given to saveData.
				i.putExtra("password", getItemText(R.id.et_password));
				setResult(100, i);
				finish();
			} else {
				showToast(getApplicationContext(), getString(R.string.set_password_failure));
			}
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}
}
