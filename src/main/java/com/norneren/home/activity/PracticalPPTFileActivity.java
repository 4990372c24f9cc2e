/*
 * Shows a paged pull-to-refresh list of teaching-plan entries for the practice id passed in the
 * intent extra "id", and lets the user delete an entry or open the add screen. Every list query
 * posts the current PageNum as "currpage" and hands the response, page number and httpHandler to
 * the adapter. Pulling down resets to page 1, and pulling up moves to the next page only when
 * loadFinish is true. A delete targets the bean captured from the row's delete icon. A successful
 * delete, or a return from the add screen with result code 1, reloads from page 1.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.PracticalPPTAdapter;
import com.norneren.home.bean.PracticalPPTBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 实践活动教案列表
 *
 */
public class PracticalPPTFileActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {

    private String TAG = PracticalPPTFileActivity.class.getSimpleName();

    private ImageView               back;                   // 返回

    /**
     * 1-based page sent as "currpage"; every full reload sets it back to 1 before querying.
     */
    private int         PageNum    = 1;                     // 默认请求第1页
    /**
     * Replaced in initData by the "id" extra, which is null if the extra is missing; sent as
     * "practiceId" in both query and delete requests.
     */
    private String      id = "";      // id

    /**
     * Row picked through the delete icon, read later by getDelDataParams; if still null, the
     * delete request goes out without an "id" field.
     */
    private PracticalPPTBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview2);

        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        id = getIntent().getStringExtra("id");

    }

    @Override
    protected void initView() {
        // setListenerToView uses back and refreshView, so this method must have run first or those
        // calls hit null fields.
        back = (ImageView)findViewById(R.id.back);

        //标题
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        int right = R.string.add;
        tv_right.setText(right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        TextView tv_common_title = (TextView)findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        }else {
            tv_common_title.setText("实践活动教案");
        }

        loadingView         = findViewById(R.id.ly_loading);
        emptyView           = findViewById(R.id.empty_list_item);
        refreshView         = (PullToRefreshListView)findViewById(R.id.listview);
        // Starts with no data; rows arrive through handleHttpResult after each query.
        commonAdapter       = new PracticalPPTAdapter(PracticalPPTFileActivity.this, null , R.layout.item_course_ppt);
        commonAdapter.setCallBack(new CommonAdapter.CallBack() {
            @Override
            public void refresh(int pos) {

            }

            @Override
            public void refresh(int type, int pos) {
                switch (type) {
                    case R.id.iv_delete:
                        // The row is stored before the dialog opens, so confirming later deletes
                        // the row that was tapped, not whatever is selected at that moment.
                        bean = ((PracticalPPTAdapter) commonAdapter).getItem(pos);
                        showDelDialog();
                        break;
                }
            }
        });
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    private void showDelDialog() {
        DeleteDialog tipDialog = new DeleteDialog(this);// 提示弹出框
        tipDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.are_you_sure_to_del)); //删除弹框
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The position argument is ignored; the target comes from the bean field.
                delData2Server();
            }
        });
        tipDialog.show();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        // 下拉刷新监听
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting here makes the request ask for page 1 again, whatever page was loaded
                // last.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // queryDataByServer sets loadFinish to false when it starts, so while a request is
                // pending this branch is skipped. Example: page 2 is loaded and loadFinish is
                // true, so PageNum becomes 3 and page 3 is requested. Otherwise only
                // LOAD_ALL_DATA_SUCCESS is sent to the handler.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        queryDataByServer();
    }

    /**
     * 查询数据
     */
    private void queryDataByServer() {
        // Blocks pull-up paging until something sets this flag back to true after the response.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Called on success as well, so a progress dialog opened elsewhere (for example by
                // a delete that triggers this reload) is closed.
                Util.hideProgress();
                LogUtil.d(TAG, "queryDataByServer: response=" + response);
                ((PracticalPPTAdapter)commonAdapter).handleHttpResult(response, PageNum, PracticalPPTBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error the loading view is hidden and the handler gets
                // LOAD_REFRESH_DATA_FAIL.
                loadingView.setVisibility(View.GONE);
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 查询参数
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "16");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("practiceId", id);
        // The page number is sent as a string, for example "3".
        req.put("currpage", PageNum + "");
        return req;
    }

    /**
     * 删除数据
     */
    private void delData2Server() {
        Util.showProgress(PracticalPPTFileActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                // optString returns "" when "code" is absent, so a reply without a code counts as
                // a failed delete.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    // After a delete, the list is reloaded from the first page.
                    PageNum = 1;
                    queryDataByServer();
                }else {
                    Util.toast("删除失败");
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "17");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if(bean != null) {
            req.put("id", bean.getId());
        }
        req.put("practiceId", id);
        return req;
    }

    // ============= OnClickListener =============

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                //跳转到添加界面
                Intent toNew = new Intent(PracticalPPTFileActivity.this, PracticalPPTFileNewActivity.class);
                toNew.putExtra("id", id);
                // Request code 1; onActivityResult checks only resultCode, which the add screen
                // sets to 1 after a successful save.
                startActivityForResult(toNew, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the headers are subtracted. Example: with one
        // header, tapping position 1 gives realPosition 0. The value is only logged.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, "onItemClick" + realPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode other than 1, such as a cancelled add screen, leaves the list unchanged.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name is mxVersion plus TAG, the same string that onPause passes to onPageEnd.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
    }
}
