/*
 * Shows a paged list of meeting rooms that can be refreshed by pulling, filtered by room state
 * from a drop-down popup, and opened in MeetingRoomEditActivity. PageNum and state are shared
 * between the pull listeners, the popup handler and onActivityResult, and getParams_2 turns them
 * into the currpage and optional state fields of each request. queryDataByServer posts that
 * request and passes the reply, with the current page number, to the adapter, which reports
 * through httpHandler. Users for whom isManageRoles is true also get an add action that opens the
 * editor empty, and a return from the editor reloads the first page.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.MeetingRoomAdapter;
import com.norneren.school.bean.MeetingRoomBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会议室管理
 */
public class MeetingRoomActivity extends LemePLVBaseActivity {

    /**
     * Besides logging, TAG forms part of the analytics page name used in onResume and onPause.
     */
    private String TAG = MeetingRoomActivity.class.getSimpleName();
    private ImageView back;
    /** 当前页码 */
    private int PageNum = 1;
    /**会议室状态，-1，全部，0，空闲，1，已被预约，2，正在使用，3，维修*/
    private int state = -1;

    /**
     * adapter_state and pw are created together on the first showPopupWindow call and reused on
     * later calls.
     */
    private SingleTextListAdapter adapter_state;
    private TextView tv_class_name;
    private PopupWindow  pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);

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
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the fixed heading.
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("会议室管理");
        }


        // Only for manager roles is tv_right shown and given a click listener, so the tv_right
        // case in onClick is reachable only for them.
        if (LemiApp.getInstance().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        findViewById(R.id.ll_select_class).setOnClickListener(this);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        commonAdapter = new MeetingRoomAdapter(this, null, R.layout.item_meeting_room);

        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // The label starts as "all", matching the initial state of -1, which sends no state
        // filter.
        tv_class_name.setText(R.string.all);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The time of this pull becomes the last-updated label, with date and time in
                // abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                // Pull-down always reloads from page 1 with the current state filter.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A further page is requested only while loadFinish is true; otherwise the handler
                // gets LOAD_ALL_DATA_SUCCESS directly and no request is sent.
                if(loadFinish){
                    PageNum++;
                    queryDataByServer();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }

            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include the list's header views, so they are shifted by the header
                // count: with one header, the first room at position 1 becomes adapter index 0,
                // and a tap on the header gives -1 and is ignored.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    MeetingRoomBean bean = (MeetingRoomBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(MeetingRoomActivity.this, MeetingRoomEditActivity.class);
                    intent.putExtra("bean", bean);
                    // Request code 1 makes onActivityResult reload page 1 when the editor returns.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        queryDataByServer();
    }

    private void queryDataByServer()  {

        // The request reflects PageNum and state at the moment of the call, so callers set them
        // before calling.
        JSONObject request = getParams_2().getJsonObject();

        LogUtil.i(TAG, "queryDataByServer:" + request.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();

                // Parsing, list updates and completion messages are left to the adapter's
                // handleHttpResult, which receives the current PageNum and httpHandler.
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                ((MeetingRoomAdapter)commonAdapter).handleHttpResult(response,PageNum, MeetingRoomBean.class, httpHandler);


            }
            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Failures on any page are reported to the handler as LOAD_REFRESH_DATA_FAIL.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        }
        );
    }

    /**
     * state is sent only when it is 0 or higher, so the default -1 omits the field and lists every
     * state; currpage carries PageNum as text, so page 2 is sent as "2".
     */
    private JsonRequest getParams_2() {

        JsonRequest request = new JsonRequest();
        request.put("cmd", "117");
        request.put("action", "1");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        if(state>-1){
            request.put("state", String.valueOf(state));
        }
        request.put("currpage", PageNum + "");
        return request;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // Opens the editor without a "bean" extra; it shares request code 1, and with it the
            // reload in onActivityResult, with item edits.
            case R.id.tv_right:

                startActivityForResult(new Intent(this, MeetingRoomEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                showPopupWindow(v);
                break;
        }
    }

    /**
     * The popup is built on the first call and reused afterward; a null pw marks that neither it
     * nor adapter_state exists yet.
     */
    private void showPopupWindow(View v) {
        if (pw == null) {
            ListView lv = new ListView(this);
            //设置lv弹出窗口背景
            lv.setBackgroundResource(R.drawable.shape_time_item);

            List<String> type = new ArrayList<>();
            type.add("全部");
            type.add("空闲");
            type.add("已被预约");
            type.add("正在使用");
            type.add("维修");
            adapter_state = new SingleTextListAdapter(this, type);
            lv.setAdapter(adapter_state);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pw.dismiss();
                    String itemB = (String) adapter_state.getItem(position);
                    // The list position maps to state by subtracting one: the first entry at 0
                    // gives -1 (all), the second at 1 gives 0, and the last at 4 gives 3, matching
                    // the codes listed on the state field.
                    LogUtil.i(TAG, "state=" + (position - 1));
                    // Choosing the filter already in force only closes the popup; a different
                    // choice updates the label, resets to page 1 and reloads.
                    if((position-1)!=state){
                        state=position-1;
                        tv_class_name.setText(itemB);
                        PageNum=1;
                        queryDataByServer();
                    }
                }
            });

            pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable is set so that, with outside touch enabled, a touch outside
            // the window dismisses it; setFocusable lets the list inside take key and touch focus.
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
        }
        // Shown below the tapped filter row, offset 2 pixels right and 2 pixels down.
        pw.showAsDropDown(v,2,2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used by both add and edit, triggers a reload, and it does so for
        // any resultCode.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name here, mxVersion followed by TAG, must match the one passed to onPageEnd in
        // onPause so the start and end are paired.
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
