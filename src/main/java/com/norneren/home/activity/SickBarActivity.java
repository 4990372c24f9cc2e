/*
 * Shows, for a chosen day, three sets of counts fetched from a JSON service: seven values in a bar
 * chart, eighteen values in a radar chart, and two counts in a text line. sumbitRequ posts the
 * request built by getParams_2 using the current opertime. doReuslt then splits a successful reply
 * into its "symptom", "disease" and "heal" objects and passes each to its own renderer. Picking a
 * date sets opertime and sends a new request. The flag field is false from a picker-started
 * request until either callback answers, so further picks in that window send nothing. Both charts
 * are configured once, before any data arrives.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SickBarActivity extends LemePLVBaseActivity {

    /**
     * Serves both as the log tag and as the request tag passed to MyRequest.requestPost.
     */
    private String TAG = SickBarActivity.class.getSimpleName();

    private ImageView back, iv_select_time;
    private TextView tv_right, tv_sick_symptom, tv_select_time;
    private TextView tv_diease;
    private TextView tv_count;


    private BarChart barChart;
    /**
     * barDataSet, barData and colors are rebuilt from scratch by initBarData on every successful
     * reply.
     */
    private BarDataSet barDataSet;
    private BarData barData;
    private ArrayList<Integer> colors;

    private RadarChart radarChart;
    private RadarDataSet radarDataSet;
    private RadarData radarData;

    private DatePickerDialog dialog;
    /**
     * Captured when the activity is constructed; it only supplies the date the picker first opens
     * on and is never moved after a pick.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Label and entry lists are reused across replies; each fill method clears them first, so a
     * second reply replaces the chart contents instead of appending to them.
     */
    private ArrayList<String> xValues = new ArrayList<String>();
    private ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

    private ArrayList<String> xRaderValues = new ArrayList<String>();
    private ArrayList<Entry> yRaderValues = new ArrayList<Entry>();

    /**
     * True when a picker-started request may be sent; set false when one is sent and back to true
     * by both request callbacks.
     */
    private boolean flag = true;
    /**
     * Set only by the date picker, in yyyy-MM-dd form; until a date is picked it is still null
     * when getParams_2 reads it.
     */
    private String opertime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sick_bar);
        initActivity();
    }

    @Override
    protected void initData() {
        initDateDialog();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_sick_symptom = (TextView) findViewById(R.id.tv_sick_symptom);
        tv_diease = (TextView) findViewById(R.id.tv_diease);
        tv_select_time = (TextView) findViewById(R.id.tv_select_time);
        tv_count = (TextView) findViewById(R.id.tv_count);

        // The label starts with today's date as yyyy-MM-dd; after a pick, onDateSet switches it to
        // a month-day form without zero padding.
        tv_select_time.setText(Util.getCurrentTime("yyyy-MM-dd"));

        initBarView();
        initRaderView();
    }


    @Override
    protected void setListenerToView() {
        iv_select_time.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // The progress indicator shown here is hidden by both callbacks in sumbitRequ.
        Util.showProgress(SickBarActivity.this, getString(R.string.progress_requesting), false);
        sumbitRequ();
    }

    private void sumbitRequ() {
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                Util.hideProgress();
                // Releases the date-picker guard so the next pick can send a request.
                flag = true;

                LogUtil.d(TAG, "onMySuccess: response=" + jsonObject);
                doReuslt(jsonObject);
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                flag = true;
                volleyError.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Built fresh for each request, so opertime is read at send time. tid is fixed at "0", and cid
     * and sid come from the application object.
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "85");
        request.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        request.put("opertime", opertime);
        return request;
    }

    private void doReuslt(JSONObject response) {
        try {
            // Only a reply with code "0" updates the views. Any other code leaves the charts and
            // texts as they were, with the progress already hidden.
            if ("0".equals(response.getString("code"))) {

                // getJSONObject throws if the key is missing. The sections are handled in order,
                // so if "disease" is missing the bar chart is already updated while the radar
                // chart and the heal text keep their old contents.
                JSONObject symptom = response.getJSONObject("symptom");
                doBarResult(symptom);
                JSONObject disease = response.getJSONObject("disease");
                doRaderResult(disease);
                JSONObject heal = response.getJSONObject("heal");
                doHealResult(heal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void doHealResult(JSONObject heal) {
        // The "1" count fills the first placeholder of the format string and the "0" count fills
        // the second; a missing key gives an empty string.
        tv_count.setText(getString(R.string.visited_or_not_count, heal.optString("1"), heal.optString("0")));
    }

    private void doBarResult(JSONObject symptom) {
        // optString returns an empty string for a missing key, which initBarData then fails to
        // parse. symptomTotal is only shown as text and never parsed.
        initBarData(symptom.optString("1"), symptom.optString("2"), symptom.optString("3"), symptom.optString("4"), symptom.optString("5"), symptom.optString("6"), symptom.optString("7"), symptom.optString("symptomTotal"));
        barChart.setData(barData);
        barChart.invalidate();
    }

    private void initBarData(String num1, String num2, String num3, String num4, String num5, String num6, String num7, String symptomTotal) {
        xValues.clear();
        xValues.add("发热");
        xValues.add("腹泻");
        xValues.add("结膜红肿");
        xValues.add("皮疹");
        xValues.add("黄疸");
        xValues.add("受伤");
        xValues.add("其他");


        yValues.clear();
        // The second BarEntry argument is the x index that pairs the value with the label at the
        // same position in xValues. Key "1" maps to index 0 and key "7" to index 6, so {"1":"3"}
        // makes the first bar 3 high.
        BarEntry entry1 = new BarEntry(Float.valueOf(num1), 0);
        yValues.add(entry1);
        BarEntry entry2 = new BarEntry(Float.valueOf(num2), 1);
        yValues.add(entry2);
        BarEntry entry3 = new BarEntry(Float.valueOf(num3), 2);
        yValues.add(entry3);
        BarEntry entry4 = new BarEntry(Float.valueOf(num4), 3);
        yValues.add(entry4);
        BarEntry entry5 = new BarEntry(Float.valueOf(num5), 4);
        yValues.add(entry5);
        BarEntry entry6 = new BarEntry(Float.valueOf(num6), 5);
        yValues.add(entry6);
        BarEntry entry7 = new BarEntry(Float.valueOf(num7), 6);
        yValues.add(entry7);

        // The empty label does not show because the legend is disabled in initBarView.
        barDataSet = new BarDataSet(yValues, "");
        tv_sick_symptom.setText(getString(R.string.scick_symptom, symptomTotal));

        // Seven colours, applied to the seven bars in order.
        colors = new ArrayList<>();
        colors.add(Color.rgb(92, 204, 209));
        colors.add(Color.rgb(85, 164, 229));
        colors.add(Color.rgb(128, 192, 66));
        colors.add(Color.rgb(255, 175, 13));
        colors.add(Color.rgb(229, 91, 62));
        colors.add(Color.rgb(170, 137, 189));
        colors.add(Color.rgb(238, 223, 13));
        barDataSet.setColors(colors);

        // The cast truncates toward zero, so 3.0 is shown as "3" followed by the unit suffix;
        // counts are shown as whole numbers.
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int nums = (int) v;
                return nums + "人";
            }
        });

        // Ties the labels to the data set. doBarResult then attaches this object to the chart;
        // without that call the new data would not be drawn.
        barData = new BarData(xValues, barDataSet);
        barData.setValueTextSize(12f);

        // The animation replays on every reply, not only the first.
        barChart.animateXY(1000, 1000);
        barChart.invalidate();

    }

    private void initDateDialog() {
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String month, day;

                // monthOfYear is zero-based, so one is added before padding: monthOfYear 2 gives
                // "03", and dayOfMonth 5 gives "05".
                if (monthOfYear + 1 < 10) {
                    month = "0" + (monthOfYear + 1);
                } else {
                    month = "" + (monthOfYear + 1);
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = "" + dayOfMonth;
                }

                // Matches the yyyy-MM-dd form of the initial label, which the request expects.
                opertime = year + "-" + month + "-" + day;

                tv_select_time.setText((monthOfYear + 1) + "月" + dayOfMonth + "日");
                // A pick made while an earlier picker-started request is pending still updates
                // opertime and the label but sends nothing. The value is picked up only by the
                // next request.
                if (flag) {
                    Util.showProgress(SickBarActivity.this, getString(R.string.progress_requesting), false);
                    flag = false;
                    sumbitRequ();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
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

        // barData is still null at this point, so the chart shows its no-data state until
        // doBarResult supplies data.
        barChart.setData(barData);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(1);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setEnabled(true);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxisLeft.setAxisLineWidth(1);
        yAxisLeft.setDrawGridLines(false);

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setEnabled(false);

        Legend mLegend = barChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setXEntrySpace(20f);
        mLegend.setYEntrySpace(20f);
        mLegend.setEnabled(false);

        barChart.animateXY(1000, 1000);

    }

    private void initRaderView() {
        radarChart = (RadarChart) findViewById(R.id.radar_chart);
        radarChart.setDescription("");
        radarChart.setWebLineWidth(1.5f);
        radarChart.setWebLineWidthInner(1.0f);
        radarChart.setWebAlpha(100);


        radarChart.setNoDataTextDescription("所有数据都是0，无法绘制图");

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(8f);

        YAxis yAxis = radarChart.getYAxis();
        yAxis.setLabelCount(18);
        yAxis.setDrawLabels(false);
        yAxis.setTextSize(10f);
        // Keeps the radar scale anchored at zero so small counts are not drawn from a raised
        // baseline.
        yAxis.setStartAtZero(true);

        Legend l = radarChart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        l.setXEntrySpace(2f);
        l.setYEntrySpace(1f);
        l.setEnabled(false);

        // radarData is null here as well; doRaderResult sets real data once a reply arrives.
        radarChart.setData(radarData);
    }

    private void doRaderResult(JSONObject diseaseResult) {

        // Eighteen labels, one per radar axis. Their order must match the entry indices below.
        xRaderValues.clear();
        // creating labels
        xRaderValues.add("原因不明/其他");
        xRaderValues.add("感冒");
        xRaderValues.add("气管炎、肺炎");
        xRaderValues.add("水痘");
        xRaderValues.add("风疹");
        xRaderValues.add("麻疹");
        xRaderValues.add("流行性腮腺炎");
        xRaderValues.add("胃肠道疾病");
        xRaderValues.add("心脏病");
        xRaderValues.add("眼病");
        xRaderValues.add("牙病");
        xRaderValues.add("耳鼻喉疾病");
        xRaderValues.add("泌尿系疾病");
        xRaderValues.add("神经衰弱");
        xRaderValues.add("意外伤害");
        xRaderValues.add("结核");
        xRaderValues.add("肝炎");
        xRaderValues.add("其他传染病");

        yRaderValues.clear();
        // Keys "1" to "18" map to indices 0 to 17, so each value lands on the label at the same
        // position. A missing or empty key makes Float.valueOf throw, and that is caught in
        // doReuslt.
        Entry entry_d_1 = new Entry(Float.valueOf(diseaseResult.optString("1")), 0);
        yRaderValues.add(entry_d_1);

        Entry entry_d_2 = new Entry(Float.valueOf(diseaseResult.optString("2")), 1);
        yRaderValues.add(entry_d_2);

        Entry entry_d_3 = new Entry(Float.valueOf(diseaseResult.optString("3")), 2);
        yRaderValues.add(entry_d_3);

        Entry entry_d_4 = new Entry(Float.valueOf(diseaseResult.optString("4")), 3);
        yRaderValues.add(entry_d_4);

        Entry entry_d_5 = new Entry(Float.valueOf(diseaseResult.optString("5")), 4);
        yRaderValues.add(entry_d_5);

        Entry entry_d_6 = new Entry(Float.valueOf(diseaseResult.optString("6")), 5);
        yRaderValues.add(entry_d_6);

        Entry entry_d_7 = new Entry(Float.valueOf(diseaseResult.optString("7")), 6);
        yRaderValues.add(entry_d_7);

        Entry entry_d_8 = new Entry(Float.valueOf(diseaseResult.optString("8")), 7);
        yRaderValues.add(entry_d_8);

        Entry entry_d_9 = new Entry(Float.valueOf(diseaseResult.optString("9")), 8);
        yRaderValues.add(entry_d_9);

        Entry entry_d_10 = new Entry(Float.valueOf(diseaseResult.optString("10")), 9);
        yRaderValues.add(entry_d_10);

        Entry entry_d_11 = new Entry(Float.valueOf(diseaseResult.optString("11")), 10);
        yRaderValues.add(entry_d_11);

        Entry entry_d_12 = new Entry(Float.valueOf(diseaseResult.optString("12")), 11);
        yRaderValues.add(entry_d_12);

        Entry entry_d_13 = new Entry(Float.valueOf(diseaseResult.optString("13")), 12);
        yRaderValues.add(entry_d_13);

        Entry entry_d_14 = new Entry(Float.valueOf(diseaseResult.optString("14")), 13);
        yRaderValues.add(entry_d_14);

        Entry entry_d_15 = new Entry(Float.valueOf(diseaseResult.optString("15")), 14);
        yRaderValues.add(entry_d_15);

        Entry entry_d_16 = new Entry(Float.valueOf(diseaseResult.optString("16")), 15);
        yRaderValues.add(entry_d_16);

        Entry entry_d_17 = new Entry(Float.valueOf(diseaseResult.optString("17")), 16);
        yRaderValues.add(entry_d_17);

        Entry entry_d_18 = new Entry(Float.valueOf(diseaseResult.optString("18")), 17);
        yRaderValues.add(entry_d_18);

        radarDataSet = new RadarDataSet(yRaderValues, "");

        // diseaseTotal is only shown as text and never parsed.
        tv_diease.setText(getString(R.string.diease_count, diseaseResult.optString("diseaseTotal")));

        // Uses a single colour, the first in the library palette, for both line and fill.
        radarDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        radarDataSet.setLineWidth(1f);
        radarDataSet.setDrawFilled(true);
        radarDataSet.setDrawValues(true);


        radarDataSet.setValueTextSize(10f);
        // Truncates to an integer with no suffix, unlike the bar chart labels.
        radarDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                int num = (int) v;
                return num + "";
            }
        });

        radarData = new RadarData(xRaderValues, radarDataSet);


        // Setting the data again after building it is what replaces the null data set in
        // initRaderView.
        radarChart.setData(radarData);
        radarChart.animateXY(1000, 1000);

        radarChart.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Runs the exit animation right after finish so the screen slides out to the right.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                break;
            case R.id.iv_select_time:
                // Shows the single dialog created in initData. Clicks from tv_right match no case
                // here and do nothing.
                dialog.show();
                break;
        }
    }
}
