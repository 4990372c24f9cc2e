/*
 * Shows one paged, pull-to-refresh list of education bureau entries for the category code passed
 * in the "label" extra, and opens a detail screen when a row is tapped. The label chooses both the
 * screen title and the "label" field of each request. PageNum is shared by the refresh listener,
 * the request builder and the error path. Each request posts a fixed cmd/action pair and hands the
 * raw response, the page number and httpHandler to the adapter's handleHttpResult.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.norneren.home.adapter.EducationBureauListAdapter;
import com.norneren.home.bean.EducationBureauBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class EducationBureauListActivity extends LemePLVBaseActivity {
    private String TAG = EducationBureauListActivity.class.getSimpleName();
    private ImageView back;

    /**
     * Page to request next, starting at 1: pull-down resets it, pull-up raises it, and a failed
     * request lowers it again so the same page is asked for next time.
     */
    private int PageNum = 1;
    /**
     * Overwritten in initData by the "label" extra; if the extra is absent it becomes null, no
     * title branch below matches, and that null is passed on as the request's label.
     */
    private String label = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview2);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        label = getIntent().getStringExtra("label");
        LogUtil.i(TAG,"label="+label);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // Codes "1" to "5" match the five tiles of EducationBureauMainActivity; any other value
        // leaves the title text untouched.
        if ("1".equals(label)) {
            tv_common_title.setText(R.string.education_work);
        } else if ("2".equals(label)){
            tv_common_title.setText(R.string.education_public);
        } else if ("3".equals(label)){
            tv_common_title.setText(R.string.education_leader);
        } else if ("4".equals(label)){
            tv_common_title.setText(R.string.education_function);
        } else if ("5".equals(label)){
            tv_common_title.setText(R.string.education_consultation);
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Built with no initial data; rows reach it only through handleHttpResult in
        // requestNetworkData.
        commonAdapter = new EducationBureauListAdapter(this, null, R.layout.item_education_bureau_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This local label is only the timestamp for the refresh header; it shadows the
                // category field, which keeps its value.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // Pull-down always reloads from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base class; when it is false no request is made,
                // PageNum stays as it is, and the handler is sent the all-data-loaded code
                // instead.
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
                // ListView positions count header views first, so with one header the first data
                // row arrives as position 1 and maps to 0; a negative result means a header was
                // tapped, and it is ignored.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    EducationBureauBean bean = (EducationBureauBean) commonAdapter.getItem(realPosition);
                    Intent intent = new Intent(EducationBureauListActivity.this,EducationBureauDetailActivity.class);
                    // The whole bean travels to the detail screen under the "bean" extra, so
                    // EducationBureauBean must be a type an Intent can carry.
                    intent.putExtra("bean",bean);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Parameters are built at call time, so the current PageNum and label are what gets sent.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // Parsing and display are left to the adapter, which receives the page number and
                // httpHandler along with the raw result.
                LogUtil.i(TAG, result.toString());
                ((EducationBureauListAdapter) commonAdapter).handleHttpResult(
                        result, PageNum, EducationBureauBean.class
                        , httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Undo the pull-up increment so a retry asks for the same page; for example, a
                // failed page 3 leaves PageNum at 2. Page 1 is never lowered.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Request body: fixed cmd and action values, tid "0", cid and sid from the app session, the
     * category label, and the page as a decimal string.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "95");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("label", label);
        req.put("page", PageNum+"");
        return req;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then the back arrow closes the screen with the
        // left-to-right slide, the reverse of the one used to open it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus the class name; onPageStart here pairs with
        // onPageEnd in onPause, and one event is counted on every resume.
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
