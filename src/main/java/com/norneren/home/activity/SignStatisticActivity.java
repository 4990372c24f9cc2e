/*
 * Shows a pie chart of one day's sign-in results and lets the user pick another day to reload it.
 * The first counts come from the launching intent, and initData turns them into chart data before
 * initView binds the chart, so the order in onCreate matters. Picking a different date in the
 * dialog rebuilds opertime and posts a request. handleHttpResult then recounts the returned rows
 * into the same count fields and redraws the chart through initPieChartData. allCount, countSign
 * and the four count_ fields are shared by the intent path and the network path.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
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
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.SignBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignStatisticActivity extends BaseActivity implements View.OnClickListener{
    /**
     * TAG is passed to requestPost and, with a prefix, is also the analytics page and event name.
     */
    private String TAG = SignStatisticActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_title;
    private PieChart piechart_sign;
    private PieData pieBianData;
    private PieDataSet pieBianDataSet;
    /**
     * allCount is everyone counted for the day and countSign is those who signed; the last pie
     * slice is the difference between them.
     */
    private int allCount =0;
    private int countSign = 0;

    /**
     * One counter for each signed category; handleHttpResult sets all four back to zero before it
     * recounts.
     */
    private int count_n = 0;
    private int count_c = 0;
    private int count_q = 0;
    private int count_out = 0;

    private TextView tv_time;
    private ImageView iv_select_time;
    /**
     * operTimeStr is the unpadded text shown in tv_time, while opertime is the zero-padded
     * yyyy-MM-dd form sent as the request's opertime.
     */
    private String operTimeStr;
    private String opertime;
    /**
     * Built once in initDateDialog and reused each time the date icon is tapped.
     */
    private DatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_statistic);
        // initData must run before initView, because initPieChartView hands pieBianData to the
        // chart and pieBianData would still be null if the view were set up first.
        initData();
        initView();
    }

    private void initData() {
        allCount = getIntent().getIntExtra("allCount",0);
        countSign = getIntent().getIntExtra("countSign",0);
        opertime = getIntent().getStringExtra("opertime");

        count_n = getIntent().getIntExtra("count_n",0);
        count_q = getIntent().getIntExtra("count_q",0);
        count_c = getIntent().getIntExtra("count_c",0);
        count_out = getIntent().getIntExtra("count_out",0);

        // The unsigned count is derived rather than passed in: allCount 30 and countSign 26 give a
        // slice of 4. If the extras are missing, every value is 0.
        initPieChartData(count_n,count_q,count_c,count_out,allCount-countSign);
    }

    private void initView() {
        back = (ImageView) this.findViewById(R.id.back);
        iv_select_time = (ImageView) this.findViewById(R.id.iv_select_time);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        piechart_sign = (PieChart) this.findViewById(R.id.piechart_sign);
        tv_time = (TextView) this.findViewById(R.id.tv_time);
        initPieChartView();
        back.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        // Runs last because initDateDialog writes into tv_time, which must already be looked up.
        initDateDialog();
    }

    /**
     * Builds five parallel slices in the order count_n, count_q, count_c, count_out, offLineCount.
     * Label i, the Entry with x-index i and color i all describe the same slice, so the three
     * lists must stay in the same order. Each label ends with the raw count and "人", so the legend
     * shows head counts while the slices show percentages.
     */
    private void initPieChartData(int count_n,int count_q,int count_c,int count_out,int offLineCount) {
        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add(getString(R.string.sign_statistic_n) + count_n + "人");
        xValues.add(getString(R.string.sign_statistic_q) + count_q + "人");
        xValues.add(getString(R.string.sign_statistic_c) + count_c + "人");
        xValues.add(getString(R.string.sign_statistic_out) + count_out + "人");
        xValues.add(getString(R.string.sign_statistic_undo) + offLineCount + "人");

        ArrayList<Entry> yValues = new ArrayList<Entry>();
        yValues.add(new Entry(count_n, 0));
        yValues.add(new Entry(count_q, 1));
        yValues.add(new Entry(count_c, 2));
        yValues.add(new Entry(count_out, 3));
        yValues.add(new Entry(offLineCount, 4));

        pieBianDataSet = new PieDataSet(yValues, "");//颜色:绿色黄色蓝色灰色红色
        List<Integer> colorsBian = new ArrayList<>();
        colorsBian.add(Color.parseColor("#58C371"));
        colorsBian.add(Color.parseColor("#FFBF32"));
        colorsBian.add(Color.parseColor("#419bf9"));
        colorsBian.add(Color.parseColor("#ffdddddd"));
        colorsBian.add(Color.parseColor("#ff5454"));
        pieBianDataSet.setColors(colorsBian);
        // Because the chart uses percent values, v arrives as a share of the total. A zero slice
        // prints nothing, so empty categories get no "0%" label; other slices print with one
        // decimal, for example 3 of 12 gives "25.0%".
        pieBianDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                return String.valueOf(v).equals("0.0")?"":decimalFormat.format(v)+"%";
            }
        });

        pieBianDataSet.setSelectionShift(5f);
        // The PieData is only built here, so callers must still pass it to the chart with setData.
        pieBianData = new PieData(xValues, pieBianDataSet);
        pieBianData.setValueTextColor(Color.WHITE);
        pieBianData.setValueTextSize(12f);
    }


    private void initPieChartView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)piechart_sign.getLayoutParams();
        // Sets the height to a third of Util.screenHight by changing the existing layout params
        // before the first layout pass.
        params.height= Util.screenHight/3;
        piechart_sign.setDrawHoleEnabled(true);//设置饼图中间是否有洞
        piechart_sign.setDrawSliceText(false);//设置饼图中是否显示文字

        piechart_sign.setDescription("");// 描述
        piechart_sign.setRotationAngle(90);//设置饼图起始角度
        // With this on, each slice is labelled by its share of the total rather than its raw
        // count, and that share is what the formatter above receives.
        piechart_sign.setUsePercentValues(true);   //  是否为 percent（%）值

        piechart_sign.setData(pieBianData);//添加数据

        Legend mLegend = piechart_sign.getLegend();
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);   // 图例 标签位置（外居中右侧）
        mLegend.setXEntrySpace(10);
        mLegend.setYEntrySpace(10);
        mLegend.setTextSize(12);
        mLegend.setFormSize(12f);
        mLegend.setFormToTextSpace(10);   //图例形状与文字之间的距离

        // Animates both axes over 1000 ms when the chart first appears.
        piechart_sign.animateXY(1000, 1000);
    }

    private void initDateDialog() {
        // Starts from today and switches to the intent's opertime only when that time parses; a
        // null parse result keeps today.
        Calendar c=Calendar.getInstance();	//此处使用Calendar初始化当前时间
        if(!TextUtils.isEmpty(opertime)){
            Date date = Util.getDateByTime(opertime);
            if(date != null){
                c.setTime(date);
            }
        }

        int year =c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        int day =c.get(Calendar.DAY_OF_MONTH);

        // Rebuilds opertime as zero-padded yyyy-MM-dd, whatever format it arrived in. Calendar
        // months are zero-based, so month 2 with day 5 becomes "-03-05".
        opertime = year + "-";
        if(month + 1 < 10){
            opertime += "0" + (month + 1);
        } else {
            opertime += (month + 1);
        }
        if(day < 10){
            opertime += "-" + "0" + day ;
        } else {
            opertime += "-" + day;
        }

        // The label uses the same values without padding, so month 2 and day 5 show as 3月5日.
        operTimeStr = year + "年" + (month + 1) + "月" + day + "日";
        tv_time.setText(operTimeStr);

        // The picker opens on the date computed above.
        dialog=new DatePickerDialog(SignStatisticActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth = "";
                String myDay = "";
                if(month+1 < 10){
                    myMonth += "0" + (month+1);
                } else {
                    myMonth += "" + (month+1);
                }
                if(dayOfMonth < 10){
                    myDay += "0" + dayOfMonth;
                } else {
                    myDay += "" + dayOfMonth;
                }
                opertime = year + "-" + myMonth + "-" + myDay ;

                operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                // Both strings are built the same unpadded way, so picking the date already shown
                // sends no request. Any other date updates the label and reloads the chart.
                if(!operTimeStr.equals(tv_time.getText().toString())){
                    tv_time.setText(operTimeStr);
                    requestNetworkData();
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Posts the current opertime. On success the reply goes to handleHttpResult; a network error
     * only shows a toast and leaves the chart as it was.
     */
    private void requestNetworkData() {
        final JsonRequest requestParams = getParams_2();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                handleHttpResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private void handleHttpResult(@NonNull JSONObject response) {
        // The counters reset first, so a reply whose code is not "0" draws an all-zero chart.
        allCount = 0;
        countSign = 0;

        count_n = 0;
        count_c = 0;
        count_q = 0;
        count_out = 0;
        try {
            if ("0".equals(response.getString("code"))) {
                JSONArray ja = response.getJSONArray("body");
                List<SignBean> rows = parseItems(ja, SignBean.class);
                countSign = rows.size();
                // Sorts each signed row: type "2" goes to count_c and type "3" to count_q. Any
                // other type is split by flag, with "1" going to count_out and anything else to
                // count_n.
                for(SignBean bean : rows){
                    if("2".equals(bean.getType())){
                        count_c++;
                    } else if("3".equals(bean.getType())){
                        count_q++;
                    } else {
                        if("1".equals(bean.getFlag())){
                            count_out++;
                        } else {
                            count_n++;
                        }
                    }
                }
                JSONArray noja = response.getJSONArray("noSign");
                List<SignBean> noSignList = parseItems(noja, SignBean.class);
                // The total is signed rows plus noSign rows; for example, 10 body rows and 4
                // noSign rows give allCount 14 and an unsigned slice of 4.
                allCount = countSign + noSignList.size();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG,"正常签到："+count_n + "，请假签到"+count_n + "，迟到签到"+count_n + "，请假签到");
        // Builds a fresh PieData from the new counts and attaches it; invalidate makes the chart
        // redraw with the new values.
        initPieChartData(count_n,count_q,count_c,count_out,allCount-countSign);
        piechart_sign.setData(pieBianData);
        piechart_sign.invalidate();
    }

    /**
     * Only opertime changes between calls; the other fields are fixed values or the app's current
     * cid and sid.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "77");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("currpage", "1");
        req.put("opertime", opertime);
        return req;
    }

    /**
     * ListType(clazz) is given to Gson as the target type, so the JSON array text becomes a List
     * of SignBean.
     */
    protected List<SignBean> parseItems(JSONArray array, Class<SignBean> clazz) {

        Gson gson=new Gson();
        @SuppressWarnings("unchecked")
        List<SignBean> list =(List<SignBean>) gson.fromJson(array.toString(),new ListType(clazz));
        return list;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                // Called right after finish so that the closing screen uses these animations
                // instead of the default ones.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                break;
            case R.id.iv_select_time:
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same key, TAG prefixed with UmengEventKey.mxVersion, so
        // the analytics agent can pair them; each resume also logs an event under that key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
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
