/*
 * Shows a paged, pull-to-refresh list of ClassStartBean rows fetched by posting a JSON command to
 * the service endpoint. Tapping a row opens PrizeListActivity for that class. The "id" and "name"
 * extras from the launching intent set the request filter and the title. PageNum is shared state:
 * a pull-down resets it to 1 and a pull-up increments it when loadFinish allows. getParams_2 reads
 * PageNum when building each request, and the adapter receives it with the response.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.PrizeClassAdapter;
import com.norneren.school.bean.ClassStartBean;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class PrizeClassActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Used as the log tag and also passed to MyRequest as the request tag.
     */
    private String TAG = PrizeClassActivity.class.getSimpleName();
    /**
     * 1-based page index sent as "currpage". Pull-down and a return from the publish screen reset
     * it to 1; pull-up increments it.
     */
    private int PageNum = 1;

    private ImageView back;
    private Button msg_notice;

    /**
     * id goes into the request's "id" field and name only into the title; getStringExtra gives
     * null for an extra the intent lacks.
     */
    private String id, name;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as PrizeListActivity, so the same view ids are looked up below.
        setContentView(R.layout.activity_my_publish);
        initActivity();
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name);
        msg_notice = (Button) findViewById(R.id.msg_notice);
        msg_notice.setText(getString(R.string.publish_prize));
        // The publish button shows only for managing roles; INVISIBLE rather than GONE keeps its
        // space in the title bar.
        if (getApp().isManageRoles()) {
            msg_notice.setVisibility(View.VISIBLE);
        } else {
            msg_notice.setVisibility(View.INVISIBLE);
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive through handleHttpResult after each
        // request.
        commonAdapter = new PrizeClassAdapter(this, null, R.layout.item_prize_list);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        msg_notice.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before requesting, because getParams_2 reads PageNum for "currpage".
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared whenever a request starts, so a pull-up while that is
                // false posts LOAD_ALL_DATA_SUCCESS to httpHandler instead of fetching another
                // page.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }

        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Cleared first so that a pull-up arriving before the reply does not start a second page
        // request.
        loadFinish = false;
        final JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The adapter parses the reply into ClassStartBean rows for the current PageNum
                // and reports through httpHandler; this callback leaves loadFinish unchanged.
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((PrizeClassAdapter) commonAdapter).handleHttpResult(response, PageNum, ClassStartBean.class,
                        httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // Restoring loadFinish lets a later pull-up be accepted again, and
                // onRefreshComplete stops the pull indicator.
                loadFinish = true;
                refreshListView.onRefreshComplete();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Builds the request body: a fixed cmd and action, tid fixed at "0", the app's cid and sid,
     * the id extra, and the page; for example, PageNum 2 sends currpage "2".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_HONOUR_CLASS);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", id);
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.msg_notice:
                Intent intent = new Intent(this, PublishClassHonourActivity.class);
                // Request code 1 is the one onActivityResult reloads on.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position counts one header row, so the first data row at position 1 maps to
        // adapter item 0. No tid extra is sent, which puts PrizeListActivity in class mode.
        ClassStartBean bean = ((PrizeClassAdapter) commonAdapter).getItem(position - 1);
        Intent intent = new Intent(this, PrizeListActivity.class);
        intent.putExtra("classid", bean.getClassid());
        intent.putExtra("classname", bean.getCname());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so any return from the publish screen reloads page 1, whether or
        // not something was published.
        switch (requestCode){
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }
}
