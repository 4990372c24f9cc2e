/*
 * Shows a paged, pull-to-refresh list of navigation entries, requested with cmd "99" and action
 * "24" and parsed into HonourBean items by MiBaseNavigationAdapter. PageNum is the shared paging
 * state: pull-down and every return from request code 1 reset it to 1, and pull-up increments it
 * only when loadFinish is true. Results and failures both reach the base class through httpHandler
 * messages. Tapping an item, or the add button that only managers see, opens
 * MiBaseNavigationEditActivity for result.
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
import com.norneren.mibase.adapter.MiBaseNavigationAdapter;
import com.norneren.mibase.bean.HonourBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MiBaseNavigationActivity extends LemePLVBaseActivity {

    private String TAG = MiBaseNavigationActivity.class.getSimpleName();


    private ImageView back;
    /**
     * This 1-based page number is sent as currpage on every request.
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
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("校内导航");
        }

        // Only managers get the add button; otherwise tv_right keeps whatever the layout gives it.
        if (getApp().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        //加载中的view
        loadingView = findViewById(R.id.ly_loading);
        //加载为空的view
        emptyView = findViewById(R.id.empty_list_item);
        // The adapter starts with null data and is filled by handleHttpResult as pages arrive.
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new MiBaseNavigationAdapter(this, null, R.layout.item_album);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }


    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the date and the time, with abbreviations.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // Resetting before the request makes getParams_2 send currpage "1", so the list
                // reloads from the start.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances PageNum, so it loads the next page. If loadFinish is false, no
                // request is made and only a 4098 message goes to httpHandler.
                if (loadFinish) {//之前的数据加载完毕后再去加在新的数据
                    PageNum++;
                    requestNetworkData();
                } else {//之前的数据没有加载完成,直接退出
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is adjusted by the list's header count. For example, with one
                // header a tap at 1 maps to adapter item 0; a negative result means a header was
                // tapped and is ignored.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    HonourBean bean = (HonourBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(MiBaseNavigationActivity.this, MiBaseNavigationEditActivity.class);
                    intent.putExtra("bean", bean);
                    // Request code 1 matches the reload case in onActivityResult.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                }

            }
        });

    }

    /**
     * On success the response goes to the adapter with the current PageNum, so it knows which page
     * it is handling. A network error shows a toast and sends LOAD_REFRESH_DATA_FAIL.
     */
    @Override
    protected void requestNetworkData() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,
                new VolleyInterface() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.i(TAG, result.toString());
                        ((MiBaseNavigationAdapter) commonAdapter).handleHttpResult(result, PageNum, HonourBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        Util.toast(getString(R.string.error_network_wrong));
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "24");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // Sent as a string, for example "2" after one successful pull-up.
        req.put("currpage", "" + PageNum);
        return req;
    }


    @Override
    public void onClick(View view) {
        // The base class handler runs first, then this switch handles back and add.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                startActivityForResult(new Intent(this, MiBaseNavigationEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request 1 reloads page 1 whatever the resultCode, so even a cancelled
        // edit triggers a refresh.
        switch (requestCode){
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
        // The analytics page name is mxVersion plus the class name, matched by onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);      //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
