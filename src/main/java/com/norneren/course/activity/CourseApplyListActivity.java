/*
 * Shows a paged, pull-to-refresh list of the user's course applications, filtered by review status
 * and by semester. On start it first fetches the semester list and picks a default semester. Only
 * then, on success or on failure, does it request the first page of applications. Two dropdown
 * popups, each built on first use, change the shared filter fields year and index, reset PageNum
 * and query again, while the adapter parses each list response and reports to httpHandler. Tapping
 * a row or the add button opens the edit screen with request code 1, and returning from it reloads
 * page one.
 */
package com.norneren.course.activity;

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
import com.norneren.course.adapter.CourseApplyListAdapter;
import com.norneren.course.bean.CourseApplyBean;
import com.norneren.home.bean.HonourLabelBean;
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

public class CourseApplyListActivity extends LemePLVBaseActivity {

    /**
     * Used as the log tag, as the tag passed to every MyRequest.requestPost call, and, with the
     * version prefix, as the analytics page and event name.
     */
    private String TAG = CourseApplyListActivity.class.getSimpleName();

    /**
     * Page number sent as currpage, starting at 1; pull-up adds one, while a pull-down refresh, a
     * filter change or a return from the edit screen sets it back to 1.
     */
    private int PageNum = 1;
    private TextView tv_current_year;
    private TextView tv_class_name;
    private PopupWindow statusPopupWindow;

    //select-year
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Semester id sent as yearId, where an empty string asks for all semesters; it is set by the
     * year popup or by the default chosen when the semester list arrives.
     */
    private String year = "";
    private PopupWindow yearPopupWindow;
    private SingleTextListAdapter adapter_status;
    private SingleTextListAdapter adapter_year;
    //0待审核1通过2拒绝(3是全部，不传status)
    private int index = 3;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_borrow_list);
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
        // The title extra is optional; when it is missing or empty the header falls back to the
        // apply_course string.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.apply_course);
        }

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);
        findViewById(R.id.ll_select_class).setOnClickListener(this);
        findViewById(R.id.ll_select_year).setOnClickListener(this);

        // The adapter starts with no data, and its rows come only from handleHttpResult in
        // queryDataByServer.
        commonAdapter = new CourseApplyListAdapter(CourseApplyListActivity.this, null, R.layout.item_course_apply_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // These labels match the starting filters (year empty, index 3), though the semester label
        // may be replaced once the semester list loads.
        tv_current_year.setText("全部学期");
        tv_class_name.setText(R.string.all);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-down always restarts at page 1, and that page number is handed to
                // handleHttpResult with the response.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base class; when it is false no request is made and
                // LOAD_ALL_DATA_SUCCESS is posted to httpHandler instead.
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
                // The click position counts the list's header views, so they are subtracted to get
                // the adapter index; with one header a tap at position 1 gives item 0, and a tap
                // on the header gives -1, which is ignored.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                if (position >= 0) {
                    CourseApplyBean bean = (CourseApplyBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(CourseApplyListActivity.this, CourseApplyEditActivity.class);
                    intent.putExtra("bean", bean);
                    // Request code 1 makes onActivityResult reload the first page when the edit
                    // screen closes.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Only the semester query starts here, because the application list is requested from its
        // callbacks, which means yearId is already chosen before the first page loads.
        queryYearDataByServer();
    }

    private void queryDataByServer() {
        // Parameters are built at send time, so each request carries the current PageNum, year and
        // index.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                ((CourseApplyListAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseApplyBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // On a network error the user sees a toast and httpHandler gets
                // LOAD_REFRESH_DATA_FAIL; the adapter is not called.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the list query (cmd 82, action 100) for the current school and user. status is added
     * only for a single state: index 1 sends "1", while index 3 leaves the key out, which means
     * all states.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "100");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("yearId", year);
        if (index < 3) {
            req.put("status", index + "");
        }
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The add button opens the same edit screen without a bean, using the same request
                // code 1, so the list also reloads after adding.
                startActivityForResult(new Intent(this, CourseApplyEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                showSelectStatusPopupWindow(v);
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(v);
                break;
            default:
                break;
        }
    }

    private void showSelectDivisionPopupWindow(final View v) {
        // Nothing opens until the semester list has loaded with at least one entry.
        if (yearDataList.size() == 0)
            return;
        // The popup is built once, so its rows reflect yearDataList as it was on first open.
        if (yearPopupWindow == null) {
            ListView lv = new ListView(this);
            lv.setBackgroundResource(R.drawable.shape_time_item);

            List<String> stringList = new ArrayList<String>();
            stringList.add("全部学期");
            final List<String> idList = new ArrayList<String>();
            for (HonourLabelBean data : yearDataList) {
                // Entries without an id get no row. idList keeps the id of each row built.
                if (!TextUtils.isEmpty(data.getId())) {
                    // Labels are the year joined directly to the semester number, the same format
                    // the semester query uses for tv_current_year, so the change check below can
                    // match them.
                    String item = data.getYear() + data.getSemesterNo();
                    stringList.add(item);
                    idList.add(data.getId());
                }
            }
            adapter_year = new SingleTextListAdapter(this, stringList);
            lv.setAdapter(adapter_year);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopupWindow.dismiss();
                    String text = (String) adapter_year.getItem(position);
                    if (position > 0) {
                        // Row 0 of the popup is the all-semesters entry, so row n maps to
                        // idList entry n - 1.
                        year = idList.get(position - 1);
                    } else {
                        year = "";
                    }
                    LogUtil.i(TAG, "year=" + year);
                    // A query runs only when the shown label changes; picking the semester already
                    // displayed just closes the popup.
                    if (!tv_current_year.getText().toString().equals(text)) {
                        tv_current_year.setText(text);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });

            // 创建一个PopupWindow
            yearPopupWindow = new PopupWindow(lv, Util.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 需要设置一下此参数，点击外边可消失
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置点击窗口外边窗口消失
            yearPopupWindow.setOutsideTouchable(true);
            // 设置此参数获得焦点，否则无法点击
            yearPopupWindow.setFocusable(true);
        }
        // Opens under the tapped filter bar, 2 pixels down, and the window is half the screen
        // wide.
        yearPopupWindow.showAsDropDown(v, 0, 2);
    }

    /**
     * Row positions 0 to 3 match the index codes directly: 0 pending, 1 approved, 2 rejected, 3
     * all.
     */
    private void showSelectStatusPopupWindow(final View v) {
        if (statusPopupWindow == null) {
            ListView lv = new ListView(this);
            lv.setBackgroundResource(R.drawable.shape_time_item);

            List<String> stringList = new ArrayList<String>();
            stringList.add("待审核");
            stringList.add("通过");
            stringList.add("拒绝");
            stringList.add("全部");
            adapter_status = new SingleTextListAdapter(this, stringList);
            lv.setAdapter(adapter_status);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    statusPopupWindow.dismiss();
                    String text = (String) adapter_status.getItem(position);
                    LogUtil.i(TAG, "status=" + position);
                    // Because index starts at 3, choosing the all row first changes nothing and
                    // sends no request.
                    if (index != position) {
                        index = position;
                        tv_class_name.setText(text);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });

            // 创建一个PopupWindow
            statusPopupWindow = new PopupWindow(lv, Util.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 需要设置一下此参数，点击外边可消失
            statusPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置点击窗口外边窗口消失
            statusPopupWindow.setOutsideTouchable(true);
            // 设置此参数获得焦点，否则无法点击
            statusPopupWindow.setFocusable(true);
        }
        statusPopupWindow.showAsDropDown(v, 0, 2);
    }

    protected void queryYearDataByServer() {
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    // Only code "0" counts as success; any other code leaves year and the semester
                    // label unchanged.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean item : yearDataList) {
                                // Each entry whose status is "0" overwrites the choice, so the
                                // last such entry wins; for statuses "1", "0", "1" the second
                                // entry becomes the default.
                                if ("0".equals(item.getStatus())) {
                                    year = item.getId();
                                    tv_current_year.setText(item.getYear() + item.getSemesterNo());
                                }
                            }
                            // If no entry has status "0", or the chosen one has an empty id, the
                            // first entry becomes the default.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the list query below still runs
                    // with whatever year holds.
                    e.printStackTrace();
                }
                // Runs whether or not the semester lookup succeeded, so the list always gets its
                // first load.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // On a failed semester request the list still loads, with year still empty,
                // meaning all semesters.
                queryDataByServer();
            }
        });
    }

    /**
     * Same command and identity fields as the list query but with action ACTION_TWO and no paging
     * or filter fields.
     */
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
     * Gson maps the body array into a list whose element type is given by ListType built from
     * hlbc.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray ja, Class<HonourLabelBean> hlbc) {
        Gson gson = new Gson();
        return gson.fromJson(ja.toString(), new ListType(hlbc));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 triggers a reload, whatever the result code, so closing the edit
        // screen without saving also reloads page one.
        switch (requestCode) {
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
        // onPageStart here pairs with onPageEnd in onPause under the same name, the version prefix
        // plus the class name.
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
