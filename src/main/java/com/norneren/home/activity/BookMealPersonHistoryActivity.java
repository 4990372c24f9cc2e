/*
 * Shows one person's meal-booking history as a paged pull-to-refresh list. The person is chosen by
 * the mobile, name and operid extras read in initData: operid goes into every request, and name
 * fills the header row. Pulling down resets the page to 1 and pulling up advances it, and both
 * call requestNetworkData. That method posts a query with oper 2 and passes the JSON reply, the
 * page number and the inherited httpHandler to BookMealHistoryAdapter.handleHttpResult. A network
 * failure is reported to the same handler as LOAD_REFRESH_DATA_FAIL.
 */
package com.norneren.home.activity;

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
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.BookMealHistoryAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BookMealPersonHistoryActivity extends LemePLVBaseActivity {
    private String TAG = BookMealPersonHistoryActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Page sent as the "page" parameter. It is set to 1 after a pull-down and incremented on each
     * pull-up that requests more.
     */
    private int PageNum = 1;
    private String mobile = "";
    private String name = "";
    private String operid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);

        initActivity();
    }
    @Override
    protected void initData() {
        super.initData();
        // getStringExtra returns null for an absent extra, so these fields lose their empty-string
        // defaults when the caller omits them, and operid then goes into the request as null.
        mobile = getIntent().getStringExtra("mobile");
        name = getIntent().getStringExtra("name");
        operid = getIntent().getStringExtra("operid");
        LogUtil.i(TAG, "mobile="+mobile+",name="+name+",operid="+operid);

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);

        tv_title.setText(R.string.book_meal_of_history);
        // Relies on initData having stored name before this runs. A null or empty name hides the
        // name row rather than showing a blank one.
        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }

        //下拉刷新组件
        loadingView = findViewById(R.id.ly_loading);
        // loadingView, emptyView, refreshView and commonAdapter are inherited fields assigned
        // here, not locals.
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter is created with null as its initial list and is filled from network replies.
        commonAdapter = new BookMealHistoryAdapter(this, null, R.layout.item_text);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        //下拉刷新设置
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 before the request makes getParams_2 ask for the first page
                // again.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only when the inherited loadFinish flag is true.
                // Otherwise the handler gets LOAD_ALL_DATA_SUCCESS and no request is sent.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the list's header views so position becomes an adapter index, e.g. a
                // tap at 3 with one header gives 2. The result is only logged.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                ((BookMealHistoryAdapter) commonAdapter).handleHttpResult(result, PageNum, BookMealBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Besides the toast, the handler is told the refresh failed.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the history query: cmd 87, action 4, oper 2, the cid from the app object, the
     * person's operid, and the current page as a string, e.g. PageNum 3 becomes "3".
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "87");
        params.put("action", "4");
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("operid", operid);
        params.put("oper", "2");//订餐查询
        params.put("page", ""+PageNum);

        return params;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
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
        // Page statistics are keyed by the version prefix plus TAG. onPageStart here pairs with
        // onPageEnd in onPause, and one event is counted on every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
