/*
 * Shows a paged, pull-to-refresh list of injury records for a type and name pair, with an optional
 * time window, all passed in through navigation. initData reads the extras, initView connects the
 * list to an InjuredDetailAdapter, and each refresh or load-more goes through requestNetworkData.
 * That method posts getParams_2 and lets the adapter parse the response for the current PageNum
 * and report to the inherited httpHandler. PageNum, together with the inherited loadFinish flag,
 * is the paging state shared by the refresh listener and the request callbacks.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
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
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.InjuredStudentBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.InjuredDetailAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 *         ------查询班级受伤登记历史纪录详情
 */

public class InjuredDetailActivity extends LemePLVBaseActivity {

    private ImageView back;
    private TextView tv_common_title;

    private String TAG = InjuredDetailActivity.class.getSimpleName();
    /**
     * One-based page index: reset to 1 on pull-down, increased on pull-up, and stepped back when a
     * request fails.
     */
    private int PageNum = 1;

    /**
     * Read once from the extras and sent as "type" and "colum" on every page request.
     */
    private String injuredType,injuredName;

    /**
     * Puts all four extras, and starttime and endtime are always added here; injuredType and
     * injuredName are read in initData, while the time extras are read directly in getParams_2.
     */
    public static void navigation(Activity fromActivity,String injuredType,String injuredName,String starttime,String endtime) {
        Intent intent = new Intent(fromActivity,InjuredDetailActivity.class);
        intent.putExtra("injuredType",injuredType);
        intent.putExtra("injuredName",injuredName);
        intent.putExtra("starttime",starttime);
        intent.putExtra("endtime",endtime);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_injured_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        injuredType = getIntent().getStringExtra("injuredType");
        injuredName = getIntent().getStringExtra("injuredName");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("详情");

        // These views are assigned to inherited fields.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new InjuredDetailAdapter(this,null,R.layout.item_injured_record);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label shows the time and date of the pull in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // A pull-down always restarts from page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared when a request starts, so the page advances only once the
                // previous load has finished; otherwise the handler is sent LOAD_ALL_DATA_SUCCESS
                // and no request is made.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Marks a request as in flight, which blocks pull-up paging until the result is handled.
        loadFinish = false;
        // 发送请求
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((InjuredDetailAdapter)commonAdapter).handleHttpResult(response, PageNum, InjuredStudentBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // The failed page is undone so the next pull-up asks for it again. For example, if
                // page 3 fails, PageNum returns to 2, and the next pull-up requests page 3 again.
                // Page 1 is never decremented.
                if (PageNum > 1) {
                    PageNum--;
                }
                // The handler is told about the failure so it can act on the refresh state, and a
                // toast reports the network error.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "86");
        jsonRequest.put("action", ActionUtils.ACTION_ONE);
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", getApp().getMy().getSid());
        jsonRequest.put("type",injuredType);
        jsonRequest.put("colum",injuredName);
        // The time bounds are added only when the extras are present.
        if (getIntent().hasExtra("starttime")) {
            jsonRequest.put("starttime",getIntent().getStringExtra("starttime"));
        }
        if (getIntent().hasExtra("endtime")) {
            jsonRequest.put("endtime",getIntent().getStringExtra("endtime"));
        }
        // The page number is sent as a string.
        jsonRequest.put("currpage", "" + PageNum);
        return jsonRequest;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back arrow closes the screen directly, with no confirm dialog, using the
                // reverse of the opening animation.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
