/*
 * Lets the user choose one or more classes and switch a lock state between normal and locked, then
 * saves both in one request. state_type starts as "0" and flips between "0" and "1" each time the
 * state text is tapped, and the text and colour change with it. selectData is replaced by the
 * class picker's result, and the chosen names are joined into tv_class. Saving checks that
 * tv_class is not blank, then posts the state plus one id/type object per selected class. On
 * success it returns result 1 and finishes.
 */
package com.norneren.classbrand.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailActivity extends LemePLVBaseActivity {
	private String TAG = DeviceDetailActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_common_title, tv_right;
	private TextView tv_class;//设备班级名称
	private TextView tv_device_state;//设备状态
	/**
	 * Request code used by navigation when it starts this screen for a result.
	 */
	private static final int REQUESTCODE = 2;
	private static String STATE_NORMAL_TYPE = "0";
	private static String STATE_LOCK_TYPE = "1";
	/**
	 * Starts at STATE_NORMAL_TYPE and is sent unchanged as state when saving.
	 */
	private String state_type = STATE_NORMAL_TYPE;
	/**
	 * Passed to the class picker and replaced by the list it returns. Each entry becomes one
	 * object in the classid array.
	 */
	private ArrayList<Classes> selectData=new ArrayList<>();

	public static void navigation(Activity fromActivity) {
		Intent intent = new Intent(fromActivity, DeviceDetailActivity.class);
		fromActivity.startActivityForResult(intent, REQUESTCODE);
		fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		initActivity();
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("锁定设备");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.save));
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_device_state=(TextView)findViewById(R.id.tv_device_state);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_class.setOnClickListener(this);
		tv_device_state.setOnClickListener(this);
	}
	@Override
	protected void requestNetworkData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.tv_device_state:
				// Each tap flips the state. "0" becomes "1" and shows 锁定 in red, and the next tap
				// goes back to "0" and 正常 in blue.
				if(state_type.equals(STATE_NORMAL_TYPE)){
					tv_device_state.setText("锁定");
					tv_device_state.setTextColor(Color.parseColor("#ff5454"));
					state_type=STATE_LOCK_TYPE;
				}else{
					tv_device_state.setText("正常");
					tv_device_state.setTextColor(Color.parseColor("#419bf9"));
					state_type=STATE_NORMAL_TYPE;
				}
				break;
			case R.id.tv_right:
				checkData();
				break;
			case R.id.tv_class:
				SelClassesActivity2.go2SelClasses(this,true,true,false,true, selectData);
				break;
			default:
				break;
		}
	}
	/**
	 * 校验数据
	 */
	private void checkData() {
		// Validation checks the displayed class text, not selectData. Any non-blank label allows
		// the submit.
		if(TextUtils.isEmpty(tv_class.getText().toString().trim())){
			Util.toast("请选择设备名称");
		}else {
			sumbitClassQue();
		}
	}
	/**
	 * 提交设备锁定数据
	 */
	private void sumbitClassQue() {
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		// request参数
		JSONObject requestParams = getClassParams();
		try {
			JSONArray array=new JSONArray();
			for(Classes classes:selectData){
				JSONObject object=new JSONObject();
				object.put("id",classes.getClassid());
				// type is "1" when the class id equals the user's sid and "0" otherwise. For
				// example, sid "9" gives class "9" type "1" and class "4" type "0".
				object.put("type",classes.getClassid().equals(getApp().getMy().getSid())?"1":"0");
				array.put(object);
			}
			// If building the array throws, the exception is only logged and the request is still
			// sent, possibly without classid.
			requestParams.put("classid",array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "sumbitClassQue: requestParams=" + requestParams);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "sumbitClassQue: response=" + response);
				try {

					// getString throws when code is missing. The catch below turns that into the
					// failure toast.
					if(response.getString("code").equals("0")){

						// The result is set before finish so the caller that started this screen
						// with REQUESTCODE receives code 1.
						setResult(1, getIntent());
						finish();

						Util.toast(R.string.operate_suceefully);
					}else {
						Util.toast(R.string.operate_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toast(R.string.operate_failed);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	private JSONObject getClassParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "70");
		request.put("cid", ((LemiApp) getApplicationContext()).getCid());
		request.put("tid", "0");
		request.put("state",state_type);
		request.put("action", ActionUtils.ACTION_SIXTY_ONE);
		return request.getJsonObject();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode){
			// The switch is on resultCode. 117 is the code the class picker's result arrives with
			// here.
			case 117:
				if(data!=null){
					// This can be null if the extra is absent. getTextClassNames then returns an
					// empty string, and the label clears.
					selectData=data.getParcelableArrayListExtra("selectData");
					tv_class.setText(getTextClassNames());
				}
				break;
			default:
				break;
		}
	}
	//将选中的班级名称拼接起来展示
	private String getTextClassNames() {
		String selectClassNames = "";
		if (selectData == null) return selectClassNames;
		for (Classes data : selectData) {
			// Every name is followed by ";", so classes "A" and "B" give "A;B;".
			selectClassNames = selectClassNames + data.getClassname() + ";";
		}
		return selectClassNames;
	}
}
