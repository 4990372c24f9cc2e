/*
 * Lets the user pick people to notify from a list loaded with a cmd 81 request, then returns the
 * picks to the calling screen. navigation starts this screen for a result with manager and apply
 * ids. initData reads those ids together with any previously chosen ids, and these are applied to
 * the adapter again after every load so earlier picks show as selected. Confirming puts the
 * adapter's selection in the result intent as "bean" and its ids as "selectItemIds", using
 * REQUESTCODE as the result code.
 */
package com.norneren.classbrand.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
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
import com.norneren.client.util.Util;
import com.norneren.home.adapter.SelectAnnouncePeopleAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ApproverBean;
import com.teltaria.mxteacher.gardener.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  选择通知人
 */
public class SelectAnnouncePeopleActivity extends LemePLVBaseActivity {
    private String TAG = SelectAnnouncePeopleActivity.class.getSimpleName();
    /**
     * Extra keys under which navigation stores the ids that initData reads back.
     */
    private static final String REQUEST_DATE = "managerid";
    private static final String REQUEST_DATE2 = "applyid";
    /**
     * Used both as the request code in navigation and as the result code in setResult, so the
     * caller sees 10 for both.
     */
    private static final int REQUESTCODE = 10;
    /**
     * Updated by the refresh listener and passed to handleHttpResult; the request itself carries
     * no page parameter.
     */
    private int PageNum = 1;
    private String managerid;
    private String applyid;
    private TextView tv_title;
    private ImageView back;
    private Button msg_notice;
    private List<ApproverBean> mSelects = new ArrayList<>();
    private ArrayList<String> selectItemIds = new ArrayList<>();


    public static void navigation(Activity fromActivity, String managerid, String applyid) {
        Intent intent = new Intent(fromActivity, SelectAnnouncePeopleActivity.class);
        intent.putExtra(REQUEST_DATE, managerid);
        intent.putExtra(REQUEST_DATE2, applyid);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initActivity();
    }

    @Override
    protected void initData() {
        managerid = getIntent().getStringExtra(REQUEST_DATE);
        applyid = getIntent().getStringExtra(REQUEST_DATE2);
        // Earlier choices come from "selectItemIds" when the starting intent carries them.
        // getStringArrayListExtra returns null when it doesn't, and that value is what
        // initSelectItems receives.
        selectItemIds = getIntent().getStringArrayListExtra("selectItemIds");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选择通知人");
        msg_notice = (Button) findViewById(R.id.msg_notice);
        msg_notice.setText(getString(R.string.txt_confirm));

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-down is enabled, which fits a query that asks for no particular page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        commonAdapter = new SelectAnnouncePeopleAdapter(this, null, R.layout.item_approver);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        msg_notice.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadFinish) {
                    PageNum += 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }


    /**
     * 查询可选通知人
     */
    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((SelectAnnouncePeopleAdapter) commonAdapter).handleHttpResult(response, PageNum, ApproverBean
                        .class, httpHandler);

                ((SelectAnnouncePeopleAdapter) commonAdapter).initSelectItems(selectItemIds);

            }

            @Override
            public void onMyError(VolleyError error) {
                // Hides the loading view directly and sends the refresh-fail code to the handler.
                loadingView.setVisibility(View.GONE);
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Carries fixed cmd, action and tid values plus cid and sid from the app; managerid and
     * applyid are not sent.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_PUBLISH_PRIZE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                this.overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.msg_notice:
                // Copies the adapter's current selection into mSelects; an empty result shows a
                // toast and keeps the screen open.
                mSelects.addAll(((SelectAnnouncePeopleAdapter) commonAdapter).getSelectItems());
                LogUtil.d(TAG, "mSelects size = " + mSelects.size());

                if (mSelects == null || mSelects.size() == 0) {
                    Util.toast("请先选择通知人");
                } else {
                    // Reuses the starting intent as the result, so its original extras go back
                    // along with "bean" and "selectItemIds".
                    Intent intent = getIntent();
                    intent.putExtra("bean", (Serializable) mSelects);
                    // The ids are read from the adapter at confirm time, so the caller can pass
                    // them in next time to restore the same selection.
                    selectItemIds = ((SelectAnnouncePeopleAdapter) commonAdapter).getSelectItemIds();
                    intent.putStringArrayListExtra("selectItemIds", selectItemIds);
                    setResult(REQUESTCODE, intent);
                    finish();
                    this.overridePendingTransition(R.anim.enter_lefttoright,
                            R.anim.exit_lefttoright);
                }
                break;
        }
    }
}
