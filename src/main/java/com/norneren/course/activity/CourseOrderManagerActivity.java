/*
 * Lists roll-call records for a single day, starting with today, and reloads the list whenever
 * another day is picked from the date text in the title bar. Each load posts the day as opertime
 * and passes the response to the adapter with httpHandler. Tapping a row opens a view of that
 * record for the same day. The name link opens roll-call management for the day, and an
 * absence-trace entry appears only for class-manage roles. A child screen returning result code 1
 * triggers a reload.
 */
package com.norneren.course.activity;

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
import com.norneren.course.adapter.CourseOrderManagerAdapter;
import com.norneren.course.bean.OrderNameBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 点名统计列表
 */
public class CourseOrderManagerActivity extends LemePLVBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
    private String TAG = CourseOrderManagerActivity.class.getSimpleName();
    private ImageView back;
    private DatePickerDialog dialog;
    /**
     * Shared by setQueryEvent and the date picker. It seeds the picker's first date, and onDateSet
     * writes the picked day back into it.
     */
    private Calendar calendar;
    private TextView tv_right;
    /**
     * Day in yyyy-MM-dd form. It is sent as opertime and passed to the child screens.
     */
    private String mDay;

    private TextView tv_order_name;
    private TextView tv_common_title;
    private List<OrderNameBean> OrderNameBeanList;
    private OrderNameBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        initActivity();
    }

    @Override
    protected void initView() {

        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_common_title.setText("点名统计");

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        //init list
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new CourseOrderManagerAdapter(this, null, R.layout.item_order_manager_list);
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

        TextView tv_absence_trace = (TextView) findViewById(R.id.tv_absence_trace);
        // Only class-manage roles see the absence-trace entry and get its click listener. For
        // everyone else it stays hidden.
        if (LemiApp.getInstance().isClassManageRoles()) { // 教务角色 ，显示缺席追踪
            tv_absence_trace.setVisibility(View.VISIBLE);
            tv_absence_trace.setOnClickListener(this);
        }else{
            tv_absence_trace.setVisibility(View.GONE);
        }

        // tv_right is assigned inside setQueryEvent, so this call has to come before
        // setListenerToView sets a listener on it.
        setQueryEvent();
    }

    /** 初始化查询日期为今天 */
    private void setQueryEvent() {
        calendar = Calendar.getInstance();
        // Produces a four-digit year, a two-digit month and a two-digit day joined by hyphens,
        // which is the same format onDateSet uses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(calendar.getTimeInMillis());
        mDay = sdf.format(d);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(mDay);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_order_name.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // PageNum is passed to handleHttpResult, but it is not sent in the request, which
                // always asks for the whole day.
                PageNum = 1;
                requestNetworkData();
            }

            // Pull-up is left empty, so no further pages are ever requested.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared at the start of each load, mirroring the paged screens built on the same base
        // class.
        loadFinish = false;

        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((CourseOrderManagerAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        OrderNameBean.class, httpHandler);
                Util.hideProgress();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
        Util.hideProgress();
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        // The date, sid, tid and cid are sent alongside cmd 82 and this action.
        req.put("action", ActionUtils.ACTION_FOURTY_NINE);
        req.put("sid", getApp().getMy().getSid());
        req.put("opertime",mDay);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        return req;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //返回
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.tv_right:
                /* 选择日期 */
                if (dialog == null) {
                    dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, like Calendar's month field, so it is
                            // stored without adjustment.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date d = new Date(calendar.getTimeInMillis());
                            mDay = sdf.format(d);
                            tv_right.setText(mDay);

                            Util.showProgress(CourseOrderManagerActivity.this,
                                    getString(R.string.progress_requesting), false);
                            requestNetworkData();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                dialog.show(); //选择时间
                break;

            //点名管理
            case R.id.tv_order_name:
                CourseOrderNameActivity.navigation(this,mDay);
                break;

            // 缺席追踪
            case R.id.tv_absence_trace:
                startActivity(CourseOrderStudentOfOutListActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int realPosition = i - refreshListView.getRefreshableView().getHeaderViewsCount();
        // Taps on header rows produce a negative position and are ignored.
        if (realPosition < 0) return;

        // Adapter data is cast to OrderNameBean records, which are the type handleHttpResult was
        // given when loading.
        OrderNameBeanList = (List<OrderNameBean>) commonAdapter.getDatas();
        bean = OrderNameBeanList.get(realPosition);
        CourseOrderNameWatchActivity.navigation(this,bean,mDay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 reloads the list. The request code is not checked.
        switch (resultCode){
            case 1:
                Util.showProgress(this, getString(R.string.progress_requesting), false);
                requestNetworkData();
                break;
        }
    }
}
