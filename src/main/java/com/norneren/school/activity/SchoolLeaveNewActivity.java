/*
 * Builds a leave or attendance record for one student and submits it to the server. The user picks
 * the student in SelectSingleStudentActivity (request code 1), picks the start and end days from
 * one shared TimePickerView, chooses a type in the radio group and types a reason. The send button
 * checks the student, the reason and the date order, then doUpdate builds the JSON command and
 * saveData queues it on the app's Volley queue. doResult returns result 2 and closes the screen
 * when the server code is "0". The call order in onCreate matters: showData must create
 * mPickerView before setDate1Event attaches its listener, and setQueryEvent must bind reason
 * before saveData reads it.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.activity.SelectSingleStudentActivity;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 请假
 */
public class SchoolLeaveNewActivity extends LemiActivity implements View.OnClickListener{
	
	private String TAG = SchoolLeaveNewActivity.class.getSimpleName();
	
	private RelativeLayout rl_name;
	private TextView tv_name;
	
	private Button send;
	private EditText reason;
	
	private RadioGroup group;
	/**
	 * Sent as "attendtype". The initial "3" matches the radio button rbexception, which
	 * setRadioGroup checks by default; rbout switches it to "2".
	 */
	private String ctype = "3";

	//////////////////////////////////////////自定义时间
	private static String TYPE = "3";
	/**
	 * Both dates stay null until setDate1Event sets them to now, so saveData depends on that call
	 * having run in onCreate.
	 */
	private Date startDate = null, endDate = null;
	private String classid = "";
	private TimePickerView mPickerView;
	/**
	 * Starts as an empty bean, so the send check fails on a blank id or name. onActivityResult may
	 * replace it with null when no "bean" extra comes back.
	 */
	private StudentBean studentBean = new StudentBean();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_leave_new);
		initView();
		showData();
		setQueryEvent();
		setDate1Event();
		setDate2Event();
		setBackEvent();
		setRadioGroup();
		setGuestureEvent(this, R.id.parentframe);
		if (!checkNetState()) {
			return;
		}
	}

	private void initView(){
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		
		rl_name.setOnClickListener(this);
	}
	
	/**
	 * showData:初始化界面. <br/> 
	 */
	private void showData(){
		classid = getIntent().getStringExtra("classid");
		
		//时间选择器
		mPickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		// The picker opens on today's date.
		mPickerView.setTime(new Date());
		mPickerView.setCyclic(false);
		mPickerView.setCancelable(true);
	}
	
	/*****************************************
	 * 选择开始时间
	 * 
	 *****************************************/
	private void setDate1Event() {
		final TextView rq1 = (TextView) findViewById(R.id.rq1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Both dates start on the same day, so the end-not-before-start check passes if the user
		// never opens the picker.
		startDate = new Date(); //默认值
		endDate = startDate;
		String date1 = sdf.format(startDate);
		setItemText(R.id.rq1, date1);
		setItemText(R.id.rq2, date1);
		rq1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static TYPE tells the one shared callback which field the chosen date
				// belongs to. It is set just before the picker is shown.
				TYPE = "1";
				hideSoftInputView();
				mPickerView.show();
			}
		});

		//时间选择后回调
		mPickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Any value other than "1" updates the end date, so the initial "3" would be
				// treated as the end date.
				if(TYPE.equals("1")){
					startDate = date;
					setItemText(R.id.rq1, getTime(date));
				}else{
					endDate = date;
					setItemText(R.id.rq2, getTime(date));
				}
			}
		});
	}
	

	/*****************************************
	 * 选择结束时间
	 * 
	 ****************************************/

	private void setDate2Event() {
		final TextView rq2 = (TextView) findViewById(R.id.rq2);
		rq2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TYPE = "2";
				hideSoftInputView();
				mPickerView.show();
			}
		});
	}
	
	/*****************************************
	 * 保存数据到服务器
	 * **************************************/
	private void saveData(){
		String _reason = reason.getText().toString().trim();
		if(Util.isBlank(_reason)){
			showDialogOne(this, getString(R.string.txt_tip), getString(R.string.tip_leave_reason_no));
			return;
		}
		// Compares millisecond values: equal times pass, and an end earlier than the start stops
		// the submit with a dialog.
		if (!(endDate.getTime() >= startDate.getTime())) {
			showDialogOne(this, getString(R.string.txt_tip), getString(R.string.tip_endtime_starttime));
			return;
		}
		
		// Each of the two callbacks below hides this progress dialog again.
		Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
		JsonRequest jsonRequest = doUpdate();
		JSONObject jsonObject = jsonRequest.getJsonObject();
		LogUtil.d(TAG, jsonObject.toString());
		JsonObjectRequest myReq = new JsonObjectRequest(Constants.MT_JSON_SERVICE, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						Util.hideProgress();
						doResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Util.hideProgress();
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(myReq);
	}
	
	/*****************************************
	 * 保存按钮
	 * 
	 *****************************************/
	private void setQueryEvent() {
		reason = (EditText) findViewById(R.id.reason);
		reason.setFilters(new InputFilter[] { new EmojiFilter() }); // 禁止emoji表情
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null bean means the selection screen returned data without a "bean" extra.
				if(studentBean == null){
					Util.showToast(SchoolLeaveNewActivity.this, "请选择一个学生");
				}else if(TextUtils.isEmpty(studentBean.getId()) || TextUtils.isEmpty(studentBean.getName())){
					Util.showToast(SchoolLeaveNewActivity.this, "请选择一个学生");
				}else {
					saveData();
				}
			}
		});
	}
	
	
	private JsonRequest doUpdate() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "39");
		
		jsonRequest.put("action", "5");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", getApp().getCid());
		jsonRequest.put("classid", classid);
		// Dates are sent as the displayed yyyy-MM-dd text, not taken from startDate and endDate.
		jsonRequest.put("starttime", getItemText(R.id.rq1));
		jsonRequest.put("endtime", getItemText(R.id.rq2));
		jsonRequest.put("stuname", studentBean.getName());
		jsonRequest.put("stuid", studentBean.getId());
		jsonRequest.put("attendtype", ctype);
		// The reason is read again from the field through getEditText; the trimmed _reason in
		// saveData is used only for the blank check.
		jsonRequest.put("opercontent", getEditText(R.id.reason));
		
		return jsonRequest;
	}

	private void doResult(JSONObject jo) {
		try {
			// getString throws if "code" is missing. The catch below only logs that case, so the
			// user sees no message.
			if ("0".equals(jo.getString("code"))) {
				showToast(getApplicationContext(), getString(R.string.submit_successful));
				// Hands the original intent back to the caller with result code 2 before leaving.
				setResult(2, getIntent());
				onBackPressed();
			} else {
				Util.showToast(this, getString(R.string.submit_failed));
			}
		} catch (Exception ex) {
			LogUtil.d(TAG, "qry attence", ex);
		}
	}
	
	private void setRadioGroup() {
		group = (RadioGroup) findViewById(R.id.radioGroup);
		group.check(R.id.rbexception); // 默认为从异常
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rbexception:
					ctype = "3";
					break;
				case R.id.rbout:
					ctype = "2";
					break;
				default:
					break;
				}
			}
		});
	}
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Request 1 is the student picker started from rl_name in onClick.
	        if(requestCode == 1 && data != null){
	        	studentBean = data.getParcelableExtra("bean");
	        	if(studentBean != null){
	        		tv_name.setText(studentBean.getName() == null ? "" : studentBean.getName());
	        	}
	        }
	    }

	/**
	 * One format serves both the labels and the starttime and endtime values in the payload.
	 */
	public static String getTime(Date date) {// 可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            //友盟统计
            MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
            MobclickAgent.onResume(this);          //统计时长
            MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }
    @Override
    protected void onPause() {
            super.onPause();
            //友盟统计
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); 
        MobclickAgent.onPause(this);
    }

	@Override
	public void onClick(View v) {
		// Only rl_name registers this activity as its click listener.
		switch (v.getId()) {
		case R.id.rl_name:
			Intent intent = new Intent(this, SelectSingleStudentActivity.class);
			intent.putExtra("classid", classid);
			intent.putExtra("isShowClass", false);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;

		default:
			break;
		}
		
	}
}
