/*
 * Shows a paged, pull-to-refresh list of the selected class's carousel ("轮播") album pictures and
 * lets the user cancel the carousel for one picture or for all of them. initData takes the class
 * and sid from the app, and initView wires the adapter and buttons. requestNetworkData posts a
 * query built from PageNum and classid, and the adapter parses the reply and reports through
 * httpHandler. Each cancel path goes from a confirm dialog to a POST; when the reply code is "0"
 * it resets PageNum to 1 and reloads. Choosing another class in SelClassesByGradeActivity comes
 * back through onActivityResult and reloads the list the same way.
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
import com.norneren.classbrand.adapter.ClassBrandAlbumAdapter;
import com.norneren.classbrand.bean.ClassBrandAlbumBean;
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
 * Implements CommonAdapter.CallBack so the adapter's row buttons report back through refresh(flag,
 * pos).
 */
public class ClassBrandAlbumCycleActivity extends LemePLVBaseActivity implements
        CommonAdapter.CallBack{

    private String TAG = ClassBrandAlbumCycleActivity.class.getSimpleName();
    /**
     * One-based page sent as currpage. Pull-down, a class change and a successful cancel reset it
     * to 1, and pull-up raises it by one.
     */
    private int PageNum = 1;
    private String classid;
    private String classname;
    private TextView tv_class_name;
    /**
     * Set in initData. getParams_2 compares it with classid, and the cancel-all request sends it.
     */
    private String sid = "";
    /**
     * Row picked through refresh(flag, pos) and read by getCancelOneCyCleDataParams. It keeps that
     * value until the next row callback.
     */
    private ClassBrandAlbumBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_cycle);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // classid and classname start from the app's selected class; onActivityResult replaces
        // them later.
        Classes classes = getApp().getSelClass();
        classid = classes.getClassid();
        classname = classes.getClassname();
        sid=getApp().getMy().getSid();
    }

    @Override
    protected void initView() {
        super.initView();
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // A non-empty "title" extra replaces the default "轮播列表" (carousel list) heading.
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("轮播列表");
        }
        tv_class_name = (TextView)findViewById(R.id.tv_class_name);
        tv_class_name.setText(classname);

        emptyView = findViewById(R.id.empty_list_item);
        loadingView = findViewById(R.id.ly_loading);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        TextView tv_view_data = (TextView) findViewById(R.id.tv_view_data);
        // This view acts as the "cancel all carousel" button, and its clicks go to the
        // tv_view_data case in onClick.
        tv_view_data.setText("全部取消轮播");
        tv_view_data.setOnClickListener(this);

        // The adapter starts with no data and is filled by handleHttpResult. setCallBack routes
        // row button clicks to refresh(flag, pos).
        commonAdapter = new ClassBrandAlbumAdapter(this, null,
                R.layout.item_classbrand_album);
        ((ClassBrandAlbumAdapter) commonAdapter).setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_select_class).setOnClickListener(this);

    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Pull-down restarts at page 1, so handleHttpResult receives PageNum 1.
                        PageNum = 1;
                        requestNetworkData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The next page is requested only when loadFinish is true; otherwise
                        // LOAD_ALL_DATA_SUCCESS is sent to httpHandler in place of a request.
                        if (loadFinish) {
                            PageNum++;
                            requestNetworkData();
                        } else {
                            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                        }
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                    }
                });

        refreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        int finalPosition = position
                                - refreshView.getRefreshableView()
                                .getHeaderViewsCount();
                    }
                });
    }

   @Override
    protected void requestNetworkData() {
        // Params are built from PageNum and classid at call time, so callers set those fields
        // before calling.
        JsonRequest params = getParams_2();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.i(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // handleHttpResult gets the current PageNum and the bean class to parse
                        // rows with, and posts its outcome to httpHandler.
                        LogUtil.i(TAG, result.toString());
                        ((ClassBrandAlbumAdapter) commonAdapter)
                                .handleHttpResult(result, PageNum,
                                        ClassBrandAlbumBean.class,httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        Util.toast(getString(R.string.error_network_wrong));

                        // PageNum is left as it was set before the request, and the base handler
                        // receives LOAD_REFRESH_DATA_FAIL.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    /**
     * 获取参数
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "70");
        params.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM);
        params.put("cid", getApp().getCid());
        params.put("tid", "0");
        // The page is sent as text; for example, PageNum 2 becomes "2".
        params.put("currpage", "" + PageNum);
        params.put("classid", classid);
        // scps is added only when sid and classid hold the same text. TextUtils.equals also counts
        // two nulls as equal, while "" and null differ.
        if (TextUtils
                .equals(sid, classid)) {
            params.put("scps", sid);
        }
        // cycle is "1" in this list query, against "0" in the single-cancel request.
        params.put("type", "2");
        params.put("cycle", "1");
        return params;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_select_class:
                SelClassesByGradeActivity.go2SelectClasses(this,true,false,false,null);
                break;
            case R.id.tv_view_data:
                // The dialog opens only when the adapter has rows. With none, a toast says there
                // are no carousel pictures now.
                if (commonAdapter.getCount()>0) {
                    showCancelAllCycleDialog();
                }else{
                    Util.toast("当前没有轮播的图片");
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Running after super.finish, this gives the left-to-right animation to every path that
        // calls finish, including the back button.
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    /**
     * The dialog's position argument is ignored, and confirming calls cancelCycleData2Server.
     */
    private void showCancelAllCycleDialog() {
        DeleteDialog d = new DeleteDialog(this);
        String title = "是否全部取消轮播？";
        d.showOneButtonSetText(getString(R.string.txt_confirm), title);
        d.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelCycleData2Server();
            }
        });
        d.show();
    }

    /**
     * Confirming calls cancelOneCyCleData2Server, which reads the bean saved by refresh(flag,
     * pos).
     */
    private void showCancelOneCycleDialog() {
        DeleteDialog d = new DeleteDialog(this);
        String title = "是否取消轮播？";
        d.showOneButtonSetText(getString(R.string.txt_confirm), title);
        d.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelOneCyCleData2Server();
            }
        });
        d.show();
    }

    @Override
    public void refresh(int flag, int pos) {
        // bean is set for every flag before the switch, but only delete_linear opens the cancel
        // dialog.
        bean = (ClassBrandAlbumBean) commonAdapter.getItem(pos);
        switch (flag){
            case R.id.delete_linear:
                showCancelOneCycleDialog();
                break;
        }
    }



    /**
     * The one-argument callback does nothing on this screen.
     */
    @Override
    public void refresh(int pos) {

    }


    /**
     * 全部取消轮播
     */
    private void cancelCycleData2Server() {
        Util.showProgress(this,
                getString(R.string.submit_request_please_wait));
        // The cancel-all params carry cid and sid but no classid or picture id.
        final JSONObject jsonObject = getCancelCycleDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "delData2Server: response=" + result);
                        Util.hideProgress();
                        // Only a code of "0" counts as success. optString gives "" for a missing
                        // code, so that case shows "取消失败" (cancel failed).
                        if ("0".equals(result.optString("code"))) {
                            Util.toast("取消成功");
                            // Only the cancel-all path sets result 1 for the calling screen;
                            // single cancel sets no result.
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
                        // On a network error the progress dialog is closed and the list is left
                        // unchanged.
                        Util.hideProgress();
                    }
                });
    }

    private JsonRequest getCancelCycleDataParams() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "70");
        params.put("action", "81");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        params.put("sid", sid);
        params.put("funType", "2");
        return params;
    }

    /**
     * Same flow as cancelCycleData2Server, but built from getCancelOneCyCleDataParams and without
     * setResult.
     */
    private void cancelOneCyCleData2Server() {
        Util.showProgress(this,
                getString(R.string.submit_request_please_wait));
        final JSONObject jsonObject = getCancelOneCyCleDataParams().getJsonObject();
        LogUtil.d(TAG, "cancelOneCyCleData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "cancelOneCyCleData2Server: response=" + result);
                        Util.hideProgress();
                        if ("0".equals(result.optString("code"))) {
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
        JsonRequest params = new JsonRequest();
        params.put("cmd", "70");
        params.put("action", "79");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        // When bean is null the id key is left out of the request.
        if (bean!=null)
        params.put("id", bean.getId());
        // sid is read fresh from the app here, not from the sid field.
        params.put("sid", LemiApp.getInstance().getMy().getSid());
        params.put("cycle","0");
        params.put("funType", "2");
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is picked by resultCode, not requestCode, so any returning activity that sets
        // SELECT_CLASS is handled here.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:// 更换班级
                if (data != null) {
                    String classid = data
                            .getStringExtra("classid");
                    String className = data.getStringExtra("classname");
                    LogUtil.i(TAG, "classid=" + classid + ",className="
                            + className);
                    // The list reloads from page 1 only when a different class comes back; picking
                    // the current class changes nothing.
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
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus TAG, the same string onPageEnd uses in onPause, so start
        // and end pair up.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
