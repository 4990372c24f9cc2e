/*
 * Shows a paged pull-to-refresh list of temporary meal bookings. Unlike the person history screen,
 * it reads no intent extras. The request uses the cid and the sid from getApp().getMy() with cmd
 * 87 and action 11, and sends the page number under "currpage". Pulling down resets the page to 1,
 * and pulling up advances it when the inherited loadFinish flag allows. Replies are handed, with
 * the page number, to BookMealTempHistoryAdapter.handleHttpResult, and failures go to httpHandler
 * as LOAD_REFRESH_DATA_FAIL.
 */
package com.norneren.home.activity;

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
import com.norneren.home.bean.BookMealTempBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.BookMealTempHistoryAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BookMealTempHistoryActivity extends LemePLVBaseActivity {
    private String TAG = BookMealTempHistoryActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Page number sent as "currpage". A pull-down resets it and a pull-up increments it.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);

        initActivity();
    }
    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);

        // This screen shares the history layout but has no person to show, so the name row is
        // always hidden.
        tv_name.setVisibility(View.GONE);
        tv_title.setText(R.string.view_temp_meal);

        //下拉刷新组件
        loadingView = findViewById(R.id.ly_loading);
        // Inherited fields are assigned here rather than local views. The adapter starts with a
        // null list.
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new BookMealTempHistoryAdapter(this, null, R.layout.item_text);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        //下拉刷新设置
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting before the request makes the next query ask for page 1.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without loadFinish, the next page is not requested. The handler receives
                // LOAD_ALL_DATA_SUCCESS instead.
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
                // Header views are counted in position, so subtracting them gives the adapter
                // index, e.g. 1 with one header becomes 0. The value is only logged.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                ((BookMealTempHistoryAdapter) commonAdapter).handleHttpResult(result, PageNum, BookMealTempBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                // Besides the toast, the handler is told the load failed.
                Util.toast(BookMealTempHistoryActivity.this.getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the query from the app's cid and the sid of getMy(). The page is sent as a string,
     * e.g. PageNum 2 becomes "2".
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "87");
        params.put("action", "11");
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());
        params.put("currpage", "" + PageNum);

        return params;
    }

    @Override
    public void onClick(View v) {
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
    protected void onResume() {
        super.onResume();
        // Umeng page timing is keyed by the version prefix plus TAG. It pairs with onPageEnd in
        // onPause, and one event is counted per resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
