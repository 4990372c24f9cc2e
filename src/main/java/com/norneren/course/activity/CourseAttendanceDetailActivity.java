/*
 * Shows the attendance of every student for one scheduled course at one time in a pull-to-refresh
 * grid, and lets the teacher either open one student's attendance record or switch into a push
 * mode to pick students and send them an SMS notice. The course id, name and time come from the
 * launching Intent and are used both in the list request and in the push request. The list request
 * posts cmd 82, action 47 and gives the raw response to CourseAttendanceDetailAdapter, which
 * reports back through httpHandler. The right-hand title button's text marks the current mode. In
 * push mode, tapping "finish" with students selected opens a recipient dialog, and the choice
 * triggers a cmd 82, action 72 request carrying the selected ids.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVBaseGridViewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseAttendanceDetailAdapter;
import com.norneren.course.bean.CourseAttendanceDetailBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 选课考勤传参：
 * 1.	courseId，类型：String，排课id
 * 2.	opertime，类型：String，考勤时间
 * 3.	courseName，类型：String，课程名称
 */
public class CourseAttendanceDetailActivity extends LemePLVBaseGridViewActivity implements AdapterView.OnItemClickListener {

    /**
     * Used as the log tag, as the Volley request tag, and as the suffix of the Umeng page and
     * event names.
     */
    private String TAG = CourseAttendanceDetailActivity.class.getSimpleName();

    /**
     * Set to 1 before every request, so only the first page is ever requested; the adapter
     * receives it in handleHttpResult.
     */
    private int PageNum = 1;

    /**
     * The empty defaults last only until initData; getStringExtra returns null for a missing
     * extra.
     */
    private String courseId = "";
    private String courseName = "";
    private String opertime = "";
    private TextView tv_right;
    private LinearLayout ll_select;
    private TextView tv_select_all;
    private TextView tv_cancel_select_all;
    private AlertDialog dialog;
    private String studentName;
    private String tid;
    /**
     * Index of the recipient chosen in the dialog, sent as the "type" parameter: 0 for parents, 1
     * for the head teacher.
     */
    private int pushType = 0;
    /**
     * Snapshot of the adapter's selection, taken when "finish" is pressed and read later by
     * getChildIds.
     */
    private List<CourseAttendanceDetailBean> selectItems;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_attendance_detail2);

        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // initView reads these values, so this must run before initView.
        courseId = getIntent().getStringExtra("courseId");
        courseName = getIntent().getStringExtra("courseName");
        opertime = getIntent().getStringExtra("opertime");
    }



    @Override
    protected void initView() {
        super.initView();
        TextView mTitle = (TextView) this.findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // An empty or absent "title" extra falls back to the default heading.
        if (TextUtils.isEmpty(title)) {
            title = "出勤情况";
        }
        mTitle.setText(title);

        TextView tv_label = (TextView) this.findViewById(R.id.tv_label);
        // The label reads "courseName：opertime" and is hidden when no courseName extra was passed.
        if (courseName != null) {
            tv_label.setText(courseName + "：" + opertime);
        }else {
            tv_label.setVisibility(View.GONE);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // This text also acts as the mode flag: onClick compares it with "短信推送" to tell normal
        // mode from push mode.
        tv_right.setText("短信推送");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        // Holds the select-all and cancel-all buttons, which are visible only in push mode.
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_select_all.setOnClickListener(this);
        tv_cancel_select_all = (TextView) findViewById(R.id.tv_cancel_select_all);
        tv_cancel_select_all.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // The adapter starts with no data and is filled by handleHttpResult after each response.
        commonAdapter = new CourseAttendanceDetailAdapter(this, null, R.layout.item_select_student);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }


    @Override
    protected void setListenerToView() {
        super.setListenerToView();

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-up reloads page 1 only when loadFinish is set; otherwise it just sends
                // LOAD_ALL_DATA_SUCCESS so the refresh indicator can end without a new request.
                if (loadFinish) {
                    PageNum = 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(this);
    }


    @Override
    protected void requestNetworkData() {
        // Cleared before sending, so a pull-up made while this request is in flight does not start
        // a second one.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "requestNetworkData: response=" + response);
                        ((CourseAttendanceDetailAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseAttendanceDetailBean.class, httpHandler);
                    }

                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        // Tells the base class the refresh failed so it can update its loading and
                        // refresh views.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    /**
     * List query: tid is fixed at "0", cid comes from the app object, and the course is identified
     * by id plus datetime.
     */
    private JsonRequest getParams_2() {
        JsonRequest myparams = new JsonRequest();
        myparams.put("cmd", "82");
        myparams.put("action", "47");
        myparams.put("tid", "0");
        myparams.put("cid", getApp().getCid());
        myparams.put("id", courseId);
        myparams.put("datetime", opertime);
        return myparams;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CourseAttendanceDetailBean bean = ((CourseAttendanceDetailBean) commonAdapter.getItem(position));
        // In push mode a tap toggles the item's selection; in normal mode it opens that student's
        // attendance record.
        if (((CourseAttendanceDetailAdapter) commonAdapter).isPushMode()) {
            // Only items whose status is "0" can be selected; any other status shows a toast
            // instead.
            if ("0".equals(bean.getStatus())) {
                boolean isSelect = bean.isSelect();
                if (isSelect) {
                    ((CourseAttendanceDetailAdapter) commonAdapter).setSelectItem(position, false);
                } else {
                    ((CourseAttendanceDetailAdapter) commonAdapter).setSelectItem(position, true);
                }
            } else {
                Util.toast("提示：只能选择缺勤的学生。");
            }
        } else {
            // Stored in fields because go2AttendanceOfStudent reads them rather than taking
            // arguments.
            tid = bean.getTerminfo_id();
            studentName = bean.getNickname();
            go2AttendanceOfStudent();
        }
    }

    private void go2AttendanceOfStudent() {
        Intent i = new Intent(CourseAttendanceDetailActivity.this, CourseAttendanceOfStudentActivity.class);
        i.putExtra("tid", tid);
        i.putExtra("childName", studentName);
        startActivity(i);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    private void showDialog() {
        // Built once and reused; each click rewrites pushType before deciding whether to push.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{"推送给家长", "推送给班主任", "取消"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    /*0：推送给家长
                    1：推送给班主任*/
                    pushType = which;
                    // The third item, "取消" (which == 2), still sets pushType to 2 but only closes
                    // the dialog. The next real choice overwrites that value before any request is
                    // sent.
                    if(which == 0 || which == 1) {
                        pushAttendanceInfo2Server();
                    }


                }
            });
            dialog = builder.create();
        }
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The first press enters push mode. The second press either pushes the selection
                // or, when nothing is selected, leaves push mode.
                if (tv_right.getText().toString().equals("短信推送")) {
                    tv_right.setText(R.string.finish);
                    ((CourseAttendanceDetailAdapter) commonAdapter).setIsPushMode(true);
                    ll_select.setVisibility(View.VISIBLE);
                } else {
                    // Taken here so getChildIds sends exactly the selection that existed when
                    // "finish" was pressed.
                    selectItems = ((CourseAttendanceDetailAdapter) commonAdapter).getSelectItems();
                    // With an empty selection, the UI goes back to normal mode and no request is
                    // made.
                    if (selectItems.size() > 0) {
                        showDialog();
                    } else {
                        Util.toast("当前未选择学生");
                        tv_right.setText("短信推送");
                        ((CourseAttendanceDetailAdapter) commonAdapter).setIsPushMode(false);
                        ll_select.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.tv_select_all:
                ((CourseAttendanceDetailAdapter) commonAdapter).setSelectAllItem(true);
                break;
            case R.id.tv_cancel_select_all:
                ((CourseAttendanceDetailAdapter) commonAdapter).setSelectAllItem(false);
                break;
        }

    }

    /**
     * The progress dialog shown here is hidden in both the success and the error callback.
     */
    private void pushAttendanceInfo2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getPushParams().getJsonObject();
        LogUtil.d(TAG, "pushAttendanceInfo2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "pushAttendanceInfo2Server: response=" + response);
                        Util.hideProgress();
                        // Only code "0" counts as success and returns the screen to normal mode.
                        // On any other code, push mode and the selection stay, so the user can try
                        // again.
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("推送成功");
                            tv_right.setText("短信推送");
                            ((CourseAttendanceDetailAdapter) commonAdapter).setIsPushMode(false);
                            ll_select.setVisibility(View.GONE);
                        } else {
                            Util.toast("推送失败");
                        }
                    }

                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }
                });
    }

    /**
     * Push request: the course, time and recipient type identify the notice, and "ids" lists the
     * selected students.
     */
    private JsonRequest getPushParams() {
        JsonRequest myparams = new JsonRequest();
        myparams.put("cmd", "82");
        myparams.put("action", "72");
        myparams.put("tid", "0");
        myparams.put("cid", LemiApp.getInstance().getCid());
        myparams.put("courseId", courseId);
        myparams.put("courseName", courseName);
        myparams.put("datetime", opertime);
        myparams.put("type", String.valueOf(pushType));
        myparams.put("ids", getChildIds());
        return myparams;
    }

    /**
     * Joins the selected items' ids with commas. For example, ids 5 and 9 build "5,9," and then
     * trim to "5,9". A null or empty selection gives "".
     */
    private String getChildIds() {
        String ids;
        if (selectItems == null) {
            ids = "";
        } else {
            ids = "";
            for (CourseAttendanceDetailBean bean : selectItems) {
                ids = ids + bean.getId() + ",";
            }
            // The check keeps an empty selection at "" instead of cutting into an empty string.
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * Starts Umeng page tracking and logs one event on each resume; onPause ends the page so the
     * two calls stay paired.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        // Must match the onPageStart name used in onResume for the page duration to be recorded.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
