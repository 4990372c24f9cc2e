/*
 * Shows a pull-to-refresh list of the people who praised an item given by the "id" extra, with the
 * "count" extra placed in the title. onCreate sets the layout and calls the base activity's
 * initActivity, and the overridden hooks below read the extras, build the list, attach the pull
 * and tap handlers and send the paged request. A "class" extra switches both the adapter mode and
 * the request form, which differ in endpoint and parameters. PageNum is shared by every path:
 * pull-down resets it to 1, pull-up advances it, and a failed later page steps it back.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.PraiseAdapter;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 点赞详情页面
 */
public class PraiseDetailActivity extends LemePLVBaseActivity {
    /**
     * Serves both as the log tag and as the request tag handed to MyRequest.
     */
    private String TAG = PraiseDetailActivity.class.getSimpleName();
    /**
     * Id of the praised item, sent as "id" in both request forms.
     */
    private String masterid;
    /**
     * Kept as the raw extra string; if the extra is absent, String.format writes "null" into the
     * title.
     */
    private String praiseCount;
    /**
     * One-based page index sent as "currpage"; the adapter also gets it to tell a fresh list from
     * an appended page.
     */
    private int PageNum = 1;
    private ImageView back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        masterid = getIntent().getStringExtra("id");
        praiseCount = getIntent().getStringExtra("count");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(String.format(getString(R.string.praise_acount), praiseCount));
        // The adapter starts with no data; rows arrive later through handleHttpResult in the
        // request callbacks.
        commonAdapter = new PraiseAdapter(this, null, R.layout.item_praise_detail);
        if (getIntent().hasExtra("class")){//班级品牌赞
            ((PraiseAdapter)commonAdapter).setClassBrand(true);
        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 before requesting makes the server return the first page and
                // the adapter treat the result as a fresh list.
                PageNum = 1;
                requestNetworkData();//请求网络数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base activity; only when it is true is the next page
                // requested, otherwise the handler gets LOAD_ALL_DATA_SUCCESS and no request is
                // made.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();//请求网络数据
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("position=" + position);
                if (commonAdapter.getDatas() != null && commonAdapter.getDatas().size() != 0 && position >= 0) {

                    // The list reports positions counting one leading row ahead of the data, so
                    // position 1 maps to the first bean at index 0.
                    PraisePeopleBean bean = (PraisePeopleBean) commonAdapter.getItem(position - 1);
                    // The web page address is built from the tapped bean's id and oper values.
                    String url = "http://www.app.example/share?id=" + bean.getId() + "&oper=" + bean.getOper() + "&t=5";

                    // The web view receives the address plus flags that hide its menu, enable
                    // sharing and set the home page title.
                    Intent goPersonInfo = new Intent(PraiseDetailActivity.this, WebViewActivity.class);
                    goPersonInfo.putExtra("outsideurl", url);//传递外部网页链接
                    goPersonInfo.putExtra("hideWebviewMenu", true);
                    goPersonInfo.putExtra("title",getString(R.string.home_page));
                    goPersonInfo.putExtra("setShare",true);
                    startActivity(goPersonInfo);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }

        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject jsonObject;
        // With a "class" extra the request goes to the shared JSON service with the class
        // parameters; otherwise it goes to a fixed endpoint with the item parameters.
        if (getIntent().hasExtra("class")){
            jsonObject = getClassParams().getJsonObject();
            MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface(){
                @Override
                public void onMySuccess(JSONObject response) {
                    LogUtil.d(TAG,"onMySuccess: response="+response);
                    ((PraiseAdapter)commonAdapter).handleHttpResult(response, PageNum, PraisePeopleBean.class, httpHandler);
                    // After the first page arrives the adapter is attached again to the list.
                    if (PageNum == 1) {
                        refreshListView.setAdapter(commonAdapter);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // On error a toast is shown, a pulled-up page is stepped back and the refresh ends.
                    error.printStackTrace();
                    Util.toast(getString(R.string.error_network_wrong));
                    if (PageNum > 1) {
                        PageNum--;
                    }
                    refreshListView.onRefreshComplete();
                }
            });
        }else {
            // Same success and error handling as the class branch; only the endpoint and
            // parameters differ.
            jsonObject = getParams_2().getJsonObject();
            MyRequest.requestPost("http://www.app.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    LogUtil.d(TAG, "onMySuccess: response=" + response);
                    ((PraiseAdapter)commonAdapter).handleHttpResult(response, PageNum, PraisePeopleBean.class, httpHandler);
                    if (PageNum == 1) {
                        refreshListView.setAdapter(commonAdapter);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    error.printStackTrace();
                    Util.toast(getString(R.string.error_network_wrong));
                    if (PageNum > 1) {
                        PageNum--;
                    }
                    refreshListView.onRefreshComplete();
                }

            });
        }
        // Logged after the request is queued; jsonObject holds whichever parameter set the branch
        // chose.
        LogUtil.d(TAG,"requestNetworkData: requestParams="+jsonObject);
    }

    /**
     * Builds the item-praise request: fixed cmd, action, tid and type values, plus the app's cid,
     * masterid and the current PageNum.
     */
    private JsonRequest getParams_2() {
        JsonRequest RequestParams = new JsonRequest();
        RequestParams.put("cmd", "103");
        RequestParams.put("action", "13");
        RequestParams.put("tid", "0");
        RequestParams.put("cid", getApp().getCid());
        RequestParams.put("id", masterid);
        RequestParams.put("type", "1");
        RequestParams.put("currpage", String.valueOf(PageNum));
        return RequestParams;
    }

    private JsonRequest getClassParams(){
        JsonRequest RequestParams = new JsonRequest();
        RequestParams.put("cmd", "70");
        RequestParams.put("action", ActionUtils.ACTION_CLASS_BRAND_PRAISE);
        RequestParams.put("tid", "0");
        RequestParams.put("cid", getApp().getCid());
        RequestParams.put("id", masterid);
        // "type" is copied from the "class" extra only when that extra reads as a non-null string;
        // otherwise the key is left out.
        if (getIntent().getStringExtra("class") != null){
            RequestParams.put("type", getIntent().getStringExtra("class"));
        }
        RequestParams.put("currpage", String.valueOf(PageNum));
        return RequestParams;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen with a left-to-right transition.
        switch (v.getId()) {

            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page key opened here is closed with the same key in onPause, so the two
        // calls must stay paired.
        MobclickAgent.onPageStart(UmengEventKey.praise_detail); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(PraiseDetailActivity.this,UmengEventKey.praise_detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.praise_detail);
        MobclickAgent.onPause(this);
    }


}
