/*
 * Shows the school's terms in a paged pull-to-refresh list through MiBaseYearAdapter. It builds on
 * LemePLVBaseActivity, which provides refreshView, commonAdapter, loadingView, emptyView,
 * httpHandler and loadFinish. PageNum is sent as currpage: pulling down resets it to 1, and
 * pulling up increments it while loadFinish is true. Each response goes to the adapter's
 * handleHttpResult with the page number and the handler. Tapping a row opens
 * MiBaseYearEditActivity with that term, and the add button opens it empty. Both use request code
 * 1, and any return for that code reloads page 1.
 */
package com.norneren.mibase.activity;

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
import com.norneren.mibase.adapter.MiBaseYearAdapter;
import com.norneren.mibase.bean.YearBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 学期管理界面
 */
public class MiBaseYearActivity extends LemePLVBaseActivity {

    private String TAG = MiBaseYearActivity.class.getSimpleName();
    private ImageView back;//返回
    /**
     * A 1-based page index. It is passed to handleHttpResult with each response so the adapter
     * knows which page the data belongs to.
     */
    private int PageNum = 1;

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
        back = findViewById(R.id.back);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);

        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            textView.setText(title);
        }else{
            textView.setText("学期管理");
        }

        // The add button and its listener exist only for managing roles.
        if (getApp().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // 设置 适配器
        commonAdapter = new MiBaseYearAdapter(this,
                null, R.layout.item_text);

        // The adapter starts with a null list. Its rows come only from the responses that
        // requestNetworkData passes to handleHttpResult.
        refreshView.getRefreshableView().setAdapter(commonAdapter);

    }


    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The "last updated" label shows the current date and time, abbreviated,
                        // each time the list is pulled down.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // A pull-down always starts again from the first page.
                        PageNum = 1;
                        requestNetworkData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The next page is requested only while loadFinish is true. Otherwise
                        // LOAD_ALL_DATA_SUCCESS is sent to the handler and no request is made.
                        if (loadFinish) {
                            PageNum++;
                            requestNetworkData();
                        } else {
                            httpHandler
                                    .sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                        }
                    }
                });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the ListView's header views. With one header, a tap at
                // position 1 gives realPosition 0, the first term, and a tap on the header gives
                // -1, which is ignored.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    YearBean bean = (YearBean) commonAdapter.getItem(realPosition);

                    Intent intent = new Intent(MiBaseYearActivity.this, MiBaseYearEditActivity.class);
                    intent.putExtra("bean", bean);
                    // Request code 1 makes onActivityResult reload the list when the edit page
                    // returns.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                }
            }
        });
    }

    /**
     * 请求网络数据
     */
    @Override
    protected void requestNetworkData() {
        // currpage is read from PageNum when the request is built, so PageNum must already be set
        // to the wanted page.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                request, TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.i(TAG, response.toString());
                        ((MiBaseYearAdapter) commonAdapter).handleHttpResult(
                                response, PageNum, YearBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        Util.toast(MiBaseYearActivity.this.getString(R.string.error_network_wrong));
                        // The failure message goes to the handler for both pull-down and pull-up
                        // requests. PageNum keeps the value that was requested.
                        httpHandler
                                .sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    /**
     * 查询所有学期
     * cmd：99
     * action：14
     * tid：0
     * cid:
     * sid：
     * currpage：当前页码
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();

        req.put("cmd", "99");
        req.put("action", "14");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", "" + PageNum);
        return req;
    }


    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the back and add cases here.
        super.onClick(view);
        switch (view.getId()) {
            // 关闭
            case R.id.back:
                finish();
                this.overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right: {
                Intent intent = new Intent(this, MiBaseYearEditActivity.class);
                startActivityForResult(intent, 1);
                this.overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and the intent are ignored, so every return for request code 1 reloads page
        // 1, even when nothing was saved.
        switch (requestCode) {
            case 1:
                //刷新
                PageNum = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus the class name. It is opened here and closed in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        // 根据activity的类名区分界面
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

}
