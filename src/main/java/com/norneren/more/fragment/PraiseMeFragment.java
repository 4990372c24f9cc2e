/*
 * Shows a paged list of praise records in a pull-to-refresh list, fetching each page from the
 * server with a POST. init inflates the layout, wires the list to an AtMeAdapter and requests page
 * 1. Pull-down resets to page 1 and pull-up moves to the next page. Responses go to the adapter's
 * handleHttpResult together with the current page and httpHandler, while errors roll back the page
 * counter and post a failure code to httpHandler.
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

public class PraiseMeFragment extends LemePLVBaseFragment {

    /**
     * Current 1-based page, sent as currpage; shared by the refresh listener, the request and its
     * error callback.
     */
    private int PageNum;
    private String TAG = PraiseMeFragment.class.getSimpleName();

    public PraiseMeFragment() {
        super();
        PageNum = 1;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_expression, container, false);

        initView(view);

        reqeustNetworkData();

        return view;
    }

    private void initView(View view) {

        loadingView = (View) find(view,R.id.ly_loading);
        emptyView = (View) find(view,R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);

        // The adapter starts with null data; rows arrive later through handleHttpResult.
        commonAdapter = new AtMeAdapter(mContext, null, R.layout.item_praise_reply_me);

        refreshListView.getRefreshableView().setAdapter(commonAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-down always restarts from page 1 before requesting.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // loadFinish is cleared at the start of every request, so a pull-up while it is
                // still false does not advance the page and only posts LOAD_ALL_DATA_SUCCESS to
                // httpHandler.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }

            }
        });
    }

    private void reqeustNetworkData() {

        loadFinish = false;

        JSONObject jsonObject = getParams();

        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

        String url = "http://www.server.example/jsonclient";

        MyRequest.requestPost(url, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);

                ((AtMeAdapter)commonAdapter).handleHttpResult(response, PageNum, PraiseMeBean.class, httpHandler );
            }

            @Override
            public void onMyError(VolleyError e) {
                e.printStackTrace();

                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                // Undoes the page step of a failed pull-up: if page 3 fails, PageNum returns to 2,
                // so the next pull-up asks for page 3 again. Page 1 is never lowered.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","103");
        req.put("action", ActionUtils.ACTION_SEN_BANPAI_PHOTO);
        // Assumes the application context is a LemiApp; the cast fails otherwise.
        req.put("cid", ((LemiApp)mContext.getApplicationContext()).getCid());
        req.put("tid","0");
        req.put("currpage", ""+PageNum);
        return req.getJsonObject();
    }

}
