/*
 * Shows a paged, pull-to-refresh list of prize records that can be filtered by school term and by
 * a start and end time, and opens an edit screen to add or change a record. On start,
 * requestNetworkData fetches the term list, picks a default term, and then always loads the first
 * page of records. Every filter change and every return from the edit screen resets PageNum to 1
 * and reloads through queryDataByServer. That method builds its request from the shared fields
 * year, start_time, end_time and PageNum, and hands the response to PrizeRecordAdapter, which
 * reports back through the base class's httpHandler.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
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
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.PrizeRecordAdapter;
import com.norneren.school.bean.PrizeRecordBean;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获奖登记
 *
 */
public class PrizeRecordActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, as the tag passed to MyRequest, and as part of the Umeng page and event
     * name.
     */
    private String TAG = PrizeRecordActivity.class.getSimpleName();
    /**
     * 1-based page sent as currpage; reset to 1 for any new query and raised only by pull-up.
     */
    private int PageNum = 1;

    private ImageView back;

    private TextView tv_current_year, tv_start_time, tv_end_time;

    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    private SingleTextListAdapter adapter_year;
    private PopupWindow yearPopupWindow;

    /**
     * Holds a term id, not a label; an empty string means no term filter is sent.
     */
    private String year = "";
    /**
     * Strings formatted as "yyyy-MM-dd HH:mm" and sent as beginTime and endTime; null until the
     * user picks a time, so no time filter is sent at first.
     */
    private String start_time, end_time;

    private TimePickerView pvTime;

    /**
     * Set in onClick just before the shared picker is shown, so the one select callback knows
     * which bound it is editing.
     */
    private int TIME_TYPE;
    private final int TIME_TYPE_START = 1;
    private final int TIME_TYPE_END = 2;
    /**
     * The picked Date objects are kept beside the strings so the two bounds can be compared in
     * milliseconds and used to preset the picker.
     */
    private Date start_date, end_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview3);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView() {

        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("获奖登记");
        }
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        findViewById(R.id.ll_select_year).setOnClickListener(this);
        findViewById(R.id.ll_select_start_time).setOnClickListener(this);
        findViewById(R.id.ll_select_end_time).setOnClickListener(this);

        tv_current_year = (TextView) findViewById(R.id.tv_current_year);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        // The adapter starts with no data; rows arrive only through handleHttpResult in
        // queryDataByServer.
        commonAdapter = new PrizeRecordAdapter(this, null, R.layout.item_prize_record);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // Placeholder label; queryYearDataByServer replaces it with the default term once the term
        // list loads.
        tv_current_year.setText("全部学期");

        initDateDialog();
    }

    private void initDateDialog() {
        // One picker serves both bounds; TIME_TYPE decides which field a selection updates.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        //设置默认值
        pvTime.setTime(new Date());

        pvTime.setCyclic(false);
        //可以取消
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (TIME_TYPE) {
                    case TIME_TYPE_START:
                        if (end_date != null) {
                            // Equal times count as invalid too, so the start has to be strictly
                            // earlier than the end. A rejected choice returns before start_date,
                            // the label, the query string and the reload are touched.
                            if (end_date.getTime() <= date.getTime()) {
                                Util.toast("开始时间不能大于结束时间");
                                return;
                            }
                        }
                        start_date = date;
                        start_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                        tv_start_time.setText(start_time);
                        break;
                    case TIME_TYPE_END:
                        // Same rule as for the start: picking an end of 09:00 when the start is
                        // 09:00 is rejected, and nothing changes.
                        if (start_date != null) {
                            if (date.getTime() <= start_date.getTime()) {
                                Util.toast("结束时间要大于开始时间");
                                return;
                            }
                        }
                        end_date = date;
                        end_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                        tv_end_time.setText(end_time);
                        break;
                }
                // Only an accepted choice gets here; the progress dialog is hidden in both the
                // success and the error callback of queryDataByServer.
                Util.showProgress(PrizeRecordActivity.this, null);
                PageNum = 1;
                queryDataByServer();
            }
        });
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base activity; only when it is true is the next page
                // requested. Otherwise no request is made and the handler gets
                // LOAD_ALL_DATA_SUCCESS.
                if (loadFinish == true) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list reports positions that include its header rows, so they are subtracted
                // to get the adapter index; a negative result means a header was tapped and is
                // ignored.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + l);
                if (position >= 0) {
                    PrizeRecordBean record = (PrizeRecordBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(PrizeRecordActivity.this, PrizeRecordEditActivity.class);
                    intent.putExtra("bean", record);
                    // Request code 1 is also used by the add button, so onActivityResult reloads
                    // the list after either screen returns.
                    startActivityForResult(intent, 1);
                    PrizeRecordActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        queryYearDataByServer();
    }

    private void queryDataByServer() {
        // The request carries the current filters and page, so callers must update year, the times
        // or PageNum before calling.
        JSONObject params = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + params.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, params, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                ((PrizeRecordAdapter) commonAdapter).handleHttpResult(response, PageNum, PrizeRecordBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Lets the base class end the refresh state after a failure; no list data is
                // changed here.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest mRequest = new JsonRequest();
        mRequest.put("cmd", "81");
        mRequest.put("action", "40");
        mRequest.put("tid", "0");
        mRequest.put("cid", getApp().getCid());
        mRequest.put("sid", getApp().getMy().getSid());
        // Empty filters are left out entirely. For example, with a term chosen, no times and page
        // 1, the body holds cmd 81, action 40, tid 0, cid, sid, year and currpage "1".
        if (!TextUtils.isEmpty(year))
            mRequest.put("year", year);
        if (!TextUtils.isEmpty(start_time))
            mRequest.put("beginTime", start_time);
        if (!TextUtils.isEmpty(end_time))
            mRequest.put("endTime", end_time);
        // currpage is sent as a string, for example "2" after one pull-up.
        mRequest.put("currpage", PageNum + "");
        return mRequest;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                // finish comes before overridePendingTransition so that the left-to-right
                // animation applies to closing this screen.
                this.finish();
                PrizeRecordActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                intent = new Intent(this, PrizeRecordEditActivity.class);
                startActivityForResult(intent, 1);
                PrizeRecordActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_start_time:
                TIME_TYPE = TIME_TYPE_START;
                if (start_date != null)
                    pvTime.setTime(start_date);
                pvTime.show();
                break;
            case R.id.ll_select_end_time:
                TIME_TYPE = TIME_TYPE_END;
                if (end_date != null)
                    pvTime.setTime(end_date);
                pvTime.show();
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(view);
                break;
        }
    }

    private void showSelectDivisionPopupWindow(View v) {
        // The term list is empty until queryYearDataByServer succeeds, so taps on the term
        // selector before then do nothing.
        if (yearDataList.size() == 0) {
            return;
        }
        // The popup and its rows are built on the first open and reused afterwards, so they
        // reflect yearDataList as it was at that moment.
        if (yearPopupWindow == null) {
            ListView lv = new ListView(this);
            lv.setBackgroundResource(R.drawable.shape_time_item);
            List<String> namelist = new ArrayList<String>();
            // Row 0 is the extra "all terms" entry, so namelist is one longer than idList.
            namelist.add("全部学期");
            final List<String> idList = new ArrayList<String>();
            for (HonourLabelBean bean : yearDataList) {
                // Terms with an empty id get no row, which keeps idList and namelist in step.
                if (!TextUtils.isEmpty(bean.getId())) {
                    // The label is the year and the semester number run together, with no
                    // separator.
                    String item = bean.getYear() + bean.getSemesterNo();
                    namelist.add(item);
                    idList.add(bean.getId());
                }
            }
            adapter_year = new SingleTextListAdapter(this, namelist);
            lv.setAdapter(adapter_year);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopupWindow.dismiss();
                    String item = (String) adapter_year.getItem(position);
                    // Row 0 clears year so no term filter is sent; other rows are looked up in
                    // idList at position - 1.
                    if (position > 0) {
                        // For example, tapping row 2 gives idList.get(1), the second term that has
                        // an id.
                        year = idList.get(position - 1);
                    } else {
                        year = "";
                    }
                    LogUtil.i(TAG, "year=" + year);
                    // The list reloads only when the shown label changes; choosing the row already
                    // shown sets year again but sends no request.
                    if (!tv_current_year.getText().toString().equals(item)) {
                        tv_current_year.setText(item);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            yearPopupWindow = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, together with setOutsideTouchable and setFocusable, lets a
            // touch outside the popup dismiss it.
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            yearPopupWindow.setOutsideTouchable(true);
            yearPopupWindow.setFocusable(true);
        }
        yearPopupWindow.showAsDropDown(v, 0, 2);
    }

    protected void queryYearDataByServer() {
        JSONObject requestParams = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    // Only a response whose code is "0" is parsed; any other code leaves year and
                    // the label as they were.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean bean : yearDataList) {
                                // Every term with status "0" overwrites year and the label, so the
                                // last such term in the list becomes the default.
                                if ("0".equals(bean.getStatus())) {
                                    year = bean.getId();
                                    tv_current_year.setText(bean.getYear() + bean.getSemesterNo());
                                }

                            }
                            // If no term has status "0", the first term in the list is the
                            // default.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The records query runs after success, after a JSON error, and after a network
                // error, so the first page always loads with whatever year holds by then.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryDataByServer();
            }
        });

    }

    private JsonRequest getYearParams() {
        JsonRequest mRequest = new JsonRequest();
        // Differs from the records request only in cmd and action, and it carries no filters or
        // page.
        mRequest.put("cmd", "82");
        mRequest.put("action", ActionUtils.ACTION_TWO);
        mRequest.put("tid", "0");
        mRequest.put("cid", getApp().getCid());
        mRequest.put("sid", getApp().getMy().getSid());
        return mRequest;
    }

    private List<HonourLabelBean> parseYearItems(JSONArray ja, Class<HonourLabelBean> cls) {
        Gson gson = new Gson();
        // ListType supplies the list's generic type to Gson, so each element of the body array
        // becomes a HonourLabelBean.
        return gson.fromJson(ja.toString(), new ListType(cls));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked, so page 1 reloads even when the edit screen was
            // cancelled.
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so Umeng sees matching start and end calls
        // for this page name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);           //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
