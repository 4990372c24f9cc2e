/*
 * Shows one person's sign-in history, chosen by the "mobile" extra, as a paged pull-to-refresh
 * list, and opens a map screen for entries that carry coordinates. onCreate hands control to the
 * base class through initActivity, and this class supplies the hooks it overrides. PageNum is
 * shared state: pull-down resets it to 1, pull-up raises it, and a failed request lowers it again.
 * The adapter parses each response and reports the outcome through httpHandler. A result code 1
 * from the map screen reloads from page 1 and passes result 1 on to this screen's caller.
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

public class StudentAttendanceHistoryActivity extends LemePLVBaseActivity {

    private ImageView back;

    private String TAG = StudentAttendanceHistoryActivity.class.getSimpleName();
    /**
     * One-based page index, sent as the "page" parameter in getParams_2.
     */
    private int PageNum = 1;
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
        // Either extra may be null; mobile goes straight into the request body, and a null or
        // empty name hides the name view.
        mobile = getIntent().getStringExtra("mobile");
        name = getIntent().getStringExtra("name");
        LogUtil.i(TAG, "mobile=" + mobile + ",name=" + name);

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);

        title.setText(R.string.view_sign_history);

        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // The adapter starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new SignHistoryAdapter(this, null, R.layout.item_text1);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is false, no request is made and the handler is told
                // LOAD_ALL_DATA_SUCCESS; only when it is true does the page advance and a request
                // go out.
                if (!loadFinish) {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                } else {
                    PageNum++;
                    requestNetworkData();
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List headers shift click positions, so clicks on a header give a negative index
                // and are skipped.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    SignBean signBean = (SignBean) commonAdapter.getItem(realPosition);
                    // Both coordinates must be non-empty and not the literal text "null"; any
                    // other non-numeric text would make parseDouble throw.
                    if (!TextUtils.isEmpty(signBean.getLat()) && !TextUtils.isEmpty(signBean.getLng())
                            && !"null".equals(signBean.getLat()) && !"null".equals(signBean.getLng())) {

                        LatLngInfo info = new LatLngInfo();
                        info.lat = Double.parseDouble(signBean.getLat());
                        info.lng = Double.parseDouble(signBean.getLng());

                        LogUtil.i(TAG, String.valueOf(info));
                        Intent go2Map = new Intent(StudentAttendanceHistoryActivity.this, Sign2MapActivity.class);
                        go2Map.putExtra("latLngInfo", info);
                        go2Map.putExtra("name", name);
                        go2Map.putExtra("mobile", mobile);

                        // Maps the entry to sType: type "2" gives 1, type "3" gives 2, otherwise
                        // flag "1" gives 3 and anything else gives 0.
                        if ("2".equals(signBean.getType())) {
                            go2Map.putExtra("sType", 1);
                        } else if ("3".equals(signBean.getType())) {
                            go2Map.putExtra("sType", 2);
                        } else {
                            if ("1".equals(signBean.getFlag())) {
                                go2Map.putExtra("sType", 3);
                            } else {
                                go2Map.putExtra("sType", 0);
                            }
                        }

                        if (!TextUtils.isEmpty(signBean.getOpertime())) {
                            go2Map.putExtra("opertime", signBean.getOpertime());
                        }
                        if (!TextUtils.isEmpty(signBean.getId())) {
                            go2Map.putExtra("id", signBean.getId());
                        }

                        // Request code 1; onActivityResult checks only the result code.
                        startActivityForResult(go2Map, 1);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }

            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject jobj = getParams_2().getJsonObject();
        LogUtil.i(TAG, jobj.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jobj, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject data) {
                // The adapter gets the current page number and the handler, and reports success or
                // failure to the handler itself.
                LogUtil.i(TAG, data.toString());
                ((SignHistoryAdapter) commonAdapter).handleHttpResult(data, PageNum, SignBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Rolls back the pull-up increment, so a retry asks for the same page again; page
                // 1 never drops below 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Fixed command values "77", "4" and a tid of "0", plus the app's cid, the person's mobile and
     * the current page as text.
     */
    private JsonRequest getParams_2() {
        JsonRequest para = new JsonRequest();
        para.put("cmd", "77");
        para.put("action", "4");
        para.put("tid", "0");
        para.put("cid", getApp().getCid());
        para.put("mobile", mobile);
        para.put("page", "" + PageNum);
        return para;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the map screen is forwarded with setResult(1), and the list reloads
        // from page 1.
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
        // Analytics keys combine UmengEventKey.mxVersion with this class's simple name; onPause
        // ends the same page key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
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
