/*
 * Android screen that fetches a course list for one weekday from a JSON service, shows it as
 * tappable labels three to a row, and returns the chosen courses to the caller. onCreate reads the
 * intent options, binds the views, then sends the request. The network callback fills data and
 * posts WHAT_INIT_VIEW, and the handler rebuilds the label grid from data. A tap adds or removes a
 * course in selectData, matching on id plus time; in single-select mode it also clears the earlier
 * choice and saves at once. The week dialog changes weekIndex and fetches again.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectWeekCourseActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used as the log tag and also passed to MyRequest with each request.
	 */
	private String TAG = SelectWeekCourseActivity.class.getSimpleName();
	private TextView tv_division_name;
	private LinearLayout show_label_linear;
	/**
	 * The label last tapped, or the last pre-selected label found during a rebuild; in
	 * single-select mode its highlight is cleared when a different label is tapped.
	 */
	private LinearLayout currentView;
	/**
	 * Courses currently chosen, seeded from the "selectData" intent extra and returned in the
	 * result; entries are matched by id and time together.
	 */
	private ArrayList<CourseBean> selectData = new ArrayList<CourseBean>();
	/**
	 * Courses for the current week filter, in display order; a label's tag is its index here.
	 */
	private List<CourseBean> data = new ArrayList<CourseBean>();
	private boolean isMultiSelect = true;
	private boolean isShowAll = false;
	private boolean isShowCondition = true;
	private ClassesClickListener classesClickListener;
	private View show_label_scrollview;
	private View empty_list_item;
	private View ly_loading;
	private AlertDialog weekDialog;
	/**
	 * Index 0 means all days and 1 to 7 are Monday to Sunday; these indices are the dialog
	 * positions and the server's week values.
	 */
	private final String WEEK[] = { "全部", "周一", "周二", "周三", "周四", "周五", "周六",
			"周日" };
	/**
	 * Starts outside WEEK's range, so initView falls back to WEEK[0], and since 8 > 0 the first
	 * request still sends week "8".
	 */
	private int weekIndex = 8;

	private final int WHAT_INIT_VIEW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, which reads its flags, and initView before the
		// request, whose callback touches the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_classes2);
		initData();
		initView();
		getMyCourseInfo();
	}

	/**
	 * Posts the list request; success goes to parserMyCourseInfo, while failure empties data and
	 * posts WHAT_INIT_VIEW so the empty view replaces the loading view.
	 */
	private void getMyCourseInfo() {
		JsonRequest requestParams = getMyCourseParams();
		JSONObject jsonObject = requestParams.getJsonObject();
		LogUtil.d(TAG, "getMyCourseInfo: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, "getMyCourseInfo: response=" + response);
						parserMyCourseInfo(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						// Without this the previous week's labels would be redrawn after a failed
						// refresh.
						data.clear();
						handler.sendEmptyMessage(WHAT_INIT_VIEW);
						Util.toast(getString(R.string.error_network_wrong));
					}
				});
	}

	/**
	 * Every path ends by posting WHAT_INIT_VIEW; a code other than "0" leaves data empty, so the
	 * empty view shows.
	 */
	private void parserMyCourseInfo(JSONObject response) {
		data.clear();
		if ("0".equals(response.optString("code"))) {
			JSONArray ja = response.optJSONArray("body");
			if (ja == null) {
				handler.sendEmptyMessage(WHAT_INIT_VIEW);
				return;
			}
			// Adds a pseudo entry with id "-1" first; its three-space time is not empty to
			// TextUtils, so its time line stays visible.
			if (isShowAll) {
				CourseBean bean = new CourseBean();
				bean.setId("-1");
				bean.setName("全部");
				bean.setTime("   ");
				data.add(bean);
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jsonObject = ja.optJSONObject(i);
				if (jsonObject != null) {
					CourseBean bean = new CourseBean();
					bean.setId(jsonObject.optString("course_id"));
					bean.setName(jsonObject.optString("name"));
					bean.setClass_place(jsonObject.optString("course_place"));
					bean.setTime(jsonObject.optString("time"));
					bean.setYear(jsonObject.optString("year"));
					bean.setStatus(jsonObject.optString("yearStatus"));
					data.add(bean);
				}
			}
			// The server's week replaces weekIndex only when it is 1 to 7, e.g. "3" sets weekIndex
			// 3 and the label to WEEK[3]; "0" or non-numbers keep the current value.
			String week = response.optString("week");
			if (Util.isNumberString(week)) {
				int weekIndex = Integer.parseInt(week);
				if (weekIndex > 0 && weekIndex < 8) {
					this.weekIndex = weekIndex;
					tv_division_name.setText(WEEK[weekIndex]);
				}
			}
			LogUtil.i(TAG, "data size = " + data.size() + ",weekIndex="
					+ weekIndex);
		}
		handler.sendEmptyMessage(WHAT_INIT_VIEW);
	}

	/**
	 * weekIndex is only ever 0 to 8 here, so the week field is left out only when "all" (0) is
	 * chosen.
	 */
	private JsonRequest getMyCourseParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_MY_COURSE_LIST);
		req.put("tid", "0");
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		req.put("cid", LemiApp.getInstance().getCid());
		if (weekIndex > 0) {
			req.put("week", String.valueOf(weekIndex));
		}
		return req;
	}

	/**
	 * Missing extras keep the defaults: multi-select on, no "all" entry, week filter shown.
	 */
	private void initData() {
		isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", true);
		isShowAll = getIntent().getBooleanExtra("isShowAll", false);
		isShowCondition = getIntent().getBooleanExtra("isShowCondition", true);
		if (getIntent().hasExtra("selectData")) {
			selectData = getIntent().getParcelableArrayListExtra("selectData");
		}
	}

	private void initView() {
		show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
		Button btnSave = (Button) findViewById(R.id.btn_save);
		ImageView back = (ImageView) findViewById(R.id.back);
		show_label_scrollview = findViewById(R.id.show_label_scrollview);
		empty_list_item = findViewById(R.id.empty_list_item);
		ly_loading = findViewById(R.id.ly_loading);
		LinearLayout ll_condition = (LinearLayout) findViewById(R.id.ll_condition);
		LinearLayout ll_division = (LinearLayout) findViewById(R.id.ll_division);
		tv_division_name = (TextView) findViewById(R.id.tv_division_name);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.please_to_select_course);
		// Hidden until the handler finds data to show.
		show_label_scrollview.setVisibility(View.GONE);
		if (isShowCondition) {
			// Only called from onCreate, when weekIndex is still 8, so this shows WEEK[0].
			if (weekIndex > -1 && weekIndex < 8) {
				tv_division_name.setText(WEEK[weekIndex]);
			} else {
				tv_division_name.setText(WEEK[0]);
			}
			ll_condition.setVisibility(View.VISIBLE);
			ll_division.setOnClickListener(this);
		} else {
			ll_condition.setVisibility(View.GONE);
		}

		classesClickListener = new ClassesClickListener();
		// In single-select mode a tap saves by itself, so the save button is not needed.
		if (!isMultiSelect) {
			btnSave.setVisibility(View.INVISIBLE);
		}
		back.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT_VIEW:
				ly_loading.setVisibility(View.GONE);
				if (data.size() > 0) {
					empty_list_item.setVisibility(View.GONE);
					show_label_scrollview.setVisibility(View.VISIBLE);
					addLabelToView();
				} else {
					empty_list_item.setVisibility(View.VISIBLE);
					show_label_scrollview.setVisibility(View.GONE);
				}
				// Pairs with the showProgress call made when a new week is picked.
				Util.hideProgress();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds all rows from data. Item width leaves room for a left and right margin on each of
	 * three items: with a 1080 px screen and 15 px padding, (1080 - 90) / 3 = 330 px.
	 */
	private void addLabelToView() {
		show_label_linear.removeAllViews();
		LinearLayout lineLinear = new LinearLayout(this);
		int padding = Util.dip2px(this, 5.0F);
		int width = (Util.screenWidth - padding * 6) / 3;

		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lineLp.topMargin = padding;
		lineLp.bottomMargin = padding;
		// The handler calls this only when data is non-empty, so index 0 exists; the "current
		// term" heading appears only when the first entry's status is "0".
		if ("0".equals(data.get(0).getStatus())) {
			TextView textView = new TextView(this);
			textView.setBackgroundColor(getResources().getColor(
					R.color.common_bg));
			textView.setPadding(padding * 2, padding * 2, padding * 2,
					padding * 2);
			textView.setText("当前学期");
			show_label_linear.addView(textView);
		}
		boolean isSetOtherYear = false;
		for (int i = 0; i < data.size(); i++) {
			CourseBean bean = data.get(i);
			// Skipped entries keep their index, so tags still line up with data positions.
			if (bean.getId() == null) {
				continue;
			}
			// At the first entry with status "1", any partly filled row is closed so the "other
			// terms" heading starts on its own line; the flag makes it appear once.
			if ("1".equals(bean.getStatus()) && !isSetOtherYear) {
				if (lineLinear.getChildCount() > 0) {
					show_label_linear.addView(lineLinear, lineLp);
					lineLinear = new LinearLayout(this);
					lineLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lineLp.topMargin = padding;
					lineLp.bottomMargin = padding;
				}
				TextView otherYearTextView = new TextView(this);
				otherYearTextView.setBackgroundColor(getResources().getColor(
						R.color.common_bg));
				otherYearTextView.setPadding(padding * 2, padding * 2,
						padding * 2, padding * 2);
				otherYearTextView.setText("其他学期");
				show_label_linear.addView(otherYearTextView);
				isSetOtherYear = true;
			}
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.item_sign_list, null);
			RelativeLayout layout = (RelativeLayout) itemView
					.findViewById(R.id.rl_parent);
			LinearLayout ll_item = (LinearLayout) itemView
					.findViewById(R.id.ll_item);
			TextView tv_sign_txt = (TextView) itemView
					.findViewById(R.id.tv_sign_txt);
			TextView tv_sign_time = (TextView) itemView
					.findViewById(R.id.tv_sign_time);
			// ClassesClickListener reads this index back into data, so data must not change
			// without rebuilding the labels.
			ll_item.setTag(i);
			ll_item.setOnClickListener(classesClickListener);
			tv_sign_txt.setText(bean.getName());
			String time = bean.getTime();
			if (!TextUtils.isEmpty(time)) {
				tv_sign_time.setVisibility(View.VISIBLE);
				tv_sign_time.setText(time);
			}else {
				tv_sign_time.setVisibility(View.GONE);
			}
			
			// Marks labels already chosen; when several match, currentView ends as the last one.
			if (isContainItemById(bean.getId(),bean.getTime())) {
				currentView = ll_item;
				tv_sign_txt.setTextColor(getResources().getColor(R.color.white));
				tv_sign_time.setTextColor(getResources().getColor(R.color.white));
				ll_item.setBackgroundResource(R.drawable.shape_my_lable_solid_red);
			} else {
				tv_sign_txt.setTextColor(getResources().getColor(
						R.color.listview_content_text_color));
				tv_sign_time.setTextColor(getResources().getColor(
						R.color.listview_content_text_color));
				ll_item.setBackgroundResource(R.drawable.home_public_grwoth_dairy_black_shape);
			}
			LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLp.leftMargin = padding;
			itemLp.rightMargin = padding;
			lineLinear.addView(itemView, itemLp);
			// three labels per row
			if (lineLinear.getChildCount() == 3) {
				// Each row gets fresh LayoutParams because the old object stays attached to the
				// row just added.
				show_label_linear.addView(lineLinear, lineLp);
				lineLinear = new LinearLayout(this);
				lineLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lineLp.topMargin = padding;
				lineLp.bottomMargin = padding;
			}
		}
		// Adds the final row even when empty, e.g. after exactly six items.
		show_label_linear.addView(lineLinear, lineLp);
	}

	/**
	 * The same course id at two different times counts as two separate choices.
	 */
	private boolean isContainItemById(String id,String time) {
		for (CourseBean bean : selectData) {
			if (id.equals(bean.getId())  && time.equals(bean.getTime())) {
				return true;
			}
		}
		return false;
	}

	private class ClassesClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The tag is the data index set in addLabelToView.
			int position = (Integer) view.getTag();
			String id = data.get(position).getId();
			String time = data.get(position).getTime();
			LinearLayout layout = (LinearLayout) view;

			// Falls back to a new empty CourseBean when no entry matches.
			CourseBean bean = getCourseBeanById(id,time);
			TextView tv_sign_txt = (TextView) layout
					.findViewById(R.id.tv_sign_txt);
			TextView tv_sign_time = (TextView) layout
					.findViewById(R.id.tv_sign_time);
			// In single-select mode, tapping a different label resets the old label's look and
			// clears selectData; tapping the same label goes on to toggle it off.
			if (!isMultiSelect) {
				if (layout != currentView) {
					if (currentView != null) {
						TextView tv_cur_sign_txt = (TextView) currentView
								.findViewById(R.id.tv_sign_txt);
						TextView tv_cur_sign_time = (TextView) currentView
								.findViewById(R.id.tv_sign_time);
						tv_cur_sign_txt.setTextColor(getResources().getColor(
								R.color.listview_content_text_color));
						tv_cur_sign_time.setTextColor(getResources().getColor(
								R.color.listview_content_text_color));
						currentView
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.home_public_grwoth_dairy_black_shape));
					}
					if (selectData.size() > 0) {
						selectData.clear();
					}
				}
			}
			currentView = layout;
			// Toggle: unselected labels turn red and are added, selected ones return to the normal
			// look and are removed.
			if (!isContainItemById(id,time)) {
				tv_sign_txt.setTextColor(getResources().getColor(R.color.white));
				tv_sign_time.setTextColor(getResources().getColor(R.color.white));
			
				layout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shape_my_lable_solid_red));
				selectData.add(bean);
			} else {
				tv_sign_txt.setTextColor(getResources().getColor(
						R.color.listview_content_text_color));
				tv_sign_time.setTextColor(getResources().getColor(
						R.color.listview_content_text_color));
				
				layout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_public_grwoth_dairy_black_shape));
				selectData.remove(bean);
			}
			// Saves even when the tap deselected the only choice, which returns an empty list.
			if (!isMultiSelect) {
				onSaveData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.btn_save:
			onSaveData();
			break;
		case R.id.ll_division:
			showSelectWeekDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built once and reused; picking the current index does nothing, any other index
	 * updates the label, shows progress and fetches again.
	 */
	private void showSelectWeekDialog() {
		if (weekDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(WEEK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					weekDialog.dismiss();
					if (weekIndex != which) {
						weekIndex = which;
						tv_division_name.setText(WEEK[which]);
						Util.showProgress(SelectWeekCourseActivity.this, null,
								false);
						getMyCourseInfo();
					}

				}
			});
			weekDialog = builder.create();
		}
		weekDialog.show();
	}

	/**
	 * The first selected course's id and name are stored in shared preferences, then the whole
	 * list goes back with result code 117.
	 */
	private void onSaveData() {
		if(selectData.size()>0){
			LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_ID", selectData.get(0).getId());
			LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_NAME", selectData.get(0).getName());
		}
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selectData", selectData);
		setResult(117, intent);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	/**
	 * Matches on both id and time; returns the first match in data.
	 */
	private CourseBean getCourseBeanById(String id,String time) {
		CourseBean courseBean = new CourseBean();
		for (CourseBean bean : data) {
			if (id.equals(bean.getId()) && time.equals(bean.getTime())) {
				courseBean = bean;
				break;
			}
		}
		return courseBean;
	}

	/**
	 * Starts Umeng page tracking and logs a view event; onPause ends the page to match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.select_classes);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.select_classes);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.select_classes);
		MobclickAgent.onPause(this);
	}

}
