/*
 * Shows one course's roll-call names for a chosen date as a grid of colored tags, and lets the
 * user open a student's detail page or switch the date. The launcher passes the course bean and a
 * date string through navigation. initData reads them, initView builds the header and the flow
 * layout, and requestNetworkData posts one query. On success the reply is parsed into rows,
 * regrouped by state and handed to a fresh tag adapter. Picking a new date in the lazily created
 * picker rewrites time and repeats the same request, sharing rows, time and progressHidden with
 * the first load.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.OrderNameBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseOrderNameWatchActivity extends LemePLVBaseActivity {

	private String TAG = CourseOrderNameWatchActivity.class.getSimpleName();
	
	private ImageView back;
	
	private TagFlowLayout order_flowlayout;
	private LinearLayout loading_order_name;
	private RelativeLayout empty_order_name;
	private TextView tv_common_title,tv_right;
	private ScrollView scrollview_order_name;

	/**
	 * Holds the students currently shown. It is cleared and then replaced on every successful
	 * reply, and the tag adapter and the tag-click handler both index into it by position.
	 */
	private List<OrderNameBean> rows = new ArrayList<OrderNameBean>();
	
	private OrderNameBean bean;
	
	private Calendar calendar;
	private String time;
	private DatePickerDialog dialog;

	/**
	 * Starts true and is set back to true by both reply callbacks. The date picker opens a
	 * progress dialog only while it is true, so several quick date changes do not stack dialogs.
	 */
	private boolean progressHidden = true;

	/**
	 * 显示班级的控件
	 */
	private LinearLayout show_class_linear;

	/**
	 * Tag width in pixels, set in initView as (screenWidth - screenDip * 42 / 160) / 4 with
	 * integer division. For screenWidth 1080 and screenDip 480, 20160 / 160 = 126 and (1080 - 126)
	 * / 4 = 238, so four tags fit across a row.
	 */
	private int width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_order_name);
		initActivity();
	}
	
	/**
	 * Starts this screen with request code 2 and passes the date under "time" and the course under
	 * "bean". initData reads the same two keys back.
	 */
	public static void navigation(Activity fromActivity, OrderNameBean bean,String time) {
		Intent intent = new Intent(fromActivity, CourseOrderNameWatchActivity.class);
		intent.putExtra("time", time);
		intent.putExtra("bean", bean);
		fromActivity.startActivityForResult(intent, 2);
		fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/**
	 * Must run before initView, which calls bean.getName() and shows time without checking either
	 * for null.
	 */
	@Override
	protected void initData() {
		calendar = Calendar.getInstance();
		time = getIntent().getStringExtra("time");
		bean = getIntent().getParcelableExtra("bean");
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText(bean.getName());
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(time);
		
		scrollview_order_name = (ScrollView) findViewById(R.id.scrollview_order_name);		
		// 初始化空视图View
		loading_order_name = (LinearLayout) findViewById(R.id.loading_order_name);
		empty_order_name = (RelativeLayout) findViewById(R.id.empty_order_name);
		order_flowlayout = (TagFlowLayout) findViewById(R.id.order_flowlayout);
		// Tags are not selectable. A tap only opens the personal page for rows.get(position), so
		// the grid order must match rows.
		order_flowlayout.setCheckable(false);
		order_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

			@Override
			public void onTagClick(ViewGroup parent, View view, int position) {
				// Reads the rows field at tap time, so it sees whichever list the last reply
				// stored, not the list that existed when the listener was set.
				CourseOrderNamePersonalActivity.navigation(CourseOrderNameWatchActivity.this, rows.get(position));
			}
		});
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		// The class strip is always hidden here. Class names appear only inside each tag when the
		// bean carries one.
		show_class_linear.setVisibility(View.GONE);

		// 获取宽度，在设置每个item的宽度
		width = (Util.screenWidth - Util.screenDip * (32 + 10) / 160) / 4;

	}

	/**
	 * 初始化学生列表
	 */
	private void initData2OrderFlowLayout() {
		// 适配器
		order_flowlayout.setAdapter(new TagAdapter<OrderNameBean>(rows) {
			// Builds each tag from item_order_name. Width comes from the width field, color from
			// the state code, and the class line from the bean's class name.
			@Override
			public View getView(ViewGroup parent, int position, OrderNameBean bean) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_name, parent, false);
				RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
				TextView name = (TextView) view.findViewById(R.id.tv_student_name);
				TextView tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
				ImageView iv_student_head_icon = (ImageView) view.findViewById(R.id.iv_student_head_icon);
				name.setText(bean.getStudentName());
				ViewGroup.LayoutParams params = rl_parent.getLayoutParams();
				
				// Forces every tag to the same precomputed width so the layout wraps to a fixed
				// number of columns.
				params.width = width;
				rl_parent.setLayoutParams(params);
				String state = bean.getState();
				// This blue is kept for state "3" and for any code not listed below.
				int color = Color.parseColor("#32aaf6"); // 在家
				if (state.equals("1")) {                 // 未签到
					color = Color.parseColor("#d53e3e");
				} else if (state.equals("2")) {          // 已签到
					color =Color.parseColor("#c851c9");
				} else if (state.equals("4")) {          // 请假
					color =Color.parseColor("#d5b33e");
				} else if (state.equals("5")) {          // 早退
					color =Color.parseColor("#c1c1c1");
				} else if (state.equals("6")) {          // 迟到
					color =Color.parseColor("#ff7600");
				}
				// The name and the class line share one background, so a tag reads as a single
				// colored block.
				name.setBackgroundColor(color);
				tv_class_name.setBackgroundColor(color);
				// An empty or null class name collapses the class line instead of leaving a blank
				// colored band.
				if (!TextUtils.isEmpty(bean.getClassname())) {
					tv_class_name.setText(bean.getClassname());
					tv_class_name.setVisibility(View.VISIBLE);
				} else {
					tv_class_name.setVisibility(View.GONE);
				}
				
				// The avatar is a square 10 units narrower than the tag. With screenDip 480 that
				// is 480 * 10 / 160 = 30 px, giving 238 - 30 = 208 px per side.
				int w = Util.screenDip * 10 / 160 ;
				ViewGroup.LayoutParams layoutParams = iv_student_head_icon.getLayoutParams();
				layoutParams.width = width - w;
				layoutParams.height = width - w;
				iv_student_head_icon.setLayoutParams(layoutParams);
				// Loads a reduced-size copy of the photo URL with the student circle display
				// options.
				ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getPhotourl(), null), iv_student_head_icon, Util.getCircleOptionsForStudent());
				return view;
			}

			@Override
			public void onSelect(ViewGroup parent, View view, int position) {
			}

			@Override
			public void onUnSelect(ViewGroup parent, View view, int position) {
			}
		});
	}


	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}


	@Override
	protected void requestNetworkData() {
		sumbitDataReq();
	}

	private void sumbitDataReq() {
		// Cleared at the start of every request. Nothing in this screen sets it back or reads it.
		loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				loading_order_name.setVisibility(View.GONE);
				progressHidden = true;
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				// Cleared before parsing, so a non-"0" code or a missing or empty body leaves no
				// stale students behind.
				rows.clear();
				try {
					if ("0".equals(response.getString("code"))) {
						if (response.has("body")) {
							// The body array is parsed only when it has at least one element.
							// Otherwise rows stays the cleared list and the empty branch below
							// runs.
							if (response.getJSONArray("body").length() >= 1) {
								JSONArray ja = response.getJSONArray("body");
								rows = parseItems(ja, OrderNameBean.class);
							}
						}
						// Regroups students by state so the grid shows states 1, 2, 4, 5 and 6 in
						// that order, with state 3 last. Only entries whose state is "1" to "6"
						// are put back into rows.
						if (rows.size() > 0) {
							List<OrderNameBean> list1 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list2 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list3 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list4 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list5 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list6 = new ArrayList<OrderNameBean>();
							for (OrderNameBean bean : rows) {
								if ("1".equals(bean.getState())) {
									list1.add(bean);
								} else if ("2".equals(bean.getState())) {
									list2.add(bean);
								}else if ("3".equals(bean.getState())) {
									list3.add(bean);
								}else if ("4".equals(bean.getState())) {
									list4.add(bean);
								}else if ("5".equals(bean.getState())) {
									list5.add(bean);
								}else if ("6".equals(bean.getState())) {
									list6.add(bean);
								}
							}
							// rows is emptied and refilled in place so the regrouped order
							// replaces the server order before the adapter is built.
							rows.clear();
							// 未签到与已签到放在最前面
							rows.addAll(list1);
							rows.addAll(list2);
							rows.addAll(list4);
							rows.addAll(list5);
							rows.addAll(list6);
							// 在家的放最后
							rows.addAll(list3);
							// Hides the empty view and shows both the scroll view and the grid,
							// since an earlier failure may have hidden either of them.
							empty_order_name.setVisibility(View.GONE);
							scrollview_order_name.setVisibility(View.VISIBLE);
							order_flowlayout.setVisibility(View.VISIBLE);
							// Builds a new adapter over the regrouped rows on every successful
							// load, so the tags always match the current list.
							initData2OrderFlowLayout();
						} else {
							// With a "0" code but no students, only the grid is hidden and the
							// empty view shown. A non-"0" code instead hides the whole scroll
							// view.
							order_flowlayout.setVisibility(View.GONE);
							empty_order_name.setVisibility(View.VISIBLE);
						}
					}else{
						scrollview_order_name.setVisibility(View.GONE);
						empty_order_name.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged. The loading view is already hidden, and
					// the views stay as they were.
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				// A network failure clears the progress state and the loading view, shows the
				// empty view and a toast, and leaves rows untouched.
				Util.hideProgress();
				progressHidden = true;
				loading_order_name.setVisibility(View.GONE);
				empty_order_name.setVisibility(View.VISIBLE);
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * Turns the body array back into text and lets Gson build a list of the given bean class,
	 * using ListType as the target type.
	 */
	private List<OrderNameBean> parseItems(JSONArray array, Class<OrderNameBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}
	
	/**
	 * Builds the request body from the school id in the app object, the course id from the bean
	 * and the currently selected date.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_FIVTY_ONE);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		// The "id" key is added only when a bean was passed. Otherwise the request goes out
		// without it.
		if (bean != null) {
			req.put("id", bean.getId());
		}
		// Sends the current value of time, which is the intent's date at first and the picked date
		// after each change.
		req.put("opertime", time);
		return req;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			// Plays the left-to-right pair after finishing, mirroring the right-to-left entry used
			// in navigation.
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_right:
			// The picker is created once and starts on calendar's date at that moment. Later opens
			// reuse the same dialog.
			if(dialog == null){
				dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// The picker's month is zero-based, as Calendar.set expects, so it is
						// passed through unchanged.
						calendar.set(year, month, dayOfMonth);
						// Formats the pick as zero-padded year-month-day, the same form the header
						// shows and the request sends.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date d = new Date(calendar.getTimeInMillis());
						time = sdf.format(d);
						tv_right.setText(time);
						// Opens the progress dialog only if no earlier request still has one open.
						// The reply callbacks close it and reset the flag.
						if (progressHidden) {
							Util.showProgress(CourseOrderNameWatchActivity.this, getString(R.string.progress_requesting));
							progressHidden = false;
						}
						// Reloads with the new time. The reply rebuilds rows and the grid.
						sumbitDataReq();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			}
			dialog.show();
			
			break;

		default:
			break;
		}
	}

}
