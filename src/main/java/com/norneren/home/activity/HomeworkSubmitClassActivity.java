/*
 * Shows per-class homework submission counts for one day in a pull-to-refresh list, fetched page
 * by page from a JSON service. The day starts from the intent extras, or today when none is given,
 * and the calendar icon opens a date picker that replaces it and fetches again. Every request is
 * built from the shared fields opertime and PageNum: pull-down resets the page to 1, and pull-up
 * advances it. Replies go to the adapter together with httpHandler, and failures send a fail
 * message to the same handler.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.HomeworkSubmitClassAdapter;
import com.norneren.home.bean.ClassHomeworkBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 作业提交 --> 班级统计
 */
public class HomeworkSubmitClassActivity extends LemePLVBaseActivity {
    private String TAG = HomeworkSubmitClassActivity.class.getSimpleName();

    /**
     * One-based page sent as "currpage". Pull-down resets it to 1 and pull-up increments it, but a
     * date change leaves it as it is.
     */
    private int PageNum = 1; //页码
    /**
     * Kept as zero-padded year-month-day so it can be split in initDateDialog and compared with
     * the picker's result.
     */
    private String opertime; //选择的日期时间
    private String operTimeStr; //需要显示的时间
    private ImageView back;
    private TextView tv_title;

    /**
     * Built once in initDateDialog and only shown on later clicks, so onClick needs initView to
     * have run first.
     */
    private DatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview2);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // Either extra may be absent; a null or empty opertime makes initDateDialog fall back to
        // today.
        opertime = getIntent().getStringExtra("opertime");
        operTimeStr = getIntent().getStringExtra("operTimeStr");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.tv_common_title);
        String titleContent = getIntent().getStringExtra("title");
        // A null or empty "title" extra falls back to the fixed default title.
        if (!TextUtils.isEmpty(titleContent)) {
            title.setText(titleContent);
        } else {
            title.setText("班级统计");
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setImageResource(R.drawable.ic_calender);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setOnClickListener(this);

        // Starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new HomeworkSubmitClassAdapter(this, null, R.layout.head_list_6);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        View headerView = getLayoutInflater().inflate(R.layout.head_list_title_6, null);
        TextView tv_head_0 = (TextView) headerView.findViewById(R.id.tv_head_0);
        TextView tv_head_1 = (TextView) headerView.findViewById(R.id.tv_head_1);
        TextView tv_head_2 = (TextView) headerView.findViewById(R.id.tv_head_2);
        TextView tv_head_3 = (TextView) headerView.findViewById(R.id.tv_head_3);
        TextView tv_head_4 = (TextView) headerView.findViewById(R.id.tv_head_4);
        TextView tv_head_5 = (TextView) headerView.findViewById(R.id.tv_head_5);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_head_0.setText("班级");
        tv_head_1.setText("已交");
        tv_head_2.setText("未交");
        tv_head_3.setText("未做");
        tv_head_4.setText("未带");
        tv_head_5.setText("未到");
        // The first numbered column is hidden, so only the class column and the four remaining
        // counts show.
        tv_head_1.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);  //不显示时间
        // Set even while hidden, so the header stays in step with later date picks.
        tv_title.setText(operTimeStr);
        refreshView.getRefreshableView().addHeaderView(headerView); //添加头视图
        // Must come after initData, because the dialog's starting date is read from opertime.
        initDateDialog();
    }

    private void initDateDialog() {
        // These values survive only when opertime is non-empty but does not split into exactly
        // three dash-separated parts.
        int year = 2017;
        int month = 7;
        int day = 18;
        if (TextUtils.isEmpty(opertime)) {
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so the text below adds 1. For example, month index 2
            // and day 5 append "-03-05".
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            opertime = year + "-";
            if ((month + 1) < 10) {
                opertime = opertime + "0" + (month + 1);
            } else {
                opertime = opertime + (month + 1);
            }
            if (day < 10) {
                opertime = opertime + "-0" + day;
            } else {
                opertime = opertime + "-" + day;
            }
        } else {
            if (opertime.contains("-")) {
                String[] timeArray = opertime.split("-");
                if (timeArray.length == 3) {
                    year = Integer.parseInt(timeArray[0]);
                    // The picker also takes zero-based months, so 1 is subtracted. A non-numeric
                    // part makes parseInt throw NumberFormatException.
                    month = Integer.parseInt(timeArray[1]) - 1;
                    day = Integer.parseInt(timeArray[2]);
                }
            }
        }
        LogUtil.i(TAG, "initDateDialog:" + year + ",month=" + month + ",dayOfMonth=" + day);
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String myMonth;
                if ((month + 1) < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = (month + 1) + "";
                }
                String myDayOfMonth;
                if (dayOfMonth < 10) {
                    myDayOfMonth = "0" + dayOfMonth;
                } else {
                    myDayOfMonth = dayOfMonth + "";
                }
                String time = year + "-" + myMonth + "-" + myDayOfMonth; //进行比较时需要使用 2017-07-16 的格式
                // Picking the day already shown does nothing; any other day replaces both date
                // fields and refetches.
                if (!time.equals(opertime)) {
                    opertime = time;
                    // The display form is unpadded: month index 2 and day 5 become "3月5日" after
                    // the year.
                    operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                    tv_title.setText(operTimeStr); //显示 2017年3月3日 的格式
                    Util.showProgress(HomeworkSubmitClassActivity.this, null, false);
                    requestNetworkData();
                }
            }
        }, year, month, day);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        //下拉刷新/上拉加载
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page, whatever page was reached
                // before.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once loading has finished, pulling up asks for the next page.
                // Otherwise message 4098 is handed to httpHandler.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts header rows, so they are subtracted to match the
                // adapter index. The click is only logged.
                int newPos = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + newPos + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The parameters are read at call time, so the latest opertime and PageNum are always the
        // ones sent.
        JSONObject param = getParams_2().getJsonObject();
        LogUtil.i(TAG, param.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, param, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                // Hides the dialog shown by a date pick; pull refreshes reach this line without
                // one.
                Util.hideProgress();
                ((HomeworkSubmitClassAdapter) commonAdapter).handleHttpResult(result, PageNum, ClassHomeworkBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Lets the base class's handler end the refresh state; the progress dialog is
                // hidden in either outcome.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL); //发生错误
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        // Fixed command and action codes select the query; the class id and sid come from the
        // application object on each call.
        request.put("cmd", "29");
        request.put("action", "14");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        request.put("time", opertime); //选中的时间
        // Sent as a string, like every other value in the request.
        request.put("currpage", PageNum + "");
        return request;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch only covers back and the calendar
        // icon.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Plays the left-to-right exit animation after finish so the screen slides back.
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.iv_statistics: //显示日期
                dialog.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the onPageStart key in onResume so each page start has a matching end.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
