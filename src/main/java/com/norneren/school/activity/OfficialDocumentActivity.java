/*
 * Shows a paged, filterable list of official documents from the JSON service. A header above the
 * list offers a semester popup, start and end time pickers, and two radio buttons that switch
 * between two document types. The first load requests the semester list (cmd 82) and picks a
 * default semester. Both callbacks of that request then fetch the document list (cmd 114), so the
 * list loads even when the semester call fails. Each filter change, pull-down refresh and return
 * from OfficialDocumentEditActivity with result code 1 resets PageNum to 1 and calls
 * queryDataByServer, which builds its request from the shared fields year, start_time, end_time,
 * the checked radio button and PageNum.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.norneren.school.adapter.OfficialDocumentAdapter;
import com.norneren.school.bean.OfficialDocumentBean;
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
 * Assigns and reads loadingView, emptyView, refreshView, commonAdapter, loadFinish and httpHandler
 * without declaring them, so they come from LemePLVBaseActivity, whose initActivity is expected to
 * call initView, setListenerToView and requestNetworkData.
 */
public class OfficialDocumentActivity extends LemePLVBaseActivity {
    private String TAG = OfficialDocumentActivity.class.getSimpleName();
    private ImageView back; // 返回

    /**
     * Page number sent as "currpage", starting at 1. Every filter change resets it to 1, and only
     * a pull-up while loadFinish is true increments it.
     */
    private int PageNum = 1;

    private TextView tv_start_time, tv_end_time, tv_current_year;
    private RadioGroup rg_menu;
    private RadioButton rb_menu_1, rb_menu_2, rb_menu_3;
    private LinearLayout ll_child;
    private ImageView iv_search_btn_show;

    /**
     * 选择年份弹窗
     */
    private PopupWindow yearPopupWindow;
    private SingleTextListAdapter adapter_year;
    private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
    /**
     * Semester id sent as "yearid"; while empty the parameter is left out, which is what the
     * popup's "全部学期" row selects. The semester query sets it to the entry with status "0" or else
     * the first entry.
     */
    private String year = "";

    // 日期弹窗
    private Date start_date, end_date;
    /**
     * Formatted as "yyyy-MM-dd HH:mm" and null until a pick is accepted; nothing in this class
     * clears them again, so a time filter stays once chosen.
     */
    private String start_time, end_time;
    private TimePickerView pvTime;
    /**
     * One picker serves both fields, so onClick must set this to TIME_TYPE_START or TIME_TYPE_END
     * before pvTime.show(); the select listener reads it to decide which date to update.
     */
    private int TIME_TYPE;
    private final int TIME_TYPE_START = 1; // 起始时间
    private final int TIME_TYPE_END = 2; // 结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initView and initTopSearchView, including
        // fl_search and iv_search_btn_show.
        setContentView(R.layout.activity_common_listview_screen);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        // The caller can override the title through the "title" extra; a missing or empty extra
        // falls back to the fixed default below.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("公文管理");
        }

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        // The add button is routed to onClick, which opens the edit screen empty with request code
        // 1.
        tv_right.setOnClickListener(this);

        // 添加搜索框部分
        initTopSearchView();

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no rows; rows arrive only through handleHttpResult in
        // queryDataByServer.
        commonAdapter = new OfficialDocumentAdapter(this, null, R.layout.item_official_document);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // tv_current_year is only assigned inside initTopSearchView, so that call must come first.
        // This label shows until the semester query replaces it.
        tv_current_year.setText("全部学期");

        // 初始化时间弹窗
        initDateDialog();
    }

    // 添加搜索框部分
    private void initTopSearchView() {
        // Inflated with no parent and then added to fl_search, so it sits above the list rather
        // than inside it.
        View headView = LayoutInflater.from(this).inflate(R.layout.child_search_item3, null);
        headView.findViewById(R.id.ll_select_year).setOnClickListener(this);
        headView.findViewById(R.id.ll_select_start_time).setOnClickListener(this);
        headView.findViewById(R.id.ll_select_end_time).setOnClickListener(this);
        ll_child = (LinearLayout) headView.findViewById(R.id.ll_child);
        tv_current_year = (TextView) headView.findViewById(R.id.tv_current_year);
        tv_start_time = (TextView) headView.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) headView.findViewById(R.id.tv_end_time);
        rg_menu = (RadioGroup) headView.findViewById(R.id.rg_menu);
        rb_menu_1 = (RadioButton) headView.findViewById(R.id.rb_menu_1);
        rb_menu_2 = (RadioButton) headView.findViewById(R.id.rb_menu_2);
        rb_menu_3 = (RadioButton) headView.findViewById(R.id.rb_menu_3);
        // The third option is hidden, leaving two choices; getParams_2 decides the type from
        // rb_menu_1 alone.
        rb_menu_3.setVisibility(View.GONE);
        headView.findViewById(R.id.iv_search_btn_hide).setOnClickListener(this);
        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every check change recolours the buttons, shows progress and reloads from page
                // 1, so switching type always starts a fresh list.
                switch (checkedId) {
                    case R.id.rb_menu_1:
                        setRadioButtonTextColor(0);
                        break;
                    case R.id.rb_menu_2:
                        setRadioButtonTextColor(1);
                        break;
                    case R.id.rb_menu_3:
                        setRadioButtonTextColor(2);
                        break;
                    default:
                        break;
                }
                Util.showProgress(OfficialDocumentActivity.this, null);
                PageNum = 1;
                queryDataByServer();
            }
        });

        // These two views are looked up in the activity layout, not the header. The show button
        // starts hidden because the header starts open.
        iv_search_btn_show = (ImageView) findViewById(R.id.iv_search_btn_show);
        FrameLayout fl_search = (FrameLayout) findViewById(R.id.fl_search);
        fl_search.addView(headView);
        fl_search.setVisibility(View.VISIBLE);
        iv_search_btn_show.setVisibility(View.GONE);
        iv_search_btn_show.setOnClickListener(this);
    }

    // 初始化日期弹窗
    private void initDateDialog() {
        // 时间选择器（年月日时分）
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        // The picker opens at the current time until a start or end date is accepted.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // After an accepted pick the switch falls through to the reload below; the
                // rejected cases return first, so they trigger no request.
                switch (TIME_TYPE) {
                    case TIME_TYPE_START:
                        // A rejected pick leaves start_date and start_time, the value sent to the
                        // server, at their last accepted values. Equal start and end times are
                        // rejected too.
                        if (end_date != null && end_date.getTime() <= date.getTime()) {
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        } else {
                            start_date = date;
                            start_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                            tv_start_time.setText(start_time);
                        }
                        break;
                    case TIME_TYPE_END:
                        // Same rule as the start case: a rejected pick leaves end_date and end_time
                        // as they were.
                        if (start_date != null && date.getTime() <= start_date.getTime()) {
                            Util.toast("结束时间要大于开始时间");
                            return;
                        } else {
                            end_date = date;
                            end_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                            tv_end_time.setText(end_time);
                        }
                        break;
                }

                // Any accepted pick reloads from page 1 with the new time bound.
                Util.showProgress(OfficialDocumentActivity.this, null);
                PageNum = 1;
                queryDataByServer();
            }
        });
    }

    /**
     * Resets all three buttons to the title colour, then whitens one. Position 0 or 1 picks the
     * first or second button, and any other value picks the third.
     */
    private void setRadioButtonTextColor(int position) {
        rb_menu_1.setTextColor(getResources().getColor(R.color.common_listitem_title));
        rb_menu_2.setTextColor(getResources().getColor(R.color.common_listitem_title));
        rb_menu_3.setTextColor(getResources().getColor(R.color.common_listitem_title));
        if (position == 0) {
            rb_menu_1.setTextColor(getResources().getColor(R.color.white));
        } else if (position == 1) {
            rb_menu_2.setTextColor(getResources().getColor(R.color.white));
        } else {
            rb_menu_3.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is built at pull time, so it shows when this refresh started.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While loadFinish is false, no request is made; LOAD_ALL_DATA_SUCCESS is posted
                // to httpHandler instead, so the pull-up ends without changing PageNum.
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
                // Header rows shift click positions against the adapter. With one header, position
                // 1 becomes adapter index 0, and a tap on the header gives a negative index, which
                // is ignored.
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    OfficialDocumentBean bean = (OfficialDocumentBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(OfficialDocumentActivity.this, OfficialDocumentEditActivity.class);
                    intent.putExtra("bean", bean);
                    // The edit screen gets the tapped bean. onActivityResult reloads only when the
                    // result code is 1.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    // 列表第一次加载网络数据
    @Override
    protected void requestNetworkData() {
        // The first load only fetches semesters; the document list is requested from that
        // request's callbacks, so it goes out with the chosen default year.
        queryYearDataByServer();
    }

    // 加载数据（获取公文列表）
    private void queryDataByServer() {
        // 请求参数
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // Progress is hidden on both paths, so each showProgress call before a query is
                // matched here.
                Util.hideProgress();
                LogUtil.i(TAG, "queryDataByServer:" + result.toString());
                // 处理返回结果
                ((OfficialDocumentAdapter) commonAdapter).handleHttpResult(result, PageNum, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Every failure, first page or later, is reported to httpHandler as
                // LOAD_REFRESH_DATA_FAIL.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 查询公文管理请求参数
     *
     * @return
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        // cmd "114" with action "1" is the document query. cid, sid and teacherid come from the
        // app's current organisation and user.
        params.put("cmd", "114");
        params.put("action", "1"); // 1. 查询
        params.put("tid", "0");
        params.put("cid", getApp().getCid()); // 机构ID
        params.put("sid", getApp().getMy().getSid());
        params.put("teacherid", getApp().getMy().getId());
        // Optional filters are added only when set, so an empty year or unpicked time sends no key
        // at all.
        if (!TextUtils.isEmpty(year)) {
            params.put("yearid", year); // 学年ID
        }
        if (!TextUtils.isEmpty(start_time)) {
            params.put("beginDate", start_time);
        }
        if (!TextUtils.isEmpty(end_time)) {
            params.put("endDate", end_time);
        }
        // With rb_menu_1 checked the type is "2"; with anything else checked, in practice
        // rb_menu_2, it is "1".
        params.put("type", rb_menu_1.isChecked() ? "2" : "1"); // 1 我发布的，2
        // 我接收的
        params.put("currpage", "" + PageNum);
        return params;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the ids below are this screen's own.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                startActivityForResult(new Intent(this, OfficialDocumentEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_start_time: // 选择开始时间
                TIME_TYPE = TIME_TYPE_START;
                // Reopens at the last accepted value. Otherwise the picker keeps whatever time it
                // last held, which may be the other field's date.
                if (start_date != null) {
                    pvTime.setTime(start_date);
                }
                pvTime.show();
                break;
            case R.id.ll_select_end_time: // 选择结束时间
                TIME_TYPE = TIME_TYPE_END;
                if (end_date != null) {
                    pvTime.setTime(end_date);
                }
                pvTime.show();
                break;
            case R.id.iv_search_btn_show:
                // The show and hide buttons toggle the filter body. Hiding also closes the soft
                // keyboard.
                if (ll_child.getVisibility() != View.VISIBLE) {
                    ll_child.setVisibility(View.VISIBLE);
                }
                iv_search_btn_show.setVisibility(View.GONE);
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(view);
                break;
            case R.id.iv_search_btn_hide:
                if (ll_child.getVisibility() != View.GONE) {
                    ll_child.setVisibility(View.GONE);
                }
                iv_search_btn_show.setVisibility(View.VISIBLE);
                Util.hideSoftInputView(this);
                break;
            default:
                break;
        }
    }

    private void showSelectDivisionPopupWindow(View parent) {
        // Before the semester list arrives, or if it came back empty, tapping the selector does
        // nothing.
        if (yearDataList.size() == 0) {
            return;
        }

        // The popup and its rows are built once on first tap and reused. Rows therefore reflect
        // yearDataList as it was at that moment.
        if (yearPopupWindow == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> showdatas = new ArrayList<String>();
            showdatas.add("全部学期");
            final List<String> idList = new ArrayList<String>();
            for (HonourLabelBean honourLabelBean : yearDataList) {
                // Entries with an empty id are skipped for both lists, which keeps showdatas
                // exactly one row ahead of idList.
                if (!TextUtils.isEmpty(honourLabelBean.getId())) {
                    String year = honourLabelBean.getYear() + honourLabelBean.getSemesterNo();
                    showdatas.add(year);
                    idList.add(honourLabelBean.getId());
                }
            }
            adapter_year = new SingleTextListAdapter(this, showdatas);
            listView.setAdapter(adapter_year);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopupWindow.dismiss();
                    String year = (String) adapter_year.getItem(position);
                    if (position > 0) {
                        // Row 0 of the popup is the added "全部学期" entry, so rows are shifted by one
                        // against idList: row 3 reads idList index 2. Row 0 clears the
                        // filter to an empty year.
                        OfficialDocumentActivity.this.year = idList.get(position - 1);
                    } else {
                        OfficialDocumentActivity.this.year = "";
                    }
                    LogUtil.i(TAG, "year=" + OfficialDocumentActivity.this.year);
                    // 请求数据前，判断是否是相同的数据，相同就不做处理
                    if (!tv_current_year.getText().toString().equals(year)) {
                        tv_current_year.setText(year);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            // 设置popupWindow的宽
            yearPopupWindow = new PopupWindow(listView, Util.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 要为popWindow设置一个背景,否则点击其他地方弹出框不消失
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            yearPopupWindow.setOutsideTouchable(true);
            yearPopupWindow.setFocusable(true);
        }
        // Drops the popup 2 pixels below the tapped selector, at half the screen width.
        yearPopupWindow.showAsDropDown(parent, 0, 2);
    }

    /**
     * 获取年级学期信息
     */
    protected void queryYearDataByServer() {
        // 请求参数
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + result);
                try {
                    // Only a code of "0" is parsed. Any other code leaves yearDataList and year
                    // unchanged before the list query below.
                    if ("0".equals(result.getString("code"))) {
                        JSONArray ja = result.getJSONArray("body");
                        // The result may be null, and the next line guards that case.
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            // The loop does not stop at the first match, so if several entries
                            // have status "0", the last one sets year and the label.
                            for (HonourLabelBean honourLabelBean : yearDataList) {
                                if ("0".equals(honourLabelBean.getStatus())) {
                                    OfficialDocumentActivity.this.year = honourLabelBean.getId();
                                    tv_current_year.setText(honourLabelBean.getYear() + honourLabelBean.getSemesterNo());
                                }
                            }

                            // Without any status "0" entry, the first entry becomes the default.
                            // For example, with three semesters and none marked, index 0 is used.
                            if (TextUtils.isEmpty(OfficialDocumentActivity.this.year)) {
                                OfficialDocumentActivity.this.year = yearDataList.get(0).getId();
                                tv_current_year
                                        .setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a successful parse, a non-zero code or a JSONException alike, so the
                // document list always follows.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryDataByServer();
            }
        });
    }

    /**
     * 获取年级学期信息的请求参数
     *
     * @return
     */
    private JsonRequest getYearParams() {
        JsonRequest jsonParams = new JsonRequest();
        // cmd "82" with ACTION_TWO returns the semester list. Only the organisation and school ids
        // are sent.
        jsonParams.put("cmd", "82");
        jsonParams.put("action", ActionUtils.ACTION_TWO);
        jsonParams.put("tid", "0");
        jsonParams.put("cid", getApp().getCid());
        jsonParams.put("sid", getApp().getMy().getSid());
        return jsonParams;
    }

    /**
     * 解析学期列表
     *
     * @param array
     * @param itemClazz
     * @return
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> itemClazz) {
        Gson gson = new Gson();
        // ListType supplies the generic list type Gson needs to build HonourLabelBean objects from
        // the array's JSON text.
        return gson.fromJson(array.toString(), new ListType(itemClazz));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code. Both the add and row-tap paths
        // use request code 1, and a result of 1 from either reloads page 1.
        switch (resultCode) {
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
        // Page and event keys are prefixed with mxVersion, so each app version is counted
        // separately. onPause ends the page that is started here.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
