package com.norneren.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.WeekWorkAdapter;
import com.norneren.school.bean.WeekWorkBean;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周工作安排
 */
public class WeekWorkActivity extends LemePLVBaseActivity {
    private String TAG = WeekWorkActivity.class.getSimpleName();

    private int PageNum = 1;
    private ImageView back;

    private RadioGroup rg_menu;
    private RadioButton rb_menu_1;
    private RadioButton rb_menu_2;
    private RadioButton rb_menu_3;
    private LinearLayout ll_screen_other;

    private TextView tv_right;

    private AlertDialog dialog;
    private TextView tv_item_week;
    private TextView tv_item_time_start;
    private TextView tv_item_time_end;

    private PopupWindow pw_week;
    private PopupWindow pw_time;


    private TextView tv_current_year;
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Empty means all semesters, and then no yearid is sent.
     */
    private String year = "";// 当前查看的学年

    private TextView tv_start_time;
    private TextView tv_end_time;

    private TimePickerView pvTime;
    private Date start_date;
    private Date end_date;

    private String start_time;
    private String end_time;

    private SingleTextListAdapter adapter_year;

    private PopupWindow yearPopupWindow;

    private final int TIME_TYPE_START = 1;
    private final int TIME_TYPE_END = 2;
    /**
     * Holds TIME_TYPE_START or TIME_TYPE_END and says which bound the next selection edits.
     */
    private int TIME_TYPE;

    /**
     * weekIndex is 0-based into weekList, while startIndex and endIndex are hours from 0 to 23.
     */
    private int weekIndex = 0;
    private int startIndex = 0;
    private int endIndex = 0;


    private List<String> weekList = new ArrayList<>();
    private List<String> timeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_work);

        initActivity();
    }


    protected void initData() {
        super.initData();
        weekList.clear();
        // The order is fixed: weekIndex is a position in this list, so index 0 must stay 周一 and
        // index 6 周日.
        weekList.add("周一");
        weekList.add("周二");
        weekList.add("周三");
        weekList.add("周四");
        weekList.add("周五");
        weekList.add("周六");
        weekList.add("周日");

        timeList.clear();
        // The hours 0 to 23 are stored as text in order, so a list position equals its hour.
        // startIndex and endIndex therefore double as positions and hours.
        for (int i = 0; i < 24; i++) {
            timeList.add(String.valueOf(i));
        }
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("周工作安排");

        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setOnClickListener(this);

        // Only manager roles get the settings icon that opens the publish-time dialog.
        if (LemiApp.getInstance().isManageRoles()) {
            int padding = Util.dip2px(this, 10);
            ImageView iv_setting = (ImageView) findViewById(R.id.iv_statistics);
            iv_setting.setPadding(padding, padding, padding, padding);
            iv_setting.setImageResource(R.drawable.de_ic_set);
            iv_setting.setVisibility(View.VISIBLE);
            iv_setting.setOnClickListener(this);
        }


        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        rg_menu = (RadioGroup) findViewById(R.id.rg_menu);
        rb_menu_1 = (RadioButton) findViewById(R.id.rb_menu_1);
        rb_menu_2 = (RadioButton) findViewById(R.id.rb_menu_2);
        rb_menu_3 = (RadioButton) findViewById(R.id.rb_menu_3);

        ll_screen_other = (LinearLayout) findViewById(R.id.ll_screen_other);
        findViewById(R.id.ll_select_year).setOnClickListener(this);
        findViewById(R.id.ll_select_start_time).setOnClickListener(this);
        findViewById(R.id.ll_select_end_time).setOnClickListener(this);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);


        commonAdapter = new WeekWorkAdapter(this, null, R.layout.item_week_work);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                }
                Util.showProgress(WeekWorkActivity.this, null);
                PageNum = 1;
                queryDataByServer();
            }
        });

        tv_current_year.setText("全部学期");


        initDateDialog();
    }

    /**
     * Index 2, the third tab, is the only one that shows the semester and date filter row.
     */
    private void setRadioButtonTextColor(int index) {
        rb_menu_1.setTextColor(getResources().getColor(R.color.common_listitem_title));
        rb_menu_2.setTextColor(getResources().getColor(R.color.common_listitem_title));
        rb_menu_3.setTextColor(getResources().getColor(R.color.common_listitem_title));

        if (index == 0) {
            rb_menu_1.setTextColor(getResources().getColor(R.color.white));
            ll_screen_other.setVisibility(View.GONE);
        } else if (index == 1) {
            rb_menu_2.setTextColor(getResources().getColor(R.color.white));
            ll_screen_other.setVisibility(View.GONE);
        } else {
            rb_menu_3.setTextColor(getResources().getColor(R.color.white));
            ll_screen_other.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One picker serves both the start and end fields. TIME_TYPE, set just before show(), decides
     * which one a selection updates.
     */
    private void initDateDialog() {
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (TIME_TYPE) {
                    case TIME_TYPE_START:
                        // The end must be strictly later than the start. On rejection, start_date,
                        // start_time, the label and the reload are all skipped.
                        if (end_date != null && end_date.getTime() <= date.getTime()) {
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        }
                        start_date = date;
                        start_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                        tv_start_time.setText(start_time);
                        break;
                    case TIME_TYPE_END:
                        // Same strict rule, checked from the end side.
                        if (start_date != null && date.getTime() <= start_date.getTime()) {
                            Util.toast("结束时间要大于开始时间");
                            return;
                        }
                        end_date = date;
                        end_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                        tv_end_time.setText(end_time);
                        break;
                }

                Util.showProgress(WeekWorkActivity.this, null);
                PageNum = 1;
                queryDataByServer();
            }
        });
    }

    protected void setListenerToView() {
        back.setOnClickListener(this);

        // 注册刷新加载监听器
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新标签
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only advance a page when loadFinish is set. Otherwise 4098 is posted to
                // httpHandler instead of sending a request.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // ListView positions count header views, so subtract them. A negative
                        // result means a header was tapped.
                        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount(); // 获取到真实的position坐标
                        LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                        if (realPosition >= 0) {
                            WeekWorkBean bean = (WeekWorkBean) commonAdapter.getItem(realPosition);
                            Intent intent = new Intent(WeekWorkActivity.this,
                                    WeekWorkEditActivity.class);

                            intent.putExtra("bean", bean);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.enter_righttoleft,
                                    R.anim.exit_righttoleft);
                        }
                    }
                });
    }

    protected void requestNetworkData() {
        queryYearDataByServer();
    }

    private String week = "";

    private void queryDataByServer() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                ((WeekWorkAdapter) commonAdapter).handleHttpResult(response, PageNum, WeekWorkBean.class, httpHandler);

                // Kept in a field because showSettingDialog checks it before prefilling the
                // dialog.
                week = response.optString("week");
                String settingBegin = response.optString("settingBegin");
                String settingEnd = response.optString("settingEnd");
                LogUtil.i(TAG, "week=" + week + ",settingBegin=" + settingBegin + ",settingEnd=" + settingEnd);
                // The saved setting and the Add button are updated only when all three values are
                // numeric. Otherwise the previous state stays.
                if (Util.isNumberString(week) && Util.isNumberString(settingBegin) && Util.isNumberString(settingEnd)) {
                    final Calendar calendar = Calendar.getInstance();
                    int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    LogUtil.i(TAG, "今天是星期 " + dayOfWeek + "," + hourOfDay + "点");
                    // 保存服务端返回的发布设置：周几（从0开始）及开始、结束小时
                    weekIndex = Integer.parseInt(week) - 1;
                    startIndex = Integer.parseInt(settingBegin);
                    endIndex = Integer.parseInt(settingEnd);

                    // 根据发布设置决定是否显示“添加”按钮
                    if (weekIndex == dayOfWeek - 1 && hourOfDay >= startIndex && hourOfDay <= endIndex || weekIndex > dayOfWeek - 1) {
                        tv_right.setVisibility(View.VISIBLE);
                    } else {
                        tv_right.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "115");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // The first tab sends "0", the second "1" and the third an empty week. The semester and
        // date filters below are sent whenever they are set, whichever tab is checked.
        String week = "";
        if (rb_menu_1.isChecked()) {
            week = "0";
        }
        if (rb_menu_2.isChecked()) {
            week = "1";
        }
        req.put("week", week);
        if (!TextUtils.isEmpty(year)) {
            req.put("yearid", year);
        }
        if (!TextUtils.isEmpty(start_time)) {
            req.put("beginDate", start_time);
        }
        if (!TextUtils.isEmpty(end_time)) {
            req.put("endDate", end_time);
        }
        // Pages are 1-based. Every new filter resets PageNum to 1 before querying.
        req.put("currpage", "" + PageNum);
        return req;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                startActivityForResult(new Intent(WeekWorkActivity.this, WeekWorkEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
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
                showSelectDivisionPopupWindow(v);
                break;
            case R.id.iv_statistics:
                showSettingDialog();
                break;
            case R.id.tv_item_week:
                showSelectWeekPopupWindow(v);
                break;
            case R.id.tv_item_time_start:
                TIME_TYPE = TIME_TYPE_START;
                // TIME_TYPE is shared by the date picker and this hour popup, so it must be set
                // before the popup opens.
                showSelectTimePopupWindow(v);

                break;
            case R.id.tv_item_time_end:
                TIME_TYPE = TIME_TYPE_END;
                showSelectTimePopupWindow(v);
                break;
        }
    }

    /**
     * The dialog is created once and reused. Confirming sends the current weekIndex, startIndex
     * and endIndex.
     */
    private void showSettingDialog() {
        if (dialog == null) {
            View view = getLayoutInflater().inflate(R.layout.child_time_setting, null);
            tv_item_week = (TextView) view.findViewById(R.id.tv_item_week);
            tv_item_time_start = (TextView) view.findViewById(R.id.tv_item_time_start);
            tv_item_time_end = (TextView) view.findViewById(R.id.tv_item_time_end);


            tv_item_week.setOnClickListener(this);
            tv_item_time_start.setOnClickListener(this);
            tv_item_time_end.setOnClickListener(this);

            // Only prefill when loaded values are usable. weekIndex must be in 0..6 for
            // weekList.get, and with the default zeros endIndex > startIndex fails, so the fields
            // stay empty until the server sent a setting. The dialog is built once, so this
            // prefill happens only on the first open.
            if (Util.isNumberString(week) && endIndex > startIndex && weekIndex > -1 && weekIndex < 7) {
                tv_item_week.setText(weekList.get(weekIndex));
                tv_item_time_start.setText(String.valueOf(startIndex));
                tv_item_time_end.setText(String.valueOf(endIndex));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.setting);
            builder.setView(view);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.i(TAG, "weekIndex=" + weekIndex + ",startIndex=" + startIndex + ",endIndex=" + endIndex);

                    dialog.dismiss();
                    saveSettingData2Server();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
        }
        dialog.show();
    }

    private void showSelectDivisionPopupWindow(View v) {
        // There is nothing to offer until the semester list has arrived, so taps before that do
        // nothing.
        if (yearDataList.size() == 0) {
            return;
        }

        // The popup and its entries are built once from yearDataList as it is on the first open.
        // Later reloads of the years do not change the entries.
        if (yearPopupWindow == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> stringList = new ArrayList<>();
            stringList.add("全部学期");
            final List<String> idList = new ArrayList<>();
            for (HonourLabelBean bean : yearDataList) {
                if (TextUtils.isEmpty(bean.getId())) {
                    continue;
                }
                String text = bean.getYear() + bean.getSemesterNo();
                stringList.add(text);
                idList.add(bean.getId());
            }
            adapter_year = new SingleTextListAdapter(this, stringList);
            listView.setAdapter(adapter_year);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopupWindow.dismiss();
                    String text = (String) adapter_year.getItem(position);
                    // Position 0 is the "全部学期" entry, so the others are shifted by one, and
                    // choosing it clears the year filter.
                    if (position > 0) {
                        year = idList.get(position - 1);
                    } else {
                        year = "";
                    }
                    LogUtil.i(TAG, "year=" + year);
                    // Reload only when the selection actually changed.
                    if (!tv_current_year.getText().toString().equals(text)) {
                        tv_current_year.setText(text);
                        Util.showProgress(WeekWorkActivity.this, null);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            yearPopupWindow = new PopupWindow(listView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            yearPopupWindow.setOutsideTouchable(true);
            yearPopupWindow.setFocusable(true);
        }

        yearPopupWindow.showAsDropDown(v, 0, 2);
    }

    private void showSelectWeekPopupWindow(View v) {
        if (pw_week == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            SingleTextListAdapter adapter = new SingleTextListAdapter(this, weekList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pw_week.dismiss();
                    LogUtil.i(TAG, "weekIndex=" + position);
                    // weekIndex changes as soon as a day is picked, before the dialog is
                    // confirmed. Cancel leaves it changed until the next list reload overwrites it
                    // from the server.
                    weekIndex = position;
                    tv_item_week.setText(weekList.get(weekIndex));
                }
            });
            // The width is taken from the anchor on the first open only, because the popup is
            // reused afterwards.
            pw_week = new PopupWindow(listView,
                    v.getWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pw_week.setBackgroundDrawable(new BitmapDrawable());
            pw_week.setOutsideTouchable(true);
            pw_week.setFocusable(true);
        }
        pw_week.showAsDropDown(v, 0, 2);
    }

    private void showSelectTimePopupWindow(View v) {
        if (pw_time == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            final SingleTextListAdapter adapter = new SingleTextListAdapter(this, timeList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pw_time.dismiss();
                    LogUtil.i(TAG, "timeIndex=" + position);
                    if (TIME_TYPE == TIME_TYPE_START) {
                        // An empty end field means no end hour was chosen yet, so the default
                        // endIndex of 0 must not block picking a start.
                        if (position > endIndex && !tv_item_time_end.getText().toString().isEmpty()) {
                            Util.toast("开始时间不能大于结束时间");
                        } else {
                            startIndex = position;
                            tv_item_time_start.setText(String.valueOf(startIndex));
                        }
                    } else {
                        // Same rule mirrored: the start bound applies only once the start field
                        // shows a value. Equal start and end hours are accepted here.
                        if (position < startIndex && !tv_item_time_start.getText().toString().isEmpty()) {
                            Util.toast("结束时间不能小于开始时间");
                        } else {
                            endIndex = position;
                            tv_item_time_end.setText(String.valueOf(endIndex));
                        }
                    }

                }
            });
            pw_time = new PopupWindow(listView,
                    v.getWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pw_time.setBackgroundDrawable(new BitmapDrawable());
            pw_time.setOutsideTouchable(true);
            pw_time.setFocusable(true);
        }
        pw_time.showAsDropDown(v, 0, 2);
    }

    /**
     * The semester list is fetched first, so the first list query already carries the chosen
     * yearid.
     */
    protected void queryYearDataByServer() {
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean bean : yearDataList) {
                                // If several semesters have status "0", the last one in the list
                                // wins.
                                if ("0".equals(bean.getStatus())) {
                                    year = bean.getId();
                                    tv_current_year.setText(bean.getYear() + bean.getSemesterNo());
                                }
                            }
                            // With no status-"0" semester, fall back to the first entry so a
                            // semester filter is always set once years exist.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the list still loads when the year response is
                // not code "0" or fails to parse. onMyError does the same.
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
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Gson needs the element type at runtime, which ListType supplies for the list of
     * HonourLabelBean.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void saveSettingData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSettingDataParams().getJsonObject();
        LogUtil.d(TAG, "saveSettingData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveSettingData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.operate_suceefully);
                    // Result 1 tells the calling screen that the publish setting changed.
                    setResult(1);
                    PageNum = 1;
                    Util.showProgress(WeekWorkActivity.this, null);
                    queryDataByServer();
                } else {
                    Util.toast(R.string.operate_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getSettingDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "115");
        req.put("action", "5");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // This reverses the -1 applied when the setting is read. For example, 周三 at index 2 is
        // sent as "3".
        req.put("week", String.valueOf(weekIndex + 1));
        req.put("startime", String.valueOf(startIndex));
        req.put("endtime", String.valueOf(endIndex));
        return req;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adding and editing both launch WeekWorkEditActivity with request code 1. The list
        // reloads from page 1 whatever resultCode comes back.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
