/*
 * Shows a bar chart of comment counts, one bar per row returned by the server, labelled with that
 * row's cname; a "详情" button opens CourseCommentOfStaActivity. onCreate configures the chart once
 * in initBarView, then requestNetworkData posts a single request. doReuslt parses the body and
 * either fills the chart through initBarData or shows the empty view. xValues, yValues and colors
 * are rebuilt each time the chart is filled, and the year list received from the Intent is only
 * passed through to the detail screen.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.norneren.home.bean.HonourLabelBean;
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

/**
 * 评价统计页面
 */
public class CourseCommentStatisticActivity extends BaseActivity implements View.OnClickListener {

  /**
   * TAG tags the Volley request and forms the analytics page and event names.
   */
  private String TAG = CourseCommentStatisticActivity.class.getSimpleName();

  private ImageView back;

  private TextView tv_title;
  private TextView tv_right;

  private ScrollView scrollView;
  private View empty_list_item;

  private BarChart barChart;
  /**
   * The x labels and bar entries that feed the chart data; both are cleared and refilled on every
   * initBarData call so no stale bars remain.
   */
  private ArrayList<String> xValues = new ArrayList<>();
  private ArrayList<BarEntry> yValues = new ArrayList<>();
  private BarDataSet barDataSet;
  private BarData barData;
  private ArrayList<Integer> colors;
  /**
   * Only forwarded to CourseCommentOfStaActivity; it stays empty when the launching Intent had no
   * such extra.
   */
  private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_meal_statistical);
    // View setup must come before the request, because the callbacks toggle empty_list_item and
    // scrollView and fill barChart.
    initView();
    requestNetworkData();
  }

  private void initView() {
    if (getIntent().hasExtra("yearDataList")) {
      yearDataList = getIntent().getParcelableArrayListExtra("yearDataList");
    }
    back = (ImageView) findViewById(R.id.back);
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_right = (TextView) findViewById(R.id.tv_right);
    scrollView = (ScrollView) findViewById(R.id.sv_view);
    empty_list_item = findViewById(R.id.empty_list_item);

    tv_title.setText("评价统计");
    back.setOnClickListener(this);
    tv_right.setOnClickListener(this);
    tv_right.setText("详情");

    initBarView();
  }

  /**
   * 初始化柱形图显示
   */
  private void initBarView() {
    barChart = (BarChart) findViewById(R.id.bar_chart);

    barChart.setDrawBorders(false); //去掉边框

    barChart.setDescription(""); //设置右下角description标签
    // Text the chart shows while it holds no data, for example before the response arrives.
    barChart.setNoDataTextDescription("所有数据都是0，无法绘制图");

    barChart.setDrawGridBackground(false); //不显示表格颜色

    barChart.setTouchEnabled(true); //可点击

    barChart.setDragEnabled(true);// 是否可以拖拽
    barChart.setScaleEnabled(false);// 是否可以缩放
    barChart.setPinchZoom(true);

    barChart.setDrawBarShadow(false); // 是否在阴影中显示条形
    barChart.setDrawValueAboveBar(true);

    // barData is still null at this point, so the chart stays empty until initBarData sets real
    // data.
    barChart.setData(barData);

    XAxis xAxis = barChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
    xAxis.setAxisLineWidth(1);
    xAxis.setDrawGridLines(false);// 不绘制网格线
    xAxis.setSpaceBetweenLabels(0);// 设置X轴标签之间的间距
    xAxis.setEnabled(true);

    YAxis yAxisLeft = barChart.getAxisLeft();
    yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
    yAxisLeft.setAxisLineWidth(1);
    yAxisLeft.setDrawGridLines(false);

    YAxis yAxisRight = barChart.getAxisRight();
    yAxisRight.setEnabled(false);//右边不显示Y轴

    Legend mLegend = barChart.getLegend(); // 设置标示，就是那个一组y的value的
    // 样式
    mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    mLegend.setForm(Legend.LegendForm.SQUARE);// 样式
    mLegend.setXEntrySpace(20f);
    mLegend.setYEntrySpace(20f);
    // The legend is styled but then disabled; the single data set carries an empty label anyway.
    mLegend.setEnabled(false);// 不显示图例

    barChart.setDescriptionTextSize(12);
    barChart.animateXY(1000, 1000);
  }

  private void requestNetworkData() {
    // The progress dialog is hidden in both the success and the error callback.
    Util.showProgress(this, getString(R.string.progress_requesting), false);
    JSONObject jsonObject = getParams_2().getJsonObject();
    LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
    MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
            TAG, new VolleyInterface() {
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
                // On a network error the chart area is swapped for the empty view.
                empty_list_item.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
              }
            });
  }

  /**
   * Request body: cmd 82 and action 58, tid "0", the app's cid and sid, and size "20", all sent as
   * strings.
   */
  private JsonRequest getParams_2() {
    JsonRequest jsonRequest = new JsonRequest();
    jsonRequest.put("cmd", "82");
    jsonRequest.put("action", "58");
    jsonRequest.put("tid", "0");
    jsonRequest.put("cid", LemiApp.getInstance().getCid());
    jsonRequest.put("sid", LemiApp.getInstance().getMy().getSid());
    jsonRequest.put("size", "20");
    return jsonRequest;
  }

  /**
   * A non-"0" code or an empty body shows the empty view; a JSONException is only printed and
   * leaves the views' visibility as it was.
   */
  private void doReuslt(JSONObject response) {
    try {
      if ("0".equals(response.getString("code"))) {
        JSONArray jsonArray = response.getJSONArray("body");
        List<BookMealBean> data = new ArrayList<BookMealBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          BookMealBean bean = new BookMealBean();
          bean.setName(jsonObject.optString("cname"));
          // The count is kept as a string; initBarData parses it with Float.valueOf, so it must be
          // numeric text.
          bean.setNum(jsonObject.optString("count"));
          data.add(bean);
        }
        LogUtil.d(TAG, "data size = " + data.size());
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
    xValues.clear();
    yValues.clear();
    colors = new ArrayList<Integer>();

    for (int i = 0; i < data.size(); i++) {
      BookMealBean bean = data.get(i);
      xValues.add(bean.getName());
      // The bar's x index is the row index i, which lines it up with the label at xValues.get(i).
      yValues.add(new BarEntry(Float.valueOf(bean.getNum()), i));
      // Colours cycle with a period of 7 by index: i=0 and i=7 get rgb(85,164,229), while i=1 and
      // i=8 get rgb(92,204,209). Each bar adds exactly one entry to colors.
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

    // y轴的数据集合
    barDataSet = new BarDataSet(yValues, "");
    // 用y轴的集合来设置参数
    barDataSet.setColors(colors); // 颜色
    //描述文本情况
    barDataSet.setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float v) {
        return (int) v + "次";
      }
    });
    // A fresh BarData is built on each call; the chart then animates, takes the new data, and
    // invalidate forces a redraw.
    barData = new BarData(xValues, barDataSet);
    barData.setValueTextSize(12);
    barChart.animateXY(1000, 1000);
    barChart.setData(barData); // 设置数据
    barChart.invalidate(); // 是视图无效并执行Invalidate()
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        break;

      case R.id.tv_right:
        Intent cs = new Intent(this, CourseCommentOfStaActivity.class);
        // The year list is attached only when it is non-empty, so otherwise the detail screen
        // receives no such extra.
        if (yearDataList.size() > 0) {
          cs.putParcelableArrayListExtra("yearDataList", new ArrayList<HonourLabelBean>(yearDataList));
        }
        startActivity(cs);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        break;

      default:
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts page tracking, which is paired with onPageEnd in onPause under the same name.
    MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
    MobclickAgent.onResume(this);
    MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);

  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
    MobclickAgent.onPause(this); // 在onPause 方法中调用MobclickAgent.onPause
  }
}
