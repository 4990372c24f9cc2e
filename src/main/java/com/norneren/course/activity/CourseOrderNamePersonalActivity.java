/*
 * Shows one student's attendance records for a term as a paged pull-to-refresh list, optionally
 * filtered to a single day chosen in a date picker. The OrderNameBean passed in through navigation
 * supplies the title, the term id sent with each query, and the ids forwarded when a record is
 * opened. Every load goes through requestNetworkData, which builds the body with getParams_2 from
 * the shared PageNum and mDay fields and hands the response to OrderPersonalAdapter along with
 * httpHandler. Pull-down and a newly picked date both reset PageNum to 1, and pull-up advances it
 * by one. Tapping a record opens CourseOrderNameReplyActivity for that record.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.OrderNameBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.OrderPersonalAdapter;
import com.teltaria.mxteacher.gardener.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 考勤
 *
 */
public class CourseOrderNamePersonalActivity extends LemePLVBaseActivity implements View.OnClickListener{
    /**
     * Used both as the log tag and as the tag passed to MyRequest.requestPost with each request.
     */
    private String TAG = CourseOrderNamePersonalActivity.class.getSimpleName();
    private ImageView back;//返回
    private TextView tv_common_title;//标题
    private TextView tv_right;//筛选
    private DatePickerDialog dialog;//日历
    private Calendar calendar;//系统时间
    /**
     * Student record received from the caller; initView, getParams_2 and the item click handler
     * all read it without a null check, so it must be set first.
     */
    private OrderNameBean bean;
    /**
     * Holds either the placeholder label "筛选", meaning no date filter, or a yyyy-MM-dd day picked
     * in the dialog; getParams_2 compares against the placeholder to decide whether to send
     * opertime.
     */
    private String mDay = "筛选";

    /**
     * Starts this screen with request code 2, so the caller can tell its result apart; the bean
     * travels as a Parcelable extra under the key "bean".
     */
    public static void navigation(final Activity fromActivity,OrderNameBean bean) {
        Intent intent = new Intent(fromActivity, CourseOrderNamePersonalActivity.class);
        intent.putExtra("bean",bean);
        fromActivity.startActivityForResult(intent,2);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_personal);

        initActivity();
    }

    @Override
    protected void initData() {
        // Precondition: the starting intent must carry a "bean" extra, since initView dereferences
        // it right away.
        bean = getIntent().getParcelableExtra("bean");
        // Starts at the current time, so the date dialog opens on today the first time it is
        // built; onDateSet later overwrites it with the picked day.
        calendar = Calendar.getInstance();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");
        tv_common_title.setText(bean.getStudentName()+"("+bean.getClassname()+")");
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive only through handleHttpResult in
        // requestNetworkData.
        commonAdapter = new OrderPersonalAdapter(this,null,R.layout.item_order_personal_list);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        /**
         * 下拉刷新和上拉加载
         */
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from the first page but keeps any date filter held in
                // mDay.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData clears loadFinish when it starts, so a pull-up while a
                // request is in flight does not advance PageNum and instead posts
                // LOAD_ALL_DATA_SUCCESS to httpHandler.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts header views, so subtracting them gives the adapter
                // index; a tap on a header gives a negative value and is ignored.
                int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
                if (realPosition >= 0) {
                    OrderNameBean item = ((OrderPersonalAdapter)commonAdapter).getItem(realPosition);
                    Intent intent = new Intent(CourseOrderNamePersonalActivity.this, CourseOrderNameReplyActivity.class);
                    intent.putExtra("bean", item);
                    // The record passed on is the tapped row, but tid, class name and student name
                    // come from the bean this screen was started with.
                    intent.putExtra("tid", bean.getTid());
                    intent.putExtra("className", bean.getClassname());
                    intent.putExtra("studentName", bean.getStudentName());
                    // Request code 1 is used for the reply screen, which sets result code 1 when
                    // its reply target is cleared.
                    startActivityForResult(intent,1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared before sending so that pull-up waits for this response; see onPullUpToRefresh.
        loadFinish = false;
        JsonRequest params = getParams_2();
        JSONObject requestParams = params.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Closes the progress shown by onDateSet before the adapter takes the response
                // together with the current PageNum and httpHandler.
                Util.hideProgress();
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                ((OrderPersonalAdapter)commonAdapter).handleHttpResult(response, PageNum, OrderNameBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // Reports the failure to httpHandler and shows a network error toast; PageNum is
                // not rolled back, so after a failed pull-up it stays advanced.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Builds the query body for one page: cmd 82 with the class-brand action, the user's sid, the
     * term id from bean, the page number as text, tid fixed at "0" and the app's cid.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_SHARE_SCHOOL);
        req.put("sid", getApp().getMy().getSid());
        // Only a picked day adds opertime; with the placeholder, the request carries no opertime
        // key at all.
        if(!mDay.equals("筛选")){
            req.put("opertime", mDay);
        }

        req.put("terminfo_id",bean.getTerminfo_id());
        req.put("currpage", PageNum + "");
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The dialog is built once and reused, so later taps reopen it on the last picked
                // day rather than on today.
                if (dialog == null) {
                    dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                            // DatePicker and Calendar both use zero-based months, so the values
                            // pass through unchanged; the MM pattern then prints them one-based,
                            // e.g. month index 2 with day 5 gives "03-05" as month and day.
                            calendar.set(year, month, dayOfMonth);
                            SimpleDateFormat sdf;
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date d = new Date(calendar.getTimeInMillis());
                            mDay = sdf.format(d);
                            tv_right.setText(mDay);
                            // Shows a progress indicator that onMySuccess or onMyError hides, then
                            // reloads from page 1 with the new opertime.
                            Util.showProgress(CourseOrderNamePersonalActivity.this, getString(R.string.progress_requesting));
                            PageNum = 1;
                            requestNetworkData();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                dialog.show();
                break;
        }
    }
}
