/*
 * Shows a paged grid of absent students for the selected class and date, reached with an optional
 * title extra. The base grid activity supplies the class picker, the pull-to-refresh grid, the
 * loadFinish flag and httpHandler. The date picker, pull-down, pull-up and a return from the reply
 * screen all set PageNum and call requestNetworkData. The adapter processes each reply together
 * with the page number. Tapping a student copies its fields into an OrderNameBean and opens the
 * reply screen with request code 1, and the reload in onActivityResult depends on that code.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVSelClassBaseGridViewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseOrderStudentOfOutListAdapter;
import com.norneren.course.bean.CourseStudentInfoBean;
import com.norneren.course.bean.OrderNameBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Description:缺勤界面
 */
public class CourseOrderStudentOfOutListActivity extends LemePLVSelClassBaseGridViewActivity implements AdapterView.OnItemClickListener{
	/** 打印TAG */
	private String TAG = CourseOrderStudentOfOutListActivity.class.getSimpleName();

	/**返回键*/
	private ImageView back;

	/**当前页数*/
	private int PageNum = 1;

	/**
	 * 日期
	 */
	private String opertime;

	/**扩展功能按钮*/
	private TextView tv_right;
	/**日期选择框*/
	private DatePickerDialog dialog;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_order_student_of_out);
		// Enables the class selector before initActivity runs, so the base class has its class
		// views ready when initData and initView run.
		initSelClassView(true);
		initActivity();
	}

	protected void initData() {
		super.initData();

	}

	protected void initView() {
		super.initView();
		findViewById(R.id.back).setOnClickListener(this);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);

		// A non-empty title extra replaces the default heading.
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			tv_common_title.setText(title);
		}else{
			tv_common_title.setText("缺勤追踪");
		}

		loadingView =  findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);

		// The adapter starts with no data. Each reply fills it through handleHttpResult.
		commonAdapter = new CourseOrderStudentOfOutListAdapter(this, null, R.layout.item_teacher_list);

		refreshView.getRefreshableView().setAdapter(commonAdapter);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		
		// Must stay after tv_right is assigned, because initDateDialog writes the formatted date
		// into it.
		initDateDialog();
	}
	/**
	 * Sets opertime to today, or to the parsed opertime when one is already set and parses, and
	 * builds the single date picker that the header button reopens. Month and day are zero-padded
	 * by hand: month index 2 with day 7 becomes "-03-07" after the year.
	 */
	private void initDateDialog(){
		Calendar calendar = Calendar.getInstance();
		// opertime is null when called from initView, so the picker starts on the device's current
		// date.
		if (!TextUtils.isEmpty(opertime)) {
			Date date = Util.getDateByTime(opertime);
			if (date != null) {
				calendar.setTime(date);
			}
		}

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		opertime = year + "-";
		// Calendar months are zero-based, so one is added before padding.
		if (month + 1 < 10) {
			opertime += "0" + (month + 1) ;
		} else {
			opertime += (month + 1);
		}
		if (dayOfMonth < 10) {
			opertime += "-" + "0" + dayOfMonth;
		} else {
			opertime += "-" + dayOfMonth;
		}
		tv_right.setText(opertime);
		// The picker opens on the date just formatted. After each pick it keeps the user's last
		// choice.
		dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker dp, int year, int month,int 
									dayOfMonth) {
								String myMonth,myDay;
				    			if(month+1 < 10){
				    				myMonth = "0"+(month+1);
				    			} else {
				    				myMonth = "" + (month+1);
				    			}
				    			if(dayOfMonth < 10){
				    				myDay = "0"+dayOfMonth;
				    			} else {
				    				myDay = "" + dayOfMonth;
				    			}
								opertime = year + "-" + myMonth + "-"+myDay;
								// Comparing with the header text skips the reload when the same
								// date is picked again.
								if(!opertime.equals(tv_right.getText().toString())){
									tv_right.setText(opertime);
									// A new date always restarts at page 1 before the request goes
									// out.
									PageNum = 1;
									Util.showProgress(
											CourseOrderStudentOfOutListActivity.this,
											getString(
													R.string.progress_requesting,
													false));
									requestNetworkData();
								}
							}
						}, year, month, dayOfMonth);

	}
	/**
	 * 设置监听
	 */
	protected void setListenerToView() {
		super.setListenerToView();
		// Pull-down records a refresh label and reloads page 1. Pull-up goes through loadFinish,
		// as its own comment describes.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// When loadFinish is set, pull-up fetches the next page.
				// Otherwise it only posts 4098 to httpHandler and sends no request.
				if (loadFinish) {
					PageNum++;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		refreshView.setOnItemClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// Cleared at the start of every request. The pull-up handler reads it, so a second page is
		// not requested while this one is pending.
		loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				// The adapter receives PageNum along with the reply and reports its outcome
				// through httpHandler.
				Util.hideProgress();
				((CourseOrderStudentOfOutListAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseStudentInfoBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.hideProgress();
				Util.toast(getString(R.string.error_network_wrong));
				// Tells the base grid through httpHandler that this load failed.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request code 1 is the reply screen started from onItemClick. Any return reloads page 1,
		// whatever the result code.
		case 1:
			PageNum = 1;
			requestNetworkData();
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the absence query from the school id, the selected class, the teacher's sid, the
	 * chosen date and the page number as a string.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "86");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());					//学校id
		// classid comes from the base class selector, so each class change queries that class.
		req.put("classid",classid);							//班级Id
		req.put("sid",getApp().getMy().getSid() );			//当前老师Id
		req.put("time", opertime);						//日期
		req.put("currpage", "" + PageNum); 										//当前页
		return req;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Copies the fields the reply screen reads into an OrderNameBean. The attendance id
		// becomes the bean id and the course name becomes its name.
		CourseStudentInfoBean bean = (CourseStudentInfoBean) commonAdapter.getItem(position);
		OrderNameBean item = new OrderNameBean();
		item.setId(bean.getAttendId());
		item.setClassname(classname);
		item.setStudentName(bean.getNickname());
		item.setOpertime(bean.getOpertime());
		item.setName(bean.getCourseName());
		item.setState(bean.getState());
		Intent intent = new Intent(CourseOrderStudentOfOutListActivity.this,CourseOrderNameReplyActivity.class);
		intent.putExtra("bean", item);
		// The student's own id goes separately under "tid", apart from the attendance id kept in
		// the bean.
		intent.putExtra("tid", bean.getId());
		intent.putExtra("className", classname);
		intent.putExtra("studentName", bean.getNickname());
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, such as class selection, before the back
		// and date cases here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.tv_right:
			dialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Every path that finishes this screen, including onBackPressed from the back button, plays
	 * the left-to-right exit pair.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}


	/** 统计需要 */
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page timing under the student_list key and logs one event per resume. onPause
		// ends the page with the same key so the pair matches.
		MobclickAgent.onPageStart(UmengEventKey.student_list);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.student_list);
	}

	/** 统计需要 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.student_list);
		MobclickAgent.onPause(this);
	}
}
