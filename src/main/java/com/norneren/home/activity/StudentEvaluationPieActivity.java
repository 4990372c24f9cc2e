/*
 * Shows one student's evaluation results for a chosen period as a pie chart with a legend and a
 * star total. onCreate hands setup to initActivity, and the overrides read the student bean from
 * the intent, bind the views, configure the chart and post a cmd 96 request whose type field is
 * the selected period. The response handler parses the body rows, builds chart data from them and
 * redraws, or shows the empty view on an error code, an empty body or a network failure. Choosing
 * a different period in the drop-down popup stores it in the type field and repeats the request.
 */
package com.norneren.home.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生评价饼状图
 */
public class StudentEvaluationPieActivity extends LemePLVBaseActivity {
    /**
     * TAG serves as the request tag and, with the version prefix, as the analytics page and event
     * name.
     */
    private String TAG = StudentEvaluationPieActivity.class.getSimpleName();
    private ImageView back;
    private StudentInfoBean bean;
    private TextView tv_evaluation_stastics; //姓名、总得分

    /**
     * Rows from the latest successful response; each success replaces them, and initXiaoData reads
     * them to build the slices.
     */
    private List<StudentInfoBean> rows = new ArrayList<>();

    /**
     * Slice colors are taken by index, so slice i gets color i; the table holds 25 colors.
     */
    public static final int[] PIE_COLORS = {
            Color.rgb(46, 120, 102), Color.rgb(88, 122, 165), Color.rgb(211, 189, 116), Color.rgb(140, 149, 170), Color.rgb(144, 104, 190),
            Color.rgb(208, 167, 39), Color.rgb(106, 190, 131), Color.rgb(47, 102, 101), Color.rgb(241, 137, 4), Color.rgb(144, 53, 43),
            Color.rgb(220, 91, 33), Color.rgb(149, 165, 124), Color.rgb(217, 184, 162), Color.rgb(191, 134, 134), Color.rgb(179, 48, 80),
            Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0), Color.rgb(106, 150, 31), Color.rgb(179, 100, 53),
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140), Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };

    private PieChart pie_evaluation_stastics;
    /**
     * colorsXiao, pieXiaoDataSet and pieXiaoData are rebuilt from rows on every successful
     * response.
     */
    private ArrayList<Integer> colorsXiao;
    private PieDataSet pieXiaoDataSet;
    private PieData pieXiaoData;

    private LinearLayout ll_attention;

    private TextView tv_right;
    private PopupWindow timeTypePopupWindow;

    /**
     * Labels for the period selector; the index into this array is the value sent as the request's
     * type, from 0 for the current day to 4 for the term.
     */
    private final String[] TYPE = {"当天", "本周", "当月", "当季", "学期"};
    /**
     * Selected period, starting at 0; only a different menu choice changes it and triggers a new
     * request.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation_pie);
        initActivity();
    }

    @Override
    protected void initData() {
        // The student whose evaluation is shown; when absent, the request omits stuid.
        bean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) this.findViewById(R.id.back);
        tv_evaluation_stastics = (TextView) this.findViewById(R.id.tv_evaluation_stastics);

        emptyView = findViewById(R.id.empty_list_item);
        loadingView = findViewById(R.id.ly_loading);
        ll_attention = (LinearLayout) this.findViewById(R.id.ll_attention);

        tv_right = (TextView) findViewById(R.id.tv_right);
        // The selector label starts at the default period's text.
        tv_right.setText(TYPE[type]);
        initXiaoView();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        final JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        // On success the progress indicator is hidden and the response goes to doReuslt; on
        // failure a toast is shown, the chart container and loading view are hidden and the empty
        // view appears.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        doReuslt(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_network_wrong));
                        ll_attention.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds the statistics query: cmd 96 with a fixed tid of "0", the school and user ids from
     * the app, the optional student id and the period index as a string, e.g. "2" for the current
     * month.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", ActionUtils.ACTION_ELEVEN);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if (bean != null) {
            req.put("stuid", bean.getStuid());
        }
        req.put("type", String.valueOf(type));
        return req;
    }

    /**
     * Hides the loading view first, then chooses between chart and empty view. A code other than
     * "0" or an empty body shows the empty view; a missing code or body throws JSONException,
     * which is only printed, so the other views keep their previous state.
     */
    private void doReuslt(JSONObject response) {
        try {
            loadingView.setVisibility(View.GONE);
            if ("0".equals(response.getString("code"))) {
                JSONArray jsonArray = response.getJSONArray("body");
                rows = parseItems(jsonArray, StudentInfoBean.class);
                if (rows.isEmpty()) {
                    ll_attention.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    ll_attention.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    initXiaoData();
                    pie_evaluation_stastics.setData(pieXiaoData);
                    pie_evaluation_stastics.invalidate();
                }
            } else {
                ll_attention.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns rows into chart input: one legend label "name：count", one slice sized by the absolute
     * count and one color per row. Slices use the absolute value but the star total adds signed
     * counts, so counts 3 and -2 give slices of 60% and 40% and a total of 1 star.
     */
    private void initXiaoData() {
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        colorsXiao = new ArrayList<>();
        int sumCount = 0;
        for (StudentInfoBean row : rows) {
            xValues.add(row.getPname() + "：" + row.getCount());
            yValues.add(new Entry(Math.abs(Float.valueOf(row.getCount())), 0));
            // Counts must be integer strings here, since Integer.valueOf throws
            // NumberFormatException otherwise, while the slice line above also accepts decimals.
            sumCount += Integer.valueOf(row.getCount());
        }
        for (int i = 0; i < rows.size(); i++) {
            colorsXiao.add(PIE_COLORS[i]);
        }
        // The heading combines the student's nickname with the signed star total computed above.
        tv_evaluation_stastics.setText(bean.getNickname() + "总得分：" + sumCount + "星");
        pieXiaoDataSet = new PieDataSet(yValues, "");
        pieXiaoDataSet.setColors(colorsXiao);
        // With percent values enabled the formatter receives percentages: 60 becomes "60.0%", and
        // exactly zero is written as "0%" because the "#.0" pattern alone would give ".0%".
        pieXiaoDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat format = new DecimalFormat("#.0");
                value = Math.abs(value);
                return 0 == value ? "0%" : format.format(value) + "%";
            }
        });
        pieXiaoDataSet.setSelectionShift(5);
        // Labels pair with slices by position; since slice text is turned off, they appear only in
        // the legend.
        pieXiaoData = new PieData(xValues, pieXiaoDataSet);

        pieXiaoData.setValueTextColor(Color.WHITE);
        pieXiaoData.setValueTextSize(12f);
    }

    /**
     * Gson maps each element of the body array onto a StudentInfoBean through ListType; the array
     * is turned back into text first because Gson reads JSON text, not org.json objects.
     */
    private List<StudentInfoBean> parseItems(JSONArray array, Class<StudentInfoBean> clazz) {
        Gson gson = new Gson();

        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Configures the chart once: height is a third of the screen (640 px on a 1920 px screen), a
     * center hole, no text on the slices, values shown as percentages and the legend placed to the
     * right of the chart.
     */
    private void initXiaoView() {
        pie_evaluation_stastics = (PieChart) this.findViewById(R.id.pie_evaluation_stastics);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Util.getScreenHeight(this) / 3);
        pie_evaluation_stastics.setLayoutParams(relativeLayoutParams);
        pie_evaluation_stastics.setDrawHoleEnabled(true);
        pie_evaluation_stastics.setDrawSliceText(false);
        pie_evaluation_stastics.setDescription("");
        pie_evaluation_stastics.setRotationAngle(30);
        pie_evaluation_stastics.setUsePercentValues(true);
        pie_evaluation_stastics.setData(pieXiaoData);

        //设置legend位置
        Legend mLegend = pie_evaluation_stastics.getLegend();
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        mLegend.setXEntrySpace(10f);
        mLegend.setYEntrySpace(10f);
        mLegend.setTextSize(12f);
        mLegend.setFormSize(12f);
        mLegend.setFormToTextSpace(10f);
        pie_evaluation_stastics.animateXY(1000, 1000);
    }

    @Override
    public void onClick(View view) {
        // This local shadows the type field; -1 marks clicks that are not a period choice, so back
        // and the selector label skip the block below.
        int type = -1;
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                showTimeTypePopupWindow();
                break;
            case R.id.tv_menu_0:
                type = 0;
                break;
            case R.id.tv_menu_1:
                type = 1;
                break;
            case R.id.tv_menu_2:
                type = 2;
                break;
            case R.id.tv_menu_3:
                type = 3;
                break;
            // The fifth visible menu item is tv_menu_6 because tv_menu_4 and tv_menu_5 are hidden;
            // it maps to index 4, the term.
            case R.id.tv_menu_6:
                type = 4;
                break;
            default:
                break;
        }
        // A period choice only counts while the popup is showing; it closes the popup, and
        // choosing the current period again sends no request.
        if (type > -1 && timeTypePopupWindow != null && timeTypePopupWindow.isShowing()) {
            timeTypePopupWindow.dismiss();
            if (type != this.type) {
                this.type = type;
                tv_right.setText(TYPE[type]);
                requestNetworkData();
            }
        }
    }

    /**
     * 时间类型选择弹窗
     */
    private void showTimeTypePopupWindow() {
        // The popup is built on first use and reused; later calls only show it again. Its item
        // texts follow the order of TYPE so each item's index matches the label shown afterwards.
        if (null == timeTypePopupWindow) {
            View layout = LayoutInflater.from(this).inflate(R.layout.menu_common_7, null);

            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText("当天");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_menu_0.getLayoutParams();
            // The first item is widened to half the screen, which sets the width of the
            // wrap-content popup.
            params.width = Util.screenWidth / 2;
            tv_menu_0.setLayoutParams(params);
            tv_menu_0.setOnClickListener(this);

            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText("本周");
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);

            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText("当月");
            tv_menu_2.setOnClickListener(this);

            TextView tv_menu_3 = (TextView) layout.findViewById(R.id.tv_menu_3);
            tv_menu_3.setText("当季");
            tv_menu_3.setOnClickListener(this);

            layout.findViewById(R.id.tv_menu_4).setVisibility(View.GONE);
            layout.findViewById(R.id.tv_menu_5).setVisibility(View.GONE);

            TextView tv_menu_6 = (TextView) layout.findViewById(R.id.tv_menu_6);
            tv_menu_6.setText("学期");
            tv_menu_6.setOnClickListener(this);

            timeTypePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable together with outside touch and focus lets a tap outside or
            // the back key dismiss the popup.
            timeTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());

            timeTypePopupWindow.setOutsideTouchable(true);
            timeTypePopupWindow.setFocusable(true);
            timeTypePopupWindow.setContentView(layout);
        }
        // The popup opens just below the selector label, offset by 2 px in each direction.
        timeTypePopupWindow.showAsDropDown(tv_right, 2, 2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name used here must match the one passed to onPageEnd in onPause so the
        // analytics page session pairs up.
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
}
