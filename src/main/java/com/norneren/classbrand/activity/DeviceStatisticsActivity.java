/*
 * Shows a paged, pull-to-refresh list of class-brand device usage statistics that can be filtered
 * by time range. Each request posts command "91" with the current page and a range flag, and the
 * adapter's handleHttpResult turns the response into rows and messages for httpHandler. PageNum,
 * loadFinish, httpHandler and the list views are inherited fields, shared by the refresh listener,
 * the filter callbacks and requestNetworkData. A pull-down or a filter choice resets PageNum to 1
 * before requesting. A pull-up advances the page only while loadFinish is true.
 */
package com.norneren.classbrand.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.classbrand.adapter.ClassbrandstatsticsAdapter;
import com.norneren.classbrand.bean.DeviceStatisticsBean;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.AttendancePopupWindowAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

/**
 * 类描述：班牌设备使用统计界面
 */
public class DeviceStatisticsActivity extends LemePLVBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private String TAG = DeviceStatisticsActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_right;

    private AttendancePopupWindowAdapter attendancePopupWindowAdapter;

    /**
     * Starts empty, so a request sent before any range is picked carries an empty "flag"; only the
     * popup callbacks set it to "1", "2" or "3".
     */
    private String flag = "";  // 1.最近一周 2.最近一月  3.最近三月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_statistics);//设置加载新视图
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("班牌统计");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");

        loadingView = findViewById(R.id.ly_loading);  // 加载中
        emptyView = findViewById(R.id.empty_list_item);  // 空
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with null data; rows come later through handleHttpResult in
        // requestNetworkData.
        commonAdapter = new ClassbrandstatsticsAdapter(this, null, R.layout.item_classbrand_device_statistic_list);

        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);

        attendancePopupWindowAdapter = new AttendancePopupWindowAdapter(this);
        // The callbacks in setListenerToView show these same three labels on tv_right and map them
        // to flags "1", "2" and "3".
        attendancePopupWindowAdapter.setText("最近一周","最近一月","最近三月");

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // PageNum must be reset before the request, because getParams_2 reads it into
                // "currpage".
                PageNum = 1;  // 刷新数据也应该是回复刚开始的默认数据
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多操作
                if (loadFinish) {
                    // Only runs while loadFinish is true, e.g. page 2 becomes 3 and "currpage" "3"
                    // is sent; otherwise no request is made and LOAD_ALL_DATA_SUCCESS goes
                    // straight to httpHandler.
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        attendancePopupWindowAdapter.setListenerCallback(new AttendancePopupWindowAdapter.AttendancePopupWindowListenerCallback() {
            @Override
            public void showAllCallback() {
                // A new range changes the whole result set, so paging restarts at 1; flag is set
                // before requestNetworkData because getParams_2 reads it.
                PageNum = 1;
                tv_right.setText("最近一周");
                flag = "1";
                // Both the success and error callbacks hide this progress dialog.
                Util.showProgress(DeviceStatisticsActivity.this,getString(R.string.progress_requesting), false);
                requestNetworkData();
            }

            @Override
            public void showMorningCallback() {
                tv_right.setText("最近一月");
                PageNum = 1;
                flag = "2";
                Util.showProgress(DeviceStatisticsActivity.this,getString(R.string.progress_requesting), false);
                requestNetworkData();
            }

            @Override
            public void showAfternoonCallback() {
                tv_right.setText("最近三月");
                PageNum = 1;
                flag = "3";
                Util.showProgress(DeviceStatisticsActivity.this,getString(R.string.progress_requesting), false);
                requestNetworkData();
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared at the start of every request, so a pull-up while this request is pending does
        // not ask for another page.
        loadFinish = false;

        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

        // TAG is passed as the request tag, and the body is the JSON built by getParams_2.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Progress is hidden on every response, even for pull-to-refresh requests that
                // showed none.
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((ClassbrandstatsticsAdapter) commonAdapter).handleHttpResult(response, PageNum, DeviceStatisticsBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // Failure is reported as LOAD_REFRESH_DATA_FAIL whatever page was asked for, and a
                // network-error toast follows.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }


    /**
     * Every value is sent as a string; "currpage" is built from PageNum, so page 2 becomes "2".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "91");//请求命令
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("sid", getApp().getMy().getSid());//用户在服务器端的id
        req.put("currpage", "" + PageNum);
        req.put("flag", flag);//1 一周；2 一个月;3三个月
        req.put("tid", "0");//当前班级 id（没有则0）
        req.put("cid", getApp().getCid());//单位id
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回按钮
                finish();
                // Called right after finish so the closing screen plays the left-to-right
                // animation.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The popup is anchored to the same "筛选" button that was clicked.
                attendancePopupWindowAdapter.showPopupWindow(tv_right);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
