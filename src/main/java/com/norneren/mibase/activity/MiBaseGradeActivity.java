/*
 * Shows a paged list of grades fetched from the shared JSON service and opens an editor for adding
 * or changing one. Each request is built from the current PageNum. Pull-down and a return from the
 * editor reset PageNum to 1, and pull-up advances it. The response goes to MiBaseGradeAdapter
 * along with the page number and httpHandler, so the adapter decides how rows are filled. Tapping
 * a row or the add button starts MiBaseGradeEditActivity with request code 1, and onActivityResult
 * then reloads the first page.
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
import com.norneren.mibase.adapter.MiBaseGradeAdapter;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 年级管理界面
 */
public class MiBaseGradeActivity extends LemePLVBaseActivity {
    private String TAG = MiBaseGradeActivity.class.getSimpleName();
    /**
     * One-based page number sent as "currpage"; pull-up advances it, every other reload path here
     * resets it to 1 before requesting.
     */
    private int PageNum = 1;
    /**
     * Assigned in initView but given its listener in setListenerToView, so initView must run
     * before setListenerToView or this field is still null.
     */
    private ImageView back;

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
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // A non-empty "title" extra replaces the default heading; a missing or empty extra falls
        // back to "年级管理".
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            tv_common_title.setText(title);
        else
            tv_common_title.setText("年级管理");

        //判断是否具有管理员权限
        if (getApp().isManageRoles()) {
            // Only managers get the add button wired to onClick; for other users the button keeps
            // whatever state the layout gives it.
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter is created with null data, so the list starts with no rows until
        // handleHttpResult supplies them.
        commonAdapter = new MiBaseGradeAdapter(this, null, R.layout.item_text);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds the "last updated" label from the current time, showing an abbreviated
                // date and time.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-down always restarts at the first page, whichever page was loaded last.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only when loadFinish is true does a pull-up fetch the next page.
                if (loadFinish) {
                    PageNum++;//页数加一
                    requestNetworkData();
                } else {//数据已加载至底部
                    // With nothing more to fetch, no request is sent and the handler is told that
                    // all data is loaded.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts header rows, so they are subtracted to get the
                // adapter index. With one header, tapping the first grade gives 1, which becomes
                // 0. Taps on a header give a negative value and are ignored.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    GradeBean bean = (GradeBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(MiBaseGradeActivity.this, MiBaseGradeEditActivity.class);
                    // Passing the bean opens the editor in modify mode, and request code 1 makes
                    // onActivityResult reload the list afterward.
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });

    }

    @Override
    protected void requestNetworkData() {
        // Parameters are read from PageNum at call time, so every caller updates PageNum before
        // calling this.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // Parsing and updating the list are left to the adapter, which gets the page just
                // requested and the handler for reporting the outcome.
                LogUtil.i(TAG, result.toString());
                ((MiBaseGradeAdapter)commonAdapter).handleHttpResult(result, PageNum, GradeBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // On a network failure the user sees a toast, and the handler gets the
                // refresh-failed code.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * tid is fixed at "0", and cid and sid come from the app session. currpage is PageNum as a
     * decimal string, so page 3 is sent as "3".
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "99");
        request.put("action", "6");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        request.put("currpage", PageNum + "");
        return request;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // Starting the editor without a "bean" extra puts it in add mode.
                startActivityForResult(new Intent(MiBaseGradeActivity.this, MiBaseGradeEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 reloads page 1 whatever the result code is, so the list shows any
            // save or delete made in the editor.
            case 1:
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
        // Analytics tag each page start, end and resume event with mxVersion plus the class name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(MiBaseGradeActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
