/*
 * Lists one person's sign-in records page by page; the person is identified by the mobile and name
 * extras of the launching intent. Each request sends the current PageNum, and the adapter's
 * handleHttpResult parses the reply into SignBean items and reports through httpHandler. Pull-down
 * goes back to page 1, pull-up moves ahead one page, and a failed later page steps PageNum back.
 * Tapping a record that has coordinates opens Sign2MapActivity. When that activity returns result
 * code 1, this list reloads from page 1 and passes the same code up to its own caller.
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
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.home.bean.SignBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.SignHistoryAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SignHistoryActivity extends LemePLVBaseActivity {

    private String TAG = SignHistoryActivity.class.getSimpleName();

    private ImageView back;

    /**
     * One-based page counter. getParams_2 reads it when building each request, and the success
     * callback hands its current value to the adapter.
     */
    private int PageNum = 1;

    /**
     * Both defaults are replaced in initData by the intent extras, which are null when the extra
     * is absent.
     */
    private String mobile = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        mobile = getIntent().getStringExtra("mobile");
        name = getIntent().getStringExtra("name");
        LogUtil.i(TAG, "mobile=" + mobile + ",name=" + name);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);

        tv_title.setText(R.string.view_sign_history);

        // TextUtils.isEmpty covers both null and "", so the name row is hidden in either case.
        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data and is filled by handleHttpResult as replies arrive.
        commonAdapter = new SignHistoryAdapter(this, null, R.layout.item_text1);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from the first page, whatever page has been reached.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The next page is requested only while loadFinish is true. Otherwise the handler
                // gets the all-data-loaded message, so the pull-up indicator is not left spinning.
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
                // Converts the ListView position to an adapter index by subtracting the header
                // rows the pull-to-refresh list adds. A tap on a header gives a negative index and
                // is ignored.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition < 0) {
                    return;
                }
                SignBean item = (SignBean) commonAdapter.getItem(realPosition);
                // Records with empty coordinates, or with the literal text "null", are skipped
                // without feedback, so parseDouble below only sees other values.
                if (TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLng()) || "null".equals(item.getLat()) || "null".equals(item.getLng())) {
                    return;
                }
                LatLngInfo latLngInfo = new LatLngInfo();
                latLngInfo.lat = Double.parseDouble(item.getLat());
                latLngInfo.lng = Double.parseDouble(item.getLng());
                LogUtil.i(TAG, String.valueOf(latLngInfo));
                Intent go2Map = new Intent(SignHistoryActivity.this, Sign2MapActivity.class);
                go2Map.putExtra("latLngInfo", latLngInfo);
                go2Map.putExtra("name", name);
                go2Map.putExtra("mobile", mobile);

                // Type is checked before flag. A type of "2" gives sType 1 and "3" gives 2. Any
                // other type gives 3 if flag is "1", and 0 otherwise. For example, type "2" with
                // flag "1" still gives 1.
                if ("2".equals(item.getType())) {
                    go2Map.putExtra("sType", 1);
                } else if ("3".equals(item.getType())) {
                    go2Map.putExtra("sType", 2);
                } else if ("1".equals(item.getFlag())) {
                    go2Map.putExtra("sType", 3);
                } else {
                    go2Map.putExtra("sType", 0);
                }

                if (!TextUtils.isEmpty(item.getOpertime())) {
                    go2Map.putExtra("opertime", item.getOpertime());
                }
                if (!TextUtils.isEmpty(item.getId())) {
                    go2Map.putExtra("id", item.getId());
                }
                // Request code 1 is passed here, but onActivityResult switches only on the result
                // code.
                startActivityForResult(go2Map, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Remembers which page this call asked for, so the error handler can tell whether PageNum
        // has moved on since.
        final int requestedPage = PageNum;
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                // The adapter receives PageNum as it stands when the reply arrives, not
                // requestedPage.
                LogUtil.i(TAG, jsonObject.toString());
                ((SignHistoryAdapter) commonAdapter).handleHttpResult(jsonObject, PageNum, SignBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                LogUtil.i(TAG, volleyError.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // A failed later page is requested again on the next pull-up.
                if (requestedPage > 1 && PageNum == requestedPage) {
                    // For example, if page 3 fails, PageNum drops to 2 and the next pull-up asks
                    // for 3 again. If a pull-down has reset PageNum to 1 in the meantime, the
                    // counts differ and nothing changes.
                    PageNum--;
                }
                // Tells the base handler the load failed so the refresh indicator can stop.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "77");
        request.put("action", "4");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("mobile", mobile);
        // The page is sent as a decimal string.
        request.put("page", "" + PageNum);
        return request;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the map screen reloads the list from page 1. setResult(1) passes the
        // same signal on to whoever started this activity.
        switch (resultCode) {
            case 1:
                setResult(1);
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page key built here must match the one passed to onPageEnd in onPause, so that each
        // visit is recorded as a start and end pair.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
