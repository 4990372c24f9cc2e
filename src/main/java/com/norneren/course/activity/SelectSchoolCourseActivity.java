/*
 * Shows a paged grid of courses that the user filters through two drop-down menus, one for the
 * term and one for the round, and returns the chosen course to the caller. requestNetworkData
 * first fetches the term and round lists, fills both menus, picks a default for each, and then
 * calls queryCourseDataByServer for the first page. Every later course request is built from the
 * same shared state: year_id, round_id and PageNum. A menu pick, a pull-down or a pull-up changes
 * that state and requests again. In single-select mode, tapping a course ends the screen and
 * returns its id and name.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseGridViewActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseListAdapter;
import com.norneren.course.adapter.SelectSchoolCourseAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc：学校课程选择页，未使用
 **/
@Deprecated
public class SelectSchoolCourseActivity extends LemePLVBaseGridViewActivity implements AdapterView.OnItemClickListener {


    private String TAG = SelectSchoolCourseActivity.class.getSimpleName();


    /**
     * One-based page number sent as currpage. It is reset to 1 whenever the filter changes or the
     * user pulls down, and increased by one on a pull-up.
     */
    private int PageNum = 1;
    private DropDownMenu mDropDownMenu;
    /**
     * Starting tab titles. Their order must match popupViews, so the term list is the first tab
     * and the round list is the second.
     */
    private String headers[] = {"全部学期", "全部轮次"};
    private List<View> popupViews = new ArrayList<>();
    private ListDropDownAdapter yearAdapter;
    private ListDropDownAdapter roundAdapter;
    private ListView yearView;
    private ListView roundView;

    /**
     * These arrays hold the labels the menus show, at the same index as the matching bean in
     * yearDataList or roundDataList. The click listeners read both by the same position, so the
     * two must stay the same length and order.
     */
    private String yearDataArray[] = new String[]{};
    private String roundDataArray[] = new String[]{};


    private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
    private List<HonourLabelBean> roundDataList = new ArrayList<HonourLabelBean>();
    private View contentView;
    /**
     * These stay empty until requestNetworkData picks defaults or the user picks a menu entry.
     * They are sent as the year and rounds filters.
     */
    private String year_id = "";
    private String round_id = "";

    /**
     * Read from the intent in initData. initView reads it to decide whether the save button is
     * shown, so initData has to run first.
     */
    private boolean isMultiSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initActivity();
    }

    @Override
    protected void initData() {
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        if (isMultiSelect) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(R.string.save);
            tv_right.setOnClickListener(this);
        }

        // 初始化标题
        ((TextView) findViewById(R.id.tv_common_title)).setText("选择课程");

        //view区域
        initDropDownView();
        initDropDownListener();
        // 初始化内容区域
        initContentView();

    }


    /**
     * Hands the two popup lists and the inflated grid layout to the drop-down menu, so
     * initDropDownView must already have filled popupViews. It also sets the base class's loading,
     * empty, refresh and adapter fields. The adapter starts with no data.
     */
    private void initContentView() {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_select_by_year, null);
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
        this.loadingView = contentView.findViewById(R.id.ly_loading);
        this.emptyView = contentView.findViewById(R.id.empty_list_item);
        this.refreshView = (PullToRefreshGridView) contentView.findViewById(R.id.pull_refresh_grid);
        this.commonAdapter = new SelectSchoolCourseAdapter(this, null, R.layout.item_sign_list);
        ((SelectSchoolCourseAdapter) commonAdapter).setIsMultiSelect(isMultiSelect);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

    }

    /**
     * Both adapters start from empty arrays. The real labels arrive later through
     * setDatasAndNotify once the term and round response is parsed.
     */
    private void initDropDownView() {

        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
        yearView.setAdapter(yearAdapter);

        roundView = new ListView(this);
        roundView.setDividerHeight(0);
        roundAdapter = new ListDropDownAdapter(this, Arrays.asList(roundDataArray));
        roundView.setAdapter(roundAdapter);
        //init popupViews
        popupViews.add(yearView);
        popupViews.add(roundView);
    }

    /**
     * Needs yearView and roundView from initDropDownView, otherwise these setter calls would run
     * on null.
     */
    private void initDropDownListener() {
        //add item click event
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(yearDataArray[position]);
                mDropDownMenu.closeMenu();

                // Terms are keyed by the bean id, while rounds below are keyed by getRound().
                // Choosing the entry that is already selected only closes the menu and does not
                // start a request.
                String year = yearDataList.get(position).getId();
                LogUtil.d(TAG, year);
                if (!year_id.equals(year)) {
                    year_id = year;
                    Util.showProgress(SelectSchoolCourseActivity.this, getString(R.string.progress_requesting), false);
                    // A new filter has to start again from the first page, or the old page number
                    // would be sent with the new term.
                    PageNum = 1;
                    queryCourseDataByServer();
                }
            }
        });

        roundView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                roundAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(roundDataArray[position]);
                mDropDownMenu.closeMenu();

                String rounds = roundDataList.get(position).getRound();
                LogUtil.d(TAG, rounds);
                if (!round_id.equals(rounds)) {
                    round_id = rounds;
                    Util.showProgress(SelectSchoolCourseActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryCourseDataByServer();
                }
            }
        });
    }

    @Override
    protected void setListenerToView() {
        // refreshView is assigned in initContentView, so this must run after initView.
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {

                        // Writes the current date and time, in abbreviated form, as the
                        // pull-to-refresh "last updated" label.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);

                        PageNum = 1;
                        queryCourseDataByServer();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // queryCourseDataByServer clears loadFinish before each request. While it
                        // is false, the page number is not increased and LOAD_ALL_DATA_SUCCESS is
                        // sent to httpHandler instead.
                        if (loadFinish) {
                            PageNum++;// 页数加一
                            queryCourseDataByServer();
                        } else {
                            httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                        }
                    }

                });
        refreshView.setOnItemClickListener(this);

    }


    /**
     * 首先请求学年学轮次
     */
    @Override
    protected void requestNetworkData() {
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "getYearParams: requestParams=" + jsonObject);
        // The course query runs after this request whatever the outcome: after a parsed response,
        // after a non-zero code, after a JSONException and after a network error. With no defaults
        // picked, it goes out with empty year and rounds.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "getYearParams: response=" + response);
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        JSONArray ja = response.getJSONArray("body");
                        JSONArray round = response.getJSONArray("rounds");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        roundDataList = parseYearItems(round, HonourLabelBean.class);
                        yearDataArray = new String[yearDataList.size()];
                        roundDataArray = new String[roundDataList.size()];

                        // Ends as the index of the first term whose status is "0". For statuses
                        // "1","0","1", the loop increases it once and then breaks at index 1, so
                        // it becomes 1.
                        int checkPosition = 0;
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean bean : yearDataList) {
                                if ("0".equals(bean.getStatus())) {
                                    year_id = bean.getId();
                                    mDropDownMenu.setTabText(bean.getYear() + bean.getSemesterNo(), 0);
                                    break;
                                }
                                checkPosition++;
                            }

                            // If no term has status "0" and year_id is still empty, the first term
                            // becomes the default and is marked as checked.
                            if (TextUtils.isEmpty(year_id)) {
                                checkPosition = 0;
                                year_id = yearDataList.get(0).getId();
                                mDropDownMenu.setTabText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo(), 0);
                            }
                        }


                        if (roundDataList != null && roundDataList.size() > 0) {
                            round_id = roundDataList.get(0).getRound();
                            mDropDownMenu.setTabText(roundDataList.get(0).getRoundname(), 2);
                        }

                        // The term label is the year joined with the semester number. The array
                        // was sized from yearDataList just above, so each index gets a label.
                        for (int i = 0; i < yearDataList.size(); i++) {
                            yearDataArray[i] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
                        }
                        yearAdapter.setCheckItem(checkPosition);
                        yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));


                        for (int i = 0; i < roundDataList.size(); i++) {
                            roundDataArray[i] = roundDataList.get(i).getRoundname();
                        }
                        roundAdapter.setDatasAndNotify(Arrays.asList(roundDataArray));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //查询课程列表
                queryCourseDataByServer();

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryCourseDataByServer();
            }
        });
    }


    /**
     * Asks for the term and round lists. It sends the same cmd, tid, cid and sid as getParams_2
     * but a different action, and it has no filter or page fields.
     */
    private JsonRequest getYearParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");//老师id
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Turns the JSON array back into a string and has Gson read it as a list of the given bean
     * type.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void queryCourseDataByServer() {
        // Stays false until the request is handled, and onPullUpToRefresh checks it before loading
        // more.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "queryCourseDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "queryCourseDataByServer: response=" + response);
                        Util.hideProgress();
                        ((CourseListAdapter) commonAdapter).handleHttpResult(response,
                                PageNum, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        loadingView.setVisibility(View.GONE);
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(R.string.error_network_wrong);
                        httpHandler
                                .sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }


    /**
     * Builds the course query from the current filter and page. For example, PageNum 3 is sent as
     * currpage "3".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_REPLY_QUERY);
        req.put("tid", "0");//老师id
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("year", year_id);
        req.put("rounds", round_id);
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. The animation set after finish applies to leaving
        // this screen.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((SelectSchoolCourseAdapter) commonAdapter).setCheck(position);
        if (!isMultiSelect) {
            CourseBean bean = ((SelectSchoolCourseAdapter) commonAdapter).getItem(position);
            Intent intent = new Intent();
            intent.putExtra("courseId", bean.getId());
            intent.putExtra("courseName", bean.getName());
            // Returns with result code 1 and the courseId and courseName extras, then closes this
            // screen.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the Umeng page timer for the course list and logs one course_list
        // event. onPause ends the same page, so the two calls stay paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_list);
        MobclickAgent.onEvent(this, UmengEventKey.course_list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.course_list);
    }
}
