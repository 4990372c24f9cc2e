/*
 * Shows the like details for one entry of today's expressions: a header filled from the
 * ExpressionBean passed in the intent, above a pull-to-refresh list of paged server results.
 * initData fills the header view from the bean, and initView adds that header to the list, so
 * initData must have run before initView. Pulling down reloads page 1 and pulling up asks for the
 * next page. Both go through requestNetworkData, which posts the query from doQuery and hands the
 * response, the current page number and the shared httpHandler to the adapter.
 */
package com.norneren.school.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ExpressiionDetailAdapter;
import com.norneren.school.bean.ExpressiionDetailBean;
import com.norneren.school.bean.ExpressionBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * @Description:今日表情详情界面
 */
public class ExpressionDetailActivity extends LemePLVBaseActivity {

    private static String TAG = ExpressionDetailActivity.class.getSimpleName();

    private View detailHeader;

    private ExpressionBean bean;

    private TextView mTitle; // 标题

    private ImageView back;

    /**
     * Page sent as currpage. It is reset to 1 on pull-down and raised by one on each pull-up that
     * starts a request, e.g. 1, then 2 after the first such pull-up.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        // The activity must be started with a parcelable ExpressionBean under this key; the header
        // lines below and doQuery all read its fields, so a missing extra fails on first use.
        bean = getIntent().getParcelableExtra("ExpressionBean");

        // Inflated without a parent so it can be added later as a list header in initView.
        detailHeader = LayoutInflater.from(this).inflate(R.layout.header_expression_detail, null);
        TextView tv_expression_detail_name = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_name);
        TextView tv_expression_detail_cname = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_cname);
        TextView tv_expression_detail_rank = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_rank);
        TextView tv_expression_detail_praise = (TextView) detailHeader.findViewById(R.id.tv_expression_detail_praise);
        ImageView iv_expression_detail_header = (ImageView) detailHeader.findViewById(R.id.iv_expression_detail_header);

        // Draws a shadow in shadow_color behind the rank text, with radius 1, offset 2 right and 1
        // down.
        tv_expression_detail_rank.setShadowLayer(1F, 2F, 1F, getResources().getColor(R.color.shadow_color));

        tv_expression_detail_name.setText(bean.nickname);
        tv_expression_detail_cname.setText(bean.className);
        tv_expression_detail_rank.setText(bean.rank);
        tv_expression_detail_praise.setText("共" + bean.praise + "个赞");
        // Util.getSmallPath combines the photo URL with a fixed suffix, and the image is drawn
        // through a CircleBitmapDisplayer, with my_default_photo given to the image options.
        ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.photourl, "@300w_300h_0e_100sh.jpg"),
                iv_expression_detail_header, ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo));
    }

    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("点赞详情");
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with no rows; pages arrive later when requestNetworkData passes each response to
        // this adapter.
        commonAdapter = new ExpressiionDetailAdapter(ExpressionDetailActivity.this, null, R.layout.adviceitem);
        refreshView.setAdapter(commonAdapter);
        // Adds the header built in initData; if initData had not run first, detailHeader would
        // still be null here.
        refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        // Set a listener to be invoked when the list should be refreshed.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new page is fetched only while loadFinish is set. requestNetworkData clears
                // it, so while it is clear no request is made and the handler is sent
                // LOAD_ALL_DATA_SUCCESS instead.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared at the start of every request; pull-ups check it before asking for another page.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((ExpressiionDetailAdapter) commonAdapter).handleHttpResult(response,PageNum, ExpressiionDetailBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast("网络连接异常");
                // Failures post LOAD_REFRESH_DATA_FAIL to the same handler that the success path
                // gives to the adapter.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "72");//今日表情
        req.put("action", "7");//详情
        req.put("tid", bean.tid);
        req.put("cid", getApp().getCid());//班级id
        // Read from the intent on every request, so each page uses the value the caller passed in.
        req.put("dt", getIntent().getStringExtra("dt"));//时间标识
        // Sent as a string, e.g. "2" for the second page.
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Called right after finish so the exit uses the left-to-right slide.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }
}
