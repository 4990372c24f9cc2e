/*
 * Shows course sign-up data in two paged tabs, filtered by a year/semester, a round and a class.
 * onCreate takes the class from the app's current selection and wires the views. It then posts a
 * request for the year and round lists, and the success callback picks default filters and builds
 * the pager. The year and round popups and the class picker rewrite the shared year, round and
 * classId fields and push them into every tab through setValues. Returns from child screens and
 * cancellations inside a tab make every tab refresh itself.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.norneren.course.bean.CourseStudentInfoBean;
import com.norneren.course.fragment.CourseSignUpManageFragment;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：课程报名管理页面
 */

public class CourseSignUpManageActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Used as the log tag and the Volley request tag, and appended to the analytics page and event
	 * names.
	 */
	private String TAG = CourseSignUpManageActivity.class.getSimpleName();
	private ViewPager mViewPager;
	private ViewPagerIndicator mIndicator;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Filled by initViewPager with two fragments for tab indexes 0 and 1; onClick reads the
	 * student data of index 1 for the add action.
	 */
	private List<Fragment> mTabFragments = new ArrayList<>();
	private TextView tv_year_name;
	private TextView tv_round_name;
	private TextView tv_class_name;
	/**
	 * Replaced by the parsed "body" array on a successful response; stays empty until then, which
	 * keeps the year popup from opening.
	 */
	private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
	private PopupWindow yearPopupWindow;
	private SingleTextListAdapter adapter_year;
	/**
	 * Holds the id of the chosen year entry, not its display text; empty until the server response
	 * picks a default.
	 */
	private String year = "";
	private List<HonourLabelBean> roundDataList = new ArrayList<HonourLabelBean>();
	private SingleTextListAdapter adapter_round;
	private PopupWindow popupWindow_round;
	/**
	 * Holds the round code from getRound, while the label shows getRoundname.
	 */
	private String round = "";
	private String classId = "";
	private String className = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_sign_up_manage);

		// initData must run before initViews, which shows className. The query comes last because
		// its callback writes into views that initViews finds.
		initData();
		initViews();
		queryYearDataByServer();
	}

	private void initData() {
		// Reads getClassid directly on the returned object, so a class must already be selected in
		// the app.
		Classes classes = LemiApp.getInstance().getSelClass();
		classId = classes.getClassid();
		className = classes.getClassname();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		tv_year_name = (TextView) findViewById(R.id.tv_year_name);
		tv_round_name = (TextView) findViewById(R.id.tv_round_name);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);

		//顶部标题栏
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		// The caller's "title" extra replaces the default title when it is non-empty.
		String title = this.getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_common_title.setText(title);
		} else {
			tv_common_title.setText("报名管理");
		}
		TextView tv_tight = (TextView) findViewById(R.id.tv_right);
		tv_tight.setText(R.string.add);
		tv_tight.setVisibility(View.VISIBLE);
		tv_tight.setOnClickListener(this);

		// The class label is set only when both the id and the name are non-empty.
		if (!TextUtils.isEmpty(this.classId) && !TextUtils.isEmpty(this.className)) {
			tv_class_name.setText(this.className);
		}

		findViewById(R.id.ll_select_year).setOnClickListener(this);
		findViewById(R.id.ll_select_round).setOnClickListener(this);
		findViewById(R.id.ll_select_class).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void initViewPager() {
		// Each fragment gets its tab index and the filter values as they stand now; later filter
		// changes reach it only through setValues.
		for (int i = 0; i < 2; i++) {
			CourseSignUpManageFragment fragment = CourseSignUpManageFragment.newInstance(
					i, this.year, this.round, this.classId);
			fragment.setCallback(new CourseSignUpManageFragment.Callback() {
				@Override
				public void onStartActivity(Intent intent) {
					// Request code 1 makes onActivityResult refresh every tab when the started
					// screen returns.
					CourseSignUpManageActivity.this.startActivityForResult(intent, 1);
					CourseSignUpManageActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}

				@Override
				public void onCancelSuccess() {
					// A cancellation in one tab reloads both tabs, so the two lists stay
					// consistent.
					CourseSignUpManageActivity.this.updateUIDataByServer();
				}
			});
			mTabFragments.add(fragment);
		}

		// The adapter and the indicator are set up only on the first call; the indicator starts on
		// page 0.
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
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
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
		// The page name is the version prefix plus TAG. onPause ends the page with the same key so
		// the start and end pair up.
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
				this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.tv_right:
				// Yields null until the pager holds both tabs, for example before the year
				// response arrives, and the else branch then shows a toast. The cast expects index
				// 1 to be a CourseSignUpManageFragment.
				List<CourseStudentInfoBean> data = mTabFragments.size() > 1
						? ((CourseSignUpManageFragment) mTabFragments.get(1)).getStudentData() : null;
				if (data != null && data.size() > 0) {
					Intent intent = new Intent(this, CourseSignUpEditActivity.class);
					intent.putExtra("isAddMode", true);

					// Copied into an ArrayList so the Serializable putExtra overload takes the
					// list.
					ArrayList<CourseStudentInfoBean> list = new ArrayList<>(data);
					intent.putExtra("noSignData", list);

					startActivityForResult(intent, 1);
					this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				} else {
					Util.toast("未查询到未报名学生数据");
				}
				break;
			case R.id.ll_select_class:
				// The chosen class comes back through onActivityResult under
				// LemiActivity.SELECT_CLASS.
				SelClassesByGradeActivity.go2SelectClasses(CourseSignUpManageActivity.this,
						false, false, false, null);
				break;
			case R.id.ll_select_year:
				this.showYearPopupWidow(v);
				break;
			case R.id.ll_select_round:
				this.showRoundPopupWidow(v);
				break;
			default:
				break;
		}
	}

	private void showYearPopupWidow(View view) {
		// Does nothing until the server response has filled yearDataList.
		if (yearDataList.size() == 0) {
			return;
		}
		// The popup and its labels are built once, from the list as it is on the first tap.
		if (yearPopupWindow == null) {
			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);
			final List<String> stringList = new ArrayList<String>();
			for (HonourLabelBean bean : yearDataList) {
				// The label concatenates year and semester, so "2018-2019" and "上学期" display as
				// "2018-2019上学期".
				String text = bean.getYear() + bean.getSemesterNo();
				stringList.add(text);
			}

			adapter_year = new SingleTextListAdapter(this, stringList);
			listView.setAdapter(adapter_year);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					yearPopupWindow.dismiss();
					String text = (String) adapter_year.getItem(position);
					// Labels were added in list order, so the clicked position indexes the same
					// bean in yearDataList.
					String year = yearDataList.get(position).getId();
					LogUtil.i(TAG, "year=" + year);
					// Picking the entry already in use changes nothing and sends no update to the
					// tabs.
					if (year != null && !year.equals(CourseSignUpManageActivity.this.year)) {
						CourseSignUpManageActivity.this.year = year;
						tv_year_name.setText(text);
						updateFragmentValues();
					}
				}
			});

			yearPopupWindow = new PopupWindow(listView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that outside touches and the back key dismiss the
			// popup on older Android releases.
			yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			yearPopupWindow.setOutsideTouchable(true);
			yearPopupWindow.setFocusable(true);
		}

		// Drops down under the tapped filter row, 2 px lower.
		yearPopupWindow.showAsDropDown(view, 0, 2);

	}

	private void showRoundPopupWidow(View view) {
		if (roundDataList.size() == 0) {
			return;
		}

		if (popupWindow_round == null) {
			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);
			final List<String> stringList = new ArrayList<String>();
			for (HonourLabelBean bean : roundDataList) {
				String text = bean.getRoundname();
				stringList.add(text);
			}
			adapter_round = new SingleTextListAdapter(this, stringList);
			listView.setAdapter(adapter_round);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow_round.dismiss();
					String text = (String) adapter_round.getItem(position);
					// The round code is stored for filtering, and the tapped label text is shown.
					String round = roundDataList.get(position).getRound();
					LogUtil.i(TAG, "round=" + round);
					if (round != null && !round.equals(CourseSignUpManageActivity.this.round)) {
						CourseSignUpManageActivity.this.round = round;
						tv_round_name.setText(text);
						updateFragmentValues();
					}
				}
			});

			popupWindow_round = new PopupWindow(listView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow_round.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_round.setOutsideTouchable(true);
			popupWindow_round.setFocusable(true);
		}
		popupWindow_round.showAsDropDown(view, 0, 2);
	}

	/**
	 * Sends the current year, round and classId together to each tab; callers change exactly one
	 * of them first.
	 */
	private void updateFragmentValues() {
		for (int i = 0; i < mTabFragments.size(); i++) {
			if (mTabFragments.get(i) instanceof CourseSignUpManageFragment) {
				((CourseSignUpManageFragment) mTabFragments.get(i)).setValues(year, round, classId);
			}
		}
	}

	/**
	 * Asks every tab to reload from the server with its current filters.
	 */
	private void updateUIDataByServer() {
		for (int i = 0; i < mTabFragments.size(); i++) {
			if (mTabFragments.get(i) instanceof CourseSignUpManageFragment) {
				((CourseSignUpManageFragment) mTabFragments.get(i)).updateUIDataByServer();
			}
		}
	}

	private void queryYearDataByServer() {
		// The progress dialog is hidden in both the success and the error callbacks.
		Util.showProgress(this, null, false);
		JsonRequest requestParams = getYearParams();
		LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + requestParams.getJsonObject());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams.getJsonObject(),
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
						Util.hideProgress();

						try {
							// Only code "0" updates the lists. For any other code the lists and
							// filters stay as they were, but the pager is still built below.
							String code = response.getString("code");
							if ("0".equals(code)) {
								JSONArray ja = response.getJSONArray("body");
								// getJSONArray throws when a key is missing, which jumps to the
								// catch and skips every default below.
								JSONArray roundJa = response.getJSONArray("rounds");

								yearDataList = parseYearItems(ja, HonourLabelBean.class);
								roundDataList = parseYearItems(roundJa, HonourLabelBean.class);

								if (yearDataList != null  && yearDataList.size() > 0) {
									// The loop does not break, so when several entries have status
									// "0" the last one sets year and the label.
									for (HonourLabelBean bean : yearDataList) {
										if ("0".equals(bean.getStatus())) {
											year = bean.getId();
											tv_year_name.setText(bean.getYear() + bean.getSemesterNo());
										}
									}

									// Falls back to the first entry when no entry has status "0".
									if (TextUtils.isEmpty(year)) {
										year = yearDataList.get(0).getId();
										tv_year_name.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
									}
								}
								if (roundDataList != null && roundDataList.size() > 0) {
									// The first round is always the default; no status check is
									// made.
									round = roundDataList.get(0).getRound();
									tv_round_name.setText(roundDataList.get(0).getRoundname());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs outside the try for every successful HTTP response, so the tabs can
						// be created with empty year and round.
						initViewPager();
					}

					@Override
					public void onMyError(VolleyError error) {
						// On a network failure the pager is never built, so the tabs and the add
						// action stay unavailable.
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						Util.hideProgress();
					}
				});
	}
	private JsonRequest getYearParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_TWO);
		req.put("tid", "0");
		// cid and sid come from the app's current session.
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		return req;
	}

	/**
	 * Gson parses the array's text into a List of HonourLabelBean through ListType; cls serves
	 * only as the element type.
	 */
	private List<HonourLabelBean> parseYearItems(JSONArray ja, Class<HonourLabelBean> cls) {
		Gson gson = new Gson();
		return gson.fromJson(ja.toString(), new ListType(cls));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Refreshes on any return from request code 1, whatever the resultCode.
			case 1:
				this.updateUIDataByServer();
				break;
			case LemiActivity.SELECT_CLASS:
				if (data != null) {
					String classid = data.getStringExtra("classid");
					// A missing id or the same class is ignored. The local className shadows the
					// field, so only the label and classId change.
					if (classid != null && !classid.equals(CourseSignUpManageActivity.this.classId)) {
						CourseSignUpManageActivity.this.classId = data.getStringExtra("classid");
						String className = data.getStringExtra("classname");
						tv_class_name.setText(className);
						updateFragmentValues();
					}
				}

				break;
		}
	}
}
