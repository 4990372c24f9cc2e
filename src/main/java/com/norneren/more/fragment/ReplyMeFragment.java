/*
 * Lists replies to the current user in a pull-to-refresh list, using the inherited adapter,
 * handler and loading flag. init builds the view, sets up the AtMeAdapter and listeners, and loads
 * page 1 at once. Each request posts cmd 103 with the reply action and PageNum. The adapter then
 * turns the response, PageNum and httpHandler into list state. PageNum is the only paging state
 * here: pull-down resets it to 1, pull-up adds one, and a failed request takes one back.
 */
package com.norneren.more.fragment;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.more.adapter.AtMeAdapter;
import com.norneren.more.bean.PraiseMeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class ReplyMeFragment extends LemePLVBaseFragment {

    private String TAG = ReplyMeFragment.class.getSimpleName();
    /**
     * The page asked for next, counted from 1; the rollback in onMyError never takes it below 1.
     */
    private int PageNum = 1;


    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_expression, container, false);
        initView(view);
        // The first page is requested without a network check; a failure goes through onMyError.
        reqeustNetworkData();
        return view;
    }

    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        // The adapter starts with no data and is set to the "reply" type before it is attached.
        commonAdapter = new AtMeAdapter(mContext, null, R.layout.item_praise_reply_me);
        ((AtMeAdapter) commonAdapter).setType("reply");
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only when loadFinish is set; otherwise the handler
                // gets LOAD_ALL_DATA_SUCCESS and no request is sent.
                if (loadFinish) {
                    PageNum += 1;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    // 根据网络请求获取需要展示的数据
    private void reqeustNetworkData() {
        // Cleared before each request, so a pull-up that comes while this request is still running
        // does not send another.
        loadFinish = false;
        final JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.app-server.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            // PageNum is read when the response arrives, so it must still be the page this request
            // asked for.
            @Override
            public void onMySuccess(JSONObject response) {
                // 获取成功的操作
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((AtMeAdapter) commonAdapter).handleHttpResult(response, PageNum, PraiseMeBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // 获取信息失败的操作
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                // Takes back the pull-up increment so the next pull-up asks for the same page; a
                // failed page 3 leaves PageNum at 2, and page 1 stays 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    // 获取请求参数
    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", ActionUtils.ACTION_REPLY_ME);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        // tid is always "0" here; only cid comes from the application object.
        req.put("tid", "0");
        // The page goes out as text, for example "1" after a pull-down.
        req.put("currpage", "" + PageNum);
        return req.getJsonObject();
    }
}
