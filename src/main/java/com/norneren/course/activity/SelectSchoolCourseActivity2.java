/*
 * Shows a course picker. At start it fetches the semester and round lists, picks a default for
 * each, then fetches the courses filtered by them and lays them out as a grid of tappable labels,
 * three per row. Picking a different semester or round in the drop-down menu, or tapping refresh,
 * runs the course query again. Network callbacks only fill `data` and post WHAT_INIT_VIEW, and the
 * handler then switches between the loading, empty and grid views. Taps toggle entries in
 * selectData, which starts from the launching intent and is handed back with result code 117; in
 * single-select mode one tap saves and finishes.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSchoolCourseActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag and also passed as the request tag to MyRequest.requestPost.
     */
    private String TAG = SelectSchoolCourseActivity2.class.getSimpleName();

    private ClassesClickListener classesClickListener;
    private LinearLayout currentView;
    /**
     * Chosen courses, replaced by the intent's list when a "selectData" extra exists. Entries are
     * matched by id and name, not by object identity, and the list is returned in onSaveData.
     */
    private ArrayList<CourseBean> selectData = new ArrayList<CourseBean>();
    /**
     * Courses from the latest query. It is cleared before every parse and on network error, and
     * each label's tag is an index into it.
     */
    private List<CourseBean> data = new ArrayList<CourseBean>();
    private final int WHAT_INIT_VIEW = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_VIEW:
                    ly_loading.setVisibility(View.GONE);
                    if (data.size() > 0) {
                        empty_list_item.setVisibility(View.GONE);
                        show_label_scrollview.setVisibility(View.VISIBLE);
                        addLabelToView();
                    } else {
                        empty_list_item.setVisibility(View.VISIBLE);
                        show_label_scrollview.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private DropDownMenu mDropDownMenu;
    /**
     * Initial tab titles, in the same order as popupViews (semester, then round); setTabText
     * replaces them once semester data arrives.
     */
    private String headers[] = {"全部学期", "全部轮次"};
    private List<View> popupViews = new ArrayList<>();
    private ListDropDownAdapter roundAdapter;
    private ListDropDownAdapter yearAdapter;
    private ListView roundView;
    private ListView yearView;

    /**
     * The display arrays are built index for index from the bean lists below, so a clicked
     * position can index both.
     */
    private String[] yearDataArray = {};
    private String[] roundDataArray = {};
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    private List<HonourLabelBean> roundDataList = new ArrayList<>();

    /**
     * Current filters sent with every course query. They stay empty until queryYearDataByServer
     * sets defaults, and a menu pick re-queries only when the new value differs.
     */
    private String year = "";
    private String rounds = "";

    private LinearLayout show_label_linear;
    private View show_label_scrollview;
    private View empty_list_item;
    private View ly_loading;

    private boolean isMultiSelect = false;//是否支持多选
    private boolean isQueryClassCourse = false;//是否查询班级课程
    private boolean isSelectCurrentYear = false;//是否选择当前年度

    /**
     * Sent to the server only when isQueryClassCourse is set.
     */
    private String classId = "";
    /**
     * Reset to 1 before each re-query.
     */
    private int PageNum = 1;//当前加载页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, which reads isMultiSelect. The semester query goes
        // last because its callback writes to mDropDownMenu and to the adapters that initView
        // creates.
        setContentView(R.layout.activity_course_list);
        initData();
        initView();
        queryYearDataByServer();
    }

    private void initData() {
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
        isQueryClassCourse = getIntent().getBooleanExtra("isQueryClassCourse", false);
        isSelectCurrentYear = getIntent().getBooleanExtra("isSelectCurrentYear", false);
        if (getIntent().hasExtra("selectData")) {
            selectData = getIntent().getParcelableArrayListExtra("selectData");
        }
        // A selected class must exist here; its id is kept for class-scoped course queries.
        final Classes classes = LemiApp.getInstance().getSelClass();
        classId = classes.getClassid();
    }

    private void initView() {
        //返回按钮
        findViewById(R.id.back).setOnClickListener(this);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        // Save is offered only in multi-select mode, because single-select saves as soon as a
        // label is tapped.
        if (isMultiSelect) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(R.string.save);
            tv_right.setOnClickListener(this);
        }
        //刷新按钮
        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setImageResource(R.drawable.refresh_icon);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setOnClickListener(this);

        TextView tv_common_title = ((TextView) findViewById(R.id.tv_common_title));
        tv_common_title.setText("选择课程");

        //init dropdown views
        initDropDownView();
        //init dropdown listener
        initDropDownListener();

        //init course label view
        View mClassesView = LayoutInflater.from(this).inflate(R.layout.activity_course_select2, null);
        // The inflated layout becomes the content area under the menu tabs; it holds the grid
        // container, the empty view and the loading view.
        show_label_linear = (LinearLayout) mClassesView.findViewById(R.id.show_label_linear);
        show_label_scrollview = mClassesView.findViewById(R.id.show_label_scrollview);
        empty_list_item = mClassesView.findViewById(R.id.empty_list_item);
        ly_loading = mClassesView.findViewById(R.id.ly_loading);
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, mClassesView);
        // The grid stays hidden until the first WHAT_INIT_VIEW message decides between grid and
        // empty view.
        show_label_scrollview.setVisibility(View.GONE);

        // One listener is shared by every course label; it finds the course through the view's
        // tag.
        classesClickListener = new ClassesClickListener();
    }

    private void initDropDownView() {
        //init year
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        // Both adapters start with empty arrays and are filled through setDatasAndNotify after the
        // semester query succeeds.
        yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
        yearView.setAdapter(yearAdapter);

        //init round
        roundView = new ListView(this);
        roundView.setDividerHeight(0);
        roundAdapter = new ListDropDownAdapter(this, Arrays.asList(roundDataArray));
        roundView.setAdapter(roundAdapter);

        //init popupViews
        popupViews.add(yearView);
        popupViews.add(roundView);
    }

    private void initDropDownListener() {
        //add item click listener
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both yearDataArray and yearDataList. When isSelectCurrentYear
                // is set, both hold at most the single current semester.
                yearAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(yearDataArray[position]);
                mDropDownMenu.closeMenu();

                String year = yearDataList.get(position).getId();
                LogUtil.d(TAG, year);
                // Picking the semester that is already active only closes the menu; nothing is
                // re-queried.
                if (!SelectSchoolCourseActivity2.this.year.equals(year)) {
                    SelectSchoolCourseActivity2.this.year = year;
                    //重新查询数据
                    Util.showProgress(SelectSchoolCourseActivity2.this, null);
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

                // Rounds are filtered by the bean's round value, while semesters use the bean id.
                String rounds = roundDataList.get(position).getRound();
                LogUtil.d(TAG, rounds);
                if (!SelectSchoolCourseActivity2.this.rounds.equals(rounds)) {
                    SelectSchoolCourseActivity2.this.rounds = rounds;
                    //重新查询数据
                    Util.showProgress(SelectSchoolCourseActivity2.this, null);
                    PageNum = 1;
                    queryCourseDataByServer();
                }
            }
        });
    }

    /**
     * Posts the course request. Success hands the response to parserMyCourseInfo; failure shows a
     * toast, clears data and posts WHAT_INIT_VIEW so the empty view replaces any old grid.
     */
    private void queryCourseDataByServer() {
        //获取课程信息服务
        JSONObject jsonObject = getMyCourseParams().getJsonObject();
        LogUtil.d(TAG, "queryCourseDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryCourseDataByServer: response=" + response);
                Util.hideProgress();
                parserMyCourseInfo(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                data.clear();
                handler.sendEmptyMessage(WHAT_INIT_VIEW);
            }
        });
    }

    private void parserMyCourseInfo(JSONObject response) {
        data.clear();
        // Only code "0" is parsed. Any other code, for example "1", leaves data empty after the
        // clear above, and the message at the end shows the empty view.
        if ("0".equals(response.optString("code"))) {
            JSONArray ja = response.optJSONArray("body");
            // A missing body still posts WHAT_INIT_VIEW, so the empty view replaces the loading
            // view and any previous grid.
            if (null == ja) {
                handler.sendEmptyMessage(WHAT_INIT_VIEW);
                return;
            }

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject = ja.optJSONObject(i);
                // Null array entries are skipped, so data can end up shorter than the array.
                if (jsonObject != null) {
                    CourseBean bean = new CourseBean();
                    // optString yields an empty string for a missing key, so an incomplete entry
                    // still becomes a bean. The server's "yearStatus" is stored as status.
                    bean.setId(jsonObject.optString("course_id"));
                    bean.setName(jsonObject.optString("name"));
                    bean.setClass_place(jsonObject.optString("course_place"));
                    bean.setTime(jsonObject.optString("time"));
                    bean.setYear(jsonObject.optString("year"));
                    bean.setStatus(jsonObject.optString("yearStatus"));
                    data.add(bean);
                }
            }
            // week is only logged.
            String week = response.optString("week");
            LogUtil.i(TAG, "data size = " + data.size() + ",weekIndex=" + week);
        }
        handler.sendEmptyMessage(WHAT_INIT_VIEW);
    }

    /**
     * Builds the course-list request from the current filters. If the semester query failed, year
     * and rounds go out as empty strings. The type and classid keys are added only for
     * class-scoped queries.
     */
    private JsonRequest getMyCourseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_MY_COURSE_LIST);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("hasPage", "0");
        req.put("year", year);
        req.put("rounds", rounds);
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        if (isQueryClassCourse) {
            req.put("type", "1");
            req.put("classid", classId);
        }
        return req;
    }

    /**
     * Loads semesters and rounds, sets the default filters and tab titles, and then always starts
     * the course query: after success, after a JSON error, or after a network error.
     */
    private void queryYearDataByServer() {
        //获取学期信息服务
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                Util.hideProgress();
                try {
                    // getString and getJSONArray throw when a key is missing. Because "rounds" is
                    // read before either list is parsed, a response without it leaves both lists
                    // and both filters unchanged.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        JSONArray roundJa = response.getJSONArray("rounds");

                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        roundDataList = parseYearItems(roundJa, HonourLabelBean.class);

                        HonourLabelBean currentBean = null;
                        // The default semester is the first bean whose status is "0". For example,
                        // with statuses "1","0","1" the second bean's id becomes year and its year
                        // plus semesterNo becomes tab 0's title.
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean bean : yearDataList) {
                                if ("0".equals(bean.getStatus())) {
                                    currentBean = bean;
                                    year = bean.getId();
                                    mDropDownMenu.setTabText(bean.getYear() + bean.getSemesterNo(), 0);
                                    break;
                                }
                            }

                            // When no bean has status "0", the first semester becomes the default.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                mDropDownMenu.setTabText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo(), 0);
                            }

                            // When only the current semester may be chosen, the list is cut down
                            // to the status-"0" bean. If no bean has that status the list empties,
                            // while year keeps the first entry's id from above.
                            if (isSelectCurrentYear) {
                                yearDataList.clear();
                                if (currentBean != null) {
                                    yearDataList.add(currentBean);
                                }
                            }

                            //刷新学期列表对象
                            yearDataArray = new String[yearDataList.size()];
                            for (int i = 0; i < yearDataList.size(); i++) {
                                yearDataArray[i] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
                            }
                            yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                        }

                        if (roundDataList != null && roundDataList.size() > 0) {
                            // The first round is always the default round filter.
                            rounds = roundDataList.get(0).getRound();
                            mDropDownMenu.setTabText(roundDataList.get(0).getRoundname(), 2);

                            //刷新轮次列表对象
                            roundDataArray = new String[roundDataList.size()];
                            for (int i = 0; i < roundDataList.size(); i++) {
                                roundDataArray[i] = roundDataList.get(i).getRoundname();
                            }
                            roundAdapter.setDatasAndNotify(Arrays.asList(roundDataArray));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so courses load even when the semester response
                // could not be parsed.
                queryCourseDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // On network failure, courses are still fetched, with whatever year and rounds
                // currently hold.
                queryCourseDataByServer();
            }
        });
    }

    private JsonRequest getYearParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Gson turns the array's JSON text into a list of the given bean type through ListType.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Rebuilds the grid from data. Labels are added to a horizontal row, and each row is appended
     * to show_label_linear once it holds three labels.
     */
    private void addLabelToView() {
        //先把子节点移除
        show_label_linear.removeAllViews();

        LinearLayout lineLinear = new LinearLayout(this);
        int padding = Util.dip2px(this, 5);
        // Three cells, each with a left and a right margin of one padding, fill the screen. For
        // example, with padding 15px on a 1080px screen, width = (1080 - 90) / 3 = 330px.
        int width = (Util.screenWidth - padding * 6) / 3;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.topMargin = padding;
        lineLp.bottomMargin = padding;

        for (int i = 0; i < data.size(); i++) {
            CourseBean bean = data.get(i);
            if (bean.getId() != null) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_sign_list, null);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_parent);
                LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
                TextView tv_sign_txt = (TextView) view.findViewById(R.id.tv_sign_txt);
                TextView tv_sign_time = (TextView) view.findViewById(R.id.tv_sign_time);
                // The tag is the index into data, which ClassesClickListener uses to look up the
                // course.
                ll_item.setTag(i);
                ll_item.setOnClickListener(classesClickListener);

                tv_sign_txt.setText(bean.getName());

                // The teacher name, when present, is prefixed to the time; for example "Li" and
                // "8:00" show as "Li 8:00". When both are empty the time view is hidden.
                String teacherName = bean.getTeacherName() == null ? "" : bean.getTeacherName();
                String time = bean.getTime() == null ? "" : bean.getTime();
                if (!teacherName.isEmpty()) {
                    time = teacherName + " " + time;
                }
                if (!time.isEmpty()) {
                    tv_sign_time.setVisibility(View.VISIBLE);
                    tv_sign_time.setText(time);
                } else {
                    tv_sign_time.setVisibility(View.GONE);
                }

                // Already-selected courses start highlighted. currentView ends up as the last
                // highlighted label, which a single-select tap later un-highlights.
                if (isContainItemById(bean.getId(), bean.getName())) {
                    currentView = ll_item;
                    tv_sign_txt.setTextColor(getResources().getColor(R.color.white));
                    tv_sign_time.setTextColor(getResources().getColor(R.color.white));
                    ll_item.setBackgroundResource(R.drawable.shape_my_lable_solid_red);
                } else {
                    tv_sign_txt.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    tv_sign_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    ll_item.setBackgroundResource(R.drawable.home_public_grwoth_dairy_black_shape);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = padding;
                lp.rightMargin = padding;
                lineLinear.addView(view, lp);

                // A row is closed after indexes 2, 5, 8 and so on, and a fresh row with its own
                // layout params is started.
                if (i % 3 == 2) {
                    //每行最后一个的时候
                    show_label_linear.addView(lineLinear, lineLp);

                    lineLinear = new LinearLayout(this);
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.topMargin = padding;
                    lineLp.bottomMargin = padding;
                }
            }
        }
        // Appends the unfinished last row; with exactly 3, 6 or 9 courses this row is empty.
        show_label_linear.addView(lineLinear, lineLp);
    }

    /**
     * A course counts as selected only when both id and name match an entry in selectData; id must
     * be non-null.
     */
    private boolean isContainItemById(String id, String name) {
        boolean result = false;
        for (CourseBean bean : selectData) {
            if (id.equals(bean.getId()) && name.equals(bean.getName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                onSaveData();
                break;
            case R.id.iv_statistics:
                Util.showProgress(SelectSchoolCourseActivity2.this, null);
                PageNum = 1;
                queryCourseDataByServer();
                break;
            default:
                break;
        }
    }

    private void onSaveData() {
        // Only the first selected course is saved to shared preferences. The full list, possibly
        // empty, is still returned to the caller.
        if (selectData.size() > 0) {
            LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_ID", selectData.get(0).getId());
            LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_NAME", selectData.get(0).getName());
        }

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectData", selectData);
        // Result code 117 is what the caller receives together with the "selectData" extra.
        setResult(117, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Returns the matching bean from data, or a new empty CourseBean when none matches, so the
     * result is never null.
     */
    private CourseBean getCourseBeanById(String id, String name) {
        CourseBean courseBean = new CourseBean();
        for (CourseBean bean : data) {
            if (id.equals(bean.getId()) && name.equals(bean.getName())) {
                courseBean = bean;
                break;
            }
        }
        return courseBean;
    }

    /**
     * Toggles a label's selection and its colors. In single-select mode it clears any earlier
     * choice first and saves immediately.
     */
    private class ClassesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            String id = data.get(position).getId();
            String name = data.get(position).getName();
            LinearLayout layout = (LinearLayout) view;

            CourseBean bean = getCourseBeanById(id, name);
            TextView tv_sign_txt = (TextView) layout.findViewById(R.id.tv_sign_txt);
            TextView tv_sign_time = (TextView) layout.findViewById(R.id.tv_sign_time);

            // In single-select mode, tapping a different label restores the old label's colors and
            // empties selectData, so at most one course stays selected. Tapping the same label
            // skips this and falls through to the toggle.
            if (!isMultiSelect && layout != currentView) {
                if (currentView != null) {
                    TextView tv_cur_sign_txt = (TextView) currentView.findViewById(R.id.tv_sign_txt);
                    TextView tv_cur_sign_time = (TextView) currentView.findViewById(R.id.tv_sign_time);
                    tv_cur_sign_txt.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    tv_cur_sign_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    currentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                }
                if (selectData.size() > 0) {
                    selectData.clear();
                }
            }

            currentView = layout;

            // An unselected course is highlighted and added; a selected one is restored to normal
            // colors and removed with List.remove, which matches through CourseBean's equals.
            if (!isContainItemById(id, name)) {
                tv_sign_txt.setTextColor(getResources().getColor(R.color.white));
                tv_sign_time.setTextColor(getResources().getColor(R.color.white));
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                selectData.add(bean);
            } else {
                tv_sign_txt.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                tv_sign_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                selectData.remove(bean);
            }

            // A single-select tap saves and finishes at once; tapping the already-selected label
            // removes it, so an empty list is returned.
            if (!isMultiSelect) {
                onSaveData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page tracking under the select_classes key; onPause ends it with the
        // same key.
        MobclickAgent.onPageStart(UmengEventKey.select_classes);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.select_classes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.select_classes);
        MobclickAgent.onPause(this);
    }
}
