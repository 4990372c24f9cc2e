/*
 * Lists press subscription orders for a chosen school year in a pull-to-refresh list. Loading runs
 * in two stages: requestNetworkData fetches the year list, picks a current year, and only then
 * calls queryDataByServer to page the orders for that year; the order query also runs when the
 * year request fails. The year, PageNum and yearDataList fields are shared by the pull handlers,
 * the year popup and onActivityResult, and a new year or a return from a child screen resets
 * PageNum to 1 before querying again. Users with manage roles also get a statistics button.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.PressOrderAdapter;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.PressOrderBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报刊订阅列表
 */

public class PressOrderActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, the request tag, and part of the analytics page key.
     */
    private String TAG = PressOrderActivity.class.getSimpleName();
    /**
     * One-based page index sent as "currpage".
     */
    private int PageNum = 1;
    private TextView tv_class_name;//报刊年度
    private SingleTextListAdapter adapter_year;
    /**
     * Built on the first open of the year selector and reused afterwards.
     */
    private PopupWindow yearPopupWindow;
    /**
     * Starts as an empty list so the size check in showYearPopupWidow works before the year
     * request returns.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Empty until the year list picks one, so an order query sent before that carries an empty
     * "yearId".
     */
    private String year = "";//年度id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // Falls back to a fixed title when the "title" extra is missing or empty.
        if (!TextUtils.isEmpty(title)){
            textView.setText(title);
        }else {
            textView.setText("报刊订阅");
        }
        // The statistics button is shown and wired only for manage roles; otherwise it stays in
        // its layout state and gets no click listener.
        if (getApp().isManageRoles()){
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.statistic);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        tv_class_name = (TextView)findViewById(R.id.tv_class_name);
        // The adapter starts empty; pages arrive through handleHttpResult in queryDataByServer.
        commonAdapter = new PressOrderAdapter(this, null, R.layout.item_press_order);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        findViewById(R.id.ll_select_class).setOnClickListener(this);
    }

    @Override
    protected void setListenerToView() {
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads only the orders for the current year; the year list is not
                // fetched again.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base activity; when false, no request is made and the
                // handler gets LOAD_ALL_DATA_SUCCESS.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count makes position 0 the first bean; taps on header
                // rows end up negative and are skipped below.
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG,"onItemClick: position="+position+",id="+id);
                if(position >= 0) {
                    PressOrderBean bean = (PressOrderBean)commonAdapter.getItem(position);
                    Intent intent = new Intent(PressOrderActivity.this, PressOrderDetailActivity.class);
                    intent.putExtra("bean",bean);
                    // Request code 1 makes onActivityResult reload page 1 when the detail screen
                    // returns.
                    startActivityForResult(intent,1);
                    overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Only the year list is requested here; its callbacks start the order query.
        queryYearDataByServer();
    }

    private void queryDataByServer() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                // Hides the progress shown when a new year is picked from the popup.
                Util.hideProgress();
                ((PressOrderAdapter)commonAdapter).handleHttpResult(response, PageNum, PressOrderBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                // On failure PageNum is not stepped back; the handler is sent
                // LOAD_REFRESH_DATA_FAIL instead.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }

        });
    }

    /**
     * Builds the order query: fixed cmd, action and tid, plus the app's cid, the user's sid, the
     * chosen year and the current page.
     */
    private JsonRequest getParams_2() {
        JsonRequest RequestParams = new JsonRequest();
        RequestParams.put("cmd", "88");
        RequestParams.put("action", "24");
        RequestParams.put("tid", "0");
        RequestParams.put("cid", getApp().getCid());
        RequestParams.put("sid", getApp().getMy().getSid());
        RequestParams.put("yearId", year);
        RequestParams.put("currpage", "" + PageNum);
        return RequestParams;
    }


    private void queryYearDataByServer() {
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    // Only a response with code "0" is parsed; any other code leaves year and
                    // yearDataList unchanged.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        // Reading "rounds" does not throw when the key is absent, so the year
                        // selection still runs.
                        response.optJSONArray("rounds");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        // The loop does not break, so when several years have status "0" the last
                        // one wins: statuses "1","0","0" select the third id.
                        if (yearDataList != null && yearDataList.size() >0){
                            // status 为 "0" 的学年作为当前学年
                            for (HonourLabelBean bean:yearDataList){
                                if ("0".equals(bean.getStatus())){
                                    year = bean.getId();
                                    // The label joins the year and semester number with no
                                    // separator.
                                    tv_class_name.setText(bean.getYear()+bean.getSemesterNo());
                                }
                            }
                            // Falls back to the first year only when year is still empty, so a
                            // year chosen by an earlier call is kept.
                            if (TextUtils.isEmpty(year)){
                                year = yearDataList.get(0).getId();
                                tv_class_name.setText(yearDataList.get(0).getYear()+yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the year handling whether the code matched, the list was empty or
                // parsing threw.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // Even when the year request fails, the orders are still queried with whatever
                // year is set, possibly empty.
                queryDataByServer();
            }

        });
    }

    /**
     * Same cid and sid as the order query, but read through the LemiApp singleton instead of
     * getApp().
     */
    private JsonRequest getYearParams() {
        JsonRequest RequestParams = new JsonRequest();
        RequestParams.put("cmd", "82");
        RequestParams.put("action", ActionUtils.ACTION_TWO);
        RequestParams.put("tid", "0");
        RequestParams.put("cid", LemiApp.getInstance().getCid());
        RequestParams.put("sid", LemiApp.getInstance().getMy().getSid());
        return RequestParams;
    }

    /**
     * Gson maps the JSON array into a list using the ListType built from the bean class.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray ja, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return (List<HonourLabelBean>) gson.fromJson(ja.toString(), new ListType(clazz));
    }


    @Override
    public void onClick(View v) {
        // The base handler runs first, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;

            case R.id.tv_right://统计
                Intent intent = new Intent(this, PressOrderStatisticActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                showYearPopupWidow(v);
                break;
        }
    }

    private void showYearPopupWidow(View view) {
        // The popup cannot open until the year list has loaded at least one entry.
        if (yearDataList.size()!=0) {
            // Labels are built from yearDataList as it stands at the first open, since the popup
            // is created only once.
            if (yearPopupWindow == null) {
                ListView listView = new ListView(this);
                listView.setBackgroundResource(R.drawable.shape_time_item);
                List<String> stringList = new ArrayList<>();
                for (HonourLabelBean bean : yearDataList){
                    String text = bean.getYear()+bean.getSemesterNo();
                    stringList.add(text);
                }
                adapter_year = new SingleTextListAdapter(this,stringList);
                listView.setAdapter(adapter_year);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        yearPopupWindow.dismiss();
                        String text = (String) adapter_year.getItem(position);
                        // This local year shadows the field; a reload happens only when the tapped
                        // id differs from the current one.
                        String year = yearDataList.get(position).getId();
                        LogUtil.i(TAG,"year="+year);
                        if (year!=null && !year.equals(PressOrderActivity.this.year)) {
                            PressOrderActivity.this.year = year;
                            tv_class_name.setText(text);
                            Util.showProgress(PressOrderActivity.this, null);
                            // A new year restarts paging at page 1 and shows progress until the
                            // order response or error hides it.
                            PageNum = 1;
                            queryDataByServer();
                        }
                    }
                });
                yearPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                // A background drawable together with outside touch and focus lets a tap outside
                // the popup dismiss it.
                yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                yearPopupWindow.setOutsideTouchable(true);
                yearPopupWindow.setFocusable(true);
            }
            // Drops the list just below the selector, offset 2 pixels downward.
            yearPopupWindow.showAsDropDown(view, 0, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both the detail screen and the statistics screen use request code 1, so returning
            // from either reloads page 1 whatever the result code.
            case 1:
                //刷新界面
                PageNum=1;
                queryDataByServer();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The key combines mxVersion and TAG; onPause ends the page with the same key, so the two
        // must match.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(PressOrderActivity.this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
