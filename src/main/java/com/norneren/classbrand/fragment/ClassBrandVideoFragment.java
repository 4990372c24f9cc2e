/*
 * Shows one page-by-page list of class videos inside a pull-to-refresh list and lets the user
 * open, play, delete or like an entry through JSON POST requests to the same service. Fetches
 * start in onStart, on pull-down and pull-up, from onPageSelected when the list is empty or the
 * class id changed, and from onDataChange; each passes the current PageNum, and responses go to
 * the adapter together with the base class's handler. The adapter reports taps on a row's play,
 * delete and like controls through refresh(type, pos), which stores the tapped item in the bean
 * field. The delete and like request builders later read that field, so refresh must run before
 * them. After a successful delete or like, the host activity, which must be a
 * ClassBrandVideoActivity, is told to refresh.
 */
package com.norneren.classbrand.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norneren.classbrand.activity.ClassBrandDetailActivity;
import com.norneren.classbrand.activity.ClassBrandVideoActivity;
import com.norneren.classbrand.adapter.ClassBrandVideoAdapter;
import com.norneren.classbrand.bean.ClassBrandVideoBean;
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
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassBrandVideoFragment extends LemePLVBaseFragment implements CommonAdapter.CallBack {
    private static final String TAG = "ClassBrandVideoFragment";

    /**
     * Page sent as "currpage"; it is 1-based and reset to 1 for every full reload, and only
     * pull-up increments it.
     */
    private int PageNum = 1;

    /**
     * Set when setClassId receives a different id and cleared only by a successful list response,
     * so onPageSelected keeps reloading until one succeeds.
     */
    private boolean isClassIdChanged = false;

    private String classId;

    /**
     * Default that onStart overwrites with the "type" argument; it is sent as the request's "type"
     * field and is part of the list request tag.
     */
    private int type = 2;

    private DeleteDialog deleteDialog;
    /**
     * Compared with classId in getParams to decide whether "scps" is sent.
     */
    private String sid = "";

    /**
     * The item most recently tapped through refresh(type, pos); playVideo, getDeleteParams and the
     * like handlers all act on it.
     */
    private ClassBrandVideoBean bean;

    private AlertDialog dialog;

    /**
     * Stores type in the arguments because onStart reads it from there; a fragment created without
     * this bundle would fail in onStart.
     */
    public static ClassBrandVideoFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ClassBrandVideoFragment fragment = new ClassBrandVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_common_refresh_listview, container, false);
        // The delete dialog is built before the list so that showCancelDailog can use it as soon
        // as rows exist.
        initDialog();
        initView(view);
        return view;
    }

    /**
     * 初始化弹框
     */
    private void initDialog() {
        deleteDialog = new DeleteDialog(getActivity());
        // Only the confirming position comes back through deleteCallback, and it is passed on
        // unchanged to sumbitDeleteQus.
        deleteDialog.showOneButtonSetText(getString(R.string.sure), mContext.getString(R.string.are_you_sure_to_del_video));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                sumbitDeleteQus(position);
            }
        });
    }

    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);
        refreshListView = find(view, R.id.listview);
        // The adapter starts with no data; handleHttpResult fills it after each list response.
        commonAdapter = new ClassBrandVideoAdapter(getActivity(), null, R.layout.fragment_class_brand_video_album);
        ((ClassBrandVideoAdapter) commonAdapter).setCallBack(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page, so the adapter is handed page 1.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Row positions from the list include header views, so they are shifted into
                // adapter positions: with one header, pos 1 becomes item 0, and a tap on the
                // header gives -1 and is ignored.
                int position = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: pos=" + position + ",id=" + id);
                if (position >= 0) {
                    Intent i = new Intent(getActivity(), ClassBrandDetailActivity.class);
                    ClassBrandVideoBean bean = (ClassBrandVideoBean) commonAdapter.getItem(position);
                    i.putExtra("ClassBrandVideoBean", bean);
                    i.putExtra("classId", classId);
                    i.putExtra("id", bean.getId());
                    i.putExtra("isVideo", true);
                    // The detail screen receives the whole bean together with the class id and
                    // video id, and it is opened for a result with request code 2.
                    startActivityForResult(i, 2);
                    getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    private void reqeustNetworkData() {
        loadFinish = false;// 开始请求网络时当前值为false
        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        // The tag includes the type, e.g. "ClassBrandVideoFragment_2", while delete and like
        // requests use the bare TAG.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + type, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // Clearing the flag here rather than when the request starts means a failed reload
                // after a class change is retried on the next onPageSelected.
                isClassIdChanged = false;
                ((ClassBrandVideoAdapter) commonAdapter).handleHttpResult(response, PageNum, ClassBrandVideoBean.class,
                        httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // getString needs the fragment to be attached, so the toast is skipped once it has
                // been removed; the fail message is still posted.
                if (isAdded()) {
                    Util.toast(getString(R.string.error_network_wrong));
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * The position comes from the dialog, while the id sent in the request comes from the bean
     * field that refresh set for the same tap.
     */
    private void sumbitDeleteQus(final int position) {
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Only code "0" counts as success; any other code, or a missing "code" key
                    // that throws JSONException, shows the failure toast and leaves the list as it
                    // is.
                    if (response.getString("code").equals("0")) {
                        List<ClassBrandVideoBean> list = commonAdapter.getDatas();
                        // Removal by index assumes the adapter list has not changed since the
                        // dialog opened; the list is not fetched again.
                        list.remove(position);
                        commonAdapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            ((ClassBrandVideoActivity) getActivity()).refreshData();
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

    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);// 查询
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // "scps" is sent only when the user's sid equals the current class id; otherwise it is
        // left out.
        if (TextUtils.equals(sid, classId)) {
            req.put("scps", sid);
        }
        req.put("currpage", "" + PageNum);
        req.put("classid", classId);
        req.put("type", String.valueOf(type));
        return req.getJsonObject();
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        // getArguments must be non-null here, which newInstance guarantees.
        type = bundle.getInt("type");
        LogUtil.d(TAG, "onStart: type=" + type);

        // Every onStart refreshes sid and reloads from page 1, so the list is fetched again each
        // time the fragment becomes visible.
        sid = LemiApp.getInstance().getMy().getSid();
        PageNum = 1;
        reqeustNetworkData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged: type=" + type);
    }

    /**
     * 班级id有更新
     */
    public void setClassId(String classId) {
        // An equal id, including null on both sides, leaves the flag untouched, so reselecting the
        // same class causes no reload.
        if (!TextUtils.equals(this.classId, classId)) {
            this.classId = classId;
            isClassIdChanged = true;
        }
    }

    public void onPageSelected() {
        // Reloads when the adapter holds no rows or the class has changed; if commonAdapter is
        // null, only the flag decides.
        if ((commonAdapter != null && commonAdapter.getCount() == 0) || isClassIdChanged) {
            loadingView.setVisibility(View.VISIBLE);
            PageNum = 1;
            reqeustNetworkData();
        }
    }

    @Override
    public void refresh(int pos) {
    }

    @Override
    public void refresh(int type, int pos) {
        // The item is stored before the switch so that the play, delete and like paths all use the
        // same bean.
        bean = (ClassBrandVideoBean) commonAdapter.getItem(pos);
        switch (type) {
            case R.id.show_imageview:   // 播放视频
                if (bean != null) {
                    // Playback needs an available network; on WiFi it starts directly, and on any
                    // other network the data-charge prompt asks first.
                    if (Util.isNetWorkAvailable(getActivity())) {
                        if (Util.isWIFIConnect(getActivity())) {
                            playVideo();
                        } else {
                            showTipDialog();
                        }
                    } else {
                        Util.toast("当前网络不可用!");
                    }
                }
                break;
            case R.id.delete_linear:   // 删除
                showCancelDailog(pos);
                break;
            case R.id.praise_linear:   // 点赞
                sumbitPraiseQue();
                break;
        }


    }

    /**
     * 弹出流量提醒
     */
    private void showTipDialog() {

        // A prompt that is still showing is dismissed first, so repeated taps leave only one open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage("您正在使用非wifi网络，播放将产生流量费用");
        builder.setCancelable(true);
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Playback uses the bean field at the moment the user confirms.
                playVideo();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        LogUtil.i(TAG, "视频地址videoUrl=" + bean.getVideourl() + ",id=" + bean.getId());
        MixinVideoPlayerActivity.go2MixinVideoPlayer(getActivity(), false, bean.getVideourl(),
                bean.getId());
    }

    /**
     * 弹出删除确认框
     */
    protected void showCancelDailog(int positions) {
        // The confirmation dialog opens only if the adapter returns an item at that position.
        if (commonAdapter.getItem(positions) != null) {
            deleteDialog.showDeleteDialog(positions);
        }

    }

    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_DELETE_DEDIO);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", "0");
        req.put("classid", classId);
        // Without a stored bean the request goes out with no "id".
        if (bean != null){
            req.put("id", bean.getId());
        }
        return req.getJsonObject();
    }

    private void sumbitPraiseQue() {
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait), false);
        JsonRequest jsonRequest = getPraiseParams();
        JSONObject jsonObject = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // On code "0" the stored count is parsed as an integer, e.g. "5" becomes "6",
                    // and praisestate is set to "1". Any other code shows the already-liked
                    // message.
                    if (response.getString("code").equals("0")) {// 0 -点赞成功
                        if (bean != null) {
                            Util.toast(R.string.praise_success);
                            // A praisecount that does not parse as an integer throws
                            // NumberFormatException here, which the JSONException catch does not
                            // handle.
                            int praiseCount = Integer.valueOf(bean.getPraisecount());
                            praiseCount++;
                            bean.setPraisecount(String.valueOf(praiseCount));
                            bean.setPraisestate("1");
                            commonAdapter.notifyDataSetChanged();
                            if (getActivity() != null) {
                                ((ClassBrandVideoActivity) getActivity()).refreshData();
                            }
                        }
                    } else {
                        Util.toast(R.string.you_had_already_set_top);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.praise_failed);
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

    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_PRAISE);
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        req.put("praisename", LemiApp.getInstance().getMy().getUserName());
        // Reads the operator mobile and user name for the like request; "type" is always "1" here,
        // unlike the list request's type.
        req.put("opermobile", bean.getOpermobile());
        req.put("type", "1");
        if (bean != null){
            req.put("id", bean.getId());
        }
        return req;
    }

    /**
     * Lets the host force a reload from the first page, with the loading view shown while it runs.
     */
    public void onDataChange() {
        loadingView.setVisibility(View.VISIBLE);
        PageNum = 1;
        reqeustNetworkData();
    }
}
