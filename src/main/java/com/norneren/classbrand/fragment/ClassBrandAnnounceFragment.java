/*
 * Shows a paged, pull-to-refresh list of class-board announcements for one class and announcement
 * type, and lets the user open an item, delete it, or open its attached document.
 * requestNetworkData sends a POST built by getParams from the current page, class id, type and
 * school flag, and passes the response to the adapter together with the base class's handler. The
 * adapter calls back through refresh(int, int), which stores the tapped item in bean before
 * showing a dialog. Both dialog callbacks and getDeleteParams then read that shared field.
 * setClassId and setIsSchool must be called before a load so that the request carries their
 * values.
 */
package com.norneren.classbrand.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.jf.CommonAdapter;
import com.norneren.classbrand.activity.AnnounceDetailActivity;
import com.norneren.classbrand.activity.ClassBrandAnnounceManageActivity;
import com.norneren.classbrand.adapter.ClassBrandAnnounceAdapter;
import com.norneren.classbrand.bean.AnnounceBean;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班牌班级通知
 */
public class ClassBrandAnnounceFragment extends LemePLVBaseFragment implements CommonAdapter.CallBack {

    /**
     * Also forms the list request tag, combined with type, so that each type's list request gets
     * its own tag.
     */
    private static final String TAG = "ClassBrandAnnounceFragment";
    /**
     * One-based page sent as currpage; reset to 1 for every full reload, raised on pull-up, and
     * lowered again if that request fails.
     */
    private int PageNum = 1;
    /**
     * Set by setClassId when the id really differs and cleared by any successful list response;
     * onPageSelected reads it.
     */
    private boolean isClassIdChanged = false;
    private String classId;
    /**
     * The default is replaced in onStart by the value stored in the arguments.
     */
    private int type = 2;
    private DeleteDialog deleteDialog;
    private DeleteDialog tipDialog;
    /**
     * The item last touched through refresh(int, int); read later by the document dialog and by
     * getDeleteParams.
     */
    private AnnounceBean bean;
    /**
     * When true, the school id is added to both requests and passed on to the detail screen.
     */
    private boolean isSchool = false;

    /**
     * Stores type in the arguments because onStart reads it from there, so instances should be
     * created through this method.
     */
    public static ClassBrandAnnounceFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ClassBrandAnnounceFragment fragment = new ClassBrandAnnounceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        type = getArguments().getInt("type");
        LogUtil.i(TAG, "onStart--type=" + type);
        // Every start reloads from page 1, which drops any further pages loaded earlier.
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_expression, container, false);
        // Both dialogs are built before the list, so adapter callbacks can show them at any time.
        initDialog();
        initTipDialog();
        initView(view);
        return view;
    }

    private void initDialog() {
        deleteDialog = new DeleteDialog(getActivity());
        // A single-button confirmation; pressing it returns the position that was given to
        // showDeleteDialog.
        deleteDialog.showOneButtonSetText(getString(R.string.sure), mContext.getString(R.string.are_you_sure_del_announce));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int positions) {
                submitDeleteQus(positions);
            }
        });
    }

    private void initTipDialog() {
        tipDialog = new DeleteDialog(getActivity());
        tipDialog.showOneButtonSetText(getString(R.string.sure), mContext.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int positions) {
                // Uses the bean captured when the file link was tapped and hands its document URL
                // to whatever app handles ACTION_VIEW.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getDocument()));//其中url为带下载的文件地址
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Util.toast("没有可以打开该文件的应用");
                }
            }
        });
    }

    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);
        refreshListView = find(view, R.id.listview);
        // The adapter starts with no data and is filled by handleHttpResult when a response
        // arrives.
        commonAdapter = new ClassBrandAnnounceAdapter(mContext, null, R.layout.item_class_brand_announce);
        commonAdapter.setCallBack(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData sets loadFinish to false when a request starts, so a pull-up
                // while it is false sends the load-all-data message instead of asking for another
                // page.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header views; with one header, row position 1 maps to
                // adapter item 0, and taps on a header give a negative index and are ignored.
                int p = position - refreshListView.getRefreshableView().getHeaderViewsCount();
                if (p >= 0) {
                    AnnounceBean bean = (AnnounceBean) commonAdapter.getItem(p);
                    Intent i = new Intent(getActivity(), AnnounceDetailActivity.class);
                    i.putExtra("bean", bean);
                    i.putExtra("classId", classId);
                    i.putExtra("isSchool", isSchool);
                    // Started from the activity with request code 2, so the result is delivered to
                    // the activity rather than to this fragment.
                    getActivity().startActivityForResult(i, 2);
                    getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    private void requestNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        // With type 2 the tag is "ClassBrandAnnounceFragment_2", which keeps requests of different
        // types apart.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + type, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // The change flag is cleared only on success, so after a failure a later
                // onPageSelected still reloads.
                isClassIdChanged = false;
                ((ClassBrandAnnounceAdapter) commonAdapter).handleHttpResult(response, PageNum, AnnounceBean.class,
                        httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                // Undoes the pull-up increment so the next attempt asks for the same page again;
                // page 1 stays at 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * positions is the adapter index passed through the delete dialog, and the item to delete is
     * identified by bean.
     */
    private void submitDeleteQus(final int positions) {
        Util.showProgress(getActivity(), getResources().getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQus: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteQus: response=" + response);
                try {
                    // A code of "0" means success; the row is then removed from the adapter's list
                    // locally instead of reloading the page.
                    if (response.getString("code").equals("0")) {
                        List<AnnounceBean> list = commonAdapter.getDatas();
                        list.remove(positions);
                        commonAdapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            ((ClassBrandAnnounceManageActivity) getActivity()).refreshData();
                        }
                        Util.toast(R.string.del_successfully);
                    } else {
                        Util.toast(R.string.del_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.del_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
            }
        });
    }

    /**
     * Builds the list query; the page and type are sent as strings, and the school id is sent
     * under "scps" only for school announcements.
     */
    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_QUEARY_CLASS_BRAND_ANNOUNCE);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", "0");
        if (isSchool) {
            req.put("scps", LemiApp.getInstance().getMy().getSid());
        }
        req.put("currpage", "" + PageNum);
        req.put("classid", classId);
        req.put("type", String.valueOf(type));
        return req.getJsonObject();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged: type=" + type);
    }

    /**
     * 设置班级id，班级变化时标记需要重新加载
     */
    public void setClassId(String classId) {
        // TextUtils.equals treats two nulls as equal, so passing the current id again, or null
        // twice, does not mark a change.
        if (!TextUtils.equals(this.classId, classId)) {
            this.classId = classId;
            isClassIdChanged = true;
        }
    }

    /**
     * 页面被选中时，列表为空或班级已变化则重新加载
     */
    public void onPageSelected() {
        // Reloads the first page only when nothing is shown yet or the class has changed since the
        // last successful load.
        if (commonAdapter.getCount() == 0 || isClassIdChanged) {
            loadingView.setVisibility(View.VISIBLE);
            PageNum = 1;
            requestNetworkData();
        }
    }

    /**
     * 重新加载第一页数据
     */
    public void onDataChange() {
        // Unlike onPageSelected, this reload is unconditional.
        loadingView.setVisibility(View.VISIBLE);
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public void refresh(int pos) {
    }

    @Override
    public void refresh(int type, int pos) {
        // Here type is the id of the view that was clicked, which shadows the field, and the item
        // is stored first so that the dialog callbacks work on it.
        bean = (AnnounceBean) commonAdapter.getItem(pos);
        switch (type) {
            case R.id.tv_announce_file:
                tipDialog.showDeleteDialog(pos);
                break;
            case R.id.iv_announce_delete:
                showCancelDailog(pos);
                break;

            default:
                break;
        }
    }

    /**
     * 显示删除确认对话框
     */
    protected void showCancelDailog(final int positions) {
        // The dialog appears only if the adapter has an item at that position.
        if (commonAdapter.getItem(positions) != null) {
            deleteDialog.showDeleteDialog(positions);
        }
    }

    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_ANNOUNCE);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", "0");
        req.put("classid", classId);
        if (isSchool) {
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        }
        // If no item was ever selected, no id is sent.
        if (bean != null) {
            req.put("id", bean.getId());
        }
        return req.getJsonObject();
    }

    /**
     * 设置是否学校公告
     */
    public void setIsSchool(boolean isSchool) {
        this.isSchool = isSchool;
    }
}
