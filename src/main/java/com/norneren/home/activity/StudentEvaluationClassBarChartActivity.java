/*
 * Draws a bar chart of class rankings from a list of StudentInfoBean passed in the intent extra
 * "data". onCreate first configures the chart and then calls initData. initData closes the screen
 * if the extra is missing, shows the empty view if the list is empty, and otherwise calls
 * initBarData. initBarData fills the shared xValues, yValues and colors lists and sets them on the
 * chart. Each class becomes one bar whose label is the class name and whose height is its count.
 */
package com.norneren.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
* 班级排名图表界面
* */
public class StudentEvaluationClassBarChartActivity extends BaseActivity implements View.OnClickListener {
    private BarChart barChart;
    private BarData barData;
    private BarDataSet barDataSet;
    private ImageView back;
    private ScrollView scrollView;
    private View empty_list_item;
    private TextView tv_title;
    private TextView tv_right;
    private String TAG = StudentEvaluationClassBarChartActivity.class
            .getSimpleName();

    /**
     * Parallel lists: xValues.get(i) is the label for the bar whose BarEntry has x index i.
     */
    private ArrayList<String> xValues = new ArrayList<>();
    private ArrayList<BarEntry> yValues = new ArrayList<>();
    /**
     * Holds one color per bar, in bar order. It is recreated on every initBarData call.
     */
    private ArrayList<Integer> colors;
    /**
     * Replaced by the intent's list in initData, so this starting empty list is only a placeholder
     * until then.
     */
    private ArrayList<StudentInfoBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meal_statistical);
        initView();
        initData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        scrollView = (ScrollView) findViewById(R.id.sv_view);
        empty_list_item = findViewById(R.id.empty_list_item);
        tv_title.setText("班级排名统计");
        back.setOnClickListener(this);
        tv_right.setVisibility(View.GONE);

        initBarView();
    }

    /**
     * Touch and drag are enabled while scaling is turned off. Grid lines, the right axis and the
     * legend are hidden.
     */
    private void initBarView() {
        barChart = (BarChart) findViewById(R.id.bar_chart);

        barChart.setDrawBorders(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("未查询到数据");
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // barData has not been built yet at this point. initBarData sets the real data and redraws
        // the chart.
        barChart.setData(barData);
        //X轴
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(1f);

        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setEnabled(true);
        //左侧Y轴
        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxisLeft.setAxisLineWidth(1f);
        yAxisLeft.setDrawGridLines(false);
        //右侧Y轴
        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setEnabled(false);
        //图例
        Legend mLegend = barChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setXEntrySpace(20f);
        mLegend.setYEntrySpace(20f);
        mLegend.setEnabled(false);

        barChart.animateXY(1000, 1000);
    }

    private void initData() {
        // A missing extra closes the screen. An empty list keeps the screen open with the empty
        // view shown and the chart's scroll view hidden.
        data = getIntent().getParcelableArrayListExtra("data");
        if (data == null) {
            finish();
        } else {
            LogUtil.d(TAG, "data size = " + data.size());
            if (data.size() > 0) {
                empty_list_item.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                initBarData();
            } else {
                empty_list_item.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    private void initBarData() {
        // Clearing both lists keeps labels and entries index-aligned if the bars are ever rebuilt.
        xValues.clear();
        yValues.clear();

        colors = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            StudentInfoBean bean = data.get(i);
            xValues.add(bean.getClassname());
            // The second argument i ties the entry to label i. For example, the third bean becomes
            // entry (count, 2) under its classname.
            yValues.add(new BarEntry(Float.valueOf(bean.getCount()), i));

            // The colors cycle every seven bars. Index 0 gets rgb(85,164,229), index 1 gets
            // rgb(92,204,209), and index 7 starts over with rgb(85,164,229). Each index matches
            // exactly one branch, so colors always has as many items as yValues.
            if (i % 7 == 1) {
                colors.add(Color.rgb(92, 204, 209));
            } else if (i % 7 == 2) {
                colors.add(Color.rgb(128, 192, 66));
            } else if (i % 7 == 3) {
                colors.add(Color.rgb(255, 175, 13));
            } else if (i % 7 == 4) {
                colors.add(Color.rgb(229, 91, 62));
            } else if (i % 7 == 5) {
                colors.add(Color.rgb(170, 137, 189));
            } else if (i % 7 == 6) {
                colors.add(Color.rgb(238, 223, 13));
            } else if (i % 7 == 0) {
                colors.add(Color.rgb(85, 164, 229));
            }
        }

        barDataSet = new BarDataSet(yValues, "");
        barDataSet.setColors(colors);

        // Bar labels drop the fraction by truncating toward zero, so 4.0 shows as "4星" and 3.7 as
        // "3星".
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return (int) v + "星";
            }
        });

        // BarData pairs the label list with the single data set. The chart is animated, given the
        // data and then invalidated so the new bars are drawn.
        barData = new BarData(xValues, barDataSet);
        barData.setValueTextSize(12);

        barChart.animateXY(1000, 1000);
        barChart.setData(barData);
        barChart.invalidate();
    }

    /**
     * The back button closes the screen with a left-to-right transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                this.overridePendingTransition(
                        R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and event on every resume, paired with the page end in onPause.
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
