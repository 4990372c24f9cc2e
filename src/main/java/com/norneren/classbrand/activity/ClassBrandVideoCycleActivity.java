/*
 * Shows a paged pull-to-refresh list of the selected class's carousel videos, limited to teacher
 * posts, and lets the user play one or cancel the carousel for one item or for all of them.
 * initData takes the class id, class name and sid from the app. initView shows the class name and
 * attaches an empty ClassBrandVideoAdapter, so initData has to run before initView. Pull gestures,
 * cancels and class switches change PageNum and then call requestNetworkData, which hands each
 * response to the adapter together with httpHandler. Adapter taps come back through refresh(type,
 * pos), which stores the tapped item in bean. Playback and the single-item cancel both read that
 * shared field.
 */
package com.norneren.classbrand.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.classbrand.adapter.ClassBrandVideoAdapter;
import com.norneren.classbrand.bean.ClassBrandVideoBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 班级展示视频轮播列表
 */

public class ClassBrandVideoCycleActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack {

    private String TAG = ClassBrandVideoCycleActivity.class.getSimpleName();

    /**
     * Page number sent as currpage. Pull-down, a successful cancel and a class change reset it to
     * 1, and pull-up adds 1. The value at the time of the response is also passed to
     * handleHttpResult.
     */
    private int PageNum = 1;

    private TextView tv_class_name;

    private String classid, classname;
    /**
     * Taken from the app's current user. getParams_2 compares it with classid to decide whether to
     * send scps, and the cancel-all request sends it as sid.
     */
    private String sid = "";
    /**
     * Item last handed to refresh(type, pos). getCancelOneCyCleDataParams and playVideo both read
     * it, and it stays null until the first adapter callback.
     */
    private ClassBrandVideoBean bean;

    /**
     * Kept in a field so showTipDialog can dismiss a tip that is still showing before it builds a
     * new one.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_cycle);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();

        Classes classes = getApp().getSelClass();
        classid = classes.getClassid();
        classname = classes.getClassname();

        sid = getApp().getMy().getSid();
    }

    @Override
    protected void initView() {
        super.initView();

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("视频轮播列表");
        }

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        // Needs classname from initData. If the field is still null, the label is simply blank.
        tv_class_name.setText(classname);

        emptyView = findViewById(R.id.empty_list_item);

        loadingView = findViewById(R.id.ly_loading);

        // 下拉刷新的view和adapter的初始化,
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // 全部取消轮播
        TextView tv_view_data = (TextView) findViewById(R.id.tv_view_data);
        tv_view_data.setText("全部取消轮播");
        tv_view_data.setOnClickListener(this);

        // The adapter starts with no data. Rows appear only after handleHttpResult processes a
        // server response.
        commonAdapter = new ClassBrandVideoAdapter(this, null, R.layout.fragment_class_brand_video_album);
        // Registering this activity as the callback routes adapter button taps to refresh(type,
        // pos).
        commonAdapter.setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // 返回
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_select_class).setOnClickListener(this);

    }

    @Override
    protected void setListenerToView() {

        super.setListenerToView();

        // 设置PullRefresh刷新的事件,
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // PullToRefreshListView上次更新的时间label,
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 before the request makes the reload start from the first
                // page instead of appending.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base class. When it is true, the next page is
                // requested. Otherwise the handler is told that all data is already loaded.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
                // 发送hanlder消息,
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // headerView的占位,
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // 获取参数,
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.i(TAG, requestParams.toString());
        // On success the raw response, the current PageNum, the item class and httpHandler go to
        // the adapter, which parses the response and signals the handler. On a network error the
        // user gets a toast and the handler receives LOAD_REFRESH_DATA_FAIL.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                ((ClassBrandVideoAdapter)commonAdapter).handleHttpResult(response, PageNum, ClassBrandVideoBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 班级视频2：仅显示老师发
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "70");
        request.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        // scps is added only when the user's sid equals the class id. For example, sid "5" with
        // classid "5" adds scps "5", while classid "7" leaves it out.
        if (TextUtils.equals(sid, classid)) {
            request.put("scps", sid);
        }
        // Sent as a string, so PageNum 3 becomes "3".
        request.put("currpage", PageNum + "");
        request.put("classid", classid);
        // type "2" together with cycle "1" limits the query to teacher-posted videos that are in
        // the carousel.
        request.put("type", "2"); // 2=仅显示老师发
        request.put("cycle", "1"); // 1:轮播
        return request;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_select_class: // 切换班级
                // The class chosen here comes back through onActivityResult under the SELECT_CLASS
                // result code.
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.tv_view_data: // 全部取消轮播
                // The confirmation dialog is shown only when the adapter holds at least one row.
                // An empty list gives a toast and sends no request.
                if (commonAdapter.getCount() > 0) {
                    showCancelAllCycleDialog();
                } else {
                    Util.toast("当前没有轮播的视频");
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish means every close, including onBackPressed from the back button, plays
        // the left-to-right exit animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * 全部取消轮播
     */
    private void showCancelAllCycleDialog() {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否全部取消轮播？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The position argument from the dialog is ignored. The cancel applies to every
                // carousel video, not to a row.
                cancelCycleData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * 单个取消轮播
     */
    private void showCancelOneCycleDialog() {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否取消轮播？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The single-item cancel targets whatever bean held when the delete button was
                // tapped.
                cancelOneCyCleData2Server();
            }
        });
        deleteDialog.show();
    }

    // 全部取消轮播数据提交
    private void cancelCycleData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        // request参数
        JSONObject requestParams = getCancelCycleDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();

                // Only code "0" counts as success. optString returns an empty string when the key
                // is missing, so a response without a code shows the failure toast.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("取消成功");
                    // Result code 1 lets the caller know the carousel set changed. The list is
                    // then reloaded from page 1.
                    setResult(1);
                    PageNum = 1;
                    requestNetworkData();
                } else {
                    Util.toast("取消失败");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * The cancel-all request carries action "81", funType "3" and the stored sid. It includes no
     * class id or item id.
     */
    private JsonRequest getCancelCycleDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "70");
        request.put("action", "81");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", this.sid);
        request.put("funType", "3");
        return request;
    }

    private void cancelOneCyCleData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        // request参数
        JSONObject requestParams = getCancelOneCyCleDataParams().getJsonObject();
        LogUtil.d(TAG, "cancelOneCyCleData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "cancelOneCyCleData2Server: response=" + response);
                Util.hideProgress();

                if ("0".equals(response.optString("code"))) {
                    Util.toast("取消成功");
                    PageNum = 1;
                    requestNetworkData();
                } else {
                    Util.toast("取消失败");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getCancelOneCyCleDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "70");
        request.put("action", "79");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        // When no item has been tapped yet, bean is null and the request goes out without an id.
        if (bean != null) {
            request.put("id", bean.getId());
        }
        // Unlike the cancel-all request, this sid is read fresh from the app instead of from the
        // sid field.
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        // cycle "0" is the opposite of the "1" used in the list query.
        request.put("cycle", "0"); // 0:取消轮播
        request.put("funType", "3");
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any child activity that returns
        // SELECT_CLASS is handled here.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS: // 选择班级返回
                if (data != null) {
                    String classid = data.getStringExtra("classid");
                    String classname = data.getStringExtra("classname");
                    LogUtil.i(TAG, "classid=" + classid + ",className=" + classname);

                    // The list reloads only when a different class is picked. For example, current
                    // "12" and picked "12" leaves everything as it is, while picked "15" updates
                    // the label, resets the page and re-queries.
                    if (!this.classid.equals(classid)) {
                        this.classid = classid;
                        this.classname = classname;
                        tv_class_name.setText(classname);
                        PageNum = 1;
                        requestNetworkData();
                    }
                }
                break;
        }
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // bean is overwritten before the type is checked, so both play and cancel act on the row
        // at pos.
        bean = (ClassBrandVideoBean) commonAdapter.getItem(pos);

        switch (type) {
            case R.id.show_imageview: // 播放
                if (bean != null) {
                    // With no network the user gets a toast. On Wi-Fi the player opens directly.
                    // On any other connection the data-charge tip appears first, and playVideo
                    // runs only if the user taps continue.
                    if (Util.isNetWorkAvailable(this)) {
                        if (Util.isWIFIConnect(this)) {
                            LogUtil.i(TAG, "视频地址videoUrl=" + bean.getVideourl() + ",id=" + bean.getId());
                            MixinVideoPlayerActivity.go2MixinVideoPlayer(this, false, bean.getVideourl(), bean.getId());
                        } else {
                            showTipDialog();
                        }
                    } else {
                        Util.toast("当前网络不可用!");
                    }
                }
                break;
            case R.id.delete_linear: // 取消轮播
                showCancelOneCycleDialog();
                break;
        }
    }

    /**
     * 显示播放提示,
     */
    private void showTipDialog() {
        // Dismissing any earlier tip prevents two tips from stacking when play is tapped again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示").setMessage("您正在使用非wifi网络，播放将产生流量费用").setCancelable(true).setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 播放视频
                playVideo();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        // Uses bean as it was set by the refresh call that opened the tip.
        LogUtil.i(TAG, "视频地址videoUrl=" + bean.getVideourl() + ",id=" + bean.getId());
        MixinVideoPlayerActivity.go2MixinVideoPlayer(ClassBrandVideoCycleActivity.this, false, bean.getVideourl(), bean.getId());
    }
}
