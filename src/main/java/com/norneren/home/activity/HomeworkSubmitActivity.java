/*
 * Shows, for the class chosen app-wide, a subject and a date, how students' homework splits by
 * status as a pie chart. On create it reads the selected class, builds the views and the date
 * dialog, then loads the class's courses. The course response, or its failure, starts the homework
 * query. That result goes through a Handler that redraws the chart or shows the empty view.
 * Changing class, subject or date re-runs the matching query through the shared fields classId,
 * subjectId and opertime. The edit and make-up screens get the current lists, and returning from
 * them reloads.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.StudentHomeworkBean;
import com.norneren.mibase.bean.SubjectBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:作业提交情况首页
 */
public class HomeworkSubmitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Serves as the Volley request tag. Prefixed with UmengEventKey.mxVersion, it is also the
	 * analytics page and event name.
	 */
	private String TAG = HomeworkSubmitActivity.class.getSimpleName();

	private int PageNum = 1;

	/**
	 * Set from LemiApp's selected class in initData, and replaced only when the class picker
	 * returns a different id.
	 */
	private String classId = "";
	private String className = "";
	private TextView tv_class_name;

	/**
	 * Courses of the current class, rebuilt on each course response. Its first entry becomes the
	 * default subject, and the subject popup is built from it.
	 */
	private List<SubjectBean> subjectData = new ArrayList<SubjectBean>();
	/**
	 * Sent as courseId in the homework query. It keeps its previous value when a course response
	 * yields no courses.
	 */
	private String subjectId = "";
	private String subjectName = "";
	private SingleTextListAdapter adapter_subject;
	private PopupWindow popupWindow_subject;
	private TextView tv_subject;

	/**
	 * Device date at creation in yyyy-MM-dd form. The date picker never changes it, and it is sent
	 * to the editor in make-up mode.
	 */
	private String todayTime = "";
	/**
	 * Zero-padded yyyy-MM-dd. Calendar month index 2 and day 5 give "-03-05" at the end.
	 */
	private String opertime; // 请求数据的日期
	/**
	 * Unpadded display form of opertime, shown in the bar title and passed on to the other
	 * screens.
	 */
	private String operTimeStr;
    /**
     * Built once in initDateDialog with the creation day preselected, and opened from the calendar
     * icon.
     */
    private DatePickerDialog dialog;

	/**
	 * Student records from the last homework query. A non-zero code or a JSON error leaves it
	 * empty, while a network error keeps the previous records.
	 */
	private List<StudentHomeworkBean> data = new ArrayList<StudentHomeworkBean>();

	protected View loadingView;
	protected View emptyView;
	private ScrollView sv_view;
	private TextView tv_bar_title;
	private TextView tv_view_data;
	private TextView tv_go_to_check_in;

	private PieChart pie_chart_data;
	private PieData pieData;
	private PieDataSet pieDataSet;
	private ArrayList<Integer> colorData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, which shows className. initView must run before any
		// query because it sets opertime, which getDataParams reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_submit);

		initData();
		initView();
		querySubjectDataByServer();
	}

	private void initData() {
		// The selected class is used without a null check, so one must be chosen before this
		// screen opens.
		Classes classes = LemiApp.getInstance().getSelClass();
		this.classId = classes.getClassid();
		this.className = classes.getClassname();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.tv_common_title);
		// Callers may pass a "title" extra; null or empty falls back to the string resource.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
		} else {
			textView.setText(R.string.homework_submit_mangement);
		}
		// The header's statistics icon is reused as the button that opens the date dialog.
		ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
		iv_statistics.setImageResource(R.drawable.ic_calender);
		iv_statistics.setVisibility(View.VISIBLE);
		iv_statistics.setOnClickListener(this);

		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_subject = (TextView) findViewById(R.id.tv_subject);

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);

		sv_view = (ScrollView) findViewById(R.id.sv_view);
		tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
		tv_view_data = (TextView) findViewById(R.id.tv_view_data);
		tv_go_to_check_in = (TextView) findViewById(R.id.tv_go_to_check_in);

		findViewById(R.id.ll_select_class).setOnClickListener(this);
		findViewById(R.id.ll_select_subject).setOnClickListener(this);
		tv_bar_title.setOnClickListener(this);
		tv_go_to_check_in.setOnClickListener(this);
		tv_view_data.setOnClickListener(this);

		// 设置下划线
		tv_view_data.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		if (classId != null && className != null) {
			tv_class_name.setText(className);
		}

		initDateDialog();
		initPieChartView();
	}

	private void initDateDialog() {
		//日期选择框
		Calendar cal=Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month=cal.get(Calendar.MONTH);
        int day=cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so 1 is added, and month or day values below 10 get a
		// leading 0.
		opertime = year + "-";
		if(month+1<10){
			opertime = opertime + "0" + (month+1);
		}else{
			opertime = opertime + (month+1);
		}
		if(day<10){
			opertime = opertime + "-0" + day;
		}else{
			opertime = opertime + "-" + day;
		}
		todayTime = opertime;
		// Unlike opertime, this form has no padding, e.g. month index 8 and day 7 give 9月7日.
		operTimeStr = year + "年"+ (month + 1) +"月"+ day +"日";
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
				String myMonth = null;
				if(month+1<10){
					myMonth = "0" + (month+1);
				}else{
					myMonth = "" + (month+1);
				}
				String myDay = null;
				if(day<10){
					myDay = "0" + day;
				}else{
					myDay = "" + day;
				}
				// This local shadows the field, which is reached through
				// HomeworkSubmitActivity.this.
				String opertime = year + "-"+ myMonth +"-" + myDay;
				// Only a different date updates both date fields and re-sends the query under a
				// progress dialog; picking the current date again does nothing.
				if(!opertime.equals(HomeworkSubmitActivity.this.opertime)){
					HomeworkSubmitActivity.this.opertime = opertime;
					HomeworkSubmitActivity.this.operTimeStr = year + "年"+ (month + 1) +"月"+ day +"日";
					Util.showProgress(HomeworkSubmitActivity.this, null, false);
					queryDataByServer();
				}
            }
        }, year, month, day);
		// Today's date is shown alone until the first load appends the subject.
		tv_bar_title.setText(operTimeStr);
	}

	private void initPieChartView() {
		pie_chart_data = (PieChart) findViewById(R.id.pie_chart_data);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pie_chart_data.getLayoutParams();
		// The chart takes a third of Util.screenHight.
		params.height = Util.screenHight/3;
		pie_chart_data.setLayoutParams(params);
		pie_chart_data.setDrawHoleEnabled(true);  //显示中间空洞
		pie_chart_data.setDrawSliceText(false); //禁用每部分上显示文字
		pie_chart_data.setDescription("");
		pie_chart_data.setRotationAngle(30);
		// Slices show each status's share of the total; the formatter in initPieData adds the %
		// sign.
		pie_chart_data.setUsePercentValues(true);
		// Real data is attached in initData2View after each successful query.
		pie_chart_data.setData(pieData);
		Legend mLegend = pie_chart_data.getLegend();  //设置比例图
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);  //最右边显示
		mLegend.setXEntrySpace(10f); //图例之间的间隔
		mLegend.setYEntrySpace(10f); //图例间隔y方向
		mLegend.setTextSize(12f); //图例中文字 size
		mLegend.setFormSize(12f); //图例中图形的大小
		mLegend.setFormToTextSpace(10f); //图例中图形和文字之间的间隔
		pie_chart_data.animateXY(1000, 1000);
	}

	/**
	 * Runs from the Handler after a successful response, counts records per status and redraws. A
	 * status outside "0" to "4", or a null one, is counted nowhere.
	 */
	private void initData2View() {
		loadingView.setVisibility(View.GONE);
		// An empty list, including one caused by a non-zero server code, hides the chart and shows
		// the empty view.
		if (data.size() > 0) {
			sv_view.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			int yiJiao = 0;
			int weiJiao = 0;
			int weiZuo = 0;
			int weiDao = 0;
			int weidai = 0;
			for (StudentHomeworkBean bean:data){
				//作业状态，已交为0，未交为1，未做为2，未到为3，未带为4
				if ("0".equals(bean.getStatus())){
					yiJiao++;
				} else if ("1".equals(bean.getStatus())){
					weiJiao++;
				} else if ("2".equals(bean.getStatus())){
					weiZuo++;
				} else if ("3".equals(bean.getStatus())){
					weiDao++;
				} else if ("4".equals(bean.getStatus())){
					weidai++;
				}
			}
			LogUtil.i(TAG, "已交="+yiJiao+",未交="+weiJiao+",未做="+weiZuo+",未到="+weiDao+",未带="+weidai);
			// The counts pass as strings and are turned back into floats in initPieData.
			initPieData(String.valueOf(yiJiao),String.valueOf(weiJiao),
					String.valueOf(weiZuo),String.valueOf(weiDao),
					String.valueOf(weidai));
			// initPieData builds a new PieData each time, so it must be set again before
			// invalidate redraws.
			pie_chart_data.setData(pieData);
			pie_chart_data.invalidate();  //刷新视图

			String subject = tv_subject.getText().toString();
			// The subject part is whatever tv_subject shows, which may still be the layout default
			// if no courses loaded.
			tv_bar_title.setText(operTimeStr+subject+"交作业情况");
		} else {
			sv_view.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// Closes the progress dialog opened by a date or class change.
		Util.hideProgress();
	}

	// 0已交，1未交，2未做，3未到，4未带
	private void initPieData(String yiJiao,String weiJiao,String weiZuo,
							 String weiDao,String weiDai) {
		// Legend labels carry the raw count, so the legend shows numbers while the slices show
		// percentages.
		ArrayList<String> xValues = new ArrayList<String>();
		xValues.add("已交："+yiJiao);
		xValues.add("未交："+weiJiao);
		xValues.add("未做："+weiZuo);
		xValues.add("未到："+weiDao);
		xValues.add("未带："+weiDai);

		ArrayList<Entry> yValues = new ArrayList<Entry>();
		// Each entry's x index links it to the label and color at the same position, in the
		// status-code order.
		yValues.add(new Entry(Float.valueOf(yiJiao), 0));
		yValues.add(new Entry(Float.valueOf(weiJiao), 1));
		yValues.add(new Entry(Float.valueOf(weiZuo), 2));
		yValues.add(new Entry(Float.valueOf(weiDao), 3));
		yValues.add(new Entry(Float.valueOf(weiDai), 4));
		// y轴的集合
		pieDataSet = new PieDataSet(yValues, "");
		// Five colors, one per entry in the same order.
		colorData = new ArrayList<>();
		colorData.add(Color.parseColor("#419bf9"));
		colorData.add(Color.parseColor("#d5b33e"));
		colorData.add(Color.parseColor("#c851c9"));
		colorData.add(Color.parseColor("#d53e3e"));
		colorData.add(Color.parseColor("#c1c1c1"));
		pieDataSet.setColors(colorData);  //设置圆环图的颜色
		pieDataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float v) {
				DecimalFormat format = new DecimalFormat("#.0");
				// Empty categories get no slice text. Others get one decimal, e.g. 2 of 8 students
				// show 25.0%. With this pattern a value below 1 loses its leading digit, so 0.5
				// shows as .5%.
				return String.valueOf(v).equals("0.0") ? "" : format.format(v)+"%";
			}
		});  //显示数值
		pieDataSet.setSelectionShift(5f); //设置选中的饼块超出的距离

		pieData = new PieData(xValues, pieDataSet);
		pieData.setValueTextColor(Color.WHITE);  //设置数值字体颜色
		pieData.setValueTextSize(12f);//设置数据字体大小
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			break;
		case R.id.ll_select_class:
			//选择班级
			SelClassesByGradeActivity.go2SelectClasses(this,true,false,false,null);
			break;
		case R.id.ll_select_subject:
			//选择课程
			showSelSubjectPopupWindow(v);
			break;
		case R.id.tv_bar_title:
			//编辑作业情况
			goHomeworkSubmitEditActivity(false);
			break;
		case R.id.tv_go_to_check_in:
			//前往补录
			goHomeworkSubmitEditActivity(true);
			break;
		case R.id.tv_view_data:
			// Only the date is passed; class and subject are not.
			Intent intent = new Intent(HomeworkSubmitActivity.this, HomeworkSubmitClassActivity.class);
			intent.putExtra("opertime", opertime);
			intent.putExtra("operTimeStr", operTimeStr);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.iv_statistics:
			//弹出日期选择框
			dialog.show();
			break;
		}
	}

	/**
	 * isEditMode true is make-up entry, from tv_go_to_check_in, and false is editing, from the bar
	 * title. The list extras are added only when non-empty, so the receiver may find no "data" or
	 * "subjectData". In make-up mode the date sent is todayTime, while operTimeStr is still the
	 * picked date.
	 */
	private void goHomeworkSubmitEditActivity(boolean isEditMode) {
		Intent intent = new Intent(HomeworkSubmitActivity.this, HomeworkSubmitEditActivity.class);
		if (data.size() > 0) {
			intent.putParcelableArrayListExtra("data", new ArrayList<>(data));
		}
		if (subjectData.size() > 0) {
			intent.putParcelableArrayListExtra("subjectData", new ArrayList<>(subjectData));
		}
		intent.putExtra("opertime", isEditMode ? todayTime : opertime);
		intent.putExtra("operTimeStr", operTimeStr);
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("isEditMode", isEditMode);
		// Request code 1 makes onActivityResult reload on return, whatever the result code.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	private void showSelSubjectPopupWindow(View view) {

		// With no courses loaded, the popup does not open.
		if (subjectData.size() == 0) {
			return;
		}
		// Built once per course list; querySubjectDataByServer sets it to null so the next tap
		// rebuilds it.
		if (popupWindow_subject == null) {

			final ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);

			List<String> stringList = new ArrayList<String>();
			final List<String> idList = new ArrayList<String>();
			// Entries with an empty id or a null name are skipped. idList stays parallel to
			// stringList, so one list position indexes both.
			for (SubjectBean bean : subjectData) {
				if(TextUtils.isEmpty(bean.getId()))continue;
				if (bean.getCname() == null) continue;
				String text = bean.getCname();
				stringList.add(text);
				idList.add(bean.getId());
			}

			adapter_subject = new SingleTextListAdapter(this, stringList);
			listView.setAdapter(adapter_subject);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow_subject.dismiss();
					String text = (String) adapter_subject.getItem(position);
					String tempId = idList.get(position);
					LogUtil.i(TAG, "tempId=" + tempId + ",Id=" + subjectId);
					// Choosing the current subject again only closes the popup.
					if (null == tempId || tempId.equals(subjectId)) {
						return;
					}

					subjectId = tempId;
					subjectName = text;
					tv_subject.setText(text);
					PageNum = 1;
					queryDataByServer();
				}

			});

			popupWindow_subject = new PopupWindow(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside-touchable and focusable lets a tap
			// outside or Back close the popup.
			popupWindow_subject.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_subject.setOutsideTouchable(true);
			popupWindow_subject.setFocusable(true);
		}
		popupWindow_subject.showAsDropDown(view, 0, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from goHomeworkSubmitEditActivity.
		switch (requestCode) {
		case 1:
			PageNum = 1;
			queryDataByServer();
			break;
		case LemiActivity.SELECT_CLASS:
			// 选择班级返回
			if (data != null) {
				String id = data.getStringExtra("classid");
				// A missing or unchanged class id is ignored. A new class reloads its courses, and
				// that response then reloads the homework data.
				if (null != id && !id.equals(classId)) {
					classId = id;
					className = data.getStringExtra("classname");
					tv_class_name.setText(className);
					Util.showProgress(HomeworkSubmitActivity.this, null, false);
					querySubjectDataByServer();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The homework query follows both success and error, so the chart still refreshes when courses
	 * fail to load; on error subjectId keeps its previous value.
	 */
	private void querySubjectDataByServer() {
		JSONObject jsonObject = getSubjectParams().getJsonObject();
		LogUtil.d(TAG, "querySubjectDataByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "querySubjectDataByServer: response=" + response);
				// Clearing first means a non-zero code or a JSON error leaves no courses.
				// optString returns "" for a missing field; the popup drops empty ids but keeps
				// empty names.
				subjectData.clear();
				// 课程列表已变化，弹窗需要重新创建
				popupWindow_subject = null;
				try {
					if ("0".equals(response.getString("code"))) {
						JSONArray ja = response.getJSONArray("body");
						for (int i=0;i<ja.length();i++){
							JSONObject object = ja.getJSONObject(i);
							SubjectBean bean = new SubjectBean();
							bean.setId(object.optString("id"));
							bean.setCname(object.optString("course"));
							subjectData.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The first course becomes the selection, replacing the earlier one after a class
				// change. With no courses, subjectId and the label keep their previous values.
				if (subjectData.size() > 0) {
					subjectId = subjectData.get(0).getId();
					subjectName = subjectData.get(0).getCname();
					tv_subject.setText(subjectName);
				}

				LogUtil.i(TAG, "subjectData size " + subjectData.size());
				queryDataByServer();
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				queryDataByServer();
			}
		});
	}

	/**
	 * Shares cmd, tid, cid and sid with getDataParams, differing in action and lacking courseId
	 * and time.
	 */
	private JsonRequest getSubjectParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "29");
		req.put("action", "13");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		req.put("classId", classId);
		return req;
	}

	/**
	 * Both outcomes are passed to the Handler as messages instead of touching views in the
	 * callback.
	 */
	private void queryDataByServer() {
		JSONObject jsonObject = getDataParams().getJsonObject();
		LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryDataByServer: response=" + response);
				data.clear();
				try {
					if ("0".equals(response.getString("code"))) {
						JSONArray ja = response.getJSONArray("body");
						// The field now points to a new list parsed by Gson instead of the cleared
						// one.
						data = parseDataItems(ja, StudentHomeworkBean.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.i(TAG, "data size " + data.size());
				handler.sendEmptyMessage(WHAT_INIT_VIEW);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				handler.sendEmptyMessage(WHAT_FAILED);
			}
		});
	}

	/**
	 * courseId and time are read when the request is built, so callers must update subjectId or
	 * opertime before calling queryDataByServer.
	 */
	private JsonRequest getDataParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "29");
		req.put("action", "10");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		req.put("classId", classId);
		req.put("courseId", subjectId);
		req.put("time", opertime);
		return req;
	}

	private List<StudentHomeworkBean> parseDataItems(JSONArray array, Class<StudentHomeworkBean> clazz) {
		Gson gson = new Gson();
		// Gson turns the array's JSON text into a list of clazz, using ListType as the target
		// type.
		return gson.fromJson(array.toString(), new ListType(clazz));
	}

	/**
	 * Message codes sent by queryDataByServer's callbacks and handled below.
	 */
	private final int WHAT_INIT_VIEW = 1;
	private final int WHAT_FAILED = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT_VIEW:
				initData2View();
				break;
			case WHAT_FAILED:
				// A failed request shows the same empty view as an empty result, but leaves data
				// and the chart untouched.
				loadingView.setVisibility(View.GONE);
				sv_view.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				Util.hideProgress();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Starts the Umeng page and duration tracking; onPause below closes the matching page and
		// session.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
}
