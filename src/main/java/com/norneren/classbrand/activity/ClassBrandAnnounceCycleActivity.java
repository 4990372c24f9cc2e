/*
 * Shows the announcements that are currently in rotation for one class, page by page, and lets the
 * user cancel one of them or all of them. initData reads the class id, class name and school id
 * from the app, and initView then shows that class name. The list request is built from PageNum,
 * classid and sid. Its response goes to the adapter together with httpHandler, which moves the
 * base activity between its refresh states. Each cancel first asks for confirmation in a dialog,
 * then sends its own POST, and on success reloads the list from page 1. Picking a different class
 * comes back through onActivityResult and reloads the list for that class.
 */
package com.norneren.classbrand.activity;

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
import com.norneren.classbrand.adapter.ClassBrandAnnounceAdapter;
import com.norneren.classbrand.bean.AnnounceBean;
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
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 班牌通知轮播列表
 */
public class ClassBrandAnnounceCycleActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack {

    /**
     * Used as the log tag and as the request tag passed to MyRequest. It is also appended to the
     * analytics page name.
     */
    private String TAG = ClassBrandAnnounceCycleActivity.class.getSimpleName();

    /**
     * Current page, counted from 1 and sent as currpage. Pull-down, a class change and a
     * successful cancel set it back to 1; pull-up increments it. It is also passed to the
     * adapter's result handler.
     */
    private int PageNum = 1;
    /**
     * School id of the current user. It is compared with classid to decide whether scps is sent,
     * and it is the sid sent with cancel-all.
     */
    private String sid = "";

    private TextView tv_class_name;
    private String classid;
    private String classname;
    /**
     * Item whose button was tapped last, set in refresh(type, pos) before the dialog opens. The
     * single-cancel parameters read it and leave out the id key while it is null.
     */
    private AnnounceBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_cycle);
        // initView shows classname, which initData sets, so the base flow has to run initData
        // before initView.
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // The class used is whichever class is selected app-wide when the screen opens.
        Classes classes = getApp().getSelClass();
        classid = classes.getClassid();
        classname = classes.getClassname();
        sid = getApp().getMy().getSid();
    }

    @Override
    protected void initView() {
        super.initView();

        TextView textView = (TextView) findViewById(R.id.tv_common_title);

        // An optional "title" extra replaces the default heading. A missing or empty extra falls
        // back to the built-in text.
        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("轮播列表");
        }

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_class_name.setText(classname);

        // Inherited fields, assigned here so the base activity can switch between its loading,
        // empty and list views.
        emptyView = findViewById(R.id.empty_list_item);
        loadingView = findViewById(R.id.ly_loading);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        TextView tv_view_data = (TextView) findViewById(R.id.tv_view_data);

        tv_view_data.setText("全部取消轮播");

        // The title bar's right-hand text serves as the cancel-all button. onClick handles it by
        // its view id.
        tv_view_data.setOnClickListener(this);

        // The adapter starts without data. The cast is needed because commonAdapter is declared as
        // the base CommonAdapter type.
        commonAdapter = new ClassBrandAnnounceAdapter(this, null, R.layout.item_class_brand_announce);
        ((ClassBrandAnnounceAdapter) commonAdapter).setCallBack(this);

        // The adapter is attached to the inner ListView that the pull-to-refresh wrapper holds.
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_select_class).setOnClickListener(this);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down stamps the header with the current date and time in abbreviated form,
                // then reloads from page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only while loadFinish is true. Otherwise the handler
                // gets LOAD_ALL_DATA_SUCCESS so the pull-up indicator can end.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Subtracts the header rows so that position indexes the adapter's data rather
                // than the ListView rows.
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The body is built from the current PageNum and classid, so callers update those fields
        // before calling this.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // The adapter gets the raw response, the page number, the item class to parse and
                // the handler to notify.
                LogUtil.i(TAG, result.toString());
                ((ClassBrandAnnounceAdapter) commonAdapter).handleHttpResult(result, PageNum, AnnounceBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // A network failure shows a toast and sends LOAD_REFRESH_DATA_FAIL so the refresh
                // state can end.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });

    }

    /**
     * Builds the list query. cmd, action, tid "0", cycle "1" and type "2" are fixed; only currpage
     * and classid change. scps is added only when the selected id is the school's own sid. For
     * example, sid "S1" with classid "S1" adds scps "S1", while classid "C7" sends no scps.
     */
    private JsonRequest getParams_2() {

        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_QUEARY_CLASS_BRAND_ANNOUNCE);
        req.put("cid", this.getApp().getCid());
        req.put("tid", "0");
        // Converted to text by concatenation, so page 3 is sent as "3".
        req.put("currpage", "" + PageNum);
        req.put("classid", classid);
        if (TextUtils.equals(sid, classid)) {
            req.put("scps", sid);
        }
        req.put("cycle", "1");
        req.put("type", "2");
        return req;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.ll_select_class:
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.tv_view_data:
                // getCount reflects only the rows loaded so far. With none loaded, a toast is
                // shown instead of the dialog.
                if (commonAdapter.getCount() > 0) {
                    showCancelAllCycleDialog();
                } else {
                    Util.toast("当前没有轮播的通知");
                }
                break;


        }
    }

    /**
     * 全部取消轮播对话框样式
     */
    private void showCancelAllCycleDialog() {

        // The dialog has a single confirm button. The position argument of its callback is ignored
        // here.
        DeleteDialog deleteDialog = new DeleteDialog(this);

        String title = "是否全部取消轮播？";

        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);

        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelCycleData2Server();
            }
        });

        deleteDialog.show();

    }

    /**
     * 取消当前轮播对话框
     */
    private void showCancelOneCycleDialog() {

        DeleteDialog deleteDialog = new DeleteDialog(this);

        String title = "是否取消轮播？";

        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);

        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelOneCyCleData2Server();
            }
        });

        deleteDialog.show();

    }

    /**
     * 向服务器提交取消全部轮播
     */
    private void cancelCycleData2Server() {

        // The progress dialog shown here is hidden in both the success and the error callback.
        Util.showProgress(ClassBrandAnnounceCycleActivity.this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getCancelCycleDataParams().getJsonObject();

        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "delData2Server: response=" + result);
                Util.hideProgress();
                // Only the code "0" counts as success. Any other code, or no code at all, shows
                // the failure toast and leaves the list as it is.
                String code = result.optString("code");
                if ("0".equals(code)) {
                    Util.toast("取消成功");
                    // Result 1 makes ClassBrandAnnounceManageActivity reload all of its pages when
                    // this screen closes. Only cancel-all sets it; the single cancel does not.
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
     * 取消全部轮播的参数
     */
    private JsonRequest getCancelCycleDataParams() {
        // Uses the same cmd as the list query with action "81". It sends sid and funType "1" but
        // no class id.
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "70");
        jsonRequest.put("action", "81");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", LemiApp.getInstance().getCid());
        jsonRequest.put("sid", sid);
        jsonRequest.put("funType", "1");
        return jsonRequest;
    }

    /**
     * 取消当前一个轮播
     */
    private void cancelOneCyCleData2Server() {

        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getCancelOneCyCleDataParams().getJsonObject();

        LogUtil.d(TAG, "cancelOneCyCleData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "cancelOneCyCleData2Server: response=" + result);
                Util.hideProgress();
                String code = result.optString("code");
                if ("0".equals(code)) {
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

    /**
     * 取消当前一个轮播的参数
     */
    private JsonRequest getCancelOneCyCleDataParams() {

        // Uses the same cmd with action "79". It sends the tapped item's id, cycle "0", and the
        // sid read fresh from the app rather than from the field.
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "70");
        jsonRequest.put("action", "79");
        jsonRequest.put("tid", "0");
        jsonRequest.put("cid", LemiApp.getInstance().getCid());
        // bean is set by refresh(type, pos) before the dialog can open. Without it the request
        // goes out without an id.
        if (bean != null) {
            jsonRequest.put("id", bean.getId());
        }
        jsonRequest.put("sid", LemiApp.getInstance().getMy().getSid());
        jsonRequest.put("cycle", "0");
        jsonRequest.put("funType", "1");
        return jsonRequest;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any screen that returns SELECT_CLASS is
        // handled here.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    String classid = data.getStringExtra("classid");
                    String className = data.getStringExtra("classname");

                    LogUtil.i(TAG, "classid=" + classid + ",className=" + className);
                    // Choosing the class already shown changes nothing and does not reload. A
                    // different class resets to page 1 and refetches.
                    if (!this.classid.equals(classid)) {
                        this.classid = classid;
                        this.classname = className;
                        tv_class_name.setText(className);
                        PageNum = 1;

                        requestNetworkData();

                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide animation on every finish, including the back button.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG, and onPageEnd in onPause closes it under
        // the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        //umeng 每次运行时参数统计
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * The single-argument callback does nothing; only refresh(type, pos) reacts.
     */
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // The tapped item is stored for every callback type, but only the delete icon opens the
        // cancel dialog.
        bean = (AnnounceBean) commonAdapter.getItem(pos);
        switch (type) {
            case R.id.iv_announce_delete:
                showCancelOneCycleDialog();
                break;
        }
    }
}
