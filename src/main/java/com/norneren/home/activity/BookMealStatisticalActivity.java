/*
 * Shows meal-booking counts for the last week or the last month as a bar chart. The range is held
 * in type ("1" for week, "2" for month); it is read first from the intent and later changed from a
 * popup menu opened by the right-hand title text. Choosing a different range updates the title and
 * requests again. Each request posts cmd 87, action 5 and shows a progress dialog. A reply with
 * code "0" is parsed into BookMealBean items and drawn by initBarData, while an empty body or any
 * other code shows the empty view in place of the chart.
 */
package com.norneren.home.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMealStatisticalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView tv_title, tv_right;
    private ScrollView scrollView;
    private View empty_list_item;

    private String TAG = BookMealStatisticalActivity.class.getSimpleName();

    private BarChart barChart;
    /**
     * Parallel lists rebuilt on each load: xValues holds the eattime labels and yValues the
     * counts, with entry i placed at x position i.
     */
    private ArrayList<String> xValues = new ArrayList<>();
    private ArrayList<BarEntry> yValues = new ArrayList<>();
    private BarDataSet barDataSet;
    private BarData barData;
    /**
     * One color per bar, recreated by initBarData on each load.
     */
    private ArrayList<Integer> colors;

    private PopupWindow popupWindow;
    private TextView tv_menu_type_free_yes, tv_menu_type_free_all;

    /**
     * Overwritten in initView from the intent, so this default applies only until then.
     */
    private String type = "1";//统计范围  1--最近一周 2--最近一个月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meal_statistical);
        initView();
        requestNetworkData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);

        scrollView = (ScrollView) findViewById(R.id.sv_view);
        empty_list_item = findViewById(R.id.empty_list_item);

        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        // An absent extra makes type null. Because "1".equals(null) is false, the title then shows
        // the month range.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tv_title.setText("最近一周的" + "统计");
        } else {
            tv_title.setText("最近一个月的" + "统计");
        }

        initBarView();
        initPopWindow();
    }

    private void initBarView() {
        barChart = (BarChart) findViewById(R.id.bar_chart);
        barChart.setDrawBorders(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("所有数据都是0，无法绘制图");
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // barData has not been built yet at this point. The chart receives its real data in
        // initBarData.
        barChart.setData(barData);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);//X轴标签之间的间隔
        xAxis.setEnabled(true);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxisLeft.setAxisLineWidth(1f);
        yAxisLeft.setDrawGridLines(false);

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setEnabled(false);

        Legend mLegend = barChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);//显示位置
        mLegend.setForm(Legend.LegendForm.SQUARE);//显示的样子
        mLegend.setXEntrySpace(20f);
        mLegend.setYEntrySpace(20f);
        mLegend.setEnabled(false);

        barChart.animateXY(1000, 1000);
    }

    //显示时间范围选择的PopWindow
    private void initPopWindow() {
        // Inflated once and reused. Both menu entries call back into onClick, which tells them
        // apart by view id.
        View conentView = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
        tv_menu_type_free_yes = (TextView) conentView.findViewById(R.id.tv_menu_type_free_yes);
        tv_menu_type_free_all = (TextView) conentView.findViewById(R.id.tv_menu_type_free_all);
        tv_menu_type_free_yes.setText("最近一周");
        tv_menu_type_free_all.setText("最近一个月");
        tv_menu_type_free_yes.setOnClickListener(this);
        tv_menu_type_free_all.setOnClickListener(this);

        conentView.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
        popupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.setOutsideTouchable(true);//点击外部popupwindow消失
        popupWindow.setFocusable(true);//获得焦点
        popupWindow.setContentView(conentView);
    }

    private void requestNetworkData() {
        // The progress dialog is hidden in both callbacks, so every request ends with it closed.
        Util.showProgress(BookMealStatisticalActivity.this, getString(R.string.progress_requesting), false);
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + result);
                doReuslt(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "87");
        params.put("action", "5");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        params.put("sid", LemiApp.getInstance().getMy().getSid());
        // type selects the range on the server. onClick sets it before each reload, so the request
        // always carries the newly chosen range.
        params.put("type", type);

        return params;
    }

    private void doReuslt(JSONObject response) {
        try {
            // getString and getJSONArray throw JSONException when code or body is missing. The
            // catch below only prints the error and leaves the views as they were.
            String code = response.getString("code");
            if ("0".equals(code)) {//获取到数据
                JSONArray jsonArray = response.getJSONArray("body");
                List<BookMealBean> data = new ArrayList<>();
                JSONObject jsonObject;
                BookMealBean bean;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    bean = new BookMealBean();
                    // optString yields an empty string for a missing key instead of throwing.
                    bean.setEattime(jsonObject.optString("eattime"));
                    bean.setWeek(jsonObject.optString("week"));
                    bean.setNum(jsonObject.optString("num"));
                    data.add(bean);
                }

                LogUtil.d(TAG, "data size = " + data.size());

                // At least one row shows the chart. An empty body, like a nonzero code, hides the
                // scroll view and shows the empty item.
                if (data.size() > 0) {
                    empty_list_item.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    initBarData(data);
                } else {
                    empty_list_item.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            } else {
                empty_list_item.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initBarData(List<BookMealBean> data) {
        // Clearing first makes a range switch replace the previous bars instead of appending to
        // them.
        xValues.clear();
        yValues.clear();
        colors = new ArrayList<>();
        BookMealBean bean;
        for (int i = 0; i < data.size(); i++) {
            bean = data.get(i);
            xValues.add(bean.getEattime());//X轴的值
            // num is parsed as a float for the bar height, and i pairs it with the label at the
            // same index of xValues.
            yValues.add(new BarEntry(Float.valueOf(bean.getNum()), i));//Y轴的值,参数：y轴值，在x轴的哪个位置
            // Colors repeat every seven bars by index: i 0 is blue, 1 is light blue, and so on up
            // to 6, which is yellow. With nine rows, bars 7 and 8 get blue and light blue again.
            if (i % 7 == 1) {
                colors.add(Color.rgb(92, 204, 209));//浅蓝
            } else if (i % 7 == 2) {
                colors.add(Color.rgb(128, 192, 66));//绿
            } else if (i % 7 == 3) {
                colors.add(Color.rgb(255, 175, 13));//橙
            } else if (i % 7 == 4) {
                colors.add(Color.rgb(229, 91, 62));//红
            } else if (i % 7 == 5) {
                colors.add(Color.rgb(170, 137, 189));
            } else if (i % 7 == 6) {
                colors.add(Color.rgb(238, 223, 13));//黄
            } else if (i % 7 == 0) {
                colors.add(Color.rgb(85, 164, 229));//蓝
            }
        }

        barDataSet = new BarDataSet(yValues, "");
        barDataSet.setColors(colors);
        //显示柱形图上文字
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // The cast drops the fraction, so 12.0 is shown as "12人" above the bar.
                return ((int)v+"人");
            }
        });

        // The labels and the single data set form the chart data. invalidate below forces a redraw
        // with it.
        barData = new BarData(xValues, barDataSet);
        barData.setValueTextSize(12);

        // Running the animation on every load replays the growth effect for each new data set.
        barChart.animateXY(1000, 1000);
        barChart.setData(barData);
        barChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                if (!popupWindow.isShowing()) {
                    // Opens the range menu just below the right-hand text, offset 2 pixels down.
                    popupWindow.showAsDropDown(tv_right, 0, 2);
                }
                break;
            case R.id.tv_menu_type_free_yes:
                popupWindow.dismiss();
                // Reloads only if the range actually changes. Picking the current range just
                // closes the menu.
                if (!"1".equals(type)) {
                    type = "1";
                    tv_title.setText("最近一周的记录");

                    requestNetworkData();
                }
                break;
            case R.id.tv_menu_type_free_all:
                popupWindow.dismiss();
                if (!"2".equals(type)) {
                    type = "2";
                    tv_title.setText("最近一个月的记录");
                    requestNetworkData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing is keyed by the version prefix plus TAG. The start here pairs with the
        // end in onPause.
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
