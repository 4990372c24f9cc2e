/*
 * Shows a week timetable as five CourseSyllabusFragment pages in a ViewPager, filtered by a
 * semester, grade and class chosen from three drop-down popups. On create it requests the semester
 * list and picks the current semester. It then requests grades with their nested classes and
 * builds the pager. The chosen filters live in the fields year, gradeid and classid, and any
 * change pushes all three to every page through updateWeekData. The grade and class popups stay
 * closed until the second request has filled divisionData, and picking a grade replaces classData,
 * which the class popup reads.
 */
package com.norneren.course.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.fragment.CourseSyllabusFragment;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.DivisionBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课表界面
 */
public class CourseSyllabusActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Used as the log tag, as the Volley request tag, and, prefixed with UmengEventKey.mxVersion,
	 * as the analytics page and event name.
	 */
	private String					TAG						= CourseSyllabusActivity.class.getSimpleName();

	private ViewPager				mViewPager;
	private FragmentPagerAdapter	mAdapter;
	private ViewPagerIndicator		mIndicator;
	/**
	 * Filled once in initViewPager; the pager adapter reads this list directly for its count and
	 * items.
	 */
	private List<Fragment>			mTabFragments			= new ArrayList<Fragment>();

	private TextView				tv_year_name;
	private TextView				tv_grade;
	private TextView				tv_class_name;

	private PopupWindow				yearPopupWindow;
	private PopupWindow				popupWindow_grade;
	private PopupWindow				popupWindow_class;

	private SingleTextListAdapter	adapter_year;
	private SingleTextListAdapter	adapter_grade;
	private SingleTextListAdapter	adapter_class;

	/**
	 * Replaced by the parsed server list in queryYearDataByServer; the year popup copies its
	 * entries only on first open.
	 */
	private List<HonourLabelBean>	yearDataList			= new ArrayList<HonourLabelBean>();
	private String					year					= "";	// 课程表学期id

	/**
	 * Grades with their nested class lists, cleared and refilled by doResponse; while empty, the
	 * grade and class popups do not open.
	 */
	private List<DivisionBean>		divisionData			= new ArrayList<DivisionBean>();
	/**
	 * Empty string means every grade; classid below works the same way for classes.
	 */
	private String					gradeid					= "";
	private String					classid					= "";
	/**
	 * Classes of the selected grade, swapped for that grade's list, or for an empty list when "全部"
	 * is picked.
	 */
	private List<Classes>			classData				= new ArrayList<Classes>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_syllabus);
		initViews();
		// The semester request goes first because the pages are created with the chosen year, and
		// initViewPager runs only from its success callback.
		queryYearDataByServer();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		TextView mTitle = (TextView) findViewById(R.id.tv_common_title);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		tv_year_name = (TextView) findViewById(R.id.tv_year_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		// The caller may supply a title; otherwise a fixed default is shown.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		} else {
			mTitle.setText("社团课程表");
		}
		findViewById(R.id.ll_select_year).setOnClickListener(this);
		findViewById(R.id.ll_grade).setOnClickListener(this);
		findViewById(R.id.ll_select_class).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void initViewPager() {
		// Five pages, numbered 1 to 5, each given the year selected when the semester response
		// arrived.
		for (int i = 0; i < 5; i++) {
			mTabFragments.add(CourseSyllabusFragment.newInstance(i + 1, year));
		}

		// Adapter and indicator are set up only once, and the indicator starts on page 0.
		if (mAdapter == null) {
			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public int getCount() {
					return mTabFragments.size();
				}

				@Override
				public Fragment getItem(int position) {
					return mTabFragments.get(position);
				}
			};
			mViewPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mViewPager, 0);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the screen with the slide animation and clears the image loader's memory
		// cache; the event is consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			ImageLoader.getInstance().clearMemoryCache();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.ll_select_year:
				showYearPopupWidow(v);
				break;
			case R.id.ll_grade:// 选择年级
				showSelectGradePopupWindow(v);
				break;
			case R.id.ll_select_class:// 选择班级
				showSelectClassPopupWindow(v);
				break;
			default:
				break;
		}
	}

	/**
	 * 显示年级选择框
	 */
	private void showSelectGradePopupWindow(View view) {
		// Grade data arrives only after the class request succeeds; before that, taps do nothing.
		if (divisionData.size() == 0) {
			return;
		}

		// The popup and its grade labels are built on first open only, so later opens reuse the
		// same list.
		if (popupWindow_grade == null) {

			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);

			adapter_grade = new SingleTextListAdapter(this, getGradeData());
			listView.setAdapter(adapter_grade);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow_grade.dismiss();
					String gradeId = "";
					// Row 0 is "全部", so a bean's index is position minus one; e.g. position 2 maps
					// to divisionData[1].
					if (position > 0) {
						DivisionBean bean = divisionData.get(position - 1);
						gradeId = bean.getId();
						classData = bean.getList();
					} else {
						classData = new ArrayList<Classes>();
					}

					LogUtil.i(TAG, "gradeId=" + gradeId);
					String text = (String) adapter_grade.getItem(position);// 点击项目的文本显示
					// A null grade id stops here, but classData has already been swapped above.
					if (gradeId == null) {
						return;
					}
					// Only a real change resets the class to "全部" and reloads the pages; choosing
					// the current grade again has no further effect.
					if (!gradeId.equals(gradeid)) {
						gradeid = gradeId;
						tv_grade.setText(text);// 设置年级文本显示
						// 切换年级需清空班级数据
						classid = "";
						tv_class_name.setText("全部");
						updateWeekData();
					}
				}
			});

			// One third of the screen wide; the background drawable together with
			// outside-touchable and focusable lets an outside tap or Back dismiss it.
			popupWindow_grade = new PopupWindow(listView, Util.screenWidth / 3, LayoutParams.WRAP_CONTENT);
			popupWindow_grade.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_grade.setOutsideTouchable(true);
			popupWindow_grade.setFocusable(true);
		}
		popupWindow_grade.showAsDropDown(view, 2, 2);

	}

	/**
	 * 获得年级数据
	 */
	private List<String> getGradeData() {
		// The leading "全部" row is what makes the position minus one indexing in the click handler
		// line up.
		List<String> stringList = new ArrayList<String>();
		stringList.add("全部");
		for (DivisionBean bean : divisionData) {
			stringList.add(bean.getGradename());
		}
		LogUtil.d(TAG, "grade size " + stringList.size());
		return stringList;
	}

	/**
	 * 弹框显示班级
	 */
	private void showSelectClassPopupWindow(View view) {
		if (divisionData.size() == 0) {
			return;
		}

		if (popupWindow_class == null) {

			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);

			adapter_class = new SingleTextListAdapter(this, getClassData());
			listView.setAdapter(adapter_class);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					popupWindow_class.dismiss();
					// This local shadows the field, which is reached through
					// CourseSyllabusActivity.this below.
					String classid = "";
					if (position > 0) {
						// Same offset as the grade list: position 1 is classData[0].
						classid = classData.get(position - 1).getClassid();
					}

					LogUtil.i(TAG, "classid=" + classid);
					String text = (String) adapter_class.getItem(position);// 点击项目的文本显示
					if (classid == null) {
						return;
					}
					// Reloads only when the class actually changes.
					if (!classid.equals(CourseSyllabusActivity.this.classid)) {
						CourseSyllabusActivity.this.classid = classid;
						tv_class_name.setText(text);// 设置班级文本显示
						updateWeekData();
					}
				}
			});

			popupWindow_class = new PopupWindow(listView, Util.screenWidth / 3, LayoutParams.WRAP_CONTENT);
			popupWindow_class.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_class.setOutsideTouchable(true);
			popupWindow_class.setFocusable(true);
		} else {
			// Unlike the grade popup, the class list is rebuilt on each reopen, because classData
			// changes with the grade; rebinding happens only when the labels differ.
			List<String> tempData = getClassData();
			List<String> data = adapter_class.getData();
			if (!isSameData(tempData, data)) {
				adapter_class.bindData(tempData);
			}
		}

		popupWindow_class.showAsDropDown(view, 2, 2);
	}

	/**
	 * 获取班级数据
	 */
	private List<String> getClassData() {
		List<String> stringList = new ArrayList<String>();
		stringList.add("全部");
		for (Classes bean : classData) {
			stringList.add(bean.getClassname());
		}
		LogUtil.d(TAG, "Classes size " + stringList.size());
		return stringList;
	}

	/**
	 * 比较集合中数据是否相同
	 * 
	 * @return false：不同，true：相同
	 */
	private boolean isSameData(List<String> tempData, List<String> data) {
		// Returns true only when both lists are non-null, equal in size and equal element by
		// element; e.g. ["全部","1班"] against ["全部","1班"] gives true, while a size mismatch or a
		// null in tempData gives false.
		boolean flag = false;
		if (tempData != null && data != null) {
			if (tempData.size() == data.size()) {
				for (int i = 0; i < tempData.size(); i++) {
					if (tempData.get(i) == null) {
						return false;
					}
					if (!tempData.get(i).equals(data.get(i))) {
						return false;
					}
				}
				return true;
			}
		}
		return flag;
	}

	/**
	 * 显示学年选择框
	 */
	private void showYearPopupWidow(View view) {
		// Nothing to show until the semester response has filled the list.
		if (yearDataList.size() == 0) {
			return;
		}

		if (yearPopupWindow == null) {

			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);

			List<String> stringList = new ArrayList<String>();
			stringList.add("全部学期");
			// Beans with an empty id are skipped, so clicks index this filtered list rather than
			// yearDataList; e.g. with [A(id ""), B], row 1 selects B.
			final List<HonourLabelBean> shownYears = new ArrayList<HonourLabelBean>();
			for (HonourLabelBean bean : yearDataList) {
				if (!TextUtils.isEmpty(bean.getId())) {
					// Same label format as the header text set when the semester response arrives.
					String text = bean.getYear() + bean.getSemesterNo();
					stringList.add(text);
					shownYears.add(bean);
				}
			}
			adapter_year = new SingleTextListAdapter(this, stringList);
			listView.setAdapter(adapter_year);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					yearPopupWindow.dismiss();
					String text = (String) adapter_year.getItem(position);// 获取字符串
					if (position > 0) {
						year = shownYears.get(position - 1).getId();// 取所选学期的id
					} else {
						year = "";
					}
					LogUtil.i(TAG, "year=" + year);
					// A change is detected by comparing label text rather than id; picking the
					// label already shown does nothing.
					if (!tv_year_name.getText().toString().equals(text)) {
						tv_year_name.setText(text);
						updateWeekData();
					}
				}
			});

			// Unlike the other two popups, this one spans the full width.
			yearPopupWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			yearPopupWindow.setOutsideTouchable(true);
			yearPopupWindow.setFocusable(true);
		}

		yearPopupWindow.showAsDropDown(view, 0, 2);
	}

	/**
	 * 更新课程数据
	 */
	private void updateWeekData() {
		// Sends the current three filters to every page, so changing one filter keeps the other
		// two.
		for (int i = 0; i < mTabFragments.size(); i++) {
			if (mTabFragments.get(i) instanceof CourseSyllabusFragment) {
				((CourseSyllabusFragment) mTabFragments.get(i)).setParams(year, gradeid, classid);
			}
		}
	}

	/**
	 * 从服务器获取年度数据
	 */
	private void queryYearDataByServer() {
		// Progress is hidden when the semester response arrives, and again by the class request's
		// callbacks.
		Util.showProgress(this, null, false);
		JSONObject jsonObject = getYearParams().getJsonObject();
		LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
				Util.hideProgress();
				try {
					// A code of "0" marks success; any other code leaves year empty.
					if ("0".equals(response.getString("code"))) {
						JSONArray ja = response.getJSONArray("body");
						yearDataList = parseYearItems(ja, HonourLabelBean.class);
						if (yearDataList != null && yearDataList.size() > 0) {
							// The loop does not break, so if several beans have status "0", the
							// last one wins.
							for (HonourLabelBean bean : yearDataList) {
								if ("0".equals(bean.getStatus())) {
									year = bean.getId();
									tv_year_name.setText(bean.getYear() + bean.getSemesterNo());
								}
							}
							// With no current semester, the first entry is used.
							if (TextUtils.isEmpty(year)) {
								year = yearDataList.get(0).getId();
								tv_year_name.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These run even after a JSONException or a non-"0" code, so the pages may be
				// built with an empty year.
				queryClassDataByServer();// 获取班级数据
				initViewPager();
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
				// Without semesters no pager has been built, so the screen closes.
				finish(); // 初始化年度失败直接返回
			}
		});
	}

	/**
	 * 加载年度数据参数
	 */
	private JsonRequest getYearParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_TWO);
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		return req;
	}

	/**
	 * 解析学年数据
	 */
	private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}

	/**
	 * 从服务器获取班级数据
	 */
	private void queryClassDataByServer() {
		JSONObject request = getClassParam().getJsonObject();
		LogUtil.i(TAG, "queryClassDataByServer:" + request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.i(TAG, "queryClassDataByServer" + response.toString());
				doResponse(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(TAG, error.toString());
				Util.hideProgress();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * 解析班级数据
	 */
	private void doResponse(JSONObject response) {
		// Only a "0" code is processed; otherwise the previous divisionData stays in place.
		if ("0".equals(response.optString("code"))) {
			try {
				// Cleared before parsing; a JSONException partway through keeps the grades already
				// added.
				divisionData.clear();
				JSONArray ja = response.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					DivisionBean bean = new DivisionBean();
					// optString gives an empty string for missing keys, but
					// getJSONArray("classinfo") throws when that key is absent, which ends parsing
					// at that grade.
					bean.setId(jsonObject.optString("id"));
					bean.setDivision(jsonObject.optString("division"));
					bean.setGradename(jsonObject.optString("gradename"));

					JSONArray classArray = jsonObject.getJSONArray("classinfo");
					for (int j = 0; j < classArray.length(); j++) {
						JSONObject object = classArray.getJSONObject(j);
						Classes classes = new Classes();
						classes.setClassid(object.optString("classid"));
						classes.setClassname(object.optString("cname"));
						bean.getList().add(classes);
					}
					divisionData.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取班级数据参数
	 */
	private JsonRequest getClassParam() {
		// The class request sends the same cid and sid as the semester request.
		String sid = LemiApp.getInstance().getMy().getSid();// 当前用户sid

		JsonRequest req = new JsonRequest();
		req.put("cmd", "97");
		req.put("action", "5");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", sid);
		return req;
	}
}
