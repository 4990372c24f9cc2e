/*
 * Shows a paged, pull-to-refresh list of course PPT entries that can be filtered by semester and
 * by course through a two-tab drop-down menu. requestNetworkData fetches the semesters to fill the
 * first tab, then loads the first page of entries whether that request succeeds or fails. Choosing
 * a semester clears the course filter and refills the course tab, from a per-year cache of earlier
 * course-list responses or from a new request, then reloads page 1. Choosing a course reloads page
 * 1 with that course id. The fields year, courseId and PageNum are shared state that doQuery reads
 * to build every list request, and a return from a child screen with result code 1 also reloads
 * page 1.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.norneren.course.adapter.CoursePPTAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CoursePPTBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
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

public class CoursePPTFileActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Also used as the Volley request tag and, prefixed with UmengEventKey.mxVersion, as the Umeng
     * page and event name.
     */
    private String TAG = CoursePPTFileActivity.class.getSimpleName();
    /**
     * Sent as "currpage". It is reset to 1 before every fresh query and incremented only on
     * pull-up while loadFinish is true.
     */
    private int PageNum = 1;

    private ImageView back;

    private DropDownMenu mDropDownMenu;
    /**
     * Index 0 is the semester tab and index 1 the course tab, matching the order in which the
     * views are added to popupViews.
     */
    private String headers[] = {"全部学期", "全部课程"};
    private List<View> popupViews = new ArrayList<>();
    private ListView yearView;
    private ListView courseView;

    private ListDropDownAdapter yearAdapter;
    private ListDropDownAdapter courseAdapter;

    /**
     * Source of semester ids. Menu position p maps to yearDataList.get(p - 1) because menu item 0
     * is "全部学期".
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    private List<HonourLabelBean> roundDataList = new ArrayList<>();
    /**
     * Labels shown in the semester menu, always one entry longer than yearDataList once filled.
     */
    private String[] yearDataArray = new String[]{};
    /**
     * An empty year or courseId means no filter, and doQuery then leaves that key out of the
     * request.
     */
    private String year = "";
    private String courseId = "";
    /**
     * Indexed one lower than the course menu, the same shift as for semesters.
     */
    private List<CourseBean> courseData = new ArrayList<>();
    // cached course-list responses, each map keyed by year
    private List<Map<String, String>> courseJSONList = new ArrayList<>();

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

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // Falls back to the default title when the "title" extra is missing or empty.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("社团教案");
        }

        initDropDownView();
        initDropDownListener();

        initContentView();
    }

    private void initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_comment2, null);
        // The inflated view becomes the body under the tabs. The loading, empty and list views are
        // then looked up inside it.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

        loadingView = contentView.findViewById(R.id.ly_loading);
        emptyView = contentView.findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);

        TextView tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
        tv_comment.setVisibility(View.GONE);

        // Starts with no data. handleHttpResult fills it from each list response.
        commonAdapter = new CoursePPTAdapter(this, null, R.layout.item_course_ppt);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    private void initDropDownView() {
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        // Both menus start empty. The year menu is filled by the semester response and the course
        // menu by updateCourseUI.
        yearAdapter = new ListDropDownAdapter(this, new ArrayList<>());
        yearView.setAdapter(yearAdapter);

        courseView = new ListView(this);
        courseView.setDividerHeight(0);
        courseAdapter = new ListDropDownAdapter(this, new ArrayList<>());
        courseView.setAdapter(courseAdapter);

        // Added in the same order as headers: semesters first, then courses.
        popupViews.add(yearView);
        popupViews.add(courseView);
    }

    private void initDropDownListener() {
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                // For p > 0 the label comes from yearDataArray[p], which is indexed like the menu
                // itself.
                mDropDownMenu.setTabText(position == 0 ? headers[0] : yearDataArray[position]);
                mDropDownMenu.closeMenu();
                // Reselecting the current choice returns without a request. This covers "全部学期"
                // while year is already empty, and a semester whose id equals year.
                if(position == 0) {
                    if(TextUtils.isEmpty(year)) {
                        return;
                    }
                    year = "";
                } else if(yearDataList != null && yearDataList.size() != 0) {
                    String yid = yearDataList.get(position-1).getId();
                    if(year.equals(yid)) {
                        return;
                    }
                    year = yearDataList.get(position-1).getId();
                }

                // Resets the last tab, the course tab, to its default label because the course
                // filter is cleared just below.
                mDropDownMenu.setTabText("全部课程", mDropDownMenu.getChildCount() - 1);

                // Clearing courseId and courseData here keeps a course picked under the earlier
                // semester out of the new query. updateCourseUI then shows only "全部课程" until
                // course data arrive.
                courseId = "";
                courseData.clear();
                updateCourseUI();
                LogUtil.d(TAG, year);
                boolean isQuery = true;
                // Cached course lists are looked up by the current year, and the first map holding
                // that key wins. A hit rebuilds the course menu from the stored response without
                // a course-list request.
                if(courseJSONList.size() > 0) {
                    for(int i=0; i < courseJSONList.size(); i++) {
                        Map<String, String> itemMap = courseJSONList.get(i);
                        if(itemMap.get(year) != null) {
                            LogUtil.d(TAG, year + " --json-- " + itemMap.get(year));
                            doParseCourseItems(itemMap.get(year));
                            isQuery = false;
                            break;
                        }
                    }
                }

                // On a cache miss the course list is requested first, and that request's callbacks
                // call queryDataByServer. On a hit the entry query starts here directly. Both
                // paths reset PageNum to 1.
                if(isQuery) {
                    Util.showProgress(CoursePPTFileActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryCourseDataByYear();
                } else {
                    Util.showProgress(CoursePPTFileActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryDataByServer();
                }
            }
        });

        courseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                courseAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(courseAdapter.getItem(position));
                mDropDownMenu.closeMenu();

                // This local shadows the field. Position 0, or an empty courseData, leaves it "",
                // which clears the course filter.
                String courseId = "";
                if(position > 0) {
                    if(courseData.size() > 0) {
                        // For example, menu position 3 maps to courseData.get(2).
                        courseId = courseData.get(position - 1).getId();
                    }
                }

                LogUtil.d(TAG, "courseId=" + courseId);
                // A null id, or tapping the course that is already selected, sends no request.
                // Otherwise the field is updated before the query so that doQuery sends the new
                // id.
                if(courseId == null || courseId.equals(CoursePPTFileActivity.this.courseId)) return;
                CoursePPTFileActivity.this.courseId = courseId;

                Util.showProgress(CoursePPTFileActivity.this, getString(R.string.progress_requesting), false);
                PageNum = 1;
                queryDataByServer();
            }
        });
    }

    private void updateCourseUI() {
        // Always starts with "全部课程", so position 0 means no course filter and position p maps to
        // courseData.get(p - 1).
        List<String> courseArray = new ArrayList<>();
        courseArray.add("全部课程");
        if(courseData != null && courseData.size() > 0){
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

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time in abbreviated form as the last-updated label
                // before reloading page 1.
                String label = DateUtils.formatDateTime(CoursePPTFileActivity.this.getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While loadFinish is false, pull-up does not fetch a page. It posts
                // LOAD_ALL_DATA_SUCCESS to httpHandler instead.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
            }
        });

        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // The parameters come from getYearParams: cmd 82, ACTION_TWO, plus the cid and sid from
        // the app.
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                try {
                    // Only code "0" updates the semester data. "body" holds the semesters and
                    // "rounds" the rounds, and both are parsed by Gson into HonourLabelBean lists.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        JSONArray roundsArray = response.getJSONArray("rounds");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        roundDataList = parseYearItems(roundsArray, HonourLabelBean.class);
                        // With two semesters the array has length 3: "全部学期" followed by two
                        // labels. Each label is getYear() joined directly to getSemesterNo().
                        yearDataArray = new String[yearDataList.size()+1];
                        yearDataArray[0] = "全部学期";
                        for (int i=0; i<yearDataList.size(); i++) {
                            yearDataArray[i+1] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
                        }
                        yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Success with any code, a parse error, and a network error all go on to load the
                // first list page, so entries appear even without semester filters.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryDataByServer();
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

    /**
     * The array is turned back into a string and deserialized by Gson, using ListType to describe
     * a List of clazz.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void queryDataByServer() {
        // Cleared before sending, so a pull-up while this request is pending does not advance
        // PageNum.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "queryDataByServer: response=" + response);
                        ((CoursePPTAdapter) commonAdapter).handleHttpResult(response,
                                PageNum, CoursePPTBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On failure the loading view and progress dialog are hidden, a
                        // network-error toast is shown, and LOAD_REFRESH_DATA_FAIL is posted.
                        loadingView.setVisibility(View.GONE);
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        // Action "71" lists the entries. courseId and year are added only when non-empty, and
        // currpage is PageNum as a string.
        req.put("action", "71");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        if(!TextUtils.isEmpty(courseId)) {
            req.put("courseId", courseId);
        }
        if(!TextUtils.isEmpty(year)) {
            req.put("year", year);
        }
        req.put("currpage", "" + PageNum);
        return req;
    }

    private void queryCourseDataByYear() {
        JSONObject jsonObject = getCourseDataParams().getJsonObject();
        LogUtil.d(TAG, "queryCourseDataByYear: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "queryCourseDataByYear: response=" + response);
                // Each successful response is appended as a new one-entry map, keyed by the value
                // of year when the callback runs. The semester listener searches these maps before
                // requesting again. A failed request caches nothing, so that year is requested
                // again next time.
                Map<String, String> itemMap = new HashMap<>();
                String jsonStr = String.valueOf(response);
                itemMap.put(year, jsonStr);
                courseJSONList.add(itemMap);
                doParseCourseItems(jsonStr);

                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                // On error the course menu is reduced to "全部课程", and entries are still loaded with
                // the year filter alone.
                courseData.clear();
                updateCourseUI();
                queryDataByServer();
            }
        });
    }

    private JsonRequest getCourseDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_MY_COURSE_LIST);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // Asks for the whole course list of the chosen year without paging, with an empty "rounds"
        // value.
        req.put("hasPage", "0");
        req.put("year", year);
        req.put("rounds", "");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    private List<CourseBean> parseCourseItems(JSONArray array, Class<CourseBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void doParseCourseItems(String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            // Cleared before parsing, so a non-"0" code or an empty body leaves the menu with only
            // "全部课程". A body that is not a JSON array still reaches updateCourseUI. Text that is
            // not JSON at all skips the menu update.
            courseData.clear();
            try {
                if ("0".equals(response.optString("code"))) {
                    JSONArray jsonArray = response.getJSONArray("body");
                    if (jsonArray.length() > 0) {
                        // Replaces the list with the one Gson builds rather than filling the
                        // cleared list.
                        courseData = parseCourseItems(jsonArray, CourseBean.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right: {
                Intent toNew = new Intent(this, CoursePPTFileNewActivity.class);
                // Opened with request code 1. The reload on return is decided in onActivityResult.
                startActivityForResult(toNew, 1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows, if any, shift list positions. A tap on a header gives a negative value and
        // is ignored.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, "onItemClick" + realPosition);
        if (realPosition >= 0) {
            CoursePPTBean bean = (CoursePPTBean) commonAdapter.getItem(realPosition);
            Intent intent = new Intent(this, CoursePPTFileDetailActivity.class);
            // The bean travels as an Intent extra, so the detail screen gets the tapped row's data
            // without another request.
            intent.putExtra("bean", bean);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Branches on resultCode, not requestCode. Any child screen that returns result 1 reloads
        // page 1 with the current filters.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
            default:
                break;
        }
    }

    //---页面统计
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so each visit to this screen is
        // counted as one page view.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
    }
}
