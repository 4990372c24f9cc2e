/*
 * Shows a paged list of students for course comments, filtered by two drop-down menus: semester
 * and course. The starting filter state comes from intent extras. When no semesters are passed in,
 * they are fetched first; otherwise the courses for the current semester are fetched. Picking a
 * semester resets the course choice and loads that semester's courses, reusing a raw response
 * cached per semester in courseJSONList when one exists; picking a course reloads the students.
 * Student pages are requested by queryStudentListDataByServer using PageNum, and the
 * CommentAdapter passes each response to httpHandler.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CommentAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.AddCommentActivity;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  课程评语列表
 */
public class CourseStudentListActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Used as the log tag, as the tag on every request sent through MyRequest, and in the
	 * analytics page and event names.
	 */
	private String TAG = CourseStudentListActivity.class.getSimpleName();
	/**
	 * One-based page number sent as "currpage". Pull-down refresh and filter changes set it back
	 * to 1, and pull-up increments it.
	 */
	private int PageNum = 1;

	private DropDownMenu mDropDownMenu;
	/**
	 * Index 0 is both the semester tab's default label and the first row ("all") of the semester
	 * list; index 1 plays the same role for the course tab.
	 */
	private String headers[] = {"全部学期", "全部课程"};
	private List<View> popupViews = new ArrayList<>();
	private ListDropDownAdapter yearAdapter;
	private ListDropDownAdapter courseAdapter;
	private ListView yearView;
	private ListView courseView;

	/**
	 * yearList holds one more entry than yearDataList: row i+1 of the semester menu corresponds to
	 * yearDataList.get(i), and row 0 means all semesters.
	 */
	private List<HonourLabelBean> yearDataList = new ArrayList<>();
	private List<HonourLabelBean> roundDataList = new ArrayList<>();
	private List<String> yearList = new ArrayList<>();//学期名称
	private ImageView back;
	/**
	 * Holds the id of the chosen semester entry, not its label; "" stands for all semesters. It is
	 * also the key used in courseJSONList.
	 */
	private String  year = "";//学期
	private String courseId = "";//课程ID
	private String teacherId = "";
	private List<CourseBean> courseData = new ArrayList<>();//课程
	private CourseBean selectCourse;
	/**
	 * Each map holds a single entry, mapping a semester id to the raw course-list response
	 * received for it.
	 */
	private List<Map<String, String>> courseJSONList = new ArrayList<>();//按学期缓存的课程数据

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initActivity();
	}

	/**
	 * Each extra is read only if present, so the empty defaults stay otherwise. The lists may
	 * still become null from the intent, which is why later code null-checks them.
	 */
	@Override protected void initData() {
		super.initData();
		if(getIntent().hasExtra("yearDataList")){
			yearDataList = getIntent().getParcelableArrayListExtra("yearDataList");
		}
		if(getIntent().hasExtra("courseData")){
			courseData = getIntent().getParcelableArrayListExtra("courseData");
		}
		if (getIntent().hasExtra("year")) {
			year = getIntent().getStringExtra("year");
		}
		if (getIntent().hasExtra("selectCourse")) {
			this.selectCourse = getIntent().getParcelableExtra("selectCourse");
			// courseId is taken only when the passed course has a non-empty id, so a course
			// without an id leaves the filter at "all courses".
			if(selectCourse != null && !TextUtils.isEmpty(selectCourse.getId())){
				 courseId = selectCourse.getId();
			}
		}
		LogUtil.i(TAG, "year=" + year + ", courseId=" + courseId);
	}
	@Override protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_common_title.setText(title);
		} else {
			tv_common_title.setText("学生评语");
		}
		initDropDownView();
		initDropDownListener();
		initContentView();
	}
	private void initContentView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_course_comment2, null);
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
		loadingView = contentView.findViewById(R.id.ly_loading);
		emptyView = contentView.findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
		contentView.findViewById(R.id.tv_comment).setVisibility(View.GONE);//隐藏
		// The adapter starts with no data. Its add-comment callback does nothing unless a course
		// is selected, because the comment screen needs that course's id and year.
		commonAdapter = new CommentAdapter(this, null, R.layout.item_comment_detail);
		((CommentAdapter)commonAdapter).setCallback(new CommentAdapter.Callback() {
			@Override public void onAddComment(StudentBean studentBean) {
					if(selectCourse != null){
						AddCommentActivity.navigation(CourseStudentListActivity.this, studentBean,
								selectCourse.getId(), selectCourse.getYear());
					}
			}
		});
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		// Preset positions index the menu rows, where 0 is the "all" row, so only values above 0
		// change the check mark and the tab text.
		int position_year = getIntent().getIntExtra("position_year", 0);
		if(position_year > 0){
			yearAdapter.setCheckItem(position_year);
			mDropDownMenu.setTabText(yearAdapter.getItem(position_year), 0);
		}
		int position_course = getIntent().getIntExtra("position_course", 0);
		if(position_course > 0){
			courseAdapter.setCheckItem(position_course);
			// The course tab is addressed with the index getChildCount()-1, the same index used
			// when a semester change resets this tab.
			mDropDownMenu.setTabText(courseAdapter.getItem(position_course), mDropDownMenu.getChildCount()-1);
		}
	}
	/**
	 *  第一级别：学期
	 *  第二级别：课程
	 */
	private void initDropDownView(){
		yearView = new ListView(this);
		yearView.setDividerHeight(0);
		yearList.clear();
		yearList.add(headers[0]);
		if (yearDataList != null && yearDataList.size() > 0) {
			for (int i = 0; i < yearDataList.size(); i++) {
				// Each semester label is the entry's year joined directly to its semester number.
				yearList.add(yearDataList.get(i).getYear() + yearDataList.get(i)
						.getSemesterNo());
			}
		}
		yearAdapter = new ListDropDownAdapter(this, yearList);
		yearView.setAdapter(yearAdapter);

		courseView = new ListView(this);
		courseView.setDividerHeight(0);
		List<String> courseList = new ArrayList<>();
		courseList.add(headers[1]);
		if (courseData != null && courseData.size() > 0) {
			for (int i = 0; i < courseData.size(); i++) {
				courseList.add(courseData.get(i).getName());
			}
		}
		courseAdapter = new ListDropDownAdapter(this, courseList);
		courseView.setAdapter(courseAdapter);

		popupViews.add(yearView);
		popupViews.add(courseView);
	}
	/**
	 * 学期与课程变化监听事件
	 */
	private void initDropDownListener() {
		yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				yearAdapter.setCheckItem(position);
				// Moving the check mark and closing the menu happen before the early returns
				// below, so a repeated choice still updates the menu.
				mDropDownMenu.setTabText(position == 0 ? headers[0] : yearList.get(position));
				mDropDownMenu.closeMenu();

				// Choosing "all" clears the semester, except when it currently holds "0"; in that
				// case nothing further happens.
				if (position == 0) {
					if("0".equals(year)){
						return;
					}
					year = "";
				} else if (yearDataList != null && yearDataList.size() != 0) {
					String yid = yearDataList.get(position - 1).getId();
					if(year.equals(yid)){//重复点选不处理
						return;
					}
					year = yearDataList.get(position - 1).getId();
				}

				// Courses belong to a semester, so the course tab, id, list and selection are all
				// reset before the new semester's courses are known.
				mDropDownMenu.setTabText(headers[1], mDropDownMenu.getChildCount()-1);
				courseId = "";
				courseData.clear();
				selectCourse = null;
				updateCourseUI();//重置课程数据，由选定的学期查询课程
				LogUtil.d(TAG, year);
				boolean isQuery = true;
				// Linear scan where the first map holding the current semester wins. For example,
				// after "all" was loaded once, the key "" finds its cached response and no request
				// is sent.
				if (courseJSONList.size() > 0) {
					for (int i = 0; i < courseJSONList.size(); i++) {
						Map<String, String> itemMap = courseJSONList.get(i);
						if (itemMap.get(year) != null) {//已缓存该学期的课程数据，直接解析
							LogUtil.d(TAG, year + " --json-- " + itemMap.get(year));
							doParseCourseItems(itemMap.get(year));
							isQuery = false;
							break;
						}
					}
				}
				// PageNum is set to 1 on both paths. On a cache miss the student query is started
				// by queryCourseDataByYear's callbacks, not here.
				if (isQuery) {
					Util.showProgress(CourseStudentListActivity.this,
							getString(R.string.progress_requesting), false);
					PageNum = 1;
					queryCourseDataByYear();
				} else {
					PageNum = 1;
					queryStudentListDataByServer();
				}
			}
		});
		
		courseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				courseAdapter.setCheckItem(position);
				mDropDownMenu.setTabText(courseAdapter.getItem(position));
				mDropDownMenu.closeMenu();

				// This local value shadows the field. It stays "" for the "all" row, and the field
				// is updated only after the comparison below.
				String courseId = "";
				if(position == 0){
					selectCourse = null;
				}
				else if(position > 0 && !courseData.isEmpty()){
					selectCourse = courseData.get(position - 1);
					courseId = selectCourse.getId();
				}

				LogUtil.d(TAG, "courseId="+ courseId);
				// Example: with the field at "12", tapping the same course again gives "12" and
				// returns without a request. Tapping "all" while the field is "" also returns.
				if (courseId == null || courseId.equals(CourseStudentListActivity.this.courseId)) {
					return;//重复点选不处理
				}
				CourseStudentListActivity.this.courseId = courseId;
				Util.showProgress(CourseStudentListActivity.this, getString(R.string.progress_requesting), false);
				PageNum = 1;
				queryStudentListDataByServer();
			}
		});
	}
	/*
	 * 刷新课程数据
	 */
	private void updateCourseUI(){
		// "All courses" stays first so that menu row p maps to courseData.get(p - 1), as the
		// course listener assumes.
		List<String> courseArray = new ArrayList<>();
		courseArray.add(headers[1]);//"全部课程"
		if (null != courseData && courseData.size() > 0) {
			LogUtil.d(TAG, "courseData size = "+ courseData.size());
			for (CourseBean bean: courseData) {
				courseArray.add(bean.getName());
			}
		}
		courseAdapter.setDatasAndNotify(courseArray);
	}
	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);

		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				queryStudentListDataByServer();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared at the start of every student query. When it is false
				// here, no further page is requested and the handler is told that all data is
				// loaded.
				if (loadFinish) {
					PageNum++;
					queryStudentListDataByServer();
				}
				else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});

		refreshView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override protected void requestNetworkData() {
		// With semesters already known, only the courses are fetched; the student query then
		// follows from that request's callbacks.
		if(yearDataList != null && yearDataList.size() > 0){
			LogUtil.d(TAG, "有学期数据后直接查询课程数据");
			queryCourseDataByYear();
		}else {
			JSONObject jsonObject = getYearParams().getJsonObject();
			LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
			MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response) {
					LogUtil.d(TAG, "requestNetworkData: response=" + response);
					// Students are requested as soon as any reply arrives, before the semester
					// data is parsed and whatever the result code; the error path does the same.
					queryStudentListDataByServer();//学生数据拉取
					try {
						if ("0".equals(response.getString("code"))) {
							JSONArray ja = response.getJSONArray("body"); // 学期
							JSONArray roundsArray = response.getJSONArray("rounds");
							// Both "body" and "rounds" must be present, or getJSONArray throws and
							// the semester menu is left unchanged.
							yearDataList = parseYearItems(ja, HonourLabelBean.class);
							roundDataList = parseYearItems(roundsArray, HonourLabelBean.class);

							yearList.clear();
							yearList.add(headers[0]);
							if (yearDataList != null && yearDataList.size() > 0) {
								for (int i = 0; i < yearDataList.size(); i++) {
									yearList.add(yearDataList.get(i).getYear() + yearDataList.get(i)
											.getSemesterNo());
								}
							}
							yearAdapter.setDatasAndNotify(yearList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onMyError(VolleyError error) {
					error.printStackTrace();
					queryStudentListDataByServer();
				}
			});
		}
	}
	/** 学期参数 */
	private JsonRequest getYearParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd","82");
		req.put("action", ActionUtils.ACTION_TWO);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid",getApp().getMy().getSid());
		return req;
	}
	/**
	 * Gson deserializes the array's JSON text, using a ListType built from clazz as the target
	 * type.
	 */
	private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz){
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}
	private void queryStudentListDataByServer(){
		loadFinish = false;
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG, "queryStudentListDataByServer: requestParams="+ jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "queryStudentListDataByServer: response="+ response);
				((CommentAdapter)commonAdapter).handleHttpResult(response, PageNum, StudentBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				loadingView.setVisibility(View.GONE);
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}
	/**
	 * The request carries only the course id ("" for all courses) and the page; the selected
	 * semester is not sent.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "23");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("course_id", courseId);
		req.put("currpage", PageNum + "");
		return req;
	}
	/**
	 * 课程数据查询
	 * 查询年下的课程数据
	 */
	private void queryCourseDataByYear() {
		// Captures the semester at send time, so a reply that arrives late is cached under the
		// semester it was asked for.
		final String requestYear = year;
		JSONObject jsonObject = getCourseDataParams().getJsonObject();
		LogUtil.d(TAG, "queryCourseDataByYear: requestParams="+ jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "queryCourseDataByYear: response="+ response);
				Map<String, String> itemMap = new HashMap<>();
				String jsonStr = String.valueOf(response);
				// The raw response is cached under the year it was requested for. Every network
				// load appends a new map.
				itemMap.put(requestYear, jsonStr);
				courseJSONList.add(itemMap);
				// If the user picked another semester while the request was pending, the reply is
				// only cached and the current menu and list are left alone. Example: request for
				// A, user switches to B, reply for A arrives and is stored under A only.
				if (!requestYear.equals(year)) {
					return;
				}
				doParseCourseItems(jsonStr);
				queryStudentListDataByServer();
			}
			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				// Nothing is cached on failure, so choosing this semester again sends a new
				// request; the course menu falls back to just "all courses".
				error.printStackTrace();
				courseData.clear();
				updateCourseUI();
				queryStudentListDataByServer();//学生数据拉取
			}
		});
	}
	/** 课程列表参数 */
	private JsonRequest getCourseDataParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_MY_COURSE_LIST);
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("hasPage", "0");
		// Reads the field at call time, which equals requestYear because both are read together in
		// queryCourseDataByYear.
		req.put("year", year);
		req.put("rounds", "");
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		return req;
	}
	/**
	 * If the string is not valid JSON, the outer catch leaves courseData and the menu untouched. A
	 * non-"0" code, a missing body or an empty array leaves courseData empty, and the menu shows
	 * only "all courses".
	 */
	private void doParseCourseItems(String responseStr) {
		try {
			JSONObject response = new JSONObject(responseStr);
			courseData.clear();
			try {
				if ("0".equals(response.optString("code"))) {
					JSONArray jsonArray = response.getJSONArray("body");
					if(jsonArray.length() > 0) {
						// Replaces the list object rather than filling it, so the course
						// listener's lookups go to the newly parsed list.
						courseData = parseCourseItems(jsonArray, CourseBean.class);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateCourseUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private List<CourseBean> parseCourseItems(JSONArray array, Class<CourseBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				// Closes the screen with a left-to-right slide animation.
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows of the pull-to-refresh list count as positions, so they are subtracted to
		// get an index into the adapter's data; taps on headers give a negative value and are
		// ignored.
		position = position - refreshView.getRefreshableView().getHeaderViewsCount();
		LogUtil.i(TAG, "onItemClick: position=" + position+",id="+ id);
		if (position >= 0) {
			final StudentBean studentBean = (StudentBean) commonAdapter.getItem(position);
			String teacher_id = "";
			// The teacher id is passed only when a course is selected and has a non-empty teacher
			// id; otherwise it is "".
			if(selectCourse != null){
				if(!TextUtils.isEmpty(selectCourse.getTeacher_id())){
					teacher_id = selectCourse.getTeacher_id();
				}
			}
			// 进入评论详情界面
			CourseCommentDetailActivity.navigation(CourseStudentListActivity.this, studentBean,
				courseId, year, teacher_id, "");
		}
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			// Result code 1 from a screen started here is passed on to this screen's caller, and
			// the student list is requested again.
			case 1:
				setResult(1);
				queryStudentListDataByServer();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Begins Umeng page tracking and logs a visit event keyed by the version prefix plus TAG;
		// onPause ends the same page.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);// 注明事件ID
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
	}

}
