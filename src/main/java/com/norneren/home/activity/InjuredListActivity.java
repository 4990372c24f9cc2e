/*
 * Shows injury statistics grouped three ways (per the field comments: by position, by type and by
 * location), all loaded from one JSON POST and filtered by an optional date range.
 * requestNetworkData sends the parameters from getParams_2, and doResult parses the three arrays
 * and their totals into separate lists. It then binds the list chosen by currentSelectedType to
 * the pull-to-refresh list. Picking a radio button only rebinds one of the cached lists, with no
 * new request. Reloads come from the date picker, the filter toggle, a pull-down and a result from
 * InjuredAddActivity; tapping a row opens InjuredDetailActivity with that row's name and the
 * current range.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.InjureListBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.InjuredListAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommonAdapter.CallBack so each new InjuredListAdapter can report row taps through
 * refresh(int).
 */
public class InjuredListActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack,
    RadioGroup.OnCheckedChangeListener {
    private String TAG = InjuredListActivity.class.getSimpleName();

    private ImageView back, show_menu_dialog_iv;
    private TextView tv_common_title;
    private TextView mSelectDate;
    private View ly_top_select_date;
    private TextView tv_start_time,tv_end_time,tv_select_time;

    private TextView tv_count;
    private RadioGroup mSelectTypeGroup;
    private TimePickerView pvTime;
    private String start_time, end_time;

    /**
     * The three lists are replaced as a whole by each successful response and then reused when the
     * grouping radio button changes.
     */
    private List<InjureListBean> mPositionDataList = new ArrayList<>();
    private List<InjureListBean> mTypeDataList = new ArrayList<>();
    private List<InjureListBean> mLocationDataList = new ArrayList<>();

    /**
     * The Date copies are used only to compare the two ends of the range. The string copies are
     * what the request sends, and null means that end was never chosen or was cleared.
     */
    private Date start_date, end_date;
    //1：按位置 2：按类型 3：按地点
    private String currentSelectedType = "1";

    /**
     * Records which text view opened the shared picker, so onTimeSelect knows whether the picked
     * date is the start or the end.
     */
    private static int TIME_TYPE;
    private static final int START_TIME_TYPE = 1;
    private static final int END_TIME_TYPE = 2;

    /**
     * The totals stay "0" until the first successful response. optString then yields an empty
     * string for a missing key, not "0".
     */
    private String p_total = "0";//位置
    private String t_total = "0";//类型
    private String l_total = "0";//地点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_injured_list);
        initActivity();
    }

    @Override
    protected void initData() {
        initDateDialog();
    }

    private void initDateDialog() {
        // A single picker serves both ends of the range and starts on today's date each time it is
        // built.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (TIME_TYPE) {
                    case START_TIME_TYPE:
                        // Uses <= so a start equal to the end is rejected as well. For example,
                        // with the end at 1000 ms, a start at 1000 ms shows the toast and nothing
                        // changes.
                        if (end_date != null && end_date.getTime() <= date.getTime()) {
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        }
                        start_date = date;
                        start_time = getTime(date, "yyyy-MM-dd");
                        tv_start_time.setText(start_time);
                        // A reload starts only once both ends are set, and the "recent month"
                        // label is then hidden because a custom range applies.
                        if (!TextUtils.isEmpty(end_time)) {
                            Util.showProgress(InjuredListActivity.this, getString(R.string.progress_requesting),
                                false);
                            tv_select_time.setVisibility(View.GONE);
                            requestNetworkData();
                        }
                        break;
                    case END_TIME_TYPE:
                        // Mirrors the start check: an end equal to the start is rejected as well.
                        if (start_date != null && date.getTime() <= start_date.getTime()) {
                            Util.toast("结束时间要大于开始时间");
                            return;
                        }
                        end_date = date;
                        end_time = getTime(date, "yyyy-MM-dd");
                        tv_end_time.setText(end_time);
                        // As with the start, the request waits until the other end has been
                        // chosen.
                        if (!TextUtils.isEmpty(start_time)) {
                            Util.showProgress(InjuredListActivity.this, getString(R.string.progress_requesting),
                                false);
                            tv_select_time.setVisibility(View.GONE);
                            requestNetworkData();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        mSelectTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tv_count = (TextView) findViewById(R.id.tv_count);
        ly_top_select_date = findViewById(R.id.ly_top_select_date);
        show_menu_dialog_iv = (ImageView) findViewById(R.id.iv_show_menu_dialog);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_select_time = (TextView) findViewById(R.id.tv_select_time);
        // Default label shown while no custom range is active.
        tv_select_time.setText("最近一个月");
        // A non-empty "title" extra from the caller replaces the default heading.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("伤害统计");
        }
        mSelectDate = (TextView) findViewById(R.id.tv_right);
        mSelectDate.setVisibility(View.VISIBLE);
        mSelectDate.setText("筛选");

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling down is enabled, and the pull-up handler below does nothing, so the list
        // never pages.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Starts with no data; doResult replaces this adapter once a response arrives.
        commonAdapter = new InjuredListAdapter(this, null, R.layout.item_injured_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        show_menu_dialog_iv.setOnClickListener(this);
        mSelectDate.setOnClickListener(this);
        mSelectTypeGroup.setOnCheckedChangeListener(this);
        refreshView
            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Stamps the pull header with the current date and time before reloading.
                    String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    requestNetworkData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });
    }

    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        // When no range is chosen, start_time and end_time are null and are put into the request
        // as they are.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The progress dialog is hidden on both paths because some callers show it before
                // requesting and a pull-down does not.
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // The completion message is sent before doResult checks the response code.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void doResult(JSONObject response) {
        try {
            // getString and getJSONArray throw if a key is missing, and the catch below only logs
            // it. For example, if "l_count" is absent, the position and type lists are already
            // replaced but the adapter and count text keep their old state.
            String code = response.getString("code");
            if ("0".equals(code)) {
                JSONArray ja = response.getJSONArray("p_count");
                mPositionDataList = parseItems(ja, InjureListBean.class);
                JSONArray t_count = response.getJSONArray("t_count");
                mTypeDataList = parseItems(t_count, InjureListBean.class);
                JSONArray l_count = response.getJSONArray("l_count");
                mLocationDataList = parseItems(l_count,InjureListBean.class);
                p_total = response.optString("p_total");
                t_total = response.optString("t_total");
                l_total = response.optString("l_total");
                // Any value other than "1" or "2" falls through to the location list.
                if (currentSelectedType.equals("1")) {
                    commonAdapter = new InjuredListAdapter(this, mPositionDataList,
                        R.layout.item_injured_list);
                    tv_count.setText(getString(R.string.total_count, p_total));
                } else if (currentSelectedType.equals("2")) {
                    commonAdapter = new InjuredListAdapter(this, mTypeDataList,
                        R.layout.item_injured_list);
                    tv_count.setText(getString(R.string.total_count, t_total));
                } else {
                    commonAdapter = new InjuredListAdapter(this, mLocationDataList,
                        R.layout.item_injured_list);
                    tv_count.setText(getString(R.string.total_count, l_total));
                }
                // The callback is set again because a new adapter object was just created.
                commonAdapter.setCallBack(this);
                refreshView.setAdapter(commonAdapter);
            } else {
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     */
    private List<InjureListBean> parseItems(JSONArray array, Class<InjureListBean> clazz) {
        // Gson needs the ListType wrapper to build a List of the bean class instead of untyped
        // maps; an empty JSON array gives an empty list.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void refresh(int pos) {
        // pos indexes the same list the adapter was built from, since both are chosen by
        // currentSelectedType.
        if (currentSelectedType.equals("1")) {
            InjuredDetailActivity.navigation(this, currentSelectedType,
                mPositionDataList.get(pos).getName(),start_time,end_time);
        } else if (currentSelectedType.equals("2")) {
            InjuredDetailActivity.navigation(this, currentSelectedType,
                mTypeDataList.get(pos).getName(),start_time,end_time);
        } else {
            InjuredDetailActivity.navigation(this, currentSelectedType,
                mLocationDataList.get(pos).getName(),start_time,end_time);
        }

    }

    @Override
    public void refresh(int type, int pos) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching groups reuses the lists from the last response and sends no request.
        switch (checkedId) {
            case R.id.rb_position:
                if (mPositionDataList != null) {
                    currentSelectedType = "1";
                    commonAdapter = new InjuredListAdapter(this, mPositionDataList,
                        R.layout.item_injured_list);
                    tv_count.setText(getString(R.string.total_count, p_total));
                }
                break;
            case R.id.rb_type:
                if (mTypeDataList != null) {
                    currentSelectedType = "2";
                    commonAdapter = new InjuredListAdapter(this, mTypeDataList,
                        R.layout.item_injured_list);
                    tv_count.setText(getString(R.string.total_count, t_total));
                }
                break;
            case R.id.rb_loc:
                if (mLocationDataList != null) {
                    currentSelectedType = "3";
                    commonAdapter = new InjuredListAdapter(this, mLocationDataList,
                        R.layout.item_injured_list);
                    tv_count.setText(getString(R.string.total_count, l_total));
                }
                break;
        }
        // Runs after every case, so the adapter held in commonAdapter is always rebound with the
        // callback.
        commonAdapter.setCallBack(this);
        refreshView.setAdapter(commonAdapter);
    }

    /**
     * 伤害统计
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        // Only sid, cid and the two date strings vary between calls; the other values are fixed.
        req.put("cmd", "86");
        req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("sid", getApp().getMy().getSid());
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("starttime", start_time);
        req.put("endtime", end_time);
        return req;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The toggle reads the button's own label, so both branches depend on the exact
                // strings set here and in the else branch.
                if (mSelectDate.getText().toString().trim().equals("筛选")) {
                    mSelectDate.setText("取消筛选");
                    ly_top_select_date.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the range also triggers an unfiltered reload inside clearDateData.
                    clearDateData();
                    tv_select_time.setVisibility(View.VISIBLE);
                    mSelectDate.setText("筛选");
                    ly_top_select_date.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_start_time:
                // TIME_TYPE must be set before the picker appears, because the listener reads it
                // when a date is picked.
                TIME_TYPE = START_TIME_TYPE;
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;

            case R.id.tv_end_time:
                TIME_TYPE = END_TIME_TYPE;
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.iv_show_menu_dialog:
                // Hidden while the add screen is open and shown again by onResume.
                show_menu_dialog_iv.setVisibility(View.GONE);
                startActivityForResult(new Intent(this,
                    InjuredAddActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * Resets both the strings sent to the server and the Date copies used for validation, so a
     * later pick is not checked against a stale bound.
     */
    private void clearDateData() {
        end_time = null;
        start_time = null;
        start_date = null;
        end_date = null;
        tv_start_time.setText("开始时间");
        tv_end_time.setText("结束时间");
        Util.showProgress(this, getString(R.string.progress_requesting),
            false);
        requestNetworkData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, so a reload happens only when the returning screen sets
        // InjuredAddActivity.REQUESTCODE as its result.
        switch (resultCode) {
            case InjuredAddActivity.REQUESTCODE:
                Util.showProgress(this, getString(R.string.progress_requesting),
                    false);
                requestNetworkData();
                break;
        }
    }

    /**
     * A minimal ParameterizedType that describes List<T> to Gson, with T taken from the
     * constructor arguments; the owner type is null.
     */
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... args) {
            types = args;
        }

        public Type[] getActualTypeArguments() {
            return types;
        }

        public Type getOwnerType() {
            return null;
        }

        public Type getRawType() {
            return List.class;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        show_menu_dialog_iv.setVisibility(View.VISIBLE);
        // The page name is mxVersion plus TAG, and onPause ends it under the same name so the two
        // analytics calls pair up.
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
