/*
 * Shows a paged, pull-to-refresh list of subjects and opens an edit screen to add or change one.
 * initView builds the adapter and its item-click callback. setListenerToView wires pull-down to
 * reload from page 1 and pull-up to fetch the next page. requestNetworkData posts a request built
 * from PageNum and hands the JSON reply to the adapter. PageNum is shared state: every path sets
 * it before calling requestNetworkData, which reads it. Coming back from the edit screen with
 * request code 1 reloads page 1.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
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
import com.norneren.mibase.adapter.MiBaseSubjectAdapter;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mibase.bean.SubjectBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MiBaseSubjectActivity extends LemePLVBaseActivity {
    /**
     * TAG is also the request tag passed to MyRequest and, prefixed with mxVersion, the page name
     * used by the analytics calls.
     */
    private String TAG = MiBaseSubjectActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Page number sent as currpage, starting at 1. Pull-down and a return from the editor reset it
     * to 1; pull-up adds one to it.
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
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            tv_title.setText(title);
        else
            tv_title.setText(R.string.class_info);
        // Only managing roles get the add button; its click is handled in onClick under
        // R.id.tv_right.
        if (getApp().isManageRoles()) {
            TextView tv_add = (TextView) findViewById(R.id.tv_right);
            tv_add.setText(R.string.add);
            tv_add.setVisibility(View.VISIBLE);
            tv_add.setOnClickListener(this);
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter is created with a null list, so rows appear only after a reply has been
        // handed to it.
        commonAdapter = new MiBaseSubjectAdapter(this, null, R.layout.item_sign_list2);
        ((MiBaseSubjectAdapter) commonAdapter).setCallback(new MiBaseSubjectAdapter.Callback() {
            @Override
            public void onClickItem(SubjectBean bean, int position) {
                LogUtil.d(TAG, position + "--click:" + bean);
                //打开编辑界面
                Intent editIntent = new Intent(MiBaseSubjectActivity.this, MiBaseSubjectEditActivity.class);
                // Passing the clicked subject as "bean" is what puts the edit screen into modify
                // mode instead of add mode.
                editIntent.putExtra("bean", bean);
                //根据position获取年级数据
                List<GradeBean> datas = ((MiBaseSubjectAdapter) commonAdapter).getDatas();
                // The grade at the same position goes as "gradeBean", and the whole list goes as
                // "data". The list is copied into a new ArrayList because
                // putParcelableArrayListExtra takes an ArrayList.
                GradeBean gradeBean = datas.get(position);
                editIntent.putExtra("gradeBean", gradeBean);
                editIntent.putParcelableArrayListExtra("data", new ArrayList<>(datas));
                // Request code 1 makes onActivityResult reload page 1 when the editor closes.
                startActivityForResult(editIntent, 1);
                MiBaseSubjectActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        refreshView.getRefreshableView().setAdapter(commonAdapter);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always starts over from the first page before requesting.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is set, pulling up fetches the next page. Otherwise no request is
                // made and only message 4098 is posted.
                if (loadFinish) {
                    // Each successful pull-up moves one page on: from page 1, two pull-ups send
                    // currpage "3".
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The parameters read PageNum at call time, so callers must update it before this call.
        JsonRequest request = getParams_2();
        JSONObject jsonObject = request.getJsonObject();
        LogUtil.i(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // Parsing and list updates are left to the adapter, which gets the raw
                        // reply, the page it was requested for and httpHandler.
                        LogUtil.i(TAG, result.toString());
                        ((MiBaseSubjectAdapter) commonAdapter).handleHttpResult(result, PageNum, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        Util.toast(getString(R.string.error_network_wrong));
                        // On a network error the user gets a toast and httpHandler gets the
                        // refresh-failure code.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        // The list query is cmd "99", action "18". tid is fixed at "0", cid and sid come from the
        // app, and the page is sent as a string.
        req.put("cmd", "99");
        req.put("action", "18");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Back closes the screen with the left-to-right animation, the reverse of the one
                // used to open the editor.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // Opened without extras, the editor starts in add mode.
                Intent addIntent = new Intent(this, MiBaseSubjectEditActivity.class);
                startActivityForResult(addIntent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and resultCode is not checked. The list reloads even if
        // the editor was simply backed out of.
        switch (requestCode) {
            case 1:
                //刷新数据
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same mxVersion + TAG
        // key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计界面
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
