/*
 * Shows a paged, pull-to-refresh list of a student's prize records that can be filtered by school
 * year/semester and by class. Startup first asks the server for the semester list (cmd 82),
 * preselects one semester, and then loads the first page of records (cmd 118), even when the
 * semester request fails. The fields year, classId and PageNum are shared state that getParams_2
 * reads for every records request, so each filter change resets PageNum to 1 before reloading.
 * Tapping a row opens the read-only detail screen, and coming back from it reloads page one.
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

import cc.leme.jf.client.model.Classes;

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
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.PrizeRecordOfStudentAdapter;
import com.norneren.school.bean.PrizeRecordOfStudentBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeRecordOfStudentActivity extends LemePLVBaseActivity {

    private String TAG = PrizeRecordOfStudentActivity.class.getSimpleName();
    /**
     * 1-based page index sent as currpage; pull-down, a filter change or a return from a child
     * screen puts it back to 1.
     */
    private int PageNum = 1; // 页数
    private ImageView back;

    private TextView tv_current_year, tv_class_name;
    private PopupWindow yearPopupWindow;
    private SingleTextListAdapter adapter_year;
    /**
     * Filled by the semester response and read once, when the popup is first built.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Semester id sent as yearId. An empty value means all semesters, and the parameter is then
     * left out.
     */
    private String year = "";
    /**
     * Starts as the app's currently selected class and is replaced when another class is picked;
     * an empty value leaves classid out of the request.
     */
    private String classId = "";
    private String className = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_borrow_list);
        initActivity();
    }


    @Override
    protected void initData() {
        super.initData();
        // The class comes from the app-wide selection, so the list starts filtered to that class.
        Classes classes = LemiApp.getInstance().getSelClass();
        classId = classes.getClassid();
        className = classes.getClassname();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("获奖登记");
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        findViewById(R.id.ll_select_year).setOnClickListener(this);
        findViewById(R.id.ll_select_class).setOnClickListener(this);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);

        // The adapter starts with no data; handleHttpResult fills it page by page from server
        // responses.
        commonAdapter = new PrizeRecordOfStudentAdapter(this, null, R.layout.item_prize_record);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // This label is temporary: the semester response usually replaces it with the preselected
        // semester.
        tv_current_year.setText("全部学期");
        if (classId != null && className != null) {
            tv_class_name.setText(className);
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        // 设置下拉刷新，上拉加载的接口
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // The pull-to-refresh header shows the time of this refresh, abbreviated, as its
                // last-updated label.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true the next page is requested; otherwise the handler is
                // told that all data is loaded, which ends the pull-up without a request.
                if (loadFinish) { // 加载完毕
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }

        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The ListView counts header rows in its positions, so they are subtracted to get
                // the adapter index; with one header, tap index 1 becomes position 0, and a header
                // tap gives a negative value that is ignored.
                int position = i - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + l);
                if (position >= 0) {
                    PrizeRecordOfStudentBean bean = (PrizeRecordOfStudentBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(PrizeRecordOfStudentActivity.this, PrizeRecordOfStudentDetailActivity.class);
                    intent.putExtra("bean", bean);
                    // Request code 1 makes onActivityResult reload page one when the detail screen
                    // closes.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });

    }

    @Override
    protected void requestNetworkData() {
        // Only the semester list is fetched here; its callback starts the records load, so the
        // semester is chosen before the first page is requested.
        queryYearDataByServer();
    }

    /**
     * 加载服务端数据
     */
    private void queryDataByServer() {
        JsonRequest request = getParams_2();
        JSONObject requestParams = request.getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + requestParams.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.i(TAG, "queryDataByServer:" + result.toString());
                ((PrizeRecordOfStudentAdapter) commonAdapter).handleHttpResult(result,
                        PageNum, PrizeRecordOfStudentBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // The failure message lets the base class stop the refresh animation even though
                // no data arrived.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 获取参数
     * 请求查看获奖记录
     *
     * @return
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "118");// 请求码
        request.put("action", "1");
        // The teacher id is always sent as "0"; cid and sid come from the app and the logged-in
        // user.
        request.put("tid", "0"); // 老师ID
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        if (!TextUtils.isEmpty(year)) {
            request.put("yearId", year);
        }
        if (!TextUtils.isEmpty(classId)) {
            request.put("classid", classId);
        }
        // Sent as a string, e.g. PageNum 3 becomes "3".
        request.put("currpage", PageNum + "");
        return request;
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
                Intent intent = new Intent(PrizeRecordOfStudentActivity.this, PrizeRecordEditActivity.class);
                // Uses the same request code 1 as the detail screen, so a return from the edit
                // screen also reloads page one.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                // The chosen class comes back in onActivityResult under LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(v);
                break;
        }
    }

    /**
     * 展示学年学期选择
     *
     * @param view
     */
    private void showSelectDivisionPopupWindow(View view) {
        // Until the semester list has loaded, or if it came back empty, tapping the selector does
        // nothing.
        if (yearDataList.size() != 0) {
            // The popup and its rows are built only once, from yearDataList at the first tap;
            // later calls reuse it as built.
            if (yearPopupWindow == null) {
                ListView listView = new ListView(this);
                listView.setBackgroundResource(R.drawable.shape_time_item);
                List<String> stringList = new ArrayList<>();
                // Row 0 is the "all semesters" choice, so row i maps to shown entry i - 1.
                stringList.add("全部学期");
                final List<HonourLabelBean> shownYears = new ArrayList<>();
                for (HonourLabelBean bean : yearDataList) {
                    // Entries with an empty id are skipped, so they can't be selected. shownYears
                    // keeps the kept beans in the same order as their rows.
                    if (!TextUtils.isEmpty(bean.getId())) {
                        String text = bean.getYear() + bean.getSemesterNo();
                        stringList.add(text);
                        shownYears.add(bean);
                    }
                }
                adapter_year = new SingleTextListAdapter(this, stringList);
                listView.setAdapter(adapter_year);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        yearPopupWindow.dismiss();
                        String text = (String) adapter_year.getItem(i);
                        if (i > 0) {
                            // Example: three beans where the second has an empty id give rows
                            // "all", bean 1 and bean 3; tapping row 2 reads shownYears.get(1),
                            // which is bean 3.
                            year = shownYears.get(i - 1).getId();
                        } else {
                            year = "";
                        }
                        LogUtil.i(TAG, "year=" + year);
                        // Comparing the label text stops a reload when the semester already shown
                        // is picked again.
                        if (!tv_current_year.getText().toString().equals(text)) {
                            tv_current_year.setText(text);
                            PageNum = 1;
                            queryDataByServer();
                        }
                    }
                });

                // The popup is half the screen wide and drops 2 px below the tapped view.
                yearPopupWindow = new PopupWindow(listView, Util.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable, together with being outside touchable and focusable, lets
                // a touch outside the popup or the back key close it.
                yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                yearPopupWindow.setOutsideTouchable(true);
                yearPopupWindow.setFocusable(true);
            }
            yearPopupWindow.showAsDropDown(view, 0, 2);
        }
    }


    /**
     * 加载服务端数据，学期数据
     */
    protected void queryYearDataByServer() {
        JsonRequest request = getYearParams();
        JSONObject requestParams = request.getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    // Only a code of "0" is treated as success. On any other code the semester
                    // label and year stay as they are and the records still load.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean bean : yearDataList) {
                                // Every bean is checked with no break, so if several have status
                                // "0" the last one wins.
                                if ("0".equals(bean.getStatus())) {
                                    year = bean.getId();
                                    tv_current_year.setText(bean.getYear() + bean.getSemesterNo());
                                }
                            }
                            // year starts empty, so when no bean has status "0" the first entry is
                            // preselected.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Records are requested in every outcome, including a JSON error, in which case
                // year may still be empty and all semesters are queried.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // A network failure still loads records, with no semester filter.
                queryDataByServer();
            }
        });
    }


    /**
     * 获取学期参数
     */
    private JsonRequest getYearParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        // Together with cmd 82 this requests the school year/semester list.
        request.put("action", ActionUtils.ACTION_TWO);// 学年学期列表
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", getApp().getMy().getSid());
        return request;
    }

    /**
     * 学期数据
     *
     * @param pJa
     * @param clazz
     * @return
     */
    private List<HonourLabelBean> parseYearItems(JSONArray pJa, Class<HonourLabelBean> clazz) {
        Gson gjson = new Gson();
        // ListType supplies the list type Gson needs to build List<HonourLabelBean> from the JSON
        // array text.
        return gjson.fromJson(pJa.toString(), new ListType(clazz));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from the detail or edit screen reloads page one, whatever the resultCode.
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    String classid = data.getStringExtra("classid"); // 班级ID
                    // Only a non-null class id that differs from the current one triggers a
                    // reload; picking the same class again, or cancelling, changes nothing.
                    if (classid != null && !classid.equals(classId)) {
                        classId = data.getStringExtra("classid"); // 班级ID
                        // This local variable hides the className field, which therefore keeps its
                        // value from initData; only the label shows the new name.
                        String className = data.getStringExtra("classname"); // 班级名称
                        tv_class_name.setText(className);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page-start call here pairs with the page-end call in onPause, and both use the same
        // key so the analytics can match them.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 手动页面统计
        MobclickAgent.onResume(this);
        // 友盟统计方法
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 手动页面统计
        MobclickAgent.onPause(this);
    }
}
