/*
 * Lists emergency-process entries in a pull-to-refresh list and opens the tapped entry's page in a
 * WebViewActivity. init builds the views and a DailyProcessAdapter in initView, then
 * reqeustNetworkData posts getParams' fixed query. The adapter turns the response into
 * SecurityManagementBean rows and reports the result through the inherited httpHandler. Pull-down,
 * pull-up and onPageSelected reload page 1 through the same request method, sharing PageNum and
 * loadFinish with the base class.
 */
package com.norneren.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.classbrand.bean.ClassBrandAlbumBean;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.DailyProcessAdapter;
import com.norneren.home.bean.SecurityManagementBean;
import com.norneren.more.bean.SystemMessageBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONObject;

public class EmergencyProcessFragment extends LemePLVBaseFragment implements CommonAdapter.CallBack{

    private static final String TAG = EmergencyProcessFragment.class.getSimpleName();
    /**
     * Page number passed to the adapter with each response; every request path here sets it to 1
     * first.
     */
    private int PageNum = 1;

    private ClassBrandAlbumBean bean;
    private List<SystemMessageBean> list;

    /**
     * Returns an instance without a Bundle; the request fields are fixed in getParams.
     */
    public static EmergencyProcessFragment newInstance(int type) {
        return new EmergencyProcessFragment();
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_security_management, container,false);
        initView(view);
        PageNum = 1;
        // Runs only after initView has created commonAdapter, which the success callback casts and
        // uses.
        reqeustNetworkData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(View view){

        loadingView = find(view,R.id.ly_loading);
        emptyView = find(view,R.id.empty_list_item);

        refreshListView = find(view,R.id.listview);
        // Reuses the daily-process adapter, so rows here are also SecurityManagementBean items.
        commonAdapter = new DailyProcessAdapter(mContext, null, R.layout.item_security_management);
        commonAdapter.setCallBack(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 刷新更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from page 1.
                PageNum = 1;// 刷新为第一页
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true, pulling up reloads page 1. Otherwise it only reports
                // all data loaded and sends no request.
                if (loadFinish) {
                    PageNum = 1;// 刷新为第一页
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }

            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Subtracting the header count maps the list position to an adapter index; a tap
                // on a header gives a negative value, which the next check skips.
                int realPosition = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: pos=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    SecurityManagementBean bean = (SecurityManagementBean) commonAdapter.getItem(realPosition);
                    // Rows with no URL ignore the tap.
                    if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("outsideurl", bean.getUrl());
                        // The title extra is the emergency-process string, which is what tells
                        // this screen apart from the daily one.
                        intent.putExtra("title", getString(R.string.emergency_process));
                        startActivity(intent);
                        // Applies the right-to-left slide to the activity transition started just
                        // above.
                        getActivity().overridePendingTransition(R.anim.enter_righttoleft,
                                R.anim.exit_righttoleft);
                    }
                }
            }
        });
    }

    private void reqeustNetworkData(){
        // Cleared here, so the pull-up handler reloads only after a response or failure sets it
        // again elsewhere.
        loadFinish = false;
        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        // The adapter parses the response into SecurityManagementBean rows for
                        // PageNum and posts the outcome to httpHandler.
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        ((DailyProcessAdapter)commonAdapter).handleHttpResult(response, PageNum,
                                SecurityManagementBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        // The response can arrive after the fragment is detached; in that case the
                        // toast is skipped, but the failure message is still sent.
                        if (isAdded()) {
                            Util.toast(R.string.error_network_wrong);
                        }
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JSONObject getParams() {
        JsonRequest r = new JsonRequest();
        r.put("cmd", "75");
        r.put("action", "1");
        r.put("cid", LemiApp.getInstance().getCid());// cid
        r.put("tid", "0");
        // "type" 3 selects emergency entries; the daily-process list sends "2" with the same cmd
        // and action.
        r.put("type", "3");
        return r.getJsonObject();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reloads only while the adapter is empty. With 0 rows it shows the loading view and requests
     * page 1; with any rows it does nothing.
     */
    public void onPageSelected(){
        if(commonAdapter!=null && commonAdapter.getCount()==0){
            loadingView.setVisibility(View.VISIBLE);
            PageNum = 1;
            reqeustNetworkData();
        }
    }

    /**
     * Both CommonAdapter.CallBack methods are empty, so adapter callbacks do nothing here.
     */
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {

    }
}
