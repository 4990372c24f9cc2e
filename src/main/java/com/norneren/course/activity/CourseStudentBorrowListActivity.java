/*
 * Shows a paged, pull-to-refresh list of student borrow records that can be filtered by class and
 * semester, with an add button that opens the edit screen. At startup, requestNetworkData asks the
 * server for the semester list and picks a default semester. Whether that request succeeds or
 * fails, it then loads page one of the records. The filter fields classId and year, together with
 * PageNum, are shared state that getParams_2 reads on every queryDataByServer call, so each filter
 * change resets PageNum to 1 before querying. Responses go to CourseStudentBorrowListAdapter,
 * which reports back through the base class's httpHandler.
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
import com.norneren.course.adapter.CourseStudentBorrowListAdapter;
import com.norneren.course.bean.CourseStudentBorrowBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:学生调用
 */
public class CourseStudentBorrowListActivity extends LemePLVBaseActivity {

    /**
     * Besides logging, TAG is passed with each request and forms part of the analytics page name.
     */
    private String TAG = CourseStudentBorrowListActivity.class.getSimpleName();
    /**
     * One-based page index sent as currpage. Pull-down, filter changes and a return from the edit
     * screen put it back to 1, and pull-up raises it by one.
     */
    private int PageNum = 1;
    private ImageView back;

    /**
     * Semesters from the server. The list is replaced on each successful semester query and is
     * read when the popup is first built.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();

    private TextView tv_class_name;
    private TextView tv_current_year;

    // 班级、学期
    private PopupWindow yearPopupWindow;
    /**
     * Kept as a field so the popup's click handler can read the label of the tapped row.
     */
    private SingleTextListAdapter adapter_year;
    /**
     * Selected class id. Empty means no class was chosen; "-1" is also left out of the request, so
     * both give results for all classes.
     */
    private String classId = "";
    /**
     * Selected semester id, sent as yearId; empty means all semesters.
     */
    private String year = "";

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
        // Callers can override the page title through the "title" extra; an empty or missing extra
        // falls back to the default title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("学生调用");
        }

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        findViewById(R.id.ll_select_class).setOnClickListener(this);
        findViewById(R.id.ll_select_year).setOnClickListener(this);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);

        // The adapter starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new CourseStudentBorrowListAdapter(this, null, R.layout.item_course_student_borrow_list);

        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // Both filters start labeled as "all"; the semester label may be replaced once the
        // semester query picks a default.
        tv_class_name.setText("全部班级");
        tv_current_year.setText("全部学期");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down always restarts at page 1 with the current filters.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The next page is fetched only when the base class's loadFinish flag is set;
                // otherwise LOAD_ALL_DATA_SUCCESS is posted to httpHandler and no request is made.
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
                // position counts the list's header views, so they are subtracted to get the data
                // row index; the click is only logged.
                int realPos = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPos + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Only the semester query starts here. It calls the record query itself, so the first page
        // loads with the default semester already set.
        queryYearDataByServer();
    }

    private void queryDataByServer() {
        // The request body is rebuilt on every call, so it always reflects the current classId,
        // year and PageNum.
        JSONObject object = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + object.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, object, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                // The adapter parses the response into CourseStudentBorrowBean items and is given
                // PageNum and httpHandler, so it knows which page arrived and can signal the
                // outcome.
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                ((CourseStudentBorrowListAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseStudentBorrowBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // A failed request still notifies httpHandler, so the base class learns that the
                // load failed.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "82");
        params.put("action", "77");
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());
        // "-1" is excluded together with the empty string, so choosing it sends no classId.
        if (!TextUtils.isEmpty(classId) && !"-1".equals(classId)) {
            params.put("classId", classId);
        }
        if (!TextUtils.isEmpty(year)) {
            params.put("yearId", year);
        }
        // Sent as a string; for example, page 3 becomes "3".
        params.put("currpage", "" + PageNum);
        return params;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // onActivityResult matches request code 1 to reload the list after the edit screen
                // closes.
                startActivityForResult(new Intent(this, CourseStudentBorrowEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class: {
                // The chosen class comes back in onActivityResult under LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, true, null);
                break;
            }
            case R.id.ll_select_year: {
                showSelectDivisionPopupWindow(v);
                break;
            }
        }
    }

    /**
     * 学期选择弹框
     */
    private void showSelectDivisionPopupWindow(View v) {
        // With no semesters loaded, tapping the selector does nothing.
        if (yearDataList.size() == 0) {
            return;
        }
        // The popup is built once and reused, so its rows reflect yearDataList as it was at the
        // first tap.
        if (yearPopupWindow == null) {
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            //添加到总 列表中
            List<String> periodList = new ArrayList<>();
            periodList.add("全部学期");
            final List<HonourLabelBean> shownItems = new ArrayList<>();
            for (HonourLabelBean item : yearDataList) {
                // Entries with an empty id are skipped in both lists, so shownItems stays aligned
                // with periodList shifted by one. For three semesters where the second has an
                // empty id, periodList becomes all, label0, label2 and shownItems becomes item0,
                // item2, so row 2 maps to item2.
                if (TextUtils.isEmpty(item.getId())) {
                    continue;
                }
                // The label is the year text directly followed by the semester number, with no
                // separator.
                String value = item.getYear() + item.getSemesterNo();
                periodList.add(value);
                shownItems.add(item);
            }
            adapter_year = new SingleTextListAdapter(this, periodList);
            listView.setAdapter(adapter_year);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    yearPopupWindow.dismiss();
                    String item = (String) adapter_year.getItem(i);
                    if (i > 0) {
                        // Row 0 is "全部学期" and clears the semester filter; any later row i is read
                        // back from the shown entries at i - 1.
                        year = shownItems.get(i - 1).getId();
                    } else {
                        year = "";
                    }
                    LogUtil.i(TAG, "year=" + year);
                    // year is set before this check, but a reload happens only when the tapped
                    // label differs from the one shown. Tapping the current entry again therefore
                    // sends no query.
                    if (!tv_current_year.getText().toString().equals(item)) {
                        tv_current_year.setText(item);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            // Half the screen width, and as tall as its rows need.
            yearPopupWindow = new PopupWindow(listView, Util.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is needed for outside touches to dismiss a PopupWindow on
            // older Android releases.
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置允许在外点击消失
            yearPopupWindow.setOutsideTouchable(true);
            // 设置弹出窗体可点击
            yearPopupWindow.setFocusable(true);
        }
        // Opens below the tapped selector, offset 2 pixels down.
        yearPopupWindow.showAsDropDown(v, 0, 2);
    }

    /**
     * 查询学期列表
     */
    protected void queryYearDataByServer() {
        JSONObject jsonRequest = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    // Only a code of "0" counts as success; any other code leaves yearDataList and
                    // year unchanged. A missing key throws JSONException, which is caught so the
                    // record query below still runs.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (null != yearDataList && yearDataList.size() > 0) {
                            // 选取默认学期
                            for (HonourLabelBean item : yearDataList) {
                                // The loop does not stop at the first match, so if several
                                // semesters have status "0", the last one becomes the default.
                                if ("0".equals(item.getStatus())) {
                                    year = item.getId();
                                    tv_current_year.setText(item.getYear() + item.getSemesterNo());
                                }
                            }

                            // If no semester has status "0", the first entry becomes the default.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //直接在学期查询之后，查询列表数据
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failed semester query is only printed; the record list still loads with year
                // left as it was.
                error.printStackTrace();
                //直接在学期查询之后，查询列表数据
                queryDataByServer();
            }
        });
    }

    private JsonRequest getYearParams() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "82");
        // Same command as the record query, but with a different action value taken from
        // ActionUtils.
        params.put("action", ActionUtils.ACTION_TWO);
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());
        return params;
    }

    /**
     * 解析学期json
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        // ListType passes the element class to Gson, so the array becomes a list of
        // HonourLabelBean rather than generic maps.
        return gson.fromJson(array.toString(),
                new ListType(clazz));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code only. resultCode is not checked, so returning
        // from the edit screen reloads the list even if nothing was saved.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
            case LemiActivity.SELECT_CLASS: {//  选择班级
                if (data != null) {
                    String classid = data.getStringExtra("classid");
                    // The list reloads only when a non-null class id differs from the current one,
                    // so picking the same class again sends no request.
                    if (classid != null && !classid.equals(classId)) {
                        classId = data.getStringExtra("classid");
                        String className = data.getStringExtra("classname");
                        tv_class_name.setText(className);
                        ((CourseStudentBorrowListAdapter) commonAdapter).setIsShowClass("-1".equals(classId));
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and onResume calls pair with onPageEnd and onPause below, and both use
        // the same mxVersion plus TAG key.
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
