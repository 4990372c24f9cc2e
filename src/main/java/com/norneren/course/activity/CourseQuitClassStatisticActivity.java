/*
 * Shows a paginated list, for one class, of the students who dropped a course, with a name and a
 * drop-time column under a summary line giving the class name and drop count. The class comes from
 * a CourseQuitBean extra and the optional yearId from a string extra, and both shape every page
 * request. Pull-down reloads from page 1 and pull-up asks for the next page. Each response is
 * handed to the adapter along with the page number and httpHandler, the handler that also carries
 * error and end-of-data signals.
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
import com.norneren.course.adapter.CourseQuitClassStatisticAdapter;
import com.norneren.course.bean.CourseQuitBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Describe: 课程弃选班级统计
 */

public class CourseQuitClassStatisticActivity extends LemePLVBaseActivity {
    /**
     * Log tag, request tag and, with a version prefix, the analytics page and event name.
     */
    private String TAG = CourseQuitClassStatisticActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Page to request, counted from 1. It resets to 1 on pull-down and on a result of 1, and rises
     * by one on each pull-up that loads more.
     */
    private int PageNum = 1;
    private CourseQuitBean bean;
    private String yearId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra leaves bean null, which hides the summary line and leaves classId out of
        // the requests.
        bean = (CourseQuitBean) getIntent().getParcelableExtra("bean");
        yearId = getIntent().getStringExtra("yearId");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        ((TextView) findViewById(R.id.tv_title)).setText("弃选信息");
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        if (null != bean) {
            tv_name.setText(bean.getClassName() + "，弃选人数" + bean.getCount() + "人。");
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter is given the same head_list layout that is inflated below as the column
        // header.
        commonAdapter = new CourseQuitClassStatisticAdapter(this, null, R.layout.head_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        View view = getLayoutInflater().inflate(R.layout.head_list, null);
        TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
        TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
        tv_head_0.setText("姓名");
        tv_head_1.setText("弃选时间");
        // The header takes a list position, which the item click listener subtracts.
        refreshView.getRefreshableView().addHeaderView(view );
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always asks for page 1; the page number reaches the adapter together
                // with the response.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish gates paging: when it is false, no request is made and the handler
                // gets LOAD_ALL_DATA_SUCCESS instead.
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
                // Removes the header from the list position to get a data index; with one header,
                // a tap at position 1 gives index 0.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                ((CourseQuitClassStatisticAdapter) commonAdapter).handleHttpResult(response,
                        PageNum, CourseQuitBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // A network error shows a toast and sends LOAD_REFRESH_DATA_FAIL on the same
                // handler.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the list request with command 82 and action 85. yearId is added only when it is
     * non-empty, and classId only when bean and its class id both exist. currpage is the page
     * number as a string, for example "2" after one pull-up from page 1.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "85");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if(!TextUtils.isEmpty(yearId)) {
            req.put("yearId", yearId);
        }
        if(null != bean && null != bean.getClassId()) {
            req.put("classId", bean.getClassId());
        }
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // Closes with the same left-to-right animation as the other screens.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1 from a screen opened here is passed on to this screen's caller, and the
        // list reloads from page 1.
        switch (resultCode) {
            case 1:
                setResult(1);
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    /**
     * Starts analytics page and duration tracking, which onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
