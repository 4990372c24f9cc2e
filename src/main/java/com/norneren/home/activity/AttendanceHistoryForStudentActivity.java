/*
 * Shows one day's attendance records in a pull-to-refresh list, paged from the server. The date
 * starts as today and is changed through a date picker opened from the right-hand title text.
 * initDateDialog builds opertime, and getParams_2 turns opertime and PageNum into the request that
 * queryDataByServer posts. The response, PageNum and httpHandler are handed to the adapter. A new
 * date, a pull-down or a result for request code 1 restarts at page 1, while a pull-up asks for
 * the next page only when the inherited loadFinish flag allows it.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import com.norneren.home.adapter.PersonAttendanceHistoryAdapter;
import com.norneren.home.bean.PersonAttendanceBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 学生签到查询
 */
public class AttendanceHistoryForStudentActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, as the network request tag and as the suffix of the analytics page and
     * event name.
     */
    private String TAG = AttendanceHistoryForStudentActivity.class.getSimpleName();
    /**
     * The 1-based page sent as currpage. It is reset to 1 before any fresh query and incremented
     * only on pull-up.
     */
    private int PageNum = 1;

    private ImageView back;
    private TextView tv_right;
    private TextView tv_class_name;
    private DatePickerDialog dialog;

    /**
     * opertime holds the queried date as yyyy-MM-dd and is set to today in initDateDialog before
     * any request.
     */
    private String opertime,studentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }else {
            textView.setText("学生签到查询");
        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);

        loadingView=findViewById(R.id.ly_loading);
        emptyView=findViewById(R.id.empty_list_item);
        refreshView=(PullToRefreshListView)findViewById(R.id.listview);

        // The adapter starts with no data; the rows arrive later through its handleHttpResult.
        commonAdapter = new PersonAttendanceHistoryAdapter(this, null, R.layout.item_textview_3);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_class_name.setText("请选择学生");
        View view = getLayoutInflater().inflate(R.layout.head_list_3, null);
        refreshView.getRefreshableView().addHeaderView(view);

        initDateDialog();
    }

    /**
     * Must run after tv_right is looked up, because it writes the label. Calendar.MONTH is
     * 0-based, so month index 2 becomes "03" and day 5 becomes "-05".
     */
    private void initDateDialog() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        opertime = year + "-";
        if(month+1 < 10) {
            opertime += "0" + (month + 1);
        }else {
            opertime += (month + 1);
        }

        if(day < 10) {
            opertime += ("-0" + day);
        }else {
            opertime += ("-" + day);
        }
        // The picker opens on today. Its listener rebuilds the same zero-padded format from the
        // chosen values, so the result can be compared with opertime as a string.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth,myDay;
                if(month + 1 < 10) {
                    myMonth = "0" + (month + 1);
                }else {
                    myMonth = "" + (month + 1);
                }
                if(dayOfMonth < 10) {
                    myDay = "0" + (dayOfMonth);
                }else {
                    myDay = "" + (dayOfMonth);
                }
                String opertime = year + "-" + myMonth + "-" + myDay;
                // Picking the date already shown does nothing. A different date is stored, shown,
                // and queried from page 1.
                if (!opertime.equals(AttendanceHistoryForStudentActivity.this.opertime)){
                    AttendanceHistoryForStudentActivity.this.opertime = opertime;
                    tv_right.setText(opertime);

                    PageNum = 1;
                    requestNetworkData();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        tv_right.setText(opertime);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down always reloads the first page for the current date.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true the next page is requested. Otherwise no request is
                // sent, and only the handler message is posted so the list can end its loading
                // state.
                if(loadFinish) {
                    PageNum++;
                    queryDataByServer();
                }else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the list's header views, so the tap on the first record after the
                // single added header (position 1) logs 0.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();

                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        queryDataByServer();
    }

    /**
     * Reads opertime and PageNum at call time, so callers must set them first. Both outcomes
     * report through httpHandler: success goes through the adapter, and failure shows a toast and
     * sends LOAD_REFRESH_DATA_FAIL.
     */
    private void queryDataByServer(){
        JSONObject request = getParams_2().getJsonObject();

        LogUtil.i(TAG, "queryDataByServer" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "queryDataByServer" + result.toString());
                ((PersonAttendanceHistoryAdapter)commonAdapter).handleHttpResult(result, PageNum ,PersonAttendanceBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * cmd and action are fixed values sent as-is. PageNum is sent as a string.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "113");
        req.put("opertime", opertime);
        req.put("currpage",""+PageNum);
        return req;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.back:{
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            }

            case R.id.tv_right:
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result for request code 1 reloads page 1, whatever resultCode is.
            case 1: {
                PageNum = 1;
                queryDataByServer();
                break;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed to onPageStart must match the one in onPageEnd in onPause.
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
