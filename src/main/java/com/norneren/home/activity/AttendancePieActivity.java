/*
 * Shows attendance statistics for a chosen day and period as two pie charts: a five-slice school
 * chart (attended, late, on leave, left early, absent) and a two-slice class chart (fully attended
 * classes versus the rest). The period and opertime fields are shared state; the popup callbacks
 * set period, the date dialog sets opertime, and getParams_2 reads both whenever
 * requestNetworkData posts the query. A successful reply goes through doReuslt, which builds fresh
 * PieData for each chart and redraws it. The handler hides the progress indicator after either a
 * success or a failure.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.AttendancePopupWindowAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出勤统计(饼状图)
 */

public class AttendancePieActivity extends LemePLVBaseActivity {

    /**
     * Used as the log tag, the Volley request tag and, with a prefix, the analytics page and event
     * name.
     */
    private String TAG = AttendancePieActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_publish;
    private TextView tv_title;

    private PieChart pie_xiao_chart;
    private PieData pieXiaoData;
    private PieDataSet pieXiaoDataSet;
    private ImageView iv_select_time;
    private View ly_top_layout;
    private TextView tv_right;

    private DatePickerDialog dialog;
    /**
     * Captured when the activity is constructed, so the date dialog always opens on that day
     * rather than on the last picked date.
     */
    private Calendar calendar = Calendar.getInstance();

    private AttendancePopupWindowAdapter attendancePopupWindowAdapter;
    private String opertime;
    /**
     * Period code sent to the server: the popup callbacks use "0" for all day, "1" for morning and
     * "2" for afternoon. initView overwrites this default through setCurrentTimeToview before any
     * request can be made.
     */
    private String period = "0";

    private TextView tv_xiao_des;
    private TextView tv_bian_des;

    private PieChart pie_bian_chart;
    private PieData pieBianData;
    private PieDataSet pieBianDataSet;

    private TextView tv_publish_order_name;
    private LinearLayout ll_attention;

    private ArrayList<Integer> colorsXiao;
    private ArrayList<Integer> colorsBian;

    /**
     * Only message code the handler acts on; any other code is ignored.
     */
    private final int WHAT_HIDE_PROGRESS = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_PROGRESS:
                    Util.hideProgress();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_pie);
        initActivity();
    }


    @Override
    protected void initData() {
        initDateDialog();
        attendancePopupWindowAdapter = new AttendancePopupWindowAdapter(this);
        // Each callback follows the same steps: relabel tv_right, store the period code, show a
        // non-cancelable progress dialog, then re-query. The dialog is dismissed only through
        // WHAT_HIDE_PROGRESS from the request callbacks.
        attendancePopupWindowAdapter.setListenerCallback(new AttendancePopupWindowAdapter.AttendancePopupWindowListenerCallback() {
            @Override
            public void showAllCallback() {
                tv_right.setText(getString(R.string.all_day));
                period = "0";
                Util.showProgress(AttendancePieActivity.this, getString(R.string.progress_requesting), false);
                requestNetworkData();
            }

            @Override
            public void showMorningCallback() {
                tv_right.setText(getString(R.string.morning_attendance));
                period = "1";
                Util.showProgress(AttendancePieActivity.this, getString(R.string.progress_requesting), false);
                requestNetworkData();
            }

            @Override
            public void showAfternoonCallback() {
                tv_right.setText(getString(R.string.afternoon_attendance));
                period = "2";
                Util.showProgress(AttendancePieActivity.this, getString(R.string.progress_requesting), false);
                requestNetworkData();
            }
        });
    }

    /**
     * 初始化 控件
     */
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        ly_top_layout = findViewById(R.id.ly_top_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_xiao_des = (TextView) findViewById(R.id.tv_xiao_des);
        tv_bian_des = (TextView) findViewById(R.id.tv_bian_des);
        tv_publish_order_name = (TextView) findViewById(R.id.tv_publish_order_name);
        // emptyView and loadingView are inherited fields that the base class uses for its own
        // loading and empty states.
        emptyView = findViewById(R.id.empty_list_item);
        loadingView = findViewById(R.id.ly_loading);
        ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
        // A caller may pass a "title" extra; a null or empty value falls back to the default
        // attendance title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.attendance_management2));
        }
        // The charts are configured before any data exists, so their first setData call receives
        // null.
        initXiaoView();
        initBanView();
        setCurrentTimeToview();
    }

    /**
     * 获取当前时间是上午还是下午
     */
    private void setCurrentTimeToview() {
        // Hours 1 to 12 count as morning and select period "1"; hour 0 and hours 13 to 23 select
        // "2". For example, 12 gives morning, while 0 and 13 both give afternoon.
        int hh = TimeUtil.getCurrentHHTime();
        if (hh > 0 && hh <= 12) {
            period = "1";
            tv_right.setText(getString(R.string.morning_attendance));
        } else {
            period = "2";
            tv_right.setText(getString(R.string.afternoon_attendance));
        }
    }

    /**
     * 设置监听器
     */
    @Override
    protected void setListenerToView() {
        tv_publish.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_publish_order_name.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Built fresh on every call, so the request always carries the current period and opertime
        // values.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Progress is hidden even when the reply's code is not "0", because that check
                // happens later, in doReuslt.
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                doReuslt(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
                Util.toast(getString(R.string.error_network_wrong));
                // After a failure the statistics block is hidden and the base handler is told the
                // load failed.
                ll_attention.setVisibility(View.GONE);
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        // cmd, action and tid are fixed. cid and sid come from the application object; opertime
        // stays null until a date is picked in the dialog.
        req.put("cmd", "70");
        req.put("action", ActionUtils.FIFTY_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("opertime", opertime);
        req.put("period", period);
        return req;
    }

    /**
     * 处理 统计结果
     */
    private void doReuslt(JSONObject response) {
        try {
            String code = response.getString("code");
            // Only code "0" updates the screen; any other code leaves the charts as they were. A
            // missing "code" or "body" key raises JSONException, which is caught below.
            if ("0".equals(code)) {
                ll_attention.setVisibility(View.VISIBLE);
                doXisoPieResult(response.getJSONObject("body"));
                doBanPieResult(response.getJSONObject("body"));
                // 1024 * 4 equals 4096, a message code handled by the inherited httpHandler.
                httpHandler.sendEmptyMessage(1024 * 4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 班级 出勤统计数据
     */
    private void doBanPieResult(JSONObject body) {
        // Keys map to good classes, bad classes and the class total. optString returns an empty
        // string for a missing key, and Float.valueOf rejects an empty string with
        // NumberFormatException, so both counts must be present and numeric.
        initBanData(body.optString("goods_classes"), body.optString("bad_classes"), body.optString("c_counts"));
        pie_bian_chart.setData(pieBianData);
        pie_bian_chart.invalidate();
    }

    /**
     * 校级 出勤统计数据
     */
    private void doXisoPieResult(JSONObject body) {
        // Keys "1" and "2" are added together and shown as the leave slice. For example, "3" and
        // "2" give 5.
        Integer school_online = Integer.valueOf(body.optString("1"));
        Integer school_offline = Integer.valueOf(body.optString("2"));
        Integer school_total = school_online + school_offline;
        // The argument order maps key "3" to attended, "4" to late, the sum to leave, "5" to left
        // early and "6" to absent.
        initXiaoData(body.optString("3"), body.optString("4"), String.valueOf(school_total), body.optString("5"), body.optString("6"), body.optString("t_counts"));
        pie_xiao_chart.setData(pieXiaoData);
        pie_xiao_chart.invalidate();
    }


    /**
     * 初始化校级数据
     */
    private void initXiaoData(String normal, String late, String attention, String early, String absent, String totalCount) {
        // Legend labels are formed as prefix string + count + unit string. Their order must match
        // the entry x-indexes 0 to 4 and the color list below.
        ArrayList<String> xValues = new ArrayList<>();
        xValues.add(getString(R.string.attend) + normal + getString(R.string.ren));
        xValues.add(getString(R.string.late) + late + getString(R.string.ren));
        xValues.add(getString(R.string.leave) + attention + getString(R.string.ren));
        xValues.add(getString(R.string.leave_early) + early + getString(R.string.ren));
        xValues.add(getString(R.string.absenteeism) + absent + getString(R.string.ren));

        ArrayList<Entry> yValues = new ArrayList<>();
        yValues.add(new Entry(Float.valueOf(normal), 0));
        yValues.add(new Entry(Float.valueOf(late), 1));
        yValues.add(new Entry(Float.valueOf(attention), 2));
        yValues.add(new Entry(Float.valueOf(early), 3));
        yValues.add(new Entry(Float.valueOf(absent), 4));
        // The total count is inserted into a formatted string resource beneath the school chart.
        tv_xiao_des.setText(getString(R.string.all_teacher_stu_pie, totalCount));
        pieXiaoDataSet = new PieDataSet(yValues, "");

        // The colors are applied by position, so the first color goes to entry index 0 (attended)
        // and so on.
        colorsXiao = new ArrayList<>();
        colorsXiao.add(Color.rgb(92, 204, 208));  //正常考勤
        colorsXiao.add(Color.rgb(122, 208, 85)); //迟到
        colorsXiao.add(Color.rgb(86, 161, 229));  //请假
        colorsXiao.add(Color.rgb(255, 171, 13));  //早退
        colorsXiao.add(Color.rgb(229, 91, 62));  //旷课

        pieXiaoDataSet.setColors(colorsXiao);
        pieXiaoDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Because the charts use percent values, v is a slice percentage. An exact 0
                // prints as "0.0", so empty slices get no label. Otherwise "#.0" keeps one
                // decimal: 33.333 becomes "33.3%", and 0.5 becomes ".5%" because the pattern has
                // no forced leading zero.
                DecimalFormat format = new DecimalFormat("#.0");
                return String.valueOf(v).equals("0.0") ? "" : format.format(v) + "%";
            }
        });
        // How far a touched slice moves out from the center.
        pieXiaoDataSet.setSelectionShift(5f);

        // Pairs the label list with the data set by x-index. The chart only picks up this object
        // when the caller passes it to setData.
        pieXiaoData = new PieData(xValues, pieXiaoDataSet);
        pieXiaoData.setValueTextColor(Color.WHITE);
        pieXiaoData.setValueTextSize(12f);
    }

    /**
     * 初始化班级数据
     */
    private void initBanData(String onlineCount, String offLineCount, String totalCount) {
        // Same scheme as the school chart, with two entries: index 0 for fully attended classes,
        // index 1 for the rest.
        ArrayList<String> xValues = new ArrayList<>();
        xValues.add(getString(R.string.all_good_class) + onlineCount + getString(R.string.ge));
        xValues.add(getString(R.string.not_all_good_class) + offLineCount + getString(R.string.ge));

        ArrayList<Entry> yValues = new ArrayList<>();
        yValues.add(new Entry(Float.valueOf(onlineCount), 0));
        yValues.add(new Entry(Float.valueOf(offLineCount), 1));

        pieBianDataSet = new PieDataSet(yValues, "");
        // Class total shown below the class chart.
        tv_bian_des.setText(getString(R.string.all_class_pie, totalCount));
        colorsBian = new ArrayList<>();
        colorsBian.add(Color.rgb(92, 204, 208));  //全勤班级
        colorsBian.add(Color.rgb(229, 91, 62));  //不全勤班级
        pieBianDataSet.setColors(colorsBian);
        pieBianDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                DecimalFormat format = new DecimalFormat("#.0");
                return String.valueOf(v).equals("0.0") ? "" : format.format(v) + "%";
            }
        });
        pieBianDataSet.setSelectionShift(5f);

        pieBianData = new PieData(xValues, pieBianDataSet);
        pieBianData.setValueTextColor(Color.WHITE);
        pieBianData.setValueTextSize(12f);
    }


    /**
     * 选择日期的控件
     */
    private void initDateDialog() {
        // DatePicker months are zero-based, so one is added before zero-padding. For example,
        // month 8 and day 7 give "09" and "07"; the title becomes "9月7日".
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth;
                if (month + 1 < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = (month + 1) + "";
                }
                String myDay;
                if (dayOfMonth < 10) {
                    myDay = "0" + dayOfMonth;
                } else {
                    myDay = dayOfMonth + "";
                }

                opertime = year + "-" + myMonth + "-" + myDay;// 格式：yyyy-MM-dd
                tv_title.setText((month + 1) + "月" + dayOfMonth + "日");
                // Unlike the period callbacks, a date pick re-queries without showing the progress
                // dialog, and the period already stored stays the same.
                requestNetworkData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void initXiaoView() {
        pie_xiao_chart = (PieChart) findViewById(R.id.pie_xiao_chart);
        // The height is fixed at one third of the screen height. RelativeLayout.LayoutParams
        // assumes the chart's parent is a RelativeLayout.
        pie_xiao_chart.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.getScreenHeight(this) / 3));
        //基本配置
        pie_xiao_chart.setDrawHoleEnabled(true);  // 绘制中间空心
        pie_xiao_chart.setDrawSliceText(false);
        pie_xiao_chart.setDescription("");  // 设置饼图描述信息
        // Start angle of the first slice; the class chart uses 90 instead.
        pie_xiao_chart.setRotationAngle(30);   // 旋转角度
        // With percent values on, each entry is drawn as its share of the total, and that share is
        // what the value formatter receives.
        pie_xiao_chart.setUsePercentValues(true);  // 使用百分比显示
        pie_xiao_chart.setData(pieXiaoData);
        Legend mLegend = pie_xiao_chart.getLegend();  // 设置比例图标示
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        mLegend.setXEntrySpace(10f);
        mLegend.setYEntrySpace(10f);
        mLegend.setTextSize(12f);  // 图例文字大小
        mLegend.setFormSize(12f); // 图例图形大小
        mLegend.setFormToTextSpace(10f);
        // Animates both axes for 1000 ms.
        pie_xiao_chart.animateXY(1000, 1000);
    }

    private void initBanView() {
        pie_bian_chart = (PieChart) findViewById(R.id.pie_bian_chart);
        pie_bian_chart.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.getScreenHeight(this) / 3));
        //基本配置
        pie_bian_chart.setDrawHoleEnabled(true);  // 绘制中间空心
        pie_bian_chart.setDrawSliceText(false);
        pie_bian_chart.setDescription("");  // 设置饼图描述信息
        // Starts the two class slices at a different angle from the school chart.
        pie_bian_chart.setRotationAngle(90);   // 旋转角度
        pie_bian_chart.setUsePercentValues(true);  // 使用百分比显示
        pie_bian_chart.setData(pieBianData);
        Legend mLegend = pie_bian_chart.getLegend();  // 设置比例图标示
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        mLegend.setXEntrySpace(10f);
        mLegend.setYEntrySpace(10f);
        mLegend.setTextSize(12f);  // 图例文字大小
        mLegend.setFormSize(12f); // 图例图形大小
        mLegend.setFormToTextSpace(10f);
        pie_bian_chart.animateXY(1000, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                // A left-to-right transition plays when going back; forward navigation uses
                // right-to-left.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The period popup is anchored to the top bar; its choices come back through the
                // callbacks set in initData.
                attendancePopupWindowAdapter.showPopupWindow(ly_top_layout);
                break;
            case R.id.tv_publish: {
                Intent intent = new Intent(this, AttendanceManagementActivity.class);
                // Started with request code 1.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
            break;
            case R.id.iv_select_time:
                dialog.show();
                break;
            case R.id.tv_publish_order_name:
                startClassContactActivity();
                break;

            default:
                break;
        }
    }

    /**
     * 进入 活动
     */
    private void startClassContactActivity() {
        Intent intent = new Intent(this, OrderNameActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, using the same prefixed TAG, so the two
        // names must stay identical. An event is also logged on every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
