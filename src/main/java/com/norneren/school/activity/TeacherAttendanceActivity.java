/*
 * Shows one day's attendance punch records in a paged pull-to-refresh list, with columns for name,
 * punch time and verification method, fetched by posting a JSON command to a server. The date
 * dialog, the search button, both pull gestures and a returning result with request code 1 each
 * set PageNum, and the dialog also sets opertime, before calling requestNetworkData. That method
 * builds its parameters in getParams_2 and passes the response, PageNum and httpHandler to the
 * adapter. Users with the manage role get a search box for querying another teacher by name; other
 * users always query their own name.
 */
package com.norneren.school.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.TeacherAttendanceAdapter;
import com.norneren.school.bean.TeacherAttendanceBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 教师考勤记录查询
 */
public class TeacherAttendanceActivity extends LemePLVBaseActivity {

    private String TAG = TeacherAttendanceActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_right;
    private EditText et_circle_search;

    /**
     * One-based page number sent as currpage. Every new query resets it to 1, and only a pull-up
     * while loadFinish is set increments it.
     */
    private int PageNum = 1;
    /**
     * Read in initData and used by initView to show or hide the search bar, so initData must have
     * run before initView. getParams_2 also checks it, so the keyword is ignored for users without
     * the role.
     */
    private boolean isManageRoles = false;

    private DatePickerDialog dialog;
    /**
     * opertime holds the query date as yyyy-MM-dd and is sent as dateTimeBrush. operTimeStr holds
     * the same date in a Chinese year/month/day form.
     */
    private String opertime, operTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();

        isManageRoles = LemiApp.getInstance().isManageRoles();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText(R.string.title_card_log_query);
        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        // The add label is replaced by the current date when initDateDialog runs at the end of
        // this method, so tv_right ends up showing the selected date and opens the picker.
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // Starts with no data; the adapter is given the same row layout as the header inflated
        // below, so row cells line up under the column titles.
        commonAdapter = new TeacherAttendanceAdapter(this, null, R.layout.head_list_1);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_circle_search = (EditText) findViewById(R.id.et_circle_search);
        Button btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(this);

        et_circle_search.setFilters(new InputFilter[]{new EmojiFilter()});
        if (isManageRoles) {
            rl_search.setVisibility(View.VISIBLE);
        } else {
            rl_search.setVisibility(View.GONE);
        }

        View view = getLayoutInflater().inflate(R.layout.head_list_1, null);
        TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
        TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
        TextView tv_head_2 = (TextView) view.findViewById(R.id.tv_head_2);
        tv_head_0.setText("姓名");
        tv_head_1.setText("打卡时间");
        tv_head_2.setText("验证方式");
        // Adding a header shifts list positions by the header count, which onItemClick subtracts.
        refreshView.getRefreshableView().addHeaderView(view);
        initDateDialog();
    }

    /**
     * Sets opertime to today and builds a picker that opens on today.
     */
    private void initDateDialog() {

        Calendar mCal = Calendar.getInstance();
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        // Month and day are zero-padded by hand. For example, a Calendar month index of 2
        // (zero-based) and day 7 give a suffix of "-03-07".
        opertime = year + "-";
        if (month + 1 < 10) {
            opertime = opertime + "0" + (month + 1);
        } else {
            opertime = opertime + (month + 1);
        }
        if (day < 10) {
            opertime = opertime + "-0" + day;
        } else {
            opertime = opertime + "-" + day;
        }
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth;
                if (month + 1 < 10)
                    myMonth = "0" + (month + 1);
                else
                    myMonth = "" + (month + 1);
                String myDay;
                if (dayOfMonth < 10)
                    myDay = "0" + dayOfMonth;
                else
                    myDay = "" + dayOfMonth;
                opertime = year + "-" + myMonth + "-" + myDay;
                operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                // Picking the date already shown leaves the list unchanged and sends no request.
                // Only a new date resets to page 1 and reloads.
                if (!opertime.equals(tv_right.getText().toString())) {
                    tv_right.setText(opertime);
                    PageNum = 1;
                    requestNetworkData();
                }
            }
        }, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH),
                mCal.get(Calendar.DAY_OF_MONTH));

        // Shows the initial date so that the first same-date pick in onDateSet is recognised as
        // unchanged.
        tv_right.setText(opertime);
    }


    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from page 1 and stamps the refresh header with the
                // current date and time.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is not set, no request is sent; httpHandler is told that all
                // data is loaded.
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
                // Converts the list position to a data index by removing header rows. With one
                // header, position 1 maps to index 0 and the header itself maps to -1.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Parameters are rebuilt on every call, so the current PageNum, opertime and search text
        // are always the values sent.
        final JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost("http://172.16.1.198:8080/rrtsmc/jsonclient", request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        // The adapter is handed the page number along with the raw response, and
                        // it reports the outcome through httpHandler.
                        LogUtil.i(TAG, response.toString());

                        ((TeacherAttendanceAdapter) commonAdapter).handleHttpResult(response, PageNum, TeacherAttendanceBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());

                        Util.toast(getString(R.string.error_network_wrong));

                        // On a network failure the user sees a toast, and httpHandler gets the
                        // refresh-fail code.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest getParams_2() {

        JsonRequest params = new JsonRequest();
        params.put("cmd", "118");
        params.put("action", "1");//查询
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());

        // An empty keyword, or a user without the manage role, falls back to the logged-in user's
        // own name, so teacherName is never left blank by this branch.
        String keyword = et_circle_search.getText().toString();
        if (!keyword.isEmpty() && isManageRoles) {
            params.put("teacherName", keyword);
        } else {
            params.put("teacherName", getApp().getMy().getUserName());
        }
        params.put("dateTimeBrush", opertime);//打卡日期
        params.put("currpage", "" + PageNum);//页码
        return params;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // Tapping the date text opens the picker; a date change there triggers the reload.
            case R.id.tv_right:
                dialog.show();
                break;
            case R.id.btn_search:
                // A search restarts at page 1 with the current keyword and date.
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers a reload; the result code and data are not checked.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is keyed by the version prefix plus the class name, and the
        // matching page end and pause calls are in onPause.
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
