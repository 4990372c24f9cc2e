/*
 * Shows a paged, pull-to-refresh list loaded from the JSON service and opens
 * MiBaseClassEditActivity to add or change a class. initView builds the adapter and its tap
 * callback, setListenerToView wires pull-down to reload page 1 and pull-up to fetch the next page,
 * and requestNetworkData posts a cmd 99 / action 10 request whose page number comes from the
 * shared PageNum field. The adapter parses each response and reports the outcome through
 * httpHandler. Any return from the editor under request code 1 resets PageNum and reloads from the
 * first page.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.norneren.mibase.adapter.MiBaseClassAdapter;
import com.norneren.mibase.bean.ClassBean;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MiBaseClassActivity extends LemePLVBaseActivity {

    private String TAG = MiBaseClassActivity.class.getSimpleName();
    private ImageView back;
    /**
     * 1-based page number sent as "currpage". It is shared by pull-down, pull-up and
     * onActivityResult, and it must be set before requestNetworkData runs, because getParams_2
     * reads it when the request is built.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initActivity so that the findViewById calls in initView can
        // find their views.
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
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else{
            tv_title.setText(R.string.class_info);
        }

        //管理员权限时激活添加按钮
        if (getApp().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            // The click is handled by this activity's onClick, in the R.id.tv_right case.
            tv_right.setOnClickListener(this);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data and is filled when handleHttpResult receives a response.
        commonAdapter = new MiBaseClassAdapter(MiBaseClassActivity.this, null, R.layout.item_sign_list2);
        ((MiBaseClassAdapter)commonAdapter).setCallback(new MiBaseClassAdapter.Callback() {
            @Override
            public void onClickItem(ClassBean bean, int position) {
                LogUtil.d(TAG, position + "--click:" + bean);
                Intent intent = new Intent(MiBaseClassActivity.this, MiBaseClassEditActivity.class);
                intent.putExtra("bean", bean);
                // The tapped position indexes the adapter's GradeBean list. That grade is sent as
                // "gradeBean", and the whole list is copied into a Parcelable ArrayList as "data"
                // so the editor's grade picker has entries before its own query returns.
                List<GradeBean> data = ((MiBaseClassAdapter) commonAdapter).getDatas();
                GradeBean gradeBean = data.get(position);
                intent.putExtra("gradeBean", gradeBean);
                intent.putParcelableArrayListExtra("data", new ArrayList<Parcelable>(data));
                // Request code 1 is the code that onActivityResult uses to trigger a reload.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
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
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to the first page, so the request asks for currpage "1" and the adapter is
                // told it has page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loading has finished, pull-up asks for the next page; otherwise it only
                // posts message 4098 to the handler.
                if (loadFinish) {
                    // Example: with pages 1 and 2 loaded, PageNum is 2, so this pull-up requests
                    // page 3.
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
        // The parameters are rebuilt on every call, so they always carry the current PageNum.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The response and the page it was requested for go to the adapter, which reports
                // its result through httpHandler.
                LogUtil.i(TAG, response.toString());
                ((MiBaseClassAdapter) commonAdapter).handleHttpResult(response, PageNum, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                // 网络连接异常：
                Util.toast(getString(R.string.error_network_wrong));
                // A network failure shows a toast and is reported to the same handler as
                // LOAD_REFRESH_DATA_FAIL.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);

            }
        });
    }

    /**
     * cmd 99 / action 10 list query with tid fixed at "0", cid and sid taken from the app, and the
     * page number converted to a string.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "10");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", "" + PageNum);
        return req;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, MiBaseClassEditActivity.class);
                List<GradeBean> data = ((MiBaseClassAdapter) commonAdapter).getDatas();
                // The grade list is passed only when it is non-empty. Otherwise the editor starts
                // with a null list until its own grade query fills it.
                if(data!=null && data.size()>0){
                    intent.putParcelableArrayListExtra("data", new ArrayList<Parcelable>(data));
                }
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads on request code 1 whatever the resultCode is, so it also reloads after
        // the editor is left without saving.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page key is mxVersion plus TAG, and onPause ends the same key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(MiBaseClassActivity.this);  //umeng
        MobclickAgent.onEvent(MiBaseClassActivity.this, UmengEventKey.mxVersion + TAG); //友盟
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(MiBaseClassActivity.this); //umeng
    }

}
