/*
 * Shows a paged, pull-to-refresh list of course comments filtered by term, course and search text,
 * with two drop-down menus whose choices feed each request. requestNetworkData loads the term list
 * and then, whether that succeeds or fails, the first comment page. Choosing a term loads that
 * term's courses, from a cache of raw responses when one is present, and resets the course menu.
 * Choosing a course, searching, pulling or getting result 1 back from the student list reloads
 * comments. Filter state lives in year, courseId, selectCourse and PageNum, which doQuery reads
 * when it builds each request, so they must be set before queryCommentDataByServer is called.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseCommentAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseCommentBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评管理
 */
public class CourseCommentActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Used as the log tag, as the Volley tag passed with every request, and inside the analytics
     * page and event names.
     */
    private String TAG = CourseCommentActivity.class.getSimpleName();
    private ImageView back;
    private ImageView iv_search_btn_show;
    private DropDownMenu mDropDownMenu;
    private TextView tv_comment;
    private View contentView;
    private LinearLayout ll_head_search;  // 搜索内容view
    private EditText et_circle_search;
    private TextView btn_search; //搜索按钮

    /**
     * One-based page index sent as currpage; it is reset to 1 before every fresh load and raised
     * only by pull-up.
     */
    private int PageNum = 1;
    /**
     * Tab titles in menu order: index 0 is the term menu and index 1 the course menu; popupViews
     * gets its lists in the same order.
     */
    private String[] headers = {"全部学期","全部课程"};
    private List<View> popupViews = new ArrayList<>();

    private ListDropDownAdapter yearAdapter;
    private ListDropDownAdapter courseAdapter;

    private ListView yearView;
    private ListView courseView;

    /**
     * Term beans in server order; term menu position p (p >= 1) maps to index p - 1, because
     * position 0 is the all-terms entry.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();// 学年学期
    /**
     * Filled from the response's "rounds" array alongside the term list.
     */
    private List<HonourLabelBean> roundDataList = new ArrayList<>();
    /**
     * Term menu labels with the same indexing as the menu: slot 0 is "全部学期", slot i + 1 is the
     * i-th term.
     */
    private String[] yearDataArray = {};
    /**
     * Selected term id; an empty string means no term filter, and doQuery then omits year_id.
     */
    private String year = "";
    /**
     * Selected course id; an empty string means all courses and no course_id is sent.
     */
    private String courseId = "";
    /**
     * Courses of the current term; course menu position p (p >= 1) maps to index p - 1.
     */
    private List<CourseBean> courseData = new ArrayList<>();
    /**
     * One single-entry map per completed course request, keyed by term id. Lookups take the first
     * map holding the key, so an older entry for the same term wins over a newer one.
     */
    private List<Map<String,String>> courseJSONList = new ArrayList<>();
    /**
     * null means all courses; passed on to the student list screen.
     */
    private CourseBean selectCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setImageResource(R.drawable.iv_statistics);
        int padding = Util.dip2px(this, 10);
        iv_statistics.setPadding(padding,padding,padding,padding);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setOnClickListener(this);
             TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title =  getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.comment_management);
        }

        // Order matters: both lists must be in popupViews before initContentView gives them to the
        // menu, and initTopSearchView needs the contentView that initContentView inflates.
        initDropDownView();
        initDropDownListener();

        initContentView();
        initTopSearchView();
    }
    private void initContentView() {
        // 下拉菜单的内容
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_comment2, null);
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

        // loadingView, emptyView, refreshView and commonAdapter are inherited fields. The adapter
        // starts with no data and is filled later through handleHttpResult.
        loadingView = contentView.findViewById(R.id.ly_loading);
        emptyView = contentView.findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
        commonAdapter = new CourseCommentAdapter(this, null, R.layout.item_course_comment);

        tv_comment.setVisibility(View.VISIBLE);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    /**
     * 如果默认关闭搜索，则布局下来出现放大镜。
     */
    private void initTopSearchView() {
        // 搜索框
        View headView = LayoutInflater.from(this).inflate(R.layout.head_top_search, null);
        ll_head_search = (LinearLayout) headView.findViewById(R.id.ll_head_search);
        et_circle_search = (EditText) headView.findViewById(R.id.et_circle_search);
        btn_search = (TextView) headView.findViewById(R.id.btn_search);

        et_circle_search.setFilters(new InputFilter[]{new EmojiFilter()});//防止输入表情文字
        btn_search.setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(this);
        ll_head_search.setVisibility(View.GONE);

        headView.findViewById(R.id.iv_search_btn_hide).setOnClickListener(this);

        iv_search_btn_show = (ImageView) contentView.findViewById(R.id.iv_search_btn_show);
        FrameLayout fl_search = (FrameLayout) contentView.findViewById(R.id.fl_search);

        fl_search.addView(headView);
        fl_search.setVisibility(View.VISIBLE);
        iv_search_btn_show.setVisibility(View.VISIBLE);
        // Net effect of these visibility toggles: the search bar starts open and the magnifier
        // that reopens it starts hidden.
        ll_head_search.setVisibility(View.VISIBLE);
        iv_search_btn_show.setVisibility(View.GONE);
    }
    
    private void initDropDownView() {
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        // Starts empty; the term labels arrive in requestNetworkData.
        yearAdapter = new ListDropDownAdapter(this, new ArrayList());
        yearView.setAdapter(yearAdapter);

        courseView = new ListView(this);
        courseView.setDividerHeight(0);
        courseAdapter = new ListDropDownAdapter(this, new ArrayList());
        courseView.setAdapter(courseAdapter);

        popupViews.add(yearView);
        popupViews.add(courseView);
    }

    private void initDropDownListener() {
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[0] : yearDataArray[position]);
                mDropDownMenu.closeMenu();
                
                // Position 0 clears the term filter. The early return fires only when year holds
                // "0", so picking all terms while year is already "" still runs the reset below.
                if(position == 0) {
                    if("0".equals(year)) {
                        return;
                    }
                    year = "";
                } else if(yearDataList != null && yearDataList.size() != 0) {
                    String yid = yearDataList.get(position -1).getId();
                    if(year.equals(yid)) {
                        return;
                    }
                    year = yearDataList.get(position - 1).getId();
                }

                //选择年份后后课程需要重新加载，并且刷新界面
                mDropDownMenu.setTabText("全部课程", mDropDownMenu.getChildCount() - 1); // 按年份重新刷新后，显示内容应该为默认显示
                // Clearing the course filter and rebuilding the course menu down to "全部课程" keeps
                // old menu positions from mapping into the previous courseData.
                courseId = "";
                courseData.clear();
                selectCourse = null;
                updateCourseUI();

                LogUtil.d(TAG, year);
                // Uses the cached response for this term if one exists, otherwise fetches it.
                // Example: switching to term id 12, then away, then back to 12 parses the cached
                // string the second time without a request. Neither path re-queries comments; the
                // new year goes out with the next comment request.
                boolean isQuery = true;
                if(courseJSONList.size() > 0) {
                    for(int i = 0; i < courseJSONList.size(); i++) {
                        Map<String, String> itemMap = courseJSONList.get(i);
                        if(itemMap.get(year) != null) {
                            LogUtil.d(TAG, year + " --json-- " + itemMap.get(year));
                            doParseCourseItems(itemMap.get(year));
                            isQuery = false;
                            break;
                        }
                    }
                }
                if(isQuery) {
                    Util.showProgress(CourseCommentActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryCourseDataByYear();
                }
            }
        });

        courseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                courseAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(courseAdapter.getItem(position));
                mDropDownMenu.closeMenu();

                // This local shadows the field; it is compared with the field below and then
                // stored into it.
                String courseId = "";
                // Position 0, or any position while courseData is empty, leaves the local id
                // empty.
                if(position == 0) {
                    selectCourse = null;
                } else if(position > 0) {
                    if(!courseData.isEmpty()) {
                        selectCourse = courseData.get(position - 1);
                        courseId = selectCourse.getId();
                    }
                }
                LogUtil.d(TAG, "courseId=" + courseId);
                // An empty id always reloads, even when all courses is already shown. A different
                // non-null id reloads. Picking the course already selected, or a course whose id
                // is null, sends nothing. Example: field "7" and a tap on the course with id "7"
                // gives no request.
                if(((courseId != null) && !courseId.equals(CourseCommentActivity.this.courseId)) || "".equals(courseId)) {
                    CourseCommentActivity.this.courseId = courseId;
                    Util.showProgress(CourseCommentActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryCommentDataByServer();
                }
            }
        });
    }

    private void updateCourseUI() {
        // 更新课程下拉菜单
        List<String> courseArray = new ArrayList<>();
        courseArray.add("全部课程");
        if(courseData != null && courseData.size() > 0) {
            LogUtil.d(TAG, "courseData size = " + courseData.size());
            for(CourseBean bean : courseData) {
                courseArray.add(bean.getName());
            }
        }
        courseAdapter.setDatasAndNotify(courseArray);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
    	tv_comment.setOnClickListener(this);
        iv_search_btn_show.setOnClickListener(this);

        refreshView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // Shows when the list was last pulled, as an abbreviated date and time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts from the first page with the current filters and search text.
                PageNum = 1;
                queryCommentDataByServer();
            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // queryCommentDataByServer clears loadFinish when each request starts. A pull-up
                // while a request is still pending therefore sends LOAD_ALL_DATA_SUCCESS to
                // httpHandler instead of asking for the next page.
                if (loadFinish) {
                    PageNum++;
                    queryCommentDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        // Row clicks reach onItemClick below, which only logs.
        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        JsonRequest params = getYearParams();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                // Comments are requested before the term response is parsed, and again in
                // onMyError, so the first page loads even if the term request fails; at that point
                // year and courseId are still empty.
                queryCommentDataByServer();
                try {
                    // If the code is not "0", or body or rounds is missing, the term lists and
                    // menu keep their old contents.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        JSONArray rounds = response.getJSONArray("rounds");

                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        roundDataList = parseYearItems(rounds, HonourLabelBean.class);

                        // Example: two terms give an array of length 3. Each label is getYear()
                        // followed directly by getSemesterNo(), with no separator.
                        yearDataArray = new String[yearDataList.size() + 1];
                        yearDataArray[0] = "全部学期";
                        for (int i = 0; i < yearDataList.size(); i++) {
                            yearDataArray[i + 1] = yearDataList.get(i).getYear() + "" + yearDataList.get(i).getSemesterNo();
                        }

                        // 更新学期下拉菜单
                        yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryCommentDataByServer();
            }
        });
    }

    private JsonRequest getYearParams() {
        JsonRequest req = new JsonRequest();
        // Carries the same cmd, tid, cid and sid fields as the comment query; only the action
        // differs, here ActionUtils.ACTION_TWO.
        req.put("cmd", "82"); 
        req.put("action", ActionUtils.ACTION_TWO);  //查询用户所属学校所有学年学期
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        // Gson turns the array's text into a list of clazz through ListType; the raw cast skips
        // the generic type check.
        return (List) gson.fromJson(array.toString(), new ListType(clazz));
    }


    private void queryCommentDataByServer() {
        // The pull-up handler reads this flag to choose between fetching page PageNum + 1 and
        // reporting that all data is loaded.
        loadFinish = false;
        JsonRequest params = doQuery();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.d(TAG, "queryCommentDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The progress dialog is hidden on both paths. The adapter reads PageNum when the
                // response arrives, not when the request was sent, and reports the outcome through
                // httpHandler.
                Util.hideProgress();
                LogUtil.d(TAG, "queryCommentDataByServer: response=" + response);
                ((CourseCommentAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseCommentBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the loading view is hidden, a network-error toast is shown and
                // LOAD_REFRESH_DATA_FAIL goes to httpHandler.
                loadingView.setVisibility(View.GONE);
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }


    private JsonRequest doQuery() {
        // Each filter is added only when it is non-empty. Example: year "12", courseId "", PageNum
        // 2 and an empty search box give year_id "12" and currpage "2", with no course_id or
        // queryName.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "60");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if(!TextUtils.isEmpty(courseId)) {
            req.put("course_id", courseId);
        }
        if(!TextUtils.isEmpty(year)) {
            req.put("year_id", year);
        }
        req.put("currpage", "" + PageNum);

        // The box is read on every request, so paging, pull-down and menu changes all keep
        // filtering by its text, even after the search bar is hidden.
        String queryName = et_circle_search.getText().toString();
        if(!queryName.isEmpty()) {
            req.put("queryName", queryName);
        }

        return req;
    }

    private void queryCourseDataByYear() {
        // Records the term at send time, since year may change before the response arrives.
        final String requestYear = year;
        JsonRequest params = getCourseDataParams();
        JSONObject jsonObject = params.getJsonObject();
        LogUtil.d(TAG, "queryCourseDataByYear: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "queryCourseDataByYear: response=" + response);

                // The raw response string is cached under the term id it was requested for. The
                // year menu handler reads it back by that key.
                Map<String, String> itemMap = new HashMap<>();
                String jsonStr = String.valueOf(response);
                itemMap.put(requestYear, jsonStr);
                courseJSONList.add(itemMap);
                // The response is cached whatever its code, even when another term has been picked
                // since; only a response for the current term updates the menu.
                if (!requestYear.equals(year)) {
                    return;
                }

                doParseCourseItems(jsonStr);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                // A failed request shrinks the course menu to the all-courses entry and caches
                // nothing, so picking the term again retries.
                courseData.clear();
                updateCourseUI();
            }
        });
    }

    private JsonRequest getCourseDataParams() {
        // hasPage "0" and an empty rounds value are fixed; cid and sid come from
        // LemiApp.getInstance() rather than getApp().
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_MY_COURSE_LIST); 
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("hasPage", "0");
        req.put("year", year);
        req.put("rounds", "");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    private List<CourseBean> parseCourseItems(JSONArray array, Class<CourseBean> clazz) {
        Gson gson = new Gson();
        return (List) gson.fromJson(array.toString(), new ListType(clazz));
    }
    
    private void doParseCourseItems(String responseStr) {
        try {
            // If the string does not parse, courseData and the menu stay as they were. A code
            // other than "0", or an empty or missing body, leaves the menu with only "全部课程".
            JSONObject response = new JSONObject(responseStr);
            courseData.clear();
            try {
                if ("0".equals(response.optString("code"))) {
                    JSONArray jsonArray = response.getJSONArray("body");
                    if (jsonArray.length() > 0) {
                        // Replaces the list object instead of filling the cleared one.
                        courseData = parseCourseItems(jsonArray, CourseBean.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 更新课程下拉菜单
            updateCourseUI();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.iv_search_btn_show:
                // Reopens the search bar and hides the magnifier; the typed text is kept.
                if (ll_head_search.getVisibility() != View.VISIBLE) {
                    ll_head_search.setVisibility(View.VISIBLE);
                }
                iv_search_btn_show.setVisibility(View.GONE);
                break;
            case R.id.tv_comment:
                // Started with request code 1; onActivityResult reacts to a result code of 1, not
                // to the request code.
                Intent i = new Intent(this, CourseStudentListActivity.class);
                // Each extra is added only when it has a value, so the student list screen gets no
                // list, year or course extra when they are empty. The checked positions let it
                // restore the same menu choices.
                if(yearDataList.size() > 0) {
                    i.putParcelableArrayListExtra("yearDataList", new ArrayList(yearDataList));
                }
                if(courseData.size() > 0) {
                    i.putParcelableArrayListExtra("courseData", new ArrayList(courseData));
                }
                if(!TextUtils.isEmpty(year)) {
                    i.putExtra("year", year);
                }
                if(selectCourse != null) {
                    // The selected bean is cast to Parcelable so it can travel as an extra.
                    i.putExtra("selectCourse", (Parcelable) selectCourse);
                }
                int position_year = yearAdapter.getCheckItemPosition();
                int position_course = courseAdapter.getCheckItemPosition();
                i.putExtra("position_year", position_year);
                i.putExtra("position_course", position_course);
                startActivityForResult(i,1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.btn_search:
                // A search restarts at page 1 with the current term and course filters plus the
                // box's text.
                Util.hideSoftInputView(this);
                Util.showProgress(this, null);
                PageNum = 1;
                queryCommentDataByServer();
                break;
            case R.id.iv_statistics:
                Intent cs = new Intent(this, CourseCommentStatisticActivity.class);
                // Term list is passed only when loaded; the statistics screen is not started for a
                // result.
                if (yearDataList.size() > 0) {
                    cs.putParcelableArrayListExtra("yearDataList", new ArrayList(yearDataList));
                }
                startActivity(cs);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_search_btn_hide:  // 隐藏软件盘
                // Closes the search bar and shows the magnifier that reopens it; the typed text
                // stays and doQuery still sends it.
                if (ll_head_search.getVisibility() != View.GONE) {
                    ll_head_search.setVisibility(View.GONE);
                }
                iv_search_btn_show.setVisibility(View.VISIBLE);
                Util.hideSoftInputView(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the list header rows so the index counts from the first data row; the click is
        // only logged.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, "onItemClick" + realPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode; a result of 1 reloads the first comment page with the current
        // filters.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                queryCommentDataByServer();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same name,
        // mxVersion plus TAG, and an event of that name is also logged on each resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume with the same name.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
    }
}
