/*
 * Runs a roll-call screen for one course. It settles which course to use, loads that course's
 * student attendance rows into a grid, lets the teacher select students, and posts one attendance
 * state for the whole selection. If the course id and name are in shared preferences, the students
 * are queried at once. Otherwise a course-list request, cached in ACache under TAG, picks the
 * first course and saves it, and the student query follows. The rows list is shared by the grid
 * adapter, the select-all helpers and the submit path. A successful submit sets result 1 and
 * queries again, so the grid shows the new states.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.course.adapter.CourseOrderNameAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.OrderNameBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.util.ACache;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseOrderNameActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
	private TextView tv_common_title,tv_right,tv_course;
	private ImageView back;
	private Button tv_late,tv_affair,tv_sick,tv_absent,tv_absenteeism, tv_normal;
	/**
	 * courseId and courseName identify the course sent to the student query and to the submit;
	 * time is read from the launching intent.
	 */
	private String courseId, courseName, time;
	private GridView gridview;
	private LinearLayout show_class_linear;
	private CourseOrderNameAdapter adapter;
	private ACache aCache;
	/**
	 * TAG is also the ACache key for the cached course list and the tag passed to each MyRequest
	 * call.
	 */
	private String TAG = CourseOrderNameActivity.class.getSimpleName();
	/**
	 * Rows shown in the grid, ordered by queryDataByServer; selection flags live on these beans,
	 * so getSelectData reads the selection straight from this list.
	 */
	private List<OrderNameBean> rows = new ArrayList<>();
	private  List<CourseBean> mCourseList = new ArrayList<>();
	private  List<CourseBean> mSelectCourseList = new ArrayList<>();
	/**
	 * Sent with each submit; taken from the course-list entry whose id matches courseId, or from
	 * the first course, and stays null when neither source is available.
	 */
	private String manager_id;
//	状态(1病假，2事假，3出勤，4迟到，5旷课，6缺席)
	private String type = "3";
	/**
	 * Last result of the course picker, passed back to it as "selectData" when it is reopened.
	 */
	private List<CourseBean> selCourseBeanList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_order_name2);
		initActivity();
	}

	/**
	 * Uses request code 1; the caller receives result 1 after any successful submit on this
	 * screen.
	 */
	public static void navigation(Activity fromActivity, String time) {
		Intent intent = new Intent(fromActivity, CourseOrderNameActivity.class);
		intent.putExtra("time", time);
		fromActivity.startActivityForResult(intent, 1);
		fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}



	@Override
	protected void initData() {
		aCache = ACache.get(FileManagerUtil.getDataCache());
		time = getIntent().getStringExtra("time");
	}

	@Override
	protected void initView() {
		back= (ImageView) findViewById(R.id.back);
		tv_common_title= (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("点名管理");
		gridview= (GridView) findViewById(R.id.gridview);
		tv_late= (Button)findViewById(R.id.tv_late);
		tv_affair= (Button)findViewById(R.id.tv_affair);
		tv_sick= (Button)findViewById(R.id.tv_sick);
		tv_absent= (Button)findViewById(R.id.tv_absent);
		tv_absenteeism= (Button)findViewById(R.id.tv_absenteeism);
		tv_normal= (Button)findViewById(R.id.tv_normal);
		show_class_linear= (LinearLayout) findViewById(R.id.ll_show_class);

		tv_course = (TextView) findViewById(R.id.tv_class_name);
		tv_course.setText("课程");

		// loadingView and emptyView are base-class fields that initData2GridView toggles.
		loadingView= findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.select_all);
		tv_right.setVisibility(View.VISIBLE);
		// onClick tells select-all from cancel by this view's current text, so the text doubles as
		// the selection state.
		tv_right.setOnClickListener(this);

	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_late.setOnClickListener(this);
		tv_affair.setOnClickListener(this);
		tv_sick.setOnClickListener(this);
		tv_absent.setOnClickListener(this);
		tv_absenteeism.setOnClickListener(this);
		tv_normal.setOnClickListener(this);
		show_class_linear.setOnClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// These locals shadow the fields; the fields are overwritten only when both saved values
		// are non-empty.
		String courseId  = LemiApp.getInstance().getSharedPreferencesValues("KEY_COURSE_ID", "");
		String courseName  = LemiApp.getInstance().getSharedPreferencesValues("KEY_COURSE_NAME", "");
		LogUtil.i(TAG, "courseId="+courseId+",courseName="+this.courseName);
		if(!courseId.isEmpty() && !courseName.isEmpty()) {
			this.courseId = courseId;
			this.courseName = courseName;
			tv_course.setText(this.courseName);
			// The cached course list is used only to recover manager_id for the saved course; with
			// no cache, manager_id stays as it was.
			JSONObject cached = aCache.getAsJSONObject(TAG);
			if (cached != null) {
				try {
					for (CourseBean bean : parseCourseItems(cached.getJSONArray("body"), CourseBean.class)) {
						// Each entry is checked, so if several ids match, the last one wins.
						if (courseId.equals(bean.getId())) manager_id = bean.getManager_id();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			queryDataByServer();
		} else {
			// Fills the course from the cache first, so a stale course is in place while the fresh
			// list loads.
			loadLocalData();
			final JsonRequest requestParams = getCourseParams();
			final JSONObject jsonObject = requestParams.getJsonObject();
			LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
			MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response) {
					LogUtil.d(TAG, "requestNetworkData: response=" + response);
					try {
						// Only replies with code "0" are cached, so the cache holds the last good
						// course list.
						if ("0".equals(response.getString("code"))) {
							aCache.put(TAG, response);
							doResult(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both success and error go on to the student query, even if no course id was
					// found.
					queryDataByServer();
				}

				@Override
				public void onMyError(VolleyError error) {
					error.printStackTrace();
					queryDataByServer();
				}
			});

		}
	}

	/**
	 * Course-list request (ACTION_FIVTY), scoped by cid and the user's sid.
	 */
	private JsonRequest getCourseParams() {

		JsonRequest req = new JsonRequest();

		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_FIVTY);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());

		return req;
	}

	/**
	 * Takes the first course of a "0" reply as current; an empty list leaves courseId, courseName
	 * and manager_id unchanged.
	 */
	private void doResult(JSONObject response) {
		try {
			if ("0".equals(response.getString("code"))) {
				JSONArray body = response.getJSONArray("body");
				mCourseList = parseCourseItems(body, CourseBean.class);
				// The first course becomes the default and is saved to preferences, so later
				// launches take the direct branch, which reads manager_id from the cached list.
				if(mCourseList!=null && mCourseList.size()!=0) {
					courseId = mCourseList.get(0).getId();
					courseName = mCourseList.get(0).getName();
					tv_course.setText(courseName);
					manager_id = mCourseList.get(0).getManager_id();
					LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_ID", courseId);
					LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_NAME", courseName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void queryDataByServer() {
		// loadFinish is a base-class flag, cleared while this query is in flight.
		loadFinish = false;
		final JsonRequest requestParams = getParams_2();
		final JSONObject jsonObject = requestParams.getJsonObject();
		LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryDataByServer: response=" + response);
				Util.hideProgress();
				// Clearing first means that a non-zero code or an empty body shows the empty view
				// rather than old rows.
				rows.clear();
				try {
					if ("0".equals(response.getString("code"))) {
						if (response.has("body") && response.getJSONArray("body").length() >= 1) {
							JSONArray ja = response.getJSONArray("body");
							rows = parseItems(ja, OrderNameBean.class);
						}
						// Reorders by state: 1, 2, 4, 5, 6, then 3 (present) last. Rows with any
						// other state are dropped. Example: states [3,1,4,3,7] become [1,4,3,3].
						if(rows.size()!=0) {
							List<OrderNameBean> myRows1 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> myRows2 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> myRows3 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> myRows4 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> myRows5 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> myRows6 = new ArrayList<OrderNameBean>();
							for(OrderNameBean row : rows) {
								if("1".equals(row.getState())) myRows1.add(row);
								else if("2".equals(row.getState())) myRows2.add(row);
								else if("3".equals(row.getState())) myRows3.add(row);
								else if("4".equals(row.getState())) myRows4.add(row);
								else if("5".equals(row.getState())) myRows5.add(row);
								else if("6".equals(row.getState())) myRows6.add(row);
							}
							rows.clear();
							rows.addAll(myRows1);
							rows.addAll(myRows2);
							rows.addAll(myRows4);
							rows.addAll(myRows5);
							rows.addAll(myRows6);
							rows.addAll(myRows3);
						}
						// The header is reset to select-all to match the newly loaded rows.
						tv_right.setText(R.string.select_all);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for every success reply, including non-zero codes, so the grid always
				// reflects the cleared or parsed rows.
				initData2GridView();
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.hideProgress();
				// On a network error, rows and the grid are left as they were.
				Util.toast(getString(R.string.error_network_wrong));
			}
		});

	}

	private void initData2GridView() {
			// The adapter is created once and attached with the item-click listener; later loads
			// only rebind the new rows list.
			if(loadingView.getVisibility()== View.VISIBLE) loadingView.setVisibility(View.GONE);
		if(rows.size() > 0) {
			emptyView.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new CourseOrderNameAdapter(this, rows);
				gridview.setAdapter(adapter);
				gridview.setOnItemClickListener(this);
			} else {
				adapter.bindData(rows);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}
	}

	private void loadLocalData() {
		if (aCache.getAsJSONObject(TAG) != null) {
			doResult(aCache.getAsJSONObject(TAG));
		}
	}

	/**
	 * Gson deserializes the array through ListType into a list of the given bean class.
	 */
	private List<OrderNameBean> parseItems(JSONArray array, Class<OrderNameBean> clazz) {
		Gson gson = new Gson();
		return (List<OrderNameBean>)gson.fromJson(array.toString(), new ListType(clazz));
	}

	private List<CourseBean> parseCourseItems(JSONArray array, Class<CourseBean> clazz) {
		Gson gson = new Gson();
		return (List<CourseBean>)gson.fromJson(array.toString(), new ListType(clazz));
	}

	/**
	 * Student query (ACTION_FIVTY_ONE) for courseId; an empty courseId is sent as is after
	 * choosing the all entry in the picker.
	 */
	private JsonRequest getParams_2() {

		JsonRequest req = new JsonRequest();

		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_FIVTY_ONE);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", courseId);

		return req;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.tv_late:
				// Each status button stores its state code in type before checkData, so the submit
				// carries the state of the button pressed.
				type = "4";
				checkData();
				break;
			case R.id.tv_affair:
				type = "2";
				checkData();
				break;
			case R.id.tv_sick:
				type = "1";
				checkData();
				break;
			case R.id.tv_absent:
				type = "5";
				checkData();
				break;
			case R.id.tv_absenteeism:
				type = "6";
				checkData();
				break;
			case R.id.tv_right:
				// The header text decides the action: select-all text selects every row, any other
				// text clears them.
				String val = tv_right.getText().toString();
				String select_all = getString(R.string.select_all);
				if(select_all.equals(val)) {
					selectAll();
				} else {
					cancelSelectAll();
				}
				break;
			case R.id.tv_normal:
				type = "3";
				checkData();
				break;
			case R.id.ll_show_class:
				// Opens the picker in single-select mode without an all option, preselecting the
				// last choice; its reply is handled in onActivityResult.
				Intent intent = new Intent(this,SelectWeekCourseActivity.class);
				intent.putExtra("isMultiSelect",false);
				intent.putExtra("isShowAll", false);
				intent.putParcelableArrayListExtra("selectData", (ArrayList<? extends Parcelable>) selCourseBeanList);
				startActivityForResult(intent,117);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		}
	}

	private void selectAll() {
		LogUtil.i(TAG, "selectAll");
		// Both helpers flip every row's flag and rebind, then swap the header text; with no rows
		// they only show a toast.
		if(!rows.isEmpty()) {
			for(int i=0 ;i < rows.size(); i++) rows.get(i).setIsSelect(true);
			if(adapter!=null) adapter.bindData(rows);
			tv_right.setText(R.string.cancel_select_all);
		} else {
			Util.toast("当前未查询到数据");
		}
	}

	private void cancelSelectAll() {
		LogUtil.i(TAG, "cancelSelectAll");

		if(!rows.isEmpty()) {
			for(int i=0 ;i < rows.size(); i++) rows.get(i).setIsSelect(false);
			if(adapter!=null) adapter.bindData(rows);
			tv_right.setText(R.string.select_all);
		} else {
			Util.toast("当前未查询到数据");
		}
	}


	/**
	 * Submits only when at least one row is selected; otherwise prompts the user to pick students.
	 */
	private void checkData() {
		List<OrderNameBean> selectLis = getSelectData();
		if(selectLis.size() > 0) {
			submitUpdateReq(selectLis);
		} else {
			Util.toast(getString(R.string.select_student));
		}
	}




	private List<OrderNameBean> getSelectData() {
		List<OrderNameBean> list = new ArrayList<>();
		for(OrderNameBean bean : rows) {
			if(bean.isSelect()) list.add(bean);
		}
		return list;
	}

	public void submitUpdateReq(List<OrderNameBean> selectLis){
		Util.showProgress(this, getString(R.string.progress_requesting), false);
		final JsonRequest requestParams = getUpdateParams();
		final JSONObject jsonObject = requestParams.getJsonObject();
		// Builds stuId as one object per selected row, holding its terminfo_id; for example two
		// rows give [{"id":a},{"id":b}]. If JSON building fails, the request is still sent without
		// stuId.
		JSONArray array = new JSONArray();
		try {
			for(OrderNameBean bean : selectLis) {
				JSONObject object = new JSONObject();
				object.put("id", bean.getTerminfo_id());
				array.put(object);
			}
			jsonObject.put("stuId", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "submitUpdateReq: response=" + response);
				// Only codes 0, 1072, 1056 and 1050 give feedback; any other code just closes the
				// progress dialog.
				if ("0".equals(response.optString("code"))) {
					Util.toast(getString(R.string.ok_save_success));
					// Result 1 tells the screen that started this one that attendance changed.
					setResult(1);
					// A new progress dialog covers the re-query; queryDataByServer hides it when
					// its reply arrives.
					Util.showProgress(CourseOrderNameActivity.this, null);
					queryDataByServer();
				} else if("1072".equals(response.optString("code"))) {
					Util.toast("还没到上课时间，不能点名！");
				}else if("1056".equals(response.optString("code"))) {
					Util.toast("获取教师信息失败！");
				} else if("1050".equals(response.optString("code"))) {
					Util.toast("未设置当前学期！");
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

	private JsonRequest getUpdateParams() {

		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		// Submit request (FIFTY_TWO): course, manager_id and state apply to every student listed
		// in stuId.
		req.put("action", ActionUtils.FIFTY_TWO);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("id", courseId);
		req.put("manager_id", manager_id);
		req.put("state", type);

		return req;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The picker's reply is recognised by result code 117, not by request code.
			switch (resultCode) {
				case 117:  //课程选择
					selCourseBeanList = data.getParcelableArrayListExtra("selectData");
					if(selCourseBeanList!=null && selCourseBeanList.size() > 0) {
						String id = selCourseBeanList.get(0).getId();
						if(!TextUtils.isEmpty(id) && !"-1".equals(id)) {   //判断是否选择了某个具体课程
							courseId = id;
							courseName = selCourseBeanList.get(0).getName();
							tv_course.setText(courseName);
						} else {
							selCourseBeanList.clear();
							courseId = "";
							courseName = "";
							tv_course.setText("全部");
						}

						// The student query runs again only when the picker returned at least one
						// course.
						Util.showProgress(this, null);
						queryDataByServer();
					}
					break;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//更新数据源
		OrderNameBean bean = rows.get(position);
		boolean isSelect = bean.isSelect();
		if(isSelect) {
			rows.get(position).setIsSelect(false);
		} else {
			rows.get(position).setIsSelect(true);

		}
		adapter.notifyDataSetChanged();
	}
}
