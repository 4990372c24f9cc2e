/*
 * Shows a pull-to-refresh list of attendance records for one teacher, using the parcelable bean,
 * type and optional title carried by the launching intent. initView reads the bean set in
 * initData, so initData must run first. Pull-down refresh, pull-up refresh when loadFinish is set,
 * and request code 1 in onActivityResult each reset the page to 1 and post a request. The adapter
 * parses the response and reports the outcome through httpHandler. Analytics page tracking starts
 * in onResume and ends in onPause under the same name.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.norneren.course.adapter.CourseTeacherOrderNameDetailAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.CourseTeacherOrderNameBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 教师考勤统计详情
 */
public class CourseTeacherOrderNameDetailActivity extends LemePLVBaseActivity {

    private String TAG = CourseTeacherOrderNameDetailActivity.class.getSimpleName();

    private ImageView back;

    /**
     * Page number handed to the adapter with each response; every request path shown sets it to 1
     * first.
     */
    private int PageNum = 1;
    private CourseTeacherOrderNameBean bean;
    /**
     * Defaults to 1 when the intent carries no type; the request sends type plus one.
     */
    private int type = 1;
    private TextView tv_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_teacher_order_name_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // Stays null when the intent has no bean extra; initView then closes the screen.
        bean = getIntent().getParcelableExtra("bean");
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // Uses the caller's title when given, otherwise the fixed attendance-detail title.
        if(!TextUtils.isEmpty(title)){
            tv.setText(title);
        }else{
            tv.setText("教师考勤统计详情");
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        tv_info = (TextView)findViewById(R.id.tv_info);

        commonAdapter = new CourseTeacherOrderNameDetailAdapter(this, null, R.layout.item_course_teacher_order_name);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        if(bean != null){
            // Header reads the teacher name followed by the sign count, e.g. a count of 3 gives
            // "name（3次）".
            tv_info.setText(bean.getTeacherName()+"（"+bean.getSignCunt()+"次）");
        }else{
            // Closes the screen without a bean, since the request could not include a teacherId.
            finish();
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true, pull-up also reloads page 1; otherwise the handler is
                // only told that all data is loaded, and no request is sent.
                if (loadFinish) {
                    PageNum = 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts list header views so the position indexes the adapter's data; the
                // result is only logged.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);

            }
        });


    }

    @Override
    protected void requestNetworkData() {
        // The request body comes from getParams_2, so it reflects the current bean and type.
        JSONObject jsonRequest = getParams_2().getJsonObject();
        LogUtil.i(TAG, jsonRequest.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // The adapter parses the result against the current PageNum and the bean class,
                // then signals httpHandler.
                LogUtil.i(TAG, result.toString());
                ((CourseTeacherOrderNameDetailAdapter) commonAdapter).handleHttpResult(result, PageNum, CourseTeacherOrderNameBean.class, httpHandler);

            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                // Network failure shows a toast and reports a refresh failure to the handler.
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest s = new JsonRequest();
        s.put("cmd", "82");
        s.put("action", "112");
        s.put("tid", "0");
        s.put("cid", getApp().getCid());
        s.put("sid", getApp().getMy().getSid());

        // teacherId is omitted when there is no bean.
        if(bean != null) {
            s.put("teacherId", bean.getTeacherId());
        }
        // Shifts the type by one, e.g. the default type 1 is sent as "2".
        s.put("type", String.valueOf(type+1));
        return s;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Plays the left-to-right exit animation after finishing.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 triggers a reload from page 1; other codes are ignored.
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name is prefixed with mxVersion and must match the name passed to onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, using the same prefixed name.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
