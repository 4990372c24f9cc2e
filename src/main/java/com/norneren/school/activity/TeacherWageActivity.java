/*
 * Shows wage slips as a paged pull-to-refresh list and opens one slip's detail page in a web view
 * when its row is tapped. PageNum is the state shared by the pull listeners, onActivityResult,
 * getParams_2 and the request callbacks. A pull-down or a return with request code 1 resets it to
 * 1, and a pull-up raises it, before requestNetworkData is called. requestNetworkData posts the
 * JSON built by getParams_2, then hands a reply with the current page to
 * TeacherWageAdapter.handleHttpResult. A failed request steps the page back and sends httpHandler
 * a failure code.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.WageBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.TeacherWageAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 显示工资条列表
 * 方法接口：
 * @getParams_2
 * @requestNetworkData
 */

public class TeacherWageActivity extends LemePLVBaseActivity {

    /**
     * TAG
     */
    private String TAG=TeacherWageActivity.class.getSimpleName();
    private ImageView back;

    /**
     * Page sent as currpage and handed to the adapter with each result. It starts at 1, goes back
     * to 1 on pull-down or on a result for request code 1, and goes up by one only on a pull-up
     * while loadFinish is set. It goes back by one when a request for a later page fails.
     */
    private  int PageNum=1;

    /**
     * 主  方  法  OnCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview2);
        initActivity();
    }

    @Override
    protected void initData() {

        super.initData();

    }

    @Override
    protected void initView() {

        // The "title" extra becomes the heading; when it is null or empty, the default wage-query
        // heading is shown instead.
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("工资查询");
        }


        loadingView = findViewById(R.id.ly_loading);//加载数据的view
        emptyView = findViewById(R.id.empty_list_item);//空数据 和 加载数据失败的  视图
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no rows and is filled later through handleHttpResult, which gets
        // the page number with each reply.
        commonAdapter = new TeacherWageAdapter(this, null, R.layout.item_text);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        //下拉刷新，上拉刷新
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull header's last-updated label is set to the current date and time,
                // abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page, however far earlier pull-ups
                // went.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is inherited state: when it is unset, no request is sent and
                // httpHandler is told that all data has loaded, so the pull-up indicator can
                // finish.
                if(loadFinish){
                    PageNum++;
                    requestNetworkData();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so they are subtracted to index the
                // adapter. For example, with one header, a click at position 1 reads item 0.
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG,"onItemClick: position="+position+",id="+id);
                // A negative result means a header row was tapped, and it is ignored.
                if (position >= 0) {
                    WageBean wageBean = (WageBean) commonAdapter.getItem(position);
                    String bid = wageBean.getId();
                    String opertime = wageBean.getYears();

                    // The row's id goes in as id and its years value as opertime, both appended as
                    // they are.
                    String wageUrl = "http://school.example/rrtsmc/"
                            +"payrollxx?id="+bid
                            +"&opertime="+opertime
                            +"&method=todetailsH5";
                    WebViewActivity.go2WebViewActivity(TeacherWageActivity.this, wageUrl, "工资查询", false);
                }
            }
        });

    }

    /**
     * 模    块  ：  NetworkData
     * 功         ：  访问网络
     * 相关方法    ：
     * @requestNetworkData
     * @getParams_2
     */


    @Override
    protected void requestNetworkData() {

            // The request is built on each call, so currpage always carries the PageNum in effect
            // at that moment.
            JSONObject request=getParams_2().getJsonObject();
            LogUtil.i(TAG, request.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject result) {
                    // The adapter turns the reply into WageBean rows for this page and reports the
                    // outcome through httpHandler.
                    LogUtil.i(TAG, result.toString());
                    ((TeacherWageAdapter)commonAdapter).handleHttpResult(result,PageNum, WageBean.class,httpHandler);
                }

                @Override
                public void onMyError(VolleyError error) {
                    LogUtil.i(TAG, error.toString());
                    Util.toast(getString(R.string.error_network_wrong));
                    // Only pages past the first are rolled back. For example, a pull-up from 2 to
                    // 3 that fails returns PageNum to 2, so the next pull-up asks for page 3
                    // again.
                    if (PageNum > 1) {
                        PageNum--;
                    }
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                }
            });


    }

    /**
     * Builds the wage-list query: fixed cmd, action and tid values, the app's cid and the user's
     * sid, and the page as a decimal string.
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "63");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid",getApp().getMy().getSid());

        request.put("currpage",""+PageNum);

        return request;
    }



    /**
     * 模    块  ：  initClick
     * 功         ：  处理各监听和触发事件
     * 相关方法  ：
     */

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 triggers a reload from page 1, whatever the result code; other codes
        // change nothing here.
        switch (requestCode) {
            case 1:
                PageNum=1;
                requestNetworkData();
                break;
        }
    }



    // 友盟统计相关   //
    @Override
    protected void onResume() {
        super.onResume();
        // The page name, mxVersion plus TAG, must match the one passed to onPageEnd in onPause so
        // the two calls pair up.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
