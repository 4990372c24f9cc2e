/*
 * Changes the account password after the user enters an SMS code that this screen sent. Tapping
 * the get-code button stores a code in authCode, sends it as message text, and starts a one-second
 * Timer. Because the TimerTask runs off the main thread, it only posts messages to myhandler,
 * which updates the button label and ends the countdown. The save button checks the typed code
 * against authCode, validates both password fields, then posts command 19 built by doSave and
 * closes the screen on reply code "0". The fields time, mTimer and authCode are shared between the
 * click handlers, the timer thread and the handler.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改密码(已废弃，使用ChangPasswordActivity2替换)
 * 
 */
@Deprecated
public class ChangPasswordActivity extends LemiActivity implements
		OnClickListener {

	/**
	 * Created on each get-code tap and set back to null when the countdown ends; while a countdown
	 * runs the button is disabled, so only one Timer exists at a time.
	 */
	private Timer mTimer;
	private String TAG = ChangPasswordActivity.class.getSimpleName();
	private Button mGetCode;
	/**
	 * Message codes for myhandler: the first refreshes the countdown label, the second ends the
	 * countdown.
	 */
	private final int GET_MSG_UPDATE_TIME_CODE = 0x1001;
	private final int WAIT_TIME_END_CODE = 0x1002;
	/**
	 * Set by doSendTask before its request is sent; it stays null until the first get-code tap, so
	 * every save is rejected at the code check until then.
	 */
	private String authCode;
	private ImageView mDeleteNewPassword;
	private ImageView mDeleteConfirm;
	/**
	 * et and okpwd are bound in setShowPwdEvent, and setDeleteEvent reads them, so it must run
	 * after it.
	 */
	private EditText et;
	private EditText okpwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changpassword);
		setBackEvent();
		setSaveEvent();
		setShowPwdEvent();
		setGetCodeEvent();
		// Must stay after setShowPwdEvent, which assigns the et and okpwd fields that this call
		// attaches watchers to; swapping the calls would dereference null fields.
		setDeleteEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks and drops queued messages, so no label update reaches views of a
		// destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	private void setSaveEvent() {
		Button save = (Button) findViewById(R.id.chang_save);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String code = getItemText(R.id.chang_code);
				if (code == null || code.length() == 0) {
					Util.toast(getString(R.string.tip_input_sms_code));
					return;
				}
				// The typed code must equal authCode exactly, and authCode must have at least six
				// characters; for example, a typed code matching a five-character authCode is
				// still rejected.
				if (authCode == null || !authCode.equals(code) || authCode.length() < 6) {
					Util.toast(getString(R.string.error_sms_code_wrong));
					return;
				}
				String newpw = getEditText(R.id.chang_new);
				String okpw = getEditText(R.id.chang_confirm);
				if (Util.isBlank(newpw)) {
					Util.toast(R.string.chang_new_empty);
					return;
				} else if (newpw.length() < 6 || newpw.length() > 20) {
					Util.toast(getString(R.string.error_psd_length_wrong));
					return;
				}
				if (Util.isBlank(okpw)) {
					Util.toast(R.string.chang_confirm_empty);
					return;
				} else if (okpw.length() < 6 || okpw.length() > 20) {
					Util.toast(getString(R.string.error_psd_length_wrong));
					return;
				}
				// Compared only after both fields pass their own checks, so the mismatch message
				// appears only for two well-formed entries.
				if (!newpw.equals(okpw)) {
					Util.toast(R.string.chang_dismatch);
					return;
				}
				if (checkNetState()) {
					saveData();
				}
			}

		});
	}

	/**
	 * Hides the progress indicator on both outcomes; on a network error the failure is only
	 * logged, and the user sees no message.
	 */
	private void saveData() {
		showProgress(true);
		JSONObject request = doSave().getJsonObject();
		LogUtil.d(TAG, "saveData");
		JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}

	/**
	 * Command 19, action 3; cid is sent both as cid and as mobile. The old password comes from the
	 * LOGIN_MM preference, with a fixed fallback, not from any field on this screen, and the new
	 * password is sent twice as newPwd and newPwd2.
	 */
	public JsonRequest doSave() {
		String newpwd = getEditText(R.id.chang_new);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "19");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("mobile", getApp().getCid());
		String oldpwd = getApp().getSharedPreferencesValues(
				"LOGIN_MM", "123456");
		req.put("oldPdw", oldpwd);
		req.put("newPwd", newpwd);
		req.put("newPwd2", newpwd);
		return req;
	}

	/**
	 * A reply whose "code" key is missing makes getString throw; the catch only logs it, so the
	 * user gets neither toast.
	 */
	private void doResult(JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				Util.toast(getMyString(R.string.ok_save_success));
				onBackPressed();
			} else {
				Util.toast(getMyString(R.string.error_save_fail));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "change pwd", ex);
		}
	}

	/**
	 * Installs EmojiFilter on both new-password fields. On each checkbox click, reads the state
	 * after the toggle and switches both fields between visible and masked input together.
	 */
	private void setShowPwdEvent() {
		final CheckBox showpwd = (CheckBox) findViewById(R.id.chang_show);
		et = (EditText) findViewById(R.id.chang_new);
		okpwd = (EditText) findViewById(R.id.chang_confirm);
		et.setFilters(new InputFilter[]{new EmojiFilter(),});
		okpwd.setFilters(new InputFilter[]{new EmojiFilter(),});
		showpwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showpwd.isChecked()) {
					et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					okpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					okpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

	}

	private void setGetCodeEvent() {
		mGetCode = (Button) findViewById(R.id.btn_getCode);
		mGetCode.setOnClickListener(this);
	}
	/**
	 * Each clear icon is shown only while its field holds non-whitespace text; INVISIBLE keeps the
	 * icon's layout space, so the fields do not shift. Both icons route through onClick, which
	 * empties the matching field.
	 */
	private void setDeleteEvent() {
		mDeleteNewPassword = (ImageView) findViewById(R.id.iv_delete1);
		mDeleteConfirm = (ImageView) findViewById(R.id.iv_delete2);
		mDeleteNewPassword.setOnClickListener(this);
		mDeleteConfirm.setOnClickListener(this);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et.getText().toString().trim().length() > 0) {
					mDeleteNewPassword.setVisibility(View.VISIBLE);
				} else {
					mDeleteNewPassword.setVisibility(View.INVISIBLE);
				}
			}
		});
		okpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (okpwd.getText().toString().trim().length() > 0) {
					mDeleteConfirm.setVisibility(View.VISIBLE);
				} else {
					mDeleteConfirm.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so its messages run there; the timer thread
	 * only posts what codes to it and never touches views itself.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MSG_UPDATE_TIME_CODE:
				// Shows time after the timer thread has decremented it, so the first refresh reads
				// 59.
				mGetCode.setText(String.format(getString(R.string.txt_get_code_wait), time));
				break;
			case WAIT_TIME_END_CODE:
				getSmsClearTimerByhandler();
				break;
			}
		}
	};

	/**
	 * Stops and forgets the timer, restores the normal label, re-enables the button and resets
	 * time to 60 for the next tap.
	 */
	private void getSmsClearTimerByhandler() {
		mTimer.cancel();
		mTimer = null;
		mGetCode.setText(getString(R.string.txt_get_sms_code));
		mGetCode.setEnabled(true);
		time = 60;
	}
	/**
	 * Seconds remaining in the countdown; decremented on the timer thread and read on the main
	 * thread.
	 */
	private int time = 60;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_getCode:
			satartWaitReceiveMSG();
			break;
			case R.id.iv_delete1:
				et.setText("");
				break;
			case R.id.iv_delete2:
				okpwd.setText("");
				break;
			default:
				break;
		}
	}

	/**
	 * authCode is replaced before the request goes out, so a second tap invalidates the previous
	 * code. Success and failure only show a toast.
	 */
	private void doSendTask() {

		authCode = Util.getAuthCode();
		String content = String.format(getString(R.string.txt_sms_code) + ":%s", authCode);
		JSONObject request = doQuery(content).getJsonObject();
		LogUtil.d(TAG, "doSendTask");

		MyRequest.requestPost("http://www.school-app.example/jsonclient", request, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.i(response.toString());
				Util.toast(getString(R.string.ok_get_sms_code));
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.toast(getString(R.string.error_get_sms_code_fail));
			}
		});

    }


	/**
	 * Command 111, action 1, type 1; cid is also sent as the mobile number, and content carries
	 * the full message text including the code.
	 */
	private JsonRequest doQuery(String content) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "111");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("type", "1");

		req.put("mobile", getApp().getCid());
		req.put("content",content);
		return req;
	}

	/**
	 * With delay 0 the first tick runs at once and drops time from 60 to 59. After 60 ticks time
	 * is 0, and the next tick, about 60 seconds after the tap, sends the end message that
	 * re-enables the button.
	 */
	private void satartWaitReceiveMSG() {
		mGetCode.setText(String.format(getString(R.string.txt_get_code_wait),
				time));
		mGetCode.setEnabled(false);
		mTimer = new Timer();
		mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);
		doSendTask();
	}

	/**
	 * Runs once per second on the Timer thread: while time is above zero it decrements time and
	 * requests a label refresh; at zero it asks the handler to cancel the timer and restore the
	 * button.
	 */
	private class GetRegisterMsgTask extends TimerTask {
		@Override
		public void run() {
			if (time > 0) {
				--time;
				myhandler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
			} else {
				myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with the page end in onPause under the same key.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.my_changePassword); // 统计页面
		MobclickAgent.onEvent(this,UmengEventKey.my_changePassword);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_changePassword);
	}
}
