/*
 * Shows a paged list of device operation log entries for one day and one class or the whole
 * school, fetched from the JSON service with pull-to-refresh. The date string opertime is sent as
 * both beginTime and endTime, so each request names a single day; it starts as today and changes
 * only through the date dialog. PageNum and classid are shared by all the callbacks. Changing the
 * date or the class resets the page to 1 and reloads, pull-down reloads page 1, pull-up asks for
 * the next page, and a failed load-more steps the page back. The adapter receives each response
 * together with the current page number and reports through the handler.
 */
package com.norneren.classbrand.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.classbrand.adapter.DeviceLogAdapter;
import com.norneren.classbrand.bean.DeviceLogBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

public class DeviceLogActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, as the Volley request tag, and in the analytics key.
     */
    private String TAG = DeviceLogActivity.class.getSimpleName();
    private TextView tv_class_name;
    private TextView tv_right;
    private DatePickerDialog dialog;
    /**
     * Always zero-padded in yyyy-MM-dd form, so it compares equal to the string built in onDateSet
     * for the same day.
     */
    private String opertime;//时间
    /**
     * One-based page number, sent as currpage.
     */
    private int PageNum = 1;
    /**
     * Empty until a class is picked. When it equals the school id, the request sends sid instead
     * of classid.
     */
    private String classid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        initActivity();
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        //修改标题
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("操作日记");
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        // The adapter starts with no data; rows arrive through handleHttpResult.
        commonAdapter = new DeviceLogAdapter(this, null, R.layout.item_device_log);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        findViewById(R.id.ll_select_class).setOnClickListener(this);
        // Must run after tv_right is bound, because it writes today's date into it, and before any
        // click can show the dialog.
        initDateDialog();
    }

    private void initDateDialog() {
        // 当天日期
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // Builds today's date string. Calendar months are zero-based, so month value 2 becomes 03
        // and day 5 becomes -05.
        opertime = year + "-";
        if ((month + 1) < 10) {
            opertime += ("0" + (month + 1));
        } else {
            opertime += (month + 1);
        }
        if (day < 10) {
            opertime += ("-0" + day);
        } else {
            opertime += ("-" + day);
        }

        // Created once, starting at today's date, and shown again on each tap of tv_right.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month,
                                  int dayOfMonth) {
                String myMonth, myDay;
                if ((month + 1) < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = "" + (month + 1);
                }
                if (dayOfMonth < 10) {
                    myDay = "0" + dayOfMonth;
                } else {
                    myDay = "" + dayOfMonth;
                }
                String time = year + "-" + myMonth + "-" + myDay;
                LogUtil.i(TAG, "time=" + time);
                // Picking the same day again does nothing. A new day updates the label, resets to
                // page 1 and reloads.
                if (!time.equals(opertime)) {
                    opertime = time;
                    tv_right.setText(opertime);
                    PageNum = 1;
                    requestNetworkData();
                }
            }
        }, year, month, day);
        tv_right.setText(opertime);
    }

    @Override
    protected void setListenerToView() {
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the refresh time in the pull header, then reloads from page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is false, no request is made and the handler receives
                // LOAD_ALL_DATA_SUCCESS instead.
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
                // Subtracts the list's header rows so that pos indexes the adapter data; the click
                // is only logged.
                int pos = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + pos + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, "requestNetworkData:" + request.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "requestNetworkData:" + response.toString());
                // Hides the progress indicator shown after a class is picked. The adapter receives
                // PageNum along with the response.
                Util.hideProgress();
                ((DeviceLogAdapter)commonAdapter).handleHttpResult(response, PageNum, DeviceLogBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                // Steps back a failed load-more, so the next pull-up asks for the same page again;
                // page 1 stays at 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        // The school id is always sent as schoolid. sid is added only when the picked classid
        // equals it; otherwise classid is sent, and it is empty before any pick.
        String sid = getApp().getMy().getSid();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "85");
        req.put("tid","0");
        req.put("cid", getApp().getCid());
        req.put("schoolid", sid);
        if (sid.equals(classid)) {
            req.put("sid", sid);
        } else {
            req.put("classid", classid);
        }
        // The same value is used for both ends, so the request covers only the selected day.
        req.put("beginTime", opertime);
        req.put("endTime", opertime);
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // The back button closes the screen with the same left-to-right animation used
                // elsewhere.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                //选择时间
                dialog.show();
                break;
            case R.id.ll_select_class:
                SelClassesActivity2.go2SelClasses(this, true, false, true, true, null);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LemiActivity.SELECT_CLASS://选择班级
                if (data != null) {
                    String classid = data.getStringExtra("classid");
                    String classname = data.getStringExtra("classname");
                    // Reloads only when the picker returns a non-null id that differs from the
                    // current one. An id of "-1" turns on the adapter's show-all mode.
                    if (classid != null && !classid.equals(this.classid)) {
                        this.classid = classid;
                        ((DeviceLogAdapter)commonAdapter).setIsShowAll("-1".equals(classid));
                        tv_class_name.setText(classname);
                        PageNum = 1;
                        // This progress indicator is hidden in whichever callback answers the
                        // request.
                        Util.showProgress(this, getString(R.string.progress_requesting), false);
                        requestNetworkData();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start call here pairs with the page end call in onPause so the analytics
        // library can time this screen.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        //友盟统计
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//埋点统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
