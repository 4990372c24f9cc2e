/*
 * Shows honour items in a two-column pull-to-refresh grid, either per class or per person,
 * depending on queryType. newInstance stores the type in the arguments, and onAttach reads it
 * back. init builds the views and requests the first page. Each request is a JSON POST whose
 * response is handed to the adapter, which reports progress through httpHandler. loadFinish is
 * shared between the request and the pull-up handler. A tapped cell's HonourBean is passed to the
 * host through Callback.
 */
package com.norneren.mibase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.norneren.client.base.LemePLVBaseGridViewFragment;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mibase.adapter.MiBaseHonourAdapter;
import com.norneren.mibase.bean.HonourBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

/**
 * 米宝荣誉
 */
public class MiBaseHonourFragment extends LemePLVBaseGridViewFragment implements CommonAdapter.CallBack {
    private final String TAG = MiBaseHonourFragment.class.getSimpleName();
    /**
     * Page number passed to the adapter with each response. Every request path in this class sets
     * it to 1 before requesting.
     */
    private int PageNum = 1;
    private int queryType = 1;//查询方式 1 班级列表 2 个人列表

    /**
     * The shown way to supply queryType. It is stored under the key queryType, the same key
     * onAttach reads.
     */
    public static MiBaseHonourFragment newInstance(int queryType) {
        Bundle bundle = new Bundle();
        bundle.putInt("queryType", queryType);
        MiBaseHonourFragment newInstance = new MiBaseHonourFragment();
        newInstance.setArguments(bundle);
        return newInstance;
    }

    /**
     * Receives the HonourBean of a tapped cell. While it is null, taps are only logged.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the type here makes it ready before init issues the first request.
        // getArguments() must be non-null, as newInstance ensures. If the key is missing, the type
        // falls back to 1.
        queryType = getArguments().getInt("queryType", 1);
    }

    @Override
    public View init(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_common_refresh_gridview, viewGroup, false);
        initView(view);
        //请求荣誉数据
        PageNum = 1;
        requestNetworkData();
        return view;
    }

    /**
     * Both CommonAdapter refresh callbacks are accepted but do nothing in this fragment.
     */
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {

    }

    public void requestNetworkData() {
        // Cleared while a request is in flight. The pull-up handler reads this flag to decide
        // whether to request again.
        loadFinish = false;
        JSONObject requestParams = getParams();
        LogUtil.d(TAG, (queryType == 2 ? "个人" : "班级") + ": requestParams=" + requestParams);
        // A tag per tab: requestPost cancels the pending request of the same tag, so one shared tag lost a tab's list.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG + queryType, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The adapter parses the response itself, using PageNum and HonourBean.class, and
                // reports the outcome through httpHandler.
                LogUtil.d(TAG, queryType + ": response=" + response);
                ((MiBaseHonourAdapter) commonAdapter).handleHttpResult(response, PageNum, HonourBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // The toast is skipped once the fragment is detached, but LOAD_REFRESH_DATA_FAIL
                // is sent to httpHandler either way.
                if (MiBaseHonourFragment.this.isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the request body. Only type differs between the two tabs, as the string form of
     * queryType, e.g. "1" for the class list and "2" for the personal list.
     */
    private JSONObject getParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "99");
        request.put("action", "30");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        request.put("type", String.valueOf(queryType));
        return request.getJsonObject();
    }

    private void initView(View view) {
        this.loadingView = find(view, R.id.ly_loading);
        this.emptyView = find(view, R.id.empty_list_item);
        refreshView = find(view, R.id.pull_refresh_grid);
        // The adapter starts with no data. Rows arrive later through handleHttpResult.
        commonAdapter = new MiBaseHonourAdapter(getActivity(), null, R.layout.item_album);
        commonAdapter.setCallBack(this);
        refreshView.getRefreshableView().setNumColumns(2);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Formats the current time with abbreviated date and time for the last-updated
                // label.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //当前没有加载完成，必须先等请求完，再进行加载更多
                if (loadFinish) {
                    // As on pull-down, the page is reset to 1 and the first page is fetched again.
                    PageNum = 1;
                    requestNetworkData();
                } else {
                    // While a request is pending, no new request starts; the handler is told all
                    // data has loaded instead.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("onItemClick: pos=" + position + ",id=" + id);
                // position goes straight to getItem, and the cast expects every adapter item to be
                // a HonourBean.
                HonourBean data = (HonourBean) commonAdapter.getItem(position);
                if (callback != null) {
                    callback.onClickItem(data);
                }
            }
        });
    }

    /**
     * Implemented by the host to react to a tapped honour item.
     */
    public interface Callback {
        void onClickItem(HonourBean data);
    }
}
