/*
 * Shows a pull-to-refresh list of expression entries for one class, fetched page by page from the
 * JSON service for the period picked by the type argument. getParams builds each request from
 * PageNum, classId and DT[type], and queryDataByServer posts it. A successful response goes to the
 * adapter with httpHandler, and failures go straight to httpHandler. Pull-down refetches page 1,
 * and pull-up advances PageNum only while loadFinish is set. The host calls setClassId and then
 * onPageSelected, which reloads when the class changed or the list is empty.
 */
package com.norneren.school.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.ExpressionDetailActivity;
import com.norneren.school.adapter.ExpressionListAdapter;
import com.norneren.school.bean.ExpressionBean;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

public class ExpressionFragment extends LemePLVBaseFragment {
    private static final String TAG = "ExpressionFragment";

    // notifies the host when a praise completes
    public interface Callback {
        void onPraiseComplete();
    }

    private Callback callback;

    /**
     * Sent as the "dt" parameter and passed to the detail screen, indexed by type, so type must be
     * 0, 1 or 2 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DT = {"d", "w", ""};

    /**
     * One-based page number sent as "currpage" and also passed to handleHttpResult along with the
     * response.
     */
    private int PageNum = 1;
    private String classId;                // 当前班级Id(外部数据源)
    private String className;            //班级名称
    /**
     * Set by setClassId when the id differs and cleared on every successful response, so it forces
     * one reload in onPageSelected.
     */
    private boolean isClassIdChanged = false;  // classId是否变化了(变化了才需要重新刷新数据)

    private int type = 0;    // index into DT

    public ExpressionFragment() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The arguments are read back in onAttach, before init runs the first query, so the first
     * request already has type and classId.
     */
    public static ExpressionFragment newInstance(int type, String classId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("classId", classId);
        ExpressionFragment fg = new ExpressionFragment();
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate: ");
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_expression, container, false);
        initView(view);

        // The first page is requested as soon as the views exist.
        queryDataByServer();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Relies on the arguments bundle that newInstance sets.
        type = getArguments().getInt("type");
        classId = getArguments().getString("classId");
        LogUtil.d(TAG, "onAttach: type=" + type);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart: type=" + type);
    }

    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);

        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        // The adapter starts with no data, and its praise events are forwarded to the host
        // Callback only when one has been set.
        commonAdapter = new ExpressionListAdapter(mContext, null, R.layout.item_list_expression);
        ((ExpressionListAdapter) commonAdapter).setCallback(new ExpressionListAdapter.Callback() {
            @Override
            public void onPraiseComplete() {
                LogUtil.i(TAG, "onPraiseComplete");
                if (callback != null) {
                    callback.onPraiseComplete();
                }
            }
        });
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

        // 设置listView 滚动事件
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 刷新数据
                PageNum = 1;
                // Resetting to page 1 makes the pull-down fetch the first page again instead of
                // the next one.
                queryDataByServer();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 装载更多
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    // When loadFinish is false the page number is not advanced and the handler
                    // gets LOAD_ALL_DATA_SUCCESS instead of a new request.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);

                }
            }
        });

        // 设置listView 每个item的点击事件
        refreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id) {

                        // ListView positions count header rows, so they are subtracted. With one
                        // header, tapping the first data row gives pos 1, which becomes 0. Taps on
                        // a header give a negative pos and are ignored.
                        pos -= refreshListView.getRefreshableView()
                                .getHeaderViewsCount();

                        LogUtil.i("onItemClick: pos=" + pos + ",id=" + id);

                        if (pos >= 0) {
                            ExpressionBean bean = (ExpressionBean) commonAdapter.getItem(pos);
                            // This writes into the adapter's own bean. className comes from the
                            // last setClassId, and rank is the one-based position, so pos 0 gives
                            // "1".
                            bean.className = className;
                            bean.rank = String.valueOf(pos + 1);

                            // 启动详情界面
                            Intent i = new Intent(getActivity(), ExpressionDetailActivity.class);
                            i.putExtra("ExpressionBean", bean);
                            i.putExtra("dt", DT[type]);
                            // The "dt" and "type" extras carry the same DT string.
                            i.putExtra("type", DT[type]);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.enter_righttoleft,
                                    R.anim.exit_righttoleft);
                        }
                    }
                });
    }

    public void queryDataByServer() {
        // Cleared at the start of every request, which blocks pull-up paging until something sets
        // it again.
        loadFinish = false;
        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);

        // Including type gives each period's fragment its own request tag.
        String requestTag = TAG + "_" + type;

        // 网络请求
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, requestTag, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryDataByServer: response=" + response);

                // 解析数据
                isClassIdChanged = false;

                // Parsing and list updates are left to the adapter, which reports through
                // httpHandler.
                if (commonAdapter != null) {
                    ((ExpressionListAdapter) commonAdapter).handleHttpResult(response, PageNum, ExpressionBean.class, httpHandler);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // The toast is shown only while the fragment is attached, but the failure message
                // is sent either way so the refresh UI can finish.
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    // 请求参数
    private JSONObject getParams() {
        JsonRequest mRequest = new JsonRequest();
        mRequest.put("cmd", "72");
        mRequest.put("action", "1");
        mRequest.put("cid", LemiApp.getInstance().getCid());
        mRequest.put("tid", "0");
        mRequest.put("currpage", PageNum + "");
        // Sends whatever id was last set, which may be null if none was given.
        mRequest.put("classid", classId);  //取之前设置的班级id
        mRequest.put("dt", DT[type]);
        return mRequest.getJsonObject();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged: type=" + type);
    }

    // 重新设定classId
    public void setClassId(String classId, String className) {
        // TextUtils.equals treats two nulls as equal. Passing the same id keeps the old className
        // and does not mark a reload.
        if (!TextUtils.equals(this.classId, classId)) {
            this.classId = classId;
            this.className = className;
            isClassIdChanged = true;

        }
    }

    public void onPageSelected() {
        // Reloads when the adapter exists and is empty, or when the class changed. If the adapter
        // is null and the class is unchanged, nothing is queried.
        if ((commonAdapter != null && commonAdapter.getCount() == 0) || isClassIdChanged) {
            // 刷新
            if (loadingView != null) {
                // The loading view is shown before the request when it has been created.
                loadingView.setVisibility(View.VISIBLE);
            }
            queryDataByServer();
        }
    }
}
