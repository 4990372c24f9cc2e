/*
 * Lists safety-risk records, a page at a time, in a pull-to-refresh list filtered by queryType,
 * and lets the user delete a record. The loading view, the empty view, the adapter field and the
 * httpHandler messages come from LemePLVBaseFragment. This class builds each request and passes
 * the response to SafeRiskAdapter.handleHttpResult together with the current page number. Each
 * onStart resets to page 1 and reloads. Pull-down reloads page 1, while pull-up asks for the next
 * page only when loadFinish is true. Item clicks and successful deletes are reported to the host's
 * Callback; this class does not reload the list after a delete.
 */
package com.norneren.home.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.SafeRiskAdapter;
import com.norneren.home.bean.CommonBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeRiskFragment extends LemePLVBaseFragment {
    private final String TAG = SafeRiskFragment.class.getSimpleName();
    /**
     * Read again from the current user on every onStart, before the request is built.
     */
    private String sid;
    /**
     * One-based page number sent as currpage; onStart and pull-down reset it to 1, and pull-up
     * increments it.
     */
    private int PageNum = 1;
    /**
     * -1 sends an empty status, which means no filter. onAttach falls back to 3 when the argument
     * is missing, so -1 comes only from an explicit newInstance(-1).
     */
    private int queryType = -1;
    private Callback callback;

    public static SafeRiskFragment newInstance(int queryType){
        Bundle args = new Bundle();
        args.putInt("queryType",queryType);
        SafeRiskFragment fragment = new SafeRiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With the default 3, the log title reads 全部, but the request still sends status "3".
        queryType = getArguments().getInt("queryType",3);
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_common_refresh_listview, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        PageNum = 1;
        sid = LemiApp.getInstance().getMy().getSid();
        // Because this runs on every start, returning from another screen reloads the list from
        // page 1.
        requestNetworkData();
    }

    public void requestNetworkData(){
        // Cleared before each request; pull-up reads this flag to decide whether to fetch another
        // page.
        loadFinish = false;
        JSONObject jsonObject = getParams();
        // The title is used only in the log line below.
        String typeTitle = "全部";
        if(queryType == 0){
            typeTitle = "待处理";
        } else if (queryType == 1){
            typeTitle = "已处理";
        }
        LogUtil.d(TAG,typeTitle+": requestParams=" + jsonObject);
        // The request tag includes queryType, so fragments with different filters post under
        // different tags.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + queryType, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The adapter receives the page number so the page-1 result can be handled apart
                // from later pages.
                LogUtil.d(TAG, queryType+": response=" + response);
                ((SafeRiskAdapter)commonAdapter).handleHttpResult(response, PageNum, CommonBean.class, httpHandler);
            }
            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                // Also reports the failure to the handler shared with the base class, whether or
                // not the fragment is still attached.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "100");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", sid);
        // Maps queryType to the status field, for example 0 becomes "0" and -1 becomes "".
        req.put("status", queryType == -1 ? "" : String.valueOf(queryType));
        req.put("currpage", String.valueOf(PageNum));
        return req.getJsonObject();
    }

    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        // The adapter starts with no data; it is filled from handleHttpResult.
        commonAdapter = new SafeRiskAdapter(getActivity(), null, R.layout.item_safe_risk);
        ((SafeRiskAdapter)commonAdapter).setCallback(new SafeRiskAdapter.Callback() {
            @Override
            public void onDeleteItem(CommonBean bean, int position) {
                LogUtil.i(TAG,bean+"");
                // Deleting asks for confirmation first and carries only the record id forward.
                showDelDataDialog(bean.getId());
            }
        });
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page only when loadFinish is set; otherwise it posts the
                // all-loaded message without any request.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Subtracts the header rows from the list position; for example, position 1 with
                // one header becomes item 0. A negative result is a header click and is ignored.
                int realPosition = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG,"onItemClick: pos="+pos+",id="+id);
                if(realPosition < 0){
                    return;
                }
                CommonBean bean = (CommonBean) commonAdapter.getItem(realPosition);
                if(callback != null){
                    callback.onClickItem(bean);
                }
            }
        });
    }

    private void showDelDataDialog(final String id) {
        DeleteDialog deleteDialog = new DeleteDialog(getActivity());
        String title = "是否删除该条安全隐患记录？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The dialog's position argument is ignored; the id captured from the clicked
                // record is what gets deleted.
                delData2Server(id);
            }
        });
        deleteDialog.show();
    }

    /**
     * Builds the common fields, then adds the id as a one-element JSON array, so id "17" is sent
     * as "id":["17"]. If the put throws, the exception is only logged and the request is still
     * sent.
     */
    private void delData2Server(String id) {
        JSONObject jsonObject = getDelDataParams(id).getJsonObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(id);
            jsonObject.put("id",jsonArray);
        } catch (JSONException e){
            e.printStackTrace();
        }
        LogUtil.d(TAG,"delData2Server: requestParams=" + jsonObject);
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                String responseCode = response.optString("code");
                if ("0".equals(responseCode)) {
                    Util.toast("删除成功");
                    if(callback != null){
                        // A successful delete only notifies the host, which must refresh the list
                        // itself.
                        callback.onRefreshUI();
                    }
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                Util.hideProgress();
            }
        });
    }

    /**
     * Builds only the fields common to the delete request; delData2Server adds the id array
     * afterwards.
     */
    private JsonRequest getDelDataParams(String id) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "100");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        return req;
    }

    /**
     * onClickItem carries the record behind a clicked row; onRefreshUI follows a successful
     * delete.
     */
    public interface Callback{
        void onClickItem(CommonBean bean);
        void onRefreshUI();
    }
}
