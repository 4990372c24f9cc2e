/*
 * Lets a teacher take attendance for one class: it loads each student's attendance state for a
 * chosen period and shows the students as coloured tags that can be selected. initView picks the
 * class from the app and sets the period from the current hour. requestNetworkData posts a query
 * with classid and period, sorts the returned rows by state and binds them to the flow layout,
 * whose select callbacks maintain mSelect. A status button stores a code in type, and
 * submitUpdateReq posts every selected student with that type and period, then queries again.
 * Changing the class, either from the picker result or a class tag, updates classid and
 * re-queries.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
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
import com.norneren.home.adapter.AttendancePopupWindowAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点名界面：查询班级学生的考勤状态并提交修改
 */
public class OrderNameActivity extends LemePLVBaseActivity {
	
	/**
	 * Used both as the log tag and as the request tag passed to MyRequest.
	 */
	private String TAG = OrderNameActivity.class.getSimpleName();
	private TextView tv_common_title, tv_right;
	private ImageView back;
	private Button tv_normal, tv_late, tv_affair, tv_sick, tv_absent, tv_absenteeism;
	/**
	 * Students currently shown, after sorting by state; the tag adapter indexes into this list by
	 * position.
	 */
	private List<OrderNameBean> rows = new ArrayList<OrderNameBean>();
	/**
	 * Students the teacher has ticked in the flow layout; it is cleared on every query response
	 * and after a successful submit.
	 */
	private List<OrderNameBean> mSelect = new ArrayList<OrderNameBean>();
	private ScrollView scrollview_order_name;
	private RelativeLayout empty_order_name;
	private LinearLayout loading_order_name;
	private LinearLayout top_relative;
	private TagFlowLayout order_flowlayout;
	/**
	 * Attendance code sent on submit; onClick overwrites it before each submit, so this default
	 * only holds until a status button is pressed.
	 */
	private String type = "3";
	/**
	 * Period code sent with both query and update: "0" whole day, "1" morning, "2" afternoon, as
	 * set by the popup callbacks and setCurrentTimeToview.
	 */
	private String period = "0";// 全天
	private LayoutInflater mInflater;
	private AttendancePopupWindowAdapter attendancePopupWindowAdapter;
	private boolean showClassInfoCurrentPage = true;
	/**
	 * Makes showClassByClick build the class tags only on its first call; later calls just toggle
	 * visibility.
	 */
	private boolean firstShow = true;
	private List<Classes> classList = null;
	private String classname;
	private String classid;
	// 每个学生标签的宽度
	private int width = 0;
	private final int lineNum = 4;
	
	private LinearLayout show_class_linear;// 班级整个显示的界面
	private LinearLayout add_class_to_view_lieanr;// 班级名的collectionView
	private TextView classname_tv;// 显示班级名的地方
	private TextView right_arrow_tv;// 班级名右面的箭头
	/**
	 * Whether the class tag row is currently expanded, so that showClassByClick can flip it.
	 */
	private boolean openStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_name);
		initActivity();
	}

	@Override
	protected void initView() {
		// Splits the screen width, less a fixed margin, into four equal tag widths, e.g.
		// screenWidth 1080 and screenDip 480 give 480*42/160=126, so (1080-126)/4=238 px per
		// student tag.
		width = (Util.screenWidth - Util.screenDip * 42 / 160) / 4;
		attendancePopupWindowAdapter = new AttendancePopupWindowAdapter(this);
		top_relative = (LinearLayout) findViewById(R.id.top_relative);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		// This whole-day label is replaced straight away by setCurrentTimeToview at the end of
		// this method.
		tv_right.setText(getString(R.string.all_day));
		back = (ImageView) findViewById(R.id.back);
		mInflater = LayoutInflater.from(this);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);

		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_common_title.setText(title);
		} else {
			tv_common_title.setText(getString(R.string.order_name));
		}
		scrollview_order_name = (ScrollView) findViewById(R.id.scrollview_order_name);
		loading_order_name = (LinearLayout) findViewById(R.id.loading_order_name);
		empty_order_name = (RelativeLayout) findViewById(R.id.empty_order_name);
		tv_normal = (Button) findViewById(R.id.tv_normal);
		tv_late = (Button) findViewById(R.id.tv_late);
		tv_affair = (Button) findViewById(R.id.tv_affair);
		tv_sick = (Button) findViewById(R.id.tv_sick);
		tv_absent = (Button) findViewById(R.id.tv_absent);
		tv_absenteeism = (Button) findViewById(R.id.tv_absenteeism);

		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
		order_flowlayout = (TagFlowLayout) findViewById(R.id.order_flowlayout);

		classClickListener = new ClassClickListener();
		// Must run after classname_tv is found, because it writes the current class name into it
		// and sets classid for the first query.
		showFirstClassInfo();// 打开界面显示当前班级信息

		setCurrentTimeToview();
	}

	private void setCurrentTimeToview() {
		// Hours 1 to 12 select the morning, and any other hour, including 0, selects the
		// afternoon. For example, hour 12 gives period "1" and hour 13 gives "2".
		int hh = TimeUtil.getCurrentHHTime();
		if (hh > 0 && hh <= 12) {// 显示上午的
			period = "1";
			tv_right.setText(getString(R.string.morning_attendance));
		} else {// 显示下午的
			period = "2";
			tv_right.setText(getString(R.string.afternoon_attendance));
		}
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		show_class_linear.setOnClickListener(this);
		tv_normal.setOnClickListener(this);
		tv_late.setOnClickListener(this);
		tv_affair.setOnClickListener(this);
		tv_sick.setOnClickListener(this);
		tv_absent.setOnClickListener(this);
		tv_absenteeism.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// Each callback changes period before calling requestNetworkData, because getParams_2
		// reads period at the moment the request is built.
		attendancePopupWindowAdapter.setListenerCallback(new AttendancePopupWindowAdapter.AttendancePopupWindowListenerCallback() {

			@Override
			public void showAllCallback() {
				tv_right.setText(getString(R.string.all_day));
				period = "0";
				Util.showProgress(OrderNameActivity.this, getString(R.string.progress_requesting), false);
				requestNetworkData();
			}

			@Override
			public void showMorningCallback() {
				tv_right.setText(getString(R.string.morning_attendance));
				period = "1";
				Util.showProgress(OrderNameActivity.this, getString(R.string.progress_requesting), false);
				requestNetworkData();
			}

			@Override
			public void showAfternoonCallback() {
				tv_right.setText(getString(R.string.afternoon_attendance));
				period = "2";
				Util.showProgress(OrderNameActivity.this, getString(R.string.progress_requesting), false);
				requestNetworkData();
			}
		});
	}

	@Override
	protected void requestNetworkData() {
		loadFinish = false;
		// 进行真实的网络连接
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				loading_order_name.setVisibility(View.GONE);
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				// Both lists are emptied before parsing, so tags and selections from the previous
				// class or period never carry over, even when the response reports an error code.
				rows.clear();
				mSelect.clear();
				try {
					// getString throws if "code" is absent; the catch below then leaves the
					// visibility of the list and the empty view unchanged.
					if ("0".equals(response.getString("code"))) {
						if (response.has("body")) {
							if (response.getJSONArray("body").length() >= 1) {
								JSONArray ja = response.getJSONArray("body");
								// Replaces the rows reference; the adapter built below gets this
								// same list, which is cleared and refilled in place at the
								// regrouping step.
								rows = parseItems(ja, OrderNameBean.class);
							}
						}
						if (rows.size() != 0) {
							List<OrderNameBean> list_1 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list_2 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list_3 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list_4 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list_5 = new ArrayList<OrderNameBean>();
							List<OrderNameBean> list_6 = new ArrayList<OrderNameBean>();

							// Groups by state code. Beans whose state is outside "1" to "6", or
							// null, are dropped from the display.
							for(OrderNameBean bean : rows){
								if("1".equals(bean.getState())){
									list_1.add(bean);
								}else if("2".equals(bean.getState())){
									list_2.add(bean);
								}else if("3".equals(bean.getState())){
									list_3.add(bean);
								}else if("4".equals(bean.getState())){
									list_4.add(bean);
								}else if("5".equals(bean.getState())){
									list_5.add(bean);
								}else if("6".equals(bean.getState())){
									list_6.add(bean);
								}
							}
							// Rebuilds rows in the order 1, 2, 4, 5, 6, 3, so normal students come
							// last. For example, states [3,1,4,3] become [1,4,3,3].
							rows.clear();
							rows.addAll(list_1);
							rows.addAll(list_2);
							rows.addAll(list_4);
							rows.addAll(list_5);
							rows.addAll(list_6);
							rows.addAll(list_3);

							empty_order_name.setVisibility(View.GONE);
							scrollview_order_name.setVisibility(View.VISIBLE);
							// A new adapter is set on each successful response; positions passed
							// to the callbacks refer to the reordered rows list.
							order_flowlayout.setAdapter(new TagAdapter<OrderNameBean>(rows) {
								@Override
								public View getView(ViewGroup parent, int position, OrderNameBean bean) {
									View view = mInflater.inflate(R.layout.item_order_name, parent, false);
									TextView name = (TextView) view.findViewById(R.id.tv_student_name);
									ImageView icon = (ImageView) view.findViewById(R.id.iv_student_head_icon);

									name.setText(bean.getStudentName());
									RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
									ViewGroup.LayoutParams params = rl_parent.getLayoutParams();
									// Uses the activity's four-per-row width field, not the local
									// width in showClassToScrollView.
									params.width = width;
									rl_parent.setLayoutParams(params);

									// The state is never null here, because the grouping step kept
									// only beans with states "1" to "6".
									String state = bean.getState();
									if (state.equals("1")) {// 病假
										name.setBackgroundColor(Color.parseColor("#d53e3e"));
									} else if (state.equals("2")) {// 事假
										name.setBackgroundColor(Color.parseColor("#c851c9"));
									} else if (state.equals("3")) {// 正常
										name.setBackgroundColor(Color.parseColor("#32aaf6"));
									} else if (state.equals("4")) {// 迟到
										name.setBackgroundColor(Color.parseColor("#d5b33e"));
									} else if (state.equals("5")) {
										name.setBackgroundColor(Color.parseColor("#c1c1c1"));
									} else if (state.equals("6")) {// 旷课
										name.setBackgroundColor(Color.parseColor("#ff7600"));
									}
									// 显示头像
									ImageLoader.getInstance().displayImage(
											Util.getSmallPath(bean.getPhotourl(),
													null), icon, Util.getCircleOptionsForStudent());

									return view;
								}

								@Override
								public void onSelect(ViewGroup parent, View view, int position) {
									ImageView state = (ImageView) view.findViewById(R.id.iv_select_state);
									ImageView bg = (ImageView) view.findViewById(R.id.iv_select_bg);
									state.setVisibility(View.VISIBLE);
									bg.setVisibility(View.VISIBLE);
									// The contains check stops a repeated select event from adding
									// the same bean twice.
									if (!mSelect.contains(rows.get(position))) {
										mSelect.add(rows.get(position));
									}
								}

								@Override
								public void onUnSelect(ViewGroup parent, View view, int position) {
									ImageView state = (ImageView) view.findViewById(R.id.iv_select_state);
									ImageView bg = (ImageView) view.findViewById(R.id.iv_select_bg);
									state.setVisibility(View.GONE);
									bg.setVisibility(View.GONE);
									// Removes the bean by equality, so the submit list matches the
									// tags that are still ticked.
									if (mSelect.contains(rows.get(position))) {
										mSelect.remove(rows.get(position));
									}
								}
							});

						} else {
							scrollview_order_name.setVisibility(View.GONE);
							empty_order_name.setVisibility(View.VISIBLE);
						}
					} else {
						scrollview_order_name.setVisibility(View.GONE);
						empty_order_name.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				loading_order_name.setVisibility(View.GONE);
				empty_order_name.setVisibility(View.VISIBLE);
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * Gson turns the array text into OrderNameBean objects through ListType; the raw cast narrows
	 * the result to the declared list type.
	 */
	private List<OrderNameBean> parseItems(JSONArray jsonArray, Class<OrderNameBean> clazz) {
		Gson gson = new Gson();
		String jString = jsonArray.toString();
		return (List) gson.fromJson(jString, new ListType(clazz));
	}

	/**
	 * 点名查询数据请求参数封装
	 *
	 * @return JsonRequest
	 */

	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "74");
		req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
		req.put("tid", "0");
		// classid stays null if showFirstClassInfo found no classes and no class has been picked
		// since.
		req.put("cid", getApp().getCid());
		req.put("classid", classid);
		// PageNum comes from the base activity and is sent as a string.
		req.put("currpage", "" + PageNum);
		req.put("period",period);
		return req;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_normal:
			// Status codes match the state codes used for grouping and colouring: 1 sick leave, 2
			// personal leave, 3 normal, 4 late, 5 and 6 as below.
			type = "3";
			checkData();
			break;
		case R.id.tv_late:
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
			attendancePopupWindowAdapter.showPopupWindow(top_relative);
			break;

		case R.id.ll_show_class:
			// The chosen class comes back through onActivityResult, which matches on the result
			// code SELECT_CLASS rather than the request code.
			SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null);
			break;

		default:
			break;
		}
	}

	private void checkData() {
		// Blocks a submit with no students ticked, so the server never receives an empty body.
		if (mSelect.size() != 0) {
			submitUpdateReq();
		} else {
			Util.toast(getString(R.string.select_student));
		}
	}

	/**
	 * 首先显示当前选中班级的信息
	 */
	private void showFirstClassInfo() {
		classList = getApp().getClassesList();
		if (classList != null && classList.size() > 0) {

			// The displayed class is the app's selected class, not the first entry of classList;
			// the list only decides whether a class is available at all.
			Classes classes = getApp().getSelClass();
			classname  = classes.getClassname();
			classid  = classes.getClassid();

			classname_tv.setText(classname);
			LogUtil.i("classname=" + classname + ",classid=" + classid);

			// 如果用户所在的班级多于10个
			if (classList.size() > 10) {
				// Cleared when the teacher has more than ten classes.
				showClassInfoCurrentPage = false;
			}
		}
	}

	/**
	 * 根据点击方法判断是显示班级信息还是隐藏班级信息
	 */
	private void showClassByClick() {
		// 首先判断是不是第一次打开
		if (firstShow) {
			// The first call also builds the tag row through showClasses, which resets the current
			// class to classList entry 0.
			firstShow = false;
			openStatus = true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showClasses();
		} else {
			// 判断现在是打开状态还是关闭状态
			if (openStatus) {// 如果是打开状态
				// 关闭状态
				openStatus = false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			} else {// 如果是关闭状态
				// 打开状态
				openStatus = true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}

	/**
	 * 显示最开始班级的数据
	 */
	private void showClasses() {
		// The tag row is rebuilt only here, and showClassByClick reaches this only once, so tags
		// are never added twice.
		if (classList != null && classList.size() > 0) {
			Classes classes1 = classList.get(0);
			classname = classes1.getClassname();
			classid = classes1.getClassid();

			classname_tv.setText(classname);

			showClassToScrollView();
		}
	}

	// 标签的点击的回调
	private ClassClickListener classClickListener;
	// 当前被选择标签的位置
	private int currentSelectClassIndex = 0;
	// 当前被选择的标签对象
	private TextView currentSelectClassTv = null;

	/**
	 * 将班级的数据显示到班级名字的scrollview里面
	 */
	private void showClassToScrollView() {
		// 声明基本值
		int padding = Util.dip2px(this, 5);// 距班级名字周围的距离
		int paddingTop = Util.dip2px(this, 8);// 距班级名字边边的距离
		// Three tags fill one row: with screenWidth 1080 and padding 15 px, width is
		// (1080-90)/3=330, and each tag with its two margins takes 360 px.
		int width = (Util.screenWidth - padding * 2 * 3) / 3;// 每行显示3个班级名

		// 开始循环添加数据
		for (int i = 0; i < classList.size(); i++) {
			Classes classes = classList.get(i);
			// 每一个标签的布局
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.width = width;
			ll.leftMargin = padding;
			ll.rightMargin = padding;

			// 创建textview标签
			TextView textview = new TextView(this);
			// 显示边距
			textview.setPadding(0, paddingTop, 0, paddingTop);
			LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
			// 设置第一个当前的标签的背景的样式
			if (i == 0) {
				// The first tag starts highlighted, which matches the initial
				// currentSelectClassIndex of 0 used by ClassClickListener.
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
			} else {
				// 其他的标签的背景的样式
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}
			// 显示文本样式，居中显示，加入标签文本，设置标签的tag， 绑定监听事件
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			// The list index stored as the tag is how ClassClickListener finds the class again.
			textview.setTag(Integer.valueOf(i));
			textview.setOnClickListener(classClickListener);
			// 添加到界面上
			add_class_to_view_lieanr.addView(textview, ll);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case LemiActivity.SELECT_CLASS:
				// A null intent is ignored, so classid stays as before and no query is sent.
				if(data != null){
					classid = data.getStringExtra("classid");
					classname = data.getStringExtra("classname");
					// Only the index is updated here; the highlighted class tag,
					// currentSelectClassTv, is left unchanged.
					currentSelectClassIndex = data.getIntExtra("position", 0);

					classname_tv.setText(classname);

					Util.showProgress(this, getString(R.string.progress_requesting), false);
					requestNetworkData();
				}
				break;
			default:
				break;
		}
	}

	public void submitUpdateReq() {
		// 开启loading
		Util.showProgress(this, getString(R.string.progress_requesting), false);
		// 获取提交的数据
		JSONObject jsonObject = getUpdateParams().getJsonObject();

		JSONArray array = new JSONArray();
		try {
			// Builds one entry per selected student. classid is the screen's current class, and
			// teacherName comes from the logged-in user.
			for(OrderNameBean bean : mSelect){
				JSONObject object = new JSONObject();
				object.put("teacherName",getApp().getMy().getUserName());
				object.put("tid",bean.getTid());
				object.put("studentName",bean.getStudentName());
				object.put("classid",classid);
				array.put(object);
			}
			// If a put throws, the body is not attached and the request is still sent without it.
			jsonObject.put("body",array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "submitUpdateReq: response=" + response);
				if ("0".equals(response.optString("code"))){
					Util.toast(getString(R.string.ok_save_success));
					// The selection is cleared before the re-query. On failure codes or network
					// errors the selection is kept, so the teacher can retry.
					mSelect.clear();
					requestNetworkData();
				}else if("1057".equals(response.optString("code"))){
					// Code "1057" gets its own message prefix. Any other non-zero code shows the
					// generic save failure.
					Util.toast("设备未绑定，"+getString(R.string.error_save_fail));
				}else{
					Util.toast(getString(R.string.error_save_fail));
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
		req.put("cmd", "74");
		req.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		// type and period are read when this is called, so the button handler must set type before
		// checkData runs.
		req.put("attendtype", type);
		req.put("period",period);
		return req;
	}



	/**
	 * 每个班级对象的按钮的的点击的处理的内容
	 * 
	 * @className ClassClickListener
	 */
	private class ClassClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Tags are set to indices 0 to n-1 in showClassToScrollView, so the index is always
			// inside classList.
			int index = (Integer) view.getTag();

			TextView textview = (TextView) view;
			// 判断现在点击的是不是跟当前的位置一致
			if (index >= 0 && currentSelectClassIndex != index) {
				// 现在修改当前班级的位置
				currentSelectClassIndex = index;
				// 显示班级的信息
				Classes classes = classList.get(index);
				classname = classes.getClassname();
				classid = classes.getClassid();
				classname_tv.setText(classname);
				LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);

				// 重新设置当前点击的按钮的背景和文本颜色
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));

				// 判断当前被选择的textview是否为空
				if (currentSelectClassTv != null) {
					// Returns the previously highlighted tag to normal styling before
					// currentSelectClassTv is moved to the tapped one.
					currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
					currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
				}

				// 重新设置背景和文本颜色
				currentSelectClassTv = textview;

				// 开始网络请求
				requestNetworkData();
			}
		}
	}
}
