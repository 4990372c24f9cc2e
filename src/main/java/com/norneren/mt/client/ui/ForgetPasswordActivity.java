/*
 * Resets a forgotten password by phone in two stages. Tapping the code button checks for an
 * 11-digit number and starts a once-a-second countdown that disables the button. It also generates
 * a verification code locally and sends it by SMS through the JSON service, and a successful send
 * unlocks the reset button. The reset step compares the typed code with the stored authCode,
 * validates the password and number, and posts command 19, action 3. The timer thread only counts
 * down and posts messages, while all view changes happen in myhandler on the main thread; on
 * success the mobile and password return to the caller with result code 100.
 */
package com.norneren.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private Button btn_getCode;
	private final String TAG = "ForgetPasswordActivity";
	private Timer mTimer;
	private TextView find_pasword_buton;
	private ImageView back;
	/**
	 * Seconds left in the resend countdown: the timer thread decrements it, myhandler reads it to
	 * update the button label, and it is reset to 60 when the countdown ends.
	 */
	private int time = 60;
	/**
	 * Code generated for the latest send; it stays null until a code is requested, and each new
	 * request replaces it, so only the most recent SMS code is accepted.
	 */
	private String authCode;
	private TextView mTitle;
	private RelativeLayout parentframe;
	private EditText et_mobile, verification_code_et, et_password;
	/**
	 * Message ids for myhandler: refresh the countdown label, stop the countdown, and unlock the
	 * reset button.
	 */
	private final int GET_MSG_UPDATE_TIME_CODE = 0x1001;
	private final int WAIT_TIME_END_CODE = 0x1002;
	private final int GET_SMS_SUCCESS_CODE = 0x1003;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);

		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown and drops pending messages so neither runs against a destroyed
		// activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	private void initView() {
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		parentframe = (RelativeLayout) findViewById(R.id.parentframe);
		et_password = (EditText) findViewById(R.id.et_password);
		find_pasword_buton = (TextView) findViewById(R.id.find_pasword_buton);
		find_pasword_buton.setClickable(false);
		back = (ImageView) findViewById(R.id.back);
		mTitle = (TextView)findViewById(R.id.tv_common_title);
		mTitle.setText(R.string.find_password);
		et_password.setFilters(new InputFilter[] { new EmojiFilter() });
	}

	private void setListener() {
		btn_getCode.setOnClickListener(this);
		parentframe.setOnClickListener(this);
		find_pasword_buton.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.btn_getCode:
			satartWaitReceiveMSG();
			break;
		case R.id.find_pasword_buton:
			findPassword();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A launched screen's result code 100 is relayed with its password and the typed number,
		// using the same code this screen sets on its own success.
		if(100==resultCode){
			Intent i = new Intent();
			i.putExtra("password",  data.getStringExtra("password"));
			i.putExtra("mobile",    et_mobile.getText().toString().trim());
			setResult(100, i);
			finish();
		}
	}

	private void satartWaitReceiveMSG() {
		String mobile = et_mobile.getText().toString().trim();
		// The number must be exactly 11 characters after trimming; 10 or 12 characters are
		// refused.
		if(mobile==null||mobile.length()!=11){
			Util.showToast(this, this.getString(R.string.please_enter_the_correct_phone_number));
			return;
		}
		verification_code_et.requestFocus();
		btn_getCode.setText(time + getString(R.string.get_after_seconds));
		btn_getCode.setEnabled(false);
		mTimer = new Timer();
		// A delay of 0 runs the first tick at once, so the label drops from 60 to 59 right away;
		// after 60 ticks time is 0, and the next tick, about 60 s in, ends the countdown.
		mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);
		doSendTask(mobile);
	}

	private void doSendTask(String phone) {
		// The code is made on the device, kept in authCode and embedded in the SMS text, so the
		// later check in findPassword happens locally.
		authCode = Util.getAuthCode();
		String content = String.format("验证码:%s", authCode);
		JsonRequest jr = doQuery(content,phone);
		JSONObject request = jr.getJsonObject();
		MyRequest.requestPost("http://www.service-host.example/jsonclient", request,TAG, new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(response.toString());
						parserGetSMSResponseJson(response);
					}
					@Override
					public void onMyError(VolleyError error) {
						// A failed send only shows a toast; the countdown keeps running until it
						// ends on its own.
						Util.toast(getString(R.string.sms_vcode_sent_failure));
					}
				});
	}
	 
	private JsonRequest doQuery(String content,String phone) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "111");
		req.put("action", "1");
		req.put("tid", "0");
		// The phone number fills both cid and mobile in this request.
		req.put("cid", phone);
		req.put("type", "1");
		req.put("mobile", phone);
		req.put("content", content);
		return req;
	}

	private void parserGetSMSResponseJson(JSONObject response){
		try {
			String code = response.getString("code");			
			String showMsg;
			if ("1014".equals(code)) { // 手机号未注册
				showMsg = getString(R.string.phone_number_not_registered);
				// An unregistered number ends the countdown and re-enables the button at once;
				// every other code is treated as sent and unlocks the reset button.
				myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
			} else {
				showMsg = getString(R.string.send_sms_vcode_success);
				myhandler.sendEmptyMessage(GET_SMS_SUCCESS_CODE);
			}
			Util.toast(showMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void findPassword() {
		String code = verification_code_et.getText().toString().trim();
		// Checks run in order (code length, code match, password length, then number), and the
		// first failure shows its toast and stops.
		if (code == null || code.length() != 6) {
			Util.showToast(this, getString(R.string.vcode_empty_less_6));
			return;
		}
		// A mismatch and the case where no code was ever sent give the same error toast.
		if (authCode == null || !authCode.equals(code)) {
			Util.showToast(this, getString(R.string.vcode_error));
			return;
		}
		String password = et_password.getText().toString().trim();
		if (password == null || password.length() < 6) {
			Util.showToast(this, getString(R.string.enter_at_least_6_digits_password));
			return;
		}
		String mobile = et_mobile.getText().toString().trim();
		if(mobile==null||mobile.length()!=11){
			Util.showToast(this, this.getString(R.string.please_enter_the_correct_phone_number));
			return;
		}
		findPasswordReqeust(password,mobile);
	}

	private void findPasswordReqeust(String password,String mobile) {
		JsonRequest jr = getFindPasswordJson(password,mobile);
		JSONObject request = jr.getJsonObject();
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request,TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response) {
					LogUtil.i(response.toString());
					// mobile and password are captured from the enclosing parameters, which Java
					// allows because they are never reassigned.
					findPasswordSuccess(response,mobile,password);
				}
				@Override
				public void onMyError(VolleyError error) {
					Util.showToast(getApplicationContext(), getString(R.string.set_password_failure));
				}
			});
	}

	private void findPasswordSuccess(JSONObject response,String phone,String password) {
		try {
			String code = response.getString("code");
			if ("0".equals(code)) {
				setPwdSuccess(phone,password);
			} else {
				Util.showToast(getApplicationContext(), getString(R.string.set_password_failure));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setPwdSuccess(String phone,String password){
		Util.showToast(getApplicationContext(), getString(R.string.set_password_successfully));
		Intent i = new Intent();
		i.putExtra("password", password);
		i.putExtra("mobile", phone);
		setResult(100, i);
		finish();
	}
	private JsonRequest getFindPasswordJson(String password,String mobile){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "19");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", mobile);
		req.put("mobile", mobile);
		// Same body as the request in FindPasswordActivity, except cid is the phone number and the
		// stored old password is read through the shared LemiApp instance.
		String oldpwd = LemiApp.getInstance().
				getSharedPreferencesValues("LOGIN_MM", "123456");
		req.put("oldPdw", oldpwd);
		req.put("zh", "1");
		req.put("newPwd", password);
		req.put("newPwd2", password);
		return req;
	}
	/**
	 * Created on the main thread without an explicit looper, so it handles messages there; this is
	 * how timer-thread ticks reach the button.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MSG_UPDATE_TIME_CODE:
				btn_getCode.setText(time + ForgetPasswordActivity.this.getString(R.string.get_after_seconds));
				break;
			case WAIT_TIME_END_CODE:
				getSmsClearTimerByhandler();
				break;
			case GET_SMS_SUCCESS_CODE:
				getSmsSuccessByhandler();
				break;
			}
		};
	};

	private void getSmsClearTimerByhandler() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		btn_getCode.setText(R.string.get_identifying_code);
		btn_getCode.setEnabled(true);
		// Reset so the next request starts a full 60-second countdown.
		time = 60;
	}

	private void getSmsSuccessByhandler() {
		// Reached only after a send is reported as successful; the button is recolored to show it
		// is now active.
		find_pasword_buton.setClickable(true);
		find_pasword_buton.setBackgroundColor(getResources().getColor(R.color.red_light)); 
		find_pasword_buton.setTextColor(getResources().getColor(R.color.common_white));
	}

	private class GetRegisterMsgTask extends TimerTask {
		@Override
		public void run() {
			// Once time is 0, each tick posts the end message until getSmsClearTimerByhandler
			// cancels the timer.
			if (time > 0) {
				time--;
				myhandler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
			} else {
				myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.forgot);
		MobclickAgent.onEvent(this, UmengEventKey.forgot);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.forgot);
	}
}
