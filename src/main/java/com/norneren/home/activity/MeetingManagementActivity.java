/*
 * Shows items filtered by a chosen label, with a label list above a paged content list, and both
 * lists support pull-to-refresh. A load starts in requestNetworkData, which fetches the labels,
 * selects the first one and then calls sumbitContentReq for page one of that label. Tapping
 * another label, or paging the content list, calls sumbitContentReq again using the shared label
 * and PageNum fields. Tapping an item opens MeetingManagementEditActivity with that item. The
 * right-hand button opens the same screen with the loaded label names, and a return with result
 * code 0x3E9 reloads everything.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.MeetingInfoBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.HonourLabelAdapter;
import com.norneren.school.adapter.MeetingManagementAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements both adapter callback interfaces, but only refresh(int, int) has a body; it acts on
 * type 100.
 */
public class MeetingManagementActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack, CommonAdapter.CallBackObject {
    private String TAG = MeetingManagementActivity.class.getSimpleName();
    private TextView tv_right;
    private ImageView back;
    private HonourLabelAdapter honourLabelAdapter;
    private PullToRefreshListView listview_type;
    /**
     * Label sent with every content request. It starts empty and is replaced only when a label
     * response has at least one label or when a label row is tapped.
     */
    private String label = "";
    private TextView tv_show_time;
    /**
     * Set false when a label request starts and true when refresh receives type 100; while it is
     * false, pulling up the label list only shows the all-loaded toast.
     */
    private boolean isLabelFinish = false;
    private int page;
    /**
     * Names of the loaded labels, rebuilt on each non-empty label response and handed to the
     * editor when sending a report; an empty response leaves the previous names in place.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * Hidden when a content response or error arrives, or when the label request fails.
     */
    private View ly_label_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_management);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // A non-empty title extra wins; a missing or empty one falls back to the default string.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.meeting_management);
        }
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_show_time = (TextView) findViewById(R.id.tv_show_time);

        ly_label_loading = findViewById(R.id.ly_label_loading);
        // loadingView and emptyView are inherited fields, assigned here rather than declared in
        // this class.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.send_report);


        // Both adapters start with no data and are filled by handleHttpResult when responses
        // arrive; the label adapter gets this activity as its callback.
        honourLabelAdapter = new HonourLabelAdapter(MeetingManagementActivity.this, null, R.layout.item_time);
        honourLabelAdapter.setCallBack(this);
        listview_type = (PullToRefreshListView) findViewById(R.id.listview_type);
        listview_type.setAdapter(honourLabelAdapter);
        // Only the label list gets blank indicator texts; the content list keeps its defaults and
        // shows a last-updated time on pull-down.
        initIndicator(listview_type);


        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_content);
        commonAdapter = new MeetingManagementAdapter(MeetingManagementActivity.this, null, R.layout.item_meeting_management);
        commonAdapter.setObjectCallBack(this);
        refreshListView.setAdapter(commonAdapter);
    }


    /**
     * Blanks the pull, refreshing and release texts at both ends and the last-updated text, and
     * sets the default typeface, so the indicator spins without words.
     */
    @Override
    public void initIndicator(PullToRefreshListView listView) {
        ILoadingLayout bottomLoadingLayout = listView.getLoadingLayoutProxy(false, true);
        bottomLoadingLayout.setTextTypeface(Typeface.DEFAULT);
        bottomLoadingLayout.setPullLabel("");// 刚下拉时，显示的提示
        bottomLoadingLayout.setRefreshingLabel("");// 刷新时
        bottomLoadingLayout.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_show_time.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        listview_type.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging and reloads the labels, which reselects the first label
                // and then reloads page 1 of its content.
                page = 1;
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another label load may start only after the previous one was reported finished
                // through refresh with type 100.
                if (isLabelFinish) {
                    page++;
                    requestNetworkData();
                } else {
                    Util.toast(getString(R.string.all_data_has_been_loaded));
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String updatedLabel = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updatedLabel);
                // Pull-down on the content list keeps the current label and asks for page 1 again.
                PageNum = 1;
                sumbitContentReq(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉到底部时，(加载更多)
                if (loadFinish) {
                    // Next page for the same label; for example, after pages 1 and 2 have loaded,
                    // the request sends currpage 3.
                    PageNum++;
                    sumbitContentReq(label);
                } else {
                    // When loadFinish is false, no request goes out and the handler gets the
                    // all-loaded message instead.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one more than the adapter index, so tapping position 3
                // selects label item 2; that label becomes current and its content is fetched from
                // page 1.
                loadingView.setVisibility(View.VISIBLE);
                honourLabelAdapter.setSelectedPosition(position - 1);
                honourLabelAdapter.notifyDataSetInvalidated();
                label = honourLabelAdapter.getItem(position - 1).getLabel();
                tv_show_time.setText(label);
                PageNum = 1;
                sumbitContentReq(label);
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-row offset as the label list; the chosen bean travels in the intent,
                // and the editor opens with a fixed view title.
                MeetingInfoBean itemAtPosition = ((MeetingManagementAdapter) commonAdapter).getItem(position - 1);
                Intent intent = new Intent(MeetingManagementActivity.this, MeetingManagementEditActivity.class);
                intent.putExtra("bean", itemAtPosition);
                intent.putExtra("title", "查看呈报");
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }


    /**
     * 荣誉标签列表
     */
    @Override
    protected void requestNetworkData() {
        // Cleared first so that a pull-up on the label list cannot start a second load while this
        // one runs.
        isLabelFinish = false;
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // The label request sends no page, so its answer is the whole list.
                honourLabelAdapter.handleHttpResult(response, 1, HonourLabelBean.class, httpHandler);
                // With labels, the first becomes selected and current, and labels is rebuilt from
                // the full list; with none, both label views are hidden and label keeps its
                // earlier value.
                if (honourLabelAdapter.getDatas() != null && honourLabelAdapter.getDatas().size() > 0) {
                    tv_show_time.setVisibility(View.VISIBLE);
                    listview_type.setVisibility(View.VISIBLE);
                    honourLabelAdapter.setSelectedPosition(0);
                    honourLabelAdapter.notifyDataSetInvalidated();
                    label = honourLabelAdapter.getDatas().get(0).getLabel();
                    labels.clear();
                    for (HonourLabelBean s : honourLabelAdapter.getDatas()) {
                        labels.add(s.getLabel());
                    }

                    tv_show_time.setText(label);
                } else {
                    tv_show_time.setVisibility(View.GONE);
                    listview_type.setVisibility(View.GONE);
                }
                // Content is requested in both branches, so an empty label list still loads
                // content using whichever label is current.
                sumbitContentReq(label);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure no content request is made, and the label list's refresh indicator is
                // stopped here directly.
                ly_label_loading.setVisibility(View.GONE);
                listview_type.onRefreshComplete();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Fetches one page for the given label at the current PageNum; the content adapter receives
     * the response together with PageNum and the shared handler.
     */
    private void sumbitContentReq(String label) {
        JSONObject requestParams = getContentParams(label).getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                ly_label_loading.setVisibility(View.GONE);
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((MeetingManagementAdapter) commonAdapter).handleHttpResult(response, PageNum, MeetingInfoBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                ly_label_loading.setVisibility(View.GONE);
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Shares cmd, tid, cid and sid with getParams_2 but uses action 3, and adds the page number as
     * a string plus the label.
     */
    private JsonRequest getContentParams(String label) {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "89");
        request.put("action", "3");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        request.put("currpage", PageNum + "");
        request.put("label", label);
        return request;
    }

    /**
     * Label query: action 4, with no page and no label.
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "89");
        request.put("action", "4");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        return request;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, MeetingManagementEditActivity.class);
                intent.putExtra("title", getString(R.string.send_report));
                // The editor receives the loaded label names; the request code is the same value
                // that onActivityResult checks as a result code.
                intent.putStringArrayListExtra("labels", labels);
                startActivityForResult(intent, 0x3E9);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

                break;
            case R.id.tv_show_time:
                // The selected-label text toggles the label list open and closed.
                if (listview_type.getVisibility() == View.VISIBLE) {
                    listview_type.setVisibility(View.GONE);
                } else {
                    listview_type.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // Type 100 ends the label list's refresh indicator and re-enables its pull-up loading;
        // every other type is ignored.
        switch (type) {
            case 100:
                listview_type.onRefreshComplete();
                isLabelFinish = true;
                break;
        }
    }

    @Override
    public void callBackObject(Object type, Object pos) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0x3E9 reloads the labels, which reselects the first label and fetches
        // page 1 of its content; other result codes change nothing.
        switch (resultCode) {
            case 0x3E9:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }


    protected void onResume() {
        super.onResume();
        // Page start and end use the same name, the version key plus TAG, so the analytics library
        // can pair them.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
