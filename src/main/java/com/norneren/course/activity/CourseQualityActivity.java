/*
 * Shows paged quality records filtered by semester and by either a course or a date.
 * requestNetworkData loads the semester list, and on success or error it moves on to the
 * course-label request. Each label request (courses or dates) fills the side label list and
 * auto-selects its first entry, then requests page one of records for that selection. The fields
 * year, queryType, time, courseid, PageNum and typePage hold the current filter and paging, and
 * every request builder reads them. Dropdown picks, label taps, pulls and a result from the add
 * screen each change these fields and then restart part of that chain.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseQualityAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.home.bean.CourseQualityBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.HonourLabelAdapter;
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
 * Implements CommonAdapter.CallBack so the label adapter, given this activity as its callback, can
 * report back through refresh(type, pos).
 */
public class CourseQualityActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack{
    /**
     * Serves as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page and event name.
     */
    private String TAG = CourseQualityActivity.class.getSimpleName();
	private DropDownMenu mDropDownMenu;
    /**
     * Page of quality records sent as currpage; starts at 1 and is reset to 1 on any filter change
     * or pull-down.
     */
    private int PageNum = 1;
    /**
     * Page of the label list; only the date-label request sends it, as currpage.
     */
    private int typePage = 1;
    /**
     * Gate for loading more labels on pull-up. Only queryTimeTypeDataByServer clears it, and only
     * refresh with type 100 sets it.
     */
    private boolean isLabelFinish = false;

    /**
     * Tab titles in order; entry 0 is also shown again when "all semesters" is picked, and entry 1
     * matches the default queryType 2.
     */
    private String headers[] = {"全部学期","按课程"};
	private ListDropDownAdapter yearAdapter;
	private ListDropDownAdapter typeAdapter;
	
	private ListView yearView;
	private ListView typeView;
	private View contentView;

    private TextView tv_show_time;

    private PullToRefreshListView listview_type;
    private HonourLabelAdapter honourLabelAdapter;

    private CourseBean bean;
	
	private List<View> popupViews = new ArrayList<View>();
	/**
	 * Empty until the semester request succeeds. Then slot 0 holds the "all" entry and slot i+1
	 * shows yearDataList entry i.
	 */
	private String[] yearDataArray = {};
    /**
     * Position 0 maps to queryType 2 (by course) and position 1 to queryType 1 (by date); see the
     * type listener.
     */
    private String[] typeDataArray = {"按课程","按日期"};
    /**
     * Offset by one from yearDataArray because that array has the extra "all" entry at index 0.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initActivity();
	}

	@Override
	protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_common_title)).setText("社团质量");
		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
		initDropDownView();
		initDropDownListener();
        initContentView();
    }

    private void initDropDownView(){
    	// The two popup lists are built in code and added to popupViews in the same order as
    	// headers, so the first tab opens the semester list and the second the type list.
    	yearView = new ListView(this);
    	yearView.setDividerHeight(0);
    	// Starts with an empty list; the adapter gets real entries later through setDatasAndNotify
    	// once the semester request returns.
    	yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
    	yearView.setAdapter(yearAdapter);

        typeView = new ListView(this);
        typeView.setDividerHeight(0);
        typeAdapter = new ListDropDownAdapter(this, Arrays.asList(typeDataArray));
        typeView.setAdapter(typeAdapter);

        popupViews.add(yearView);
        popupViews.add(typeView);
    }

    /**
     * An empty year means all semesters and is sent as-is in every request that carries a year.
     */
    private String year = "";
    /**
     * 2 means by course and 1 means by date; the label request and the record filter both depend
     * on it.
     */
    private int queryType = 2;//按课程
    /**
     * time and courseid hold the current label selection; the code always clears one when it sets
     * the other, so a record request carries a date or a course, not both.
     */
    private String time = "";
    private String courseid = "";
    private String courseName = "";
    private void initDropDownListener(){
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                // Position 0 shows the header text; any other position shows its own array entry,
                // such as the second semester at position 2.
                mDropDownMenu.setTabText(position == 0 ? headers[0] : yearDataArray[position]);
                mDropDownMenu.closeMenu();
                // This local shadows the field, so the field is reached through
                // CourseQualityActivity.this below.
                String year = "";
                if (position == 0) {
                    year = "";
                }else if(yearDataList != null && yearDataList.size() != 0){
                    // Subtract one to skip the "all" entry: position 2 reads yearDataList index 1.
                    year = yearDataList.get(position-1).getId();
                }
                LogUtil.d(TAG, "year:" + year);
                // Requests only when the semester really changed; picking the current one again
                // just closes the menu.
                if (!CourseQualityActivity.this.year.equals(year)) {
                    CourseQualityActivity.this.year = year;
                    Util.showProgress(CourseQualityActivity.this, getString(R.string.progress_requesting), false);
                    // Both pages go back to 1 so the new semester's labels and records start from
                    // the first page.
                    PageNum = 1;
                    typePage = 1;
                    // Reloads the labels for the current mode; that label request's success
                    // handler then reloads the records.
                    if (CourseQualityActivity.this.queryType == 1) {//按日期
                        queryTimeTypeDataByServer();
                    }else{
                        queryCourseDataByServer();
                    }
                }
            }
        });

        typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(typeDataArray[position]);
                mDropDownMenu.closeMenu();
                // Defaults to date mode (1) and switches to course mode (2) only for position 0.
                int type = 1;
                if (position == 0) {
                    type = 2;
                }
                LogUtil.d(TAG, "queryType:" + type);
                // Like the semester list, picking the mode already in use makes no request.
                if (queryType != type) {
                    queryType = type;
                    ((CourseQualityAdapter)commonAdapter).setQueryType(queryType);
                    Util.showProgress(CourseQualityActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    typePage = 1;
                    if (queryType == 1) {//按日期
                        queryTimeTypeDataByServer();
                    }else{
                        queryCourseDataByServer();
                    }
                }
            }
        });
    }

    //content
    private void initContentView(){
        // Inflated with no parent; setDropDownMenu places it as the body under the tabs.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_quality_content, null);
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

        // loadingView, emptyView, refreshView and commonAdapter are inherited fields that this
        // method assigns.
        loadingView = contentView.findViewById(R.id.ly_loading);
        emptyView = contentView.findViewById(R.id.empty_list_item);//没有数据图标的时候显示内容
		refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview_content);

        // Starts with no data; handleHttpResult on this adapter fills it after each record
        // request.
        commonAdapter = new CourseQualityAdapter(this, null, R.layout.item_course_quality);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        tv_show_time = (TextView)contentView.findViewById(R.id.tv_show_time);

        // The label adapter gets this activity as its callback, which is how refresh(100, pos)
        // arrives.
        honourLabelAdapter = new HonourLabelAdapter(this,null,R.layout.item_time);
        honourLabelAdapter.setCallBack(this);
        listview_type = (PullToRefreshListView) contentView.findViewById(R.id.listview_type);
        listview_type.setAdapter(honourLabelAdapter);

        initIndicator();
	}

    public void initIndicator() {
        // Blanks the text of the bottom (pull-up) loading layout of the label list so no wording
        // is shown while paging.
        ILoadingLayout endLabels = listview_type.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("");// 刷新时
        endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        // The no-argument proxy covers both ends, so the last-updated text is cleared everywhere.
        listview_type.getLoadingLayoutProxy().setLastUpdatedLabel("");

        // The top (pull-down) layout gets the same blank labels.
        ILoadingLayout startLabels = listview_type.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("");// 刷新时
        startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        tv_show_time.setOnClickListener(this);

        // Pulling the label list down resets both pages and reloads labels for the current mode,
        // which in turn reloads page one of records.
        listview_type.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                typePage = 1;
                PageNum = 1;
                if (queryType == 1) {//按日期
                    queryTimeTypeDataByServer();
                }else{
                    queryCourseDataByServer();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next label page is requested only after the adapter has reported back;
                // otherwise the user gets a toast that all data is loaded.
                if (isLabelFinish) {
                    typePage++;
                    if (queryType == 1) {//按日期
                        queryTimeTypeDataByServer();
                    }else{
                        queryCourseDataByServer();
                    }
                } else {
                    Util.toast(getString(R.string.all_data_has_been_loaded));
                }
            }
        });

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label shows the current date and time in abbreviated form, set as the
                // last-updated text of the records list.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A records pull-down keeps the current filter and only goes back to page 1.
                PageNum = 1;
                queryCourseQualityDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is an inherited flag that queryCourseDataByServer clears. While it is
                // false, pull-up posts LOAD_ALL_DATA_SUCCESS to httpHandler instead of requesting
                // another page.
                if (loadFinish) {
                    PageNum++;
                    queryCourseQualityDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        // 监听Item事件
        listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 selects
                // adapter item 0.
                honourLabelAdapter.setSelectedPosition(position - 1);
                honourLabelAdapter.notifyDataSetInvalidated();
                String lid = honourLabelAdapter.getItem(position-1).getId();
                String label = honourLabelAdapter.getItem(position-1).getLabel();
                boolean isQueryData = true;
                // In date mode the label is compared with time; in course mode the id is compared
                // with courseid. Tapping the current selection makes no request.
                if (queryType == 1) {//按日期
                    if (CourseQualityActivity.this.time.equals(label)) {
                        isQueryData = false;
                    }else{
                        // Choosing a date clears the course fields so the record request is
                        // filtered by date alone.
                        CourseQualityActivity.this.time = label;
                        CourseQualityActivity.this.courseid = "";
                        CourseQualityActivity.this.courseName = "";
                    }
                }else{
                    if (CourseQualityActivity.this.courseid.equals(lid)) {
                        isQueryData = false;
                    }else{
                        // Choosing a course clears time so the record request is filtered by
                        // course alone.
                        CourseQualityActivity.this.time = "";
                        CourseQualityActivity.this.courseid = lid;
                        CourseQualityActivity.this.courseName = label;
                    }
                }
                if (isQueryData) {
                    // A new selection restarts records at page 1, shows the label in tv_show_time
                    // and requests records without reloading the labels.
                    PageNum = 1;
                    tv_show_time.setText(label);
                    Util.showProgress(CourseQualityActivity.this,null,false);
                    queryCourseQualityDataByServer();
                }
            }
        });
        // 监听Item事件
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // Type 100 comes from the label adapter. It stops the label list's refresh indicator and
        // allows the next pull-up page. Any other type is ignored.
        switch (type) {
            case 100:
                listview_type.onRefreshComplete();
                isLabelFinish = true;
                break;
        }
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        // Builds the semester-list request from the app's cid and the current user's sid.
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // A code of "0" is taken as success; any other code leaves the semester list
                    // as it was.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        yearDataArray = new String[yearDataList.size()+1];
                        yearDataArray[0]= "全部学期";
                        for (int i = 0; i < yearDataList.size(); i++) {
                            // Each entry joins year and semester number with no separator.
                            yearDataArray[i+1] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
                        }
                        yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether the semester list parsed or not, and the error path does the same,
                // so course labels and records load even without semesters.
                queryCourseDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryCourseDataByServer();
            }
        });
    }

    private JsonRequest getYearParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz){
        Gson gson = new Gson();
        // ListType wraps clazz so Gson can build a typed list from the array's JSON text.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<CourseBean> mDatas = new ArrayList<CourseBean>();
    //按学期查询课程列表
    private void queryCourseDataByServer(){
        // Clearing loadFinish here means a records pull-up does no new request until loadFinish is
        // set true again.
        loadFinish = false;
        JSONObject jsonObject = getCourseParams().getJsonObject();
        LogUtil.d(TAG, "queryCourseDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "queryCourseDataByServer: response=" + response);
                // Starts empty, so a non-"0" code or a bad body sends an empty list to the adapter
                // instead of failing.
                List<HonourLabelBean> list = new ArrayList<HonourLabelBean>();
                if ("0".equals(response.optString("code"))) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("body");
                        list = parseCourse2TypeItems(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.d(TAG, "queryCourseDataByServer: list size =" + list.size());
                // The label adapter gets typePage together with the parsed list.
                honourLabelAdapter.handleHttpResult(typePage, list);
                // The first course is auto-selected: courseid and courseName come from item 0,
                // time is cleared, and the course name is shown in tv_show_time.
                if (honourLabelAdapter.getDatas() != null && honourLabelAdapter.getDatas().size() > 0) {
                    honourLabelAdapter.setSelectedPosition(0);
                    honourLabelAdapter.notifyDataSetInvalidated();

                    CourseQualityActivity.this.time = "";
                    CourseQualityActivity.this.courseid = honourLabelAdapter.getDatas().get(0).getId();
                    CourseQualityActivity.this.courseName = honourLabelAdapter.getDatas().get(0).getLabel();
                    tv_show_time.setVisibility(View.VISIBLE);
                    tv_show_time.setText(courseName);
                }else{
                    CourseQualityActivity.this.time = "";
                    CourseQualityActivity.this.courseid = "";
                    CourseQualityActivity.this.courseName = "";
                    tv_show_time.setVisibility(View.GONE);
                    listview_type.setVisibility(View.GONE);
                }
                // Records are requested in both branches; with no courses the request carries an
                // empty courseid.
                queryCourseQualityDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                // On error only the loading state is undone; no record request follows.
                listview_type.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getCourseParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_MY_COURSE_LIST);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // This request sends no currpage, so course labels ignore typePage when fetched.
        req.put("hasPage", "0");
        req.put("year", year);
        req.put("rounds", "");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Each object's id becomes the label id and its name the label text; optString gives an empty
     * string for a missing key. A JSONException stops the loop and returns the items read so far.
     */
    private List<HonourLabelBean> parseCourse2TypeItems(JSONArray array){
        List<HonourLabelBean> list = new ArrayList<HonourLabelBean>();
        try {
            for(int i=0;i<array.length();i++){
                JSONObject object = array.getJSONObject(i);
                HonourLabelBean bean = new HonourLabelBean();
                bean.setId(object.optString("id"));
                bean.setLabel(object.optString("name"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //社团质量
    private void queryCourseQualityDataByServer() {
        // The request carries the whole current filter: year, queryType, time, courseid and
        // PageNum.
        JSONObject jsonObject = getCourseQualityParams().getJsonObject();
        LogUtil.d(TAG, "queryCourseQualityDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // On success the loading views go away and the adapter receives the response,
                // PageNum, the bean class and httpHandler.
                loadingView.setVisibility(View.GONE);
                Util.hideProgress();
                LogUtil.d(TAG, "queryCourseQualityDataByServer: response=" + response);
                ((CourseQualityAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseQualityBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On error the list keeps what it already showed; the loading views are hidden and
                // a network error toast is shown.
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private JsonRequest getCourseQualityParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "67");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("year", year);
        // Sent as the string "1" or "2".
        req.put("queryType", String.valueOf(queryType));
        req.put("time", time);
        req.put("courseid", courseid);
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    //查询近期按日期
    private void queryTimeTypeDataByServer(){
        // Blocks label pull-up until the adapter reports this page through refresh(100, pos).
        isLabelFinish = false;
        JSONObject jsonObject = getTimeTypeParams().getJsonObject();
        LogUtil.d(TAG, "queryTimeTypeDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                loadingView.setVisibility(View.GONE);
                Util.hideProgress();
                LogUtil.d(TAG, "queryTimeTypeDataByServer: response=" + response);
                List<HonourLabelBean> list = new ArrayList<HonourLabelBean>();
                if ("0".equals(response.optString("code"))) {
                    try {
                        // Date labels are read from "time" instead of "body".
                        JSONArray jsonArray = response.getJSONArray("time");
                        list = parseTime2TypeItems(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.d(TAG, "queryTimeTypeDataByServer: list size =" + list.size());
                honourLabelAdapter.handleHttpResult(typePage, list);
                // The first date is auto-selected: time takes its label, course fields are
                // cleared, and the date is shown in tv_show_time.
                if (honourLabelAdapter.getDatas() != null && honourLabelAdapter.getDatas().size() > 0) {
                    honourLabelAdapter.setSelectedPosition(0);
                    honourLabelAdapter.notifyDataSetInvalidated();

                    CourseQualityActivity.this.courseid = "";
                    CourseQualityActivity.this.courseName = "";
                    CourseQualityActivity.this.time = honourLabelAdapter.getDatas().get(0).getLabel();
                    tv_show_time.setVisibility(View.VISIBLE);
                    tv_show_time.setText(time);
                }else{
                    CourseQualityActivity.this.time = "";
                    CourseQualityActivity.this.courseid = "";
                    CourseQualityActivity.this.courseName = "";
                    tv_show_time.setVisibility(View.GONE);
                    listview_type.setVisibility(View.GONE);
                }
                queryCourseQualityDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                listview_type.onRefreshComplete();
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private JsonRequest getTimeTypeParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "68");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("year", year);
        // Unlike course labels, date labels are paged by typePage.
        req.put("currpage", String.valueOf(typePage));
        return req;
    }

    /**
     * Each string becomes both id and label, which is why date mode compares labels in the click
     * handler.
     */
    private List<HonourLabelBean> parseTime2TypeItems(JSONArray array){
        List<HonourLabelBean> list = new ArrayList<HonourLabelBean>();
        try {
            for(int i=0;i<array.length();i++){
                String time = array.getString(i);
                HonourLabelBean bean = new HonourLabelBean();
                bean.setId(time);
                bean.setLabel(time);
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first, then this switch handles this screen's own views.
		switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, CourseQualityAddActivity.class);
                // Request code 1; the result is handled in onActivityResult, which switches on the
                // result code instead.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);//启动动画
                break;
            case R.id.tv_show_time:
                // Toggles the label list and tells the record adapter whether the label menu is
                // hidden, the opposite of the list's new visibility.
                if (listview_type.getVisibility() == View.VISIBLE) {
                    listview_type.setVisibility(View.GONE);
                    ((CourseQualityAdapter) commonAdapter).hideLabelMenu(true);
                }else {
                    listview_type.setVisibility(View.VISIBLE);
                    ((CourseQualityAdapter) commonAdapter).hideLabelMenu(false);
                }
                break;
            default:
                break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 reloads: date mode refetches date labels (then records), while course mode
        // refetches only records for the current courseid.
        switch (resultCode){
            case 1:
                typePage = 1;
                PageNum = 1;
                if (queryType == 1) {//按日期
                    queryTimeTypeDataByServer();
                }else{
                    queryCourseQualityDataByServer();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps in the left-to-right exit animation after finishing, the reverse of the one used
        // to open the add screen.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus TAG; onPageStart here pairs with onPageEnd in onPause,
        // and an event is sent on every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must use the same page name as onPageStart so the analytics page span closes.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
