/*
 * Shows a paged, pull-to-refresh list of classes under a header row, fetched from the JSON
 * service, and opens ClassInfoEditActivity for the tapped class. The title comes from the
 * launching intent's "title" extra and falls back to a string resource when that extra is empty.
 * Pulls and returned results set PageNum and call requestNetworkData. On success it passes the
 * response, PageNum and httpHandler to ClassInfoAdapter2. On error it posts a failure code to
 * httpHandler. onResume and onPause make paired analytics page start and end calls, keyed by the
 * class's simple name.
 */
package com.norneren.home.activity;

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
import com.norneren.home.adapter.ClassInfoAdapter2;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 班级信息
 */
public class ClassInfoActivity2 extends LemePLVBaseActivity {

    private ImageView back;
    private String TAG = ClassInfoActivity2.class.getSimpleName();
    /**
     * Page index sent as currpage; pull-down and a returned result of 1 reset it to 1, and pull-up
     * raises it by one.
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
        TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
        // A null or empty extra falls through to the class_info string.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(R.string.class_info);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // Starts with no list; rows come only from handleHttpResult on each successful response.
        commonAdapter = new ClassInfoAdapter2(this, null, R.layout.item_class_info_list2);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // Inflated with a null parent and added as a list header; header rows shift the positions
        // the list reports, which the item click handler corrects for.
        View view = getLayoutInflater().inflate(R.layout.head_list, null);
        refreshView.getRefreshableView().addHeaderView(view);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page only while loadFinish is set; otherwise httpHandler is
                // told LOAD_ALL_DATA_SUCCESS.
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
                // Reported positions count header rows, and subtracting getHeaderViewsCount gives
                // the adapter index. For example, with 2 header views a tap at position 3 reads
                // item 1, and a tap on a header gives a negative index that is skipped.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    ClassTeamInfoBean bean = (ClassTeamInfoBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(ClassInfoActivity2.this, ClassInfoEditActivity.class);
                    //班级id classid
                    intent.putExtra("id", bean.getId());
                    //班级名称
                    intent.putExtra("name",bean.getCname());
                    // The list reloads only when the edit screen returns result code 1; see
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, "requestNetworkData:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                request, TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.i(TAG, "requestNetworkData:" + response.toString());
                        ((ClassInfoAdapter2) commonAdapter).handleHttpResult(response, PageNum, ClassTeamInfoBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        Util.toast(getString(R.string.error_network_wrong));
                        // On failure nothing reaches the adapter. The toast is shown, the page
                        // counter steps back to the last loaded page and 4097 is posted to httpHandler.
                        if (PageNum > 1) {
                            PageNum--;
                        }
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest getParams_2() {
        // cid and sid are taken from the app's current user and currpage is PageNum as text;
        // unlike the other list screen, no classid field is sent.
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "97");
        jsonRequest.put("action", "1");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("sid", getApp().getMy().getSid());
        jsonRequest.put("currpage", "" + PageNum);
        return jsonRequest;
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first; back then closes the screen with the left-to-right
        // transition.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode: a returning screen that sets result 1 reloads
        // from page 1, and any other result leaves the list unchanged.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the analytics version prefix joined to TAG; onPause ends the same name,
        // so the start and end calls match.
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
