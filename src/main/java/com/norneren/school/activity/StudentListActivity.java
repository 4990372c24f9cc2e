/*
 * Pages the selected class's students into a pull-to-refresh grid. Each request posts the class id
 * and the current PageNum, then hands the reply, the page number and httpHandler to
 * StudentListAdapter.handleHttpResult. Pulling down reloads from page 1, and pulling up asks for
 * the next page only while loadFinish is true. Tapping a student opens StudentEditActivity with
 * that student, the add button opens it without one, and either way result code 1 reloads from
 * page 1. Umeng page and session tracking start in onResume and end in onPause.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.base.LemePLVSelClassBaseGridViewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.StudentListAdapter;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 学生管理：所选班级的学生网格。点学生进入编辑，右上角添加学生；编辑页保存或删除后（结果码 1）刷新。
 */
public class StudentListActivity extends LemePLVSelClassBaseGridViewActivity
        implements AdapterView.OnItemClickListener {
    private String TAG = StudentListActivity.class.getSimpleName();
    /**
     * Used for both the edit and the add screen, so one check in onActivityResult covers both.
     */
    private static final int REQUEST_EDIT = 1;
    /**
     * The 1-based page sent as currpage. It is shared by the pull handlers, the reload after
     * editing and the request builder.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        initSelClassView(true);
        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        TextView mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(R.string.title_student_manage);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add_student);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        // Fills the base class's loadingView, emptyView, refreshView and commonAdapter fields from
        // this layout.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // Starts with no data; rows only arrive through handleHttpResult after a request.
        commonAdapter = new StudentListAdapter(this, null, R.layout.item_student_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Stamps the pull header with the current date and time, in abbreviated form,
                // before reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the reload start again from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // loadFinish is false from the start of every request. A pull-up while it is false
                // sends LOAD_ALL_DATA_SUCCESS instead of requesting another page.
                if (loadFinish) {
                    // Incremented before the request so currpage carries the next page; for
                    // example, 1 becomes 2.
                    PageNum++;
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
        // Cleared first, so a pull-up that arrives before loadFinish is set true again does not
        // request another page.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        // Reports the failure through httpHandler, the same handler the adapter is
                        // given on success.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        ((StudentListAdapter) commonAdapter).handleHttpResult(response, PageNum, StudentInfoBean.class, httpHandler);
                    }
                });
    }

    /**
     * 按班级查询学生（与学生评价的学生列表同一查询）。
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("sid", getApp().getMy().getSid());
        req.put("classid", classid);
        // Follows PageNum: it is 1 after a pull-down or an edit and grows by one with each
        // pull-up.
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is cast to StudentInfoBean, the same class handed to handleHttpResult.
        StudentInfoBean bean = (StudentInfoBean) commonAdapter.getItem(position);
        Intent intent = new Intent(this, StudentEditActivity.class);
        // Passing the bean opens the editor for this student; the add button below sends no bean.
        intent.putExtra("bean", bean);
        intent.putExtra("classname", classname);
        intent.putExtra("classid", classid);
        startActivityForResult(intent, REQUEST_EDIT);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; only the add button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.tv_right) {
            Intent intent = new Intent(this, StudentEditActivity.class);
            intent.putExtra("classname", classname);
            intent.putExtra("classid", classid);
            startActivityForResult(intent, REQUEST_EDIT);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // StudentEditActivity answers 1 after a save or a delete.
        if (requestCode == REQUEST_EDIT && resultCode == 1) {
            // Starts over at page 1 so the changed class list is fetched again.
            PageNum = 1;
            requestNetworkData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking started here is ended in onPause, keeping the pair balanced.
        MobclickAgent.onPageStart(UmengEventKey.student_list);
        MobclickAgent.onResume(this);
        // Also counts every resume, including a return from the editor, as one student_list event.
        MobclickAgent.onEvent(this, UmengEventKey.student_list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.student_list);
        MobclickAgent.onPause(this);
    }
}
