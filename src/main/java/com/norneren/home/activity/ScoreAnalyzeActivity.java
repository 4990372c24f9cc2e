/*
 * Shows a score analysis screen in which four drop-down filters (term, grade, class, exam) drive
 * requests for aggregated exam results, drawn as a bar chart, two line charts and two tables.
 * requestNetworkData first posts cmd 88 with ACTION_ONE to fetch the filter options. Its handler
 * picks the first term, grade and exam as defaults, fills the menus and then posts cmd 88 with
 * ACTION_TWO for the analysis content. Each later menu pick updates the shared selection fields
 * (yearid, gradeid, classid, examid and their names) and repeats only the content request. The
 * content handler replaces five result lists, rebuilds each chart's data from them, and shows
 * either the grade-wide section or the per-class section, depending on whether a class is chosen.
 */
package com.norneren.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.jf.component.DropDownMenu;
import com.jf.component.MyListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.ScorePeriodAdapter;
import com.norneren.home.bean.ScoreAnalyzeConditionBean;
import com.norneren.home.bean.ScorePeriodBean;
import com.norneren.home.bean.SumAverageScoreBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.school.adapter.SingleSubjectPeopleAdapter;
import com.norneren.school.bean.JoinTestBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreAnalyzeActivity extends LemePLVBaseActivity {

    /**
     * Used as the log tag, as the tag passed with each MyRequest post, and as the suffix of the
     * Umeng page and event names in onResume and onPause.
     */
    private String TAG = ScoreAnalyzeActivity.class.getSimpleName();

    private DropDownMenu mDropDownMenu;
    private ImageView back;
    private TextView tv_common_title, tv_right;

    /**
     * Parsed from the "zjf" array of the content response; each item supplies one bar (class name
     * as label, getScore as height).
     */
    private List<SumAverageScoreBean> mSumAverageScoreList = new ArrayList<>();
    /**
     * Parsed from "zjfljc"; feeds the grade line chart with one point per class, taken from
     * getScore_ljc.
     */
    private List<SumAverageScoreBean> mSumAverageScoreJLCList = new ArrayList<>();
    /**
     * Parsed from "gkljc"; feeds the class line chart with one point per course, and is only drawn
     * when a class is selected.
     */
    private List<SumAverageScoreBean> mSingleSubjectJLCList = new ArrayList<>();
    private ListDropDownAdapter yearAdapter, gradeAdapter, classAdapter, examAdapter;

    /**
     * Current filter selection, shared by the four menu listeners, the defaults chosen in
     * doConditionReuslt, getContentParams and the titles built in setDesText.
     */
    private String yearid, yearname, gradeid, gradename, classid,  classname,examid, examname;

    /**
     * Tab labels in the same order as popupViews (term, grade, class, exam); headers[2] is put
     * back on the class tab whenever the class filter returns to "any".
     */
    private String headers[] = {"学期", "年级", "班级", "考试"};

    private ListView yearView;
    private ListView gradeView;
    private ListView classView;
    private ListView examView;

    private View contentView;

    /**
     * One ListView per tab, added in the order of headers so that tab i opens popupViews[i].
     */
    private List<View> popupViews = new ArrayList<>();

    private List<ScoreAnalyzeConditionBean.SchoolYearBean> yearDataList = new ArrayList<>();
    private List<ScoreAnalyzeConditionBean.ClassInfoBean> classInfoDataList = new ArrayList<>();
    /**
     * Classes of the currently chosen grade. The class menu holds one extra leading "不限" (any)
     * entry, so menu position p maps to classlist.get(p - 1).
     */
    private ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean> classlist;

    private List<ScoreAnalyzeConditionBean.ExamInfoBean> examDataList = new ArrayList<>();

    /**
     * Start as empty arrays so the adapters built in initDropDownView have a list to show before
     * the option request returns; they are replaced wholesale once options arrive.
     */
    private String[] yearDataArray = new String[0];
    private String[] gradeDataArray = new String[0];
    private String[] classDataArray = new String[0];
    private String[] examDataArray = new String[0];

    //BarChat图表
    private BarChart barChart;

    private BarDataSet barDataSet;
    private BarData barData;

    /**
     * Reused on every rebuild: initBarData clears both lists, then refills them so that label i
     * and bar i share the same index.
     */
    private ArrayList<String> xValues = new ArrayList<>();
    private ArrayList<BarEntry> yValues = new ArrayList<>();
    /**
     * Six colors assigned to bars by index; MPAndroidChart repeats the list, so a seventh bar
     * takes the first color again.
     */
    private ArrayList<Integer> colors;
    private TextView tv_grade_sumscore_des;

    //年级总均分折线图
    private LineChart gradeLineChart;
    private LineData gradeLineData;
    private LineDataSet gradeLineDataSet;

    /**
     * X labels (class names) and points for the grade line chart, cleared and refilled in
     * initGradeLineData.
     */
    private ArrayList<String> gradeXValues = new ArrayList<>();
    private ArrayList<Entry> gradeYValues = new ArrayList<>();
    private TextView tv_grade_deviation;

    //班级离均差折线图

    private LineChart classLineChart;
    private LineData classLineData;
    private LineDataSet classLineDataSet;

    /**
     * X labels (course names) and points for the class line chart, cleared and refilled in
     * initClassLineData.
     */
    private ArrayList<String> classXValues = new ArrayList<>();
    private ArrayList<Entry> classYValues = new ArrayList<>();
    private LinearLayout ly_class_analyze;
    private LinearLayout ly_grade_analyze;
    private TextView tv_class_deviation;

    /**
     * Rows from the "StuNumber" array; setSignleSubjectPeopleData shows them under a header row.
     */
    private List<JoinTestBean> mSingleSubjectPeopleList = new ArrayList<>();
    private SingleSubjectPeopleAdapter singleSubjectPeopleAdapter;
    private MyListView singleSubjectPeopleListView;
    private TextView tv_single_suject_people;
    private TextView tv_single_suject_score;


    private RecyclerView mRecyclerView;
    private ScorePeriodAdapter scorePeriodAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Rows from "ScoreLeavel"; setScorePeriodData shows them under a header row of score band
     * labels.
     */
    private List<ScorePeriodBean> scorePeriodList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initActivity so that its views exist for the findViewById calls
        // made during setup.
        setContentView(R.layout.activity_score_analyze);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        back = (ImageView) findViewById(R.id.back);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("成绩分析");

        // Order matters: the ListViews must exist before listeners are attached and before
        // initContentView passes popupViews to the menu, and contentView must be inflated before
        // the chart and list setup methods look up views inside it.
        initDropDownView();
        initDropDownListener();
        initContentView();
        initBarView();
        initGradeLineView();
        initJoinPeople();
        initClassLineView();
        initScoreRecycleView();


    }

    private void initContentView() {
        // Inflated without a parent; DropDownMenu receives it as the content area below the tabs.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_score_analyze_content, null);
        ly_grade_analyze = (LinearLayout) contentView.findViewById(R.id.ly_grade_analyze);

        // Binds the four labels, their popup lists and the content view in one call; the headers
        // and popupViews lists must have the same length and order.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

    }

    private void initDropDownListener() {
        // Choosing a term stores its id and name from yearDataList at the same position, which
        // lines up because yearDataArray was built from that list in order, then reloads the
        // analysis.
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                yearAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(yearDataArray[position]);
                yearid = yearDataList.get(position).getYearid();
                yearname = yearDataList.get(position).getYear();
                mDropDownMenu.closeMenu();

                LogUtil.d(TAG, yearid);
                // The progress dialog is hidden by sumbitContentRequ's success or error callback.
                Util.showProgress(ScoreAnalyzeActivity.this,
                        getString(R.string.progress_requesting), false);
                sumbitContentRequ();
            }
        });
        gradeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                gradeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(gradeDataArray[position]);
                // gradeDataArray was built from classInfoDataList in the same order, so the
                // clicked position indexes both.
                gradeid = classInfoDataList.get(position).getGradeid();
                gradename = classInfoDataList.get(position).getGradename();
                mDropDownMenu.closeMenu();

                LogUtil.d(TAG, gradeid);
                LogUtil.d(TAG, gradename);
                // Resets the class filter and loads the new grade's classes before the request, so
                // the request goes out without a classid and covers the whole grade.
                clearAndSetClassInfo(position);
                Util.showProgress(ScoreAnalyzeActivity.this,
                        getString(R.string.progress_requesting), false);
                sumbitContentRequ();
            }
        });
        classView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                classAdapter.setCheckItem(position);
                // Position 0 is the "any" entry, so the tab falls back to its header label instead
                // of showing that entry.
                mDropDownMenu.setTabText(position == 0 ? headers[2] : classDataArray[position]);
                mDropDownMenu.closeMenu();
                // Clearing classid makes getContentParams omit the class and makes doContentReuslt
                // show the grade section.
                if (position == 0) {
                    classid = null;
                    classname = "班级";
                } else {
                    if (classlist!=null && classlist.size()!=0) {
                        // Menu position p maps to classlist index p - 1 because of the leading
                        // "any" entry; for example, position 2 selects the second class. If
                        // classlist is null or empty, classid keeps its previous value.
                        classid = classlist.get(position - 1).getClassid();
                        classname = classlist.get(position - 1).getClassname();

                    }
                }

                LogUtil.d(TAG, classid);
                Util.showProgress(ScoreAnalyzeActivity.this,
                        getString(R.string.progress_requesting), false);
                sumbitContentRequ();
            }
        });
        examView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                examAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(examDataArray[position]);
                // The exam menu shows getExam_type, so that value is also kept as the exam name
                // used in titles.
                examid = examDataList.get(position).getExam_id();
                examname = examDataList.get(position).getExam_type();
                mDropDownMenu.closeMenu();

                LogUtil.d(TAG, examid);
                Util.showProgress(ScoreAnalyzeActivity.this,
                        getString(R.string.progress_requesting), false);
                sumbitContentRequ();
            }
        });

    }

    /**
     * Called after a grade change: clears the class selection to "any", then rebuilds the class
     * menu from the classes of the grade at this position in classInfoDataList.
     */
    private void clearAndSetClassInfo(int position) {
        classid = null;
        classname = "班级";
        classAdapter.setCheckItem(0);
        // Puts the class tab label back to its header while the menu itself keeps its selected
        // tab.
        mDropDownMenu.setClassText(headers[2]);
        ScoreAnalyzeConditionBean.ClassInfoBean classInfoBean = classInfoDataList.get(position);
        if (classInfoBean != null) {

            classlist = (ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean>) classInfoBean.getClasslist();
            // The class menu is rebuilt only when this grade lists at least one class.
            if (classlist !=null && classlist.size() != 0){
                // One slot more than the class count for the leading "any" entry; three classes
                // give four entries: "不限" followed by the three class names.
                classDataArray = new String[classlist.size()+1];
                classDataArray[0]="不限";
                for (int i =0 ; i<classlist.size(); i++) {
                    classDataArray[i+1] = classlist.get(i).getClassname();
                }

                classAdapter.setDatasAndNotify(Arrays.asList(classDataArray));

            }
        }
    }

    private void initDropDownView() {
        // Divider height 0 removes the separator lines between menu rows. Each adapter starts on
        // an empty array and is refilled later through setDatasAndNotify.
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
        yearView.setAdapter(yearAdapter);

        gradeView = new ListView(this);
        gradeView.setDividerHeight(0);
        gradeAdapter = new ListDropDownAdapter(this, Arrays.asList(gradeDataArray));
        gradeView.setAdapter(gradeAdapter);

        classView = new ListView(this);
        classView.setDividerHeight(0);
        classAdapter = new ListDropDownAdapter(this, Arrays.asList(classDataArray));
        classView.setAdapter(classAdapter);

        examView = new ListView(this);
        examView.setDividerHeight(0);
        examAdapter = new ListDropDownAdapter(this, Arrays.asList(examDataArray));
        examView.setAdapter(examAdapter);


        popupViews.add(yearView);
        popupViews.add(gradeView);
        popupViews.add(classView);
        popupViews.add(examView);
    }

    private void initScoreRecycleView() {
        tv_single_suject_score = (TextView)contentView.findViewById(R.id.tv_single_suject_score);

        mRecyclerView = (RecyclerView)contentView.findViewById(R.id.signle_subject_score);

        // Horizontal, so each score-band row scrolls sideways.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts on the empty list; setScorePeriodData later hands it a new list and
        // notifies it.
        scorePeriodAdapter = new ScorePeriodAdapter(scorePeriodList);
        mRecyclerView.setAdapter(scorePeriodAdapter);
    }



    private void initJoinPeople() {
        tv_single_suject_people = (TextView)contentView.findViewById(R.id.tv_single_suject_people);
        singleSubjectPeopleListView = (MyListView) contentView.findViewById(R.id.signle_subject_people);

        // Each row is inflated from item_signle_subject_average; bindData later replaces the rows
        // with the header plus the parsed rows.
        singleSubjectPeopleAdapter = new SingleSubjectPeopleAdapter(this,mSingleSubjectPeopleList,R.layout.item_signle_subject_average);
        singleSubjectPeopleListView.setAdapter(singleSubjectPeopleAdapter);
    }

    @Override
    protected void setListenerToView() {
        // Both clicks go to the onClick override below.
        tv_right.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // The dialog stays up across both chained requests; the content request's callbacks hide
        // it.
        Util.showProgress(ScoreAnalyzeActivity.this, getString(R.string.progress_requesting), false);
        sumbitRequ();
    }

    private void sumbitRequ() {
        // Posts the option request; on success control passes to doConditionReuslt.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // No hideProgress here on success, because doConditionReuslt goes on to the
                // content request, which hides the dialog when it finishes.
                doConditionReuslt(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure ends the chain: no content request is sent and the menus stay
                // empty.
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        // Same command as the content request; the action value (ACTION_ONE here, ACTION_TWO
        // there) selects options versus analysis data.
        req.put("cmd", "88");
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());

        return req;
    }

    private void sumbitContentRequ() {
        // Built fresh on each call from the current selection fields, so the latest menu picks are
        // always sent.
        JSONObject jsonObject = getContentParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // Hidden before parsing so the dialog also closes when the response code is not
                // "0" or a field is missing.
                Util.hideProgress();
                doContentReuslt(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getContentParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());

        // Term, grade and exam are always put, taken from whatever the fields hold at call time.
        req.put("yearid", yearid);
        req.put("gradeid", gradeid);
        req.put("gradename", gradename);
        req.put("examid", examid);
        // The class id is only sent when one is chosen; without it the request covers the whole
        // grade.
        if (!TextUtils.isEmpty(classid)) {
            req.put("classid", classid);
        }

        return req;
    }

    /**
     * Parses the filter options, picks the first year, exam and grade as defaults, fills the
     * menus, then starts the first analysis request. A code other than "0" or a missing array hides
     * the progress dialog and shows an error message.
     */
    private void doConditionReuslt(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {

                JSONArray yearArray = response.getJSONArray("school_year");
                JSONArray examArray = response.getJSONArray("exam_info");
                JSONArray classInfoArray = response.getJSONArray("classInfo");

                // Each array is deserialized into its bean list through Gson; the lists are
                // replaced rather than merged.
                yearDataList = parseYearItems(yearArray, ScoreAnalyzeConditionBean.SchoolYearBean.class);
                examDataList = parseExamItems(examArray, ScoreAnalyzeConditionBean.ExamInfoBean.class);
                classInfoDataList = parseClassInfoItems(classInfoArray, ScoreAnalyzeConditionBean.ClassInfoBean.class);

                // The label arrays are sized to the parsed lists and filled in the same order,
                // keeping menu positions aligned with list indices.
                yearDataArray = new String[yearDataList.size()];
                examDataArray = new String[examDataList.size()];
                gradeDataArray = new String[classInfoDataList.size()];


                for (int i = 0; i < yearDataList.size(); i++) {
                    yearDataArray[i] = (yearDataList.get(i).getYear());
                }

                for (int i = 0; i < examDataList.size(); i++) {
                    examDataArray[i] = (examDataList.get(i).getExam_type());
                }

                for (int i = 0; i < classInfoDataList.size(); i++) {
                    gradeDataArray[i] = (classInfoDataList.get(i).getGradename());
                }

                // The first term, exam and grade become the defaults, so the initial content
                // request has a full selection; with an empty list the fields keep their earlier
                // values.
                if (yearDataList != null && yearDataList.size() != 0) {
                    yearid = yearDataList.get(0).getYearid();
                    yearname = yearDataList.get(0).getYear();
                }

                if (examDataList != null && examDataList.size() != 0) {
                    examid = examDataList.get(0).getExam_id();
                    examname = examDataList.get(0).getExam_type();
                }


                if (classInfoDataList != null && classInfoDataList.size() != 0) {
                    gradeid = classInfoDataList.get(0).getGradeid();
                    gradename = classInfoDataList.get(0).getGradename();
                }

                // Only non-empty names replace tab labels; the names go to positions 0, 2 and 6 of
                // the menu, and the class tab keeps its header label.
                if (!TextUtils.isEmpty(yearname)) {
                    mDropDownMenu.setTabText(yearname,0);
                }
                if (!TextUtils.isEmpty(gradename)) {
                    mDropDownMenu.setTabText(gradename,2);
                }

                if (!TextUtils.isEmpty(examname)) {
                    mDropDownMenu.setTabText(examname,6);
                }

                // The class menu starts with the first grade's classes; for example, two classes
                // give ["不限", first, second], with "any" as the initial choice since classid is
                // still unset.
                ScoreAnalyzeConditionBean.ClassInfoBean classInfoBean = classInfoDataList.isEmpty() ? null : classInfoDataList.get(0);
                if (classInfoBean != null) {

                    classlist = (ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean>) classInfoBean.getClasslist();
                    if (classlist !=null && classlist.size()!=0){
                        classDataArray = new String[classlist.size()+1];
                        classDataArray[0]="不限";
                        for (int i =0 ; i<classlist.size(); i++) {
                            classDataArray[i+1] = classlist.get(i).getClassname();
                        }

                        classAdapter.setDatasAndNotify(Arrays.asList(classDataArray));

                    }
                }

                // Rebinds the adapters to the new arrays; the menus only show options after this.
                yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                gradeAdapter.setDatasAndNotify(Arrays.asList(gradeDataArray));
                examAdapter.setDatasAndNotify(Arrays.asList(examDataArray));

                // Titles are set once here with the defaults, and again after each content
                // response.
                setDesText();
                //筛选条件已经准备好了, 请求分析数据
                sumbitContentRequ();
            } else {
                // A code other than "0" stops the chain, so the content request is never sent.
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Util.hideProgress();
            Util.toast(getString(R.string.error_network_wrong));
        }
    }

    /**
     * Each parse helper turns the JSON array's text into a list of the given bean type through
     * Gson and ListType; a JSON null element or a field type mismatch is handled by Gson, not
     * here.
     */
    private List<ScorePeriodBean> parseScorePeriodItems(JSONArray array, Class<ScorePeriodBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }
    private List<JoinTestBean> parseSingleSubjectPeopleItems(JSONArray array, Class<JoinTestBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Used for three arrays ("zjf", "zjfljc", "gkljc") because all three are read as
     * SumAverageScoreBean.
     */
    private List<SumAverageScoreBean> parseZJFItems(JSONArray array, Class<SumAverageScoreBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<ScoreAnalyzeConditionBean.SchoolYearBean> parseYearItems(JSONArray array, Class<ScoreAnalyzeConditionBean.SchoolYearBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<ScoreAnalyzeConditionBean.ClassInfoBean> parseClassInfoItems(JSONArray array, Class<ScoreAnalyzeConditionBean.ClassInfoBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<ScoreAnalyzeConditionBean.ExamInfoBean> parseExamItems(JSONArray array, Class<ScoreAnalyzeConditionBean.ExamInfoBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void doReuslt(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {
                doHealResult(response.getJSONObject("heal"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doHealResult(JSONObject heal) {

    }

    @Override
    public void onClick(View view) {
        // Back closes the screen and plays the left-to-right transition; the tv_right branch does
        // nothing.
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                // Must follow finish so the custom animation replaces the default exit transition.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:

                break;
        }
    }

    /**
     * Rebuilds barData from mSumAverageScoreList. The chart only receives the new data when
     * setBarData calls setData right after this returns.
     */
    private void initBarData() {
        xValues.clear();
        yValues.clear();
        // Label and bar share index i; a list of class A with score "85.5" and class B with "90"
        // gives labels [A, B] and bars (85.5, x=0), (90, x=1).
        for (int i = 0; i < mSumAverageScoreList.size(); i++) {
            xValues.add(mSumAverageScoreList.get(i).getClassname());
            yValues.add(new BarEntry(Float.valueOf(mSumAverageScoreList.get(i).getScore()), i));
        }

        //y轴的数据集合 ,标签 ，设置显示的名称
        barDataSet = new BarDataSet(yValues, "");
        //创建多种颜色集合
        colors = new ArrayList<>();
        colors.add(Color.rgb(92, 204, 209));
        colors.add(Color.rgb(85, 164, 229));
        colors.add(Color.rgb(128, 192, 66));
        colors.add(Color.rgb(255, 175, 13));
        colors.add(Color.rgb(229, 91, 62));
        colors.add(Color.rgb(170, 137, 189));

        barDataSet.setColors(colors);

        // Bar labels are rounded to one decimal with "#.0", so 78.46 shows as "78.5" and 0.5 as
        // ".5", because the pattern has no required integer digit.
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                DecimalFormat format = new DecimalFormat("#.0");
                // A bar whose value prints as "0.0" gets no label, so zero-score bars carry no
                // number.
                if (String.valueOf(v).equals("0.0")) {
                    return "";
                }
                return format.format(v);
            }
        });

        // The old MPAndroidChart API matches each entry's x index to a position in xValues.
        barData = new BarData(xValues, barDataSet);

        barData.setValueTextSize(12f);

        // Replays the grow animation each time the data is rebuilt.
        barChart.animateXY(1000, 1000);

        barChart.invalidate();

    }

    /**
     * Configures the bar chart once; data is attached later by setBarData.
     */
    private void initBarView() {
        tv_grade_sumscore_des = (TextView) contentView.findViewById(R.id.tv_grade_sumscore_des);
        barChart = (BarChart) contentView.findViewById(R.id.bar_chart);
        barChart.setDrawBorders(false);  //是否在图表上添加边框
        barChart.setDescription("");
        barChart.setNoDataTextDescription("所有数据都是0，无法绘制图");
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(true);  //设置是否可以触摸
        barChart.setDragEnabled(true);  //是否可以拖拽
        // Scaling is off, so the pinch-zoom setting on the next line has no effect, while dragging
        // stays possible.
        barChart.setScaleEnabled(false);  // 是否可以缩放
        barChart.setPinchZoom(true); //X Y轴缩放在一起
        barChart.setDrawBarShadow(false); //阴影的呈现
        barChart.setDrawValueAboveBar(true);//数值显示在柱子上方
        // barData is still unset at this point; the first content response supplies real data.
        barChart.setData(barData);
        //以下是X轴的设置
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  //把x轴的坐标放在底部
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(1f);//线粗
        xAxis.setDrawGridLines(false);
        // A label spacing of 0 asks the axis to draw every class name instead of skipping some.
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setEnabled(true);
        //y轴的设置
        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxisLeft.setAxisLineWidth(1f);
        yAxisLeft.setDrawGridLines(false);

        YAxis yAxisRight = barChart.getAxisRight();
        // Only the left axis is drawn, and the legend is turned off because the single data set
        // has an empty label.
        yAxisRight.setEnabled(false);
        //图例的设置
        Legend mLegend = barChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER); //Legend.LegendPosition.BELOW_CHART_CENTER居中
        mLegend.setForm(Legend.LegendForm.SQUARE);  //图例形状为方形
        mLegend.setXEntrySpace(20);  //设置窗体之间的宽度,x轴之间的距离
        mLegend.setYEntrySpace(20);  //设置窗体之间的宽度,y轴之间的距离
        mLegend.setEnabled(false); //是否显示Legend

        barChart.animateXY(1000, 1000);       //设置动画


    }

    /**
     * Rebuilds gradeLineData from mSumAverageScoreJLCList with one point per class, in list order.
     */
    private void initGradeLineData() {
        gradeXValues.clear();
        gradeYValues.clear();
        for (int i = 0; i < mSumAverageScoreJLCList.size(); i++) {
            gradeXValues.add(mSumAverageScoreJLCList.get(i).getClassname());
            // The y value is getScore_ljc, not getScore, so this chart plots a different field of
            // the same bean type as the bar chart.
            gradeYValues.add(new Entry(Float.valueOf(mSumAverageScoreJLCList.get(i).getScore_ljc()), i));
        }

        gradeLineDataSet = new LineDataSet(gradeYValues, "");

        gradeLineDataSet.setColor(Color.rgb(85, 164, 229));  //设置折线的颜色
        gradeLineDataSet.setLineWidth(2f);  //设置线宽
        gradeLineDataSet.setCircleSize(3f);
        gradeLineDataSet.setCircleColor(Color.rgb(85, 164, 229));
        gradeLineDataSet.setFillColor(Color.rgb(85, 164, 229));
        gradeLineDataSet.setDrawCircleHole(false);  //设置是否显示中间空心
        // Pattern "0.0" keeps a leading zero and one decimal: -3.14 prints as "-3.1" and 0.5 as
        // "0.5"; zero values stay labelled, unlike the bar chart.
        gradeLineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                DecimalFormat format = new DecimalFormat("0.0");
                return format.format(v);
            }
        });

        gradeLineData = new LineData(gradeXValues, gradeLineDataSet);

        gradeLineData.setValueTextSize(12f);

        gradeLineChart.animateXY(1000, 1000);

        gradeLineChart.invalidate();

    }

    /**
     * The line chart is set up for display only: touch, drag and scale are all off.
     */
    private void initGradeLineView() {
        tv_grade_deviation = (TextView) contentView.findViewById(R.id.tv_grade_deviation);
        gradeLineChart = (LineChart) contentView.findViewById(R.id.grade_line_chart);
        gradeLineChart.setDrawBorders(false);
        gradeLineChart.setDescription("");
        gradeLineChart.setNoDataTextDescription("所有数据都是0，无法绘制图");
        gradeLineChart.setDrawGridBackground(false);
        gradeLineChart.setTouchEnabled(false);
        gradeLineChart.setDragEnabled(false);
        gradeLineChart.setScaleEnabled(false);
        gradeLineChart.setPinchZoom(true);

        gradeLineChart.setData(gradeLineData);


        //以下是X轴的设置
        XAxis xAxis = gradeLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  //把x轴的坐标放在底部
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(1f);//线粗
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setEnabled(true);
        //y轴的设置
        YAxis yAxisLeft = gradeLineChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxisLeft.setAxisLineWidth(1f);
        yAxisLeft.setDrawGridLines(true);
        // The y range follows the data instead of being anchored at zero.
        yAxisLeft.setStartAtZero(false);

        YAxis yAxisRight = gradeLineChart.getAxisRight();
        yAxisRight.setEnabled(false);
        //图例的设置
        Legend mLegend = gradeLineChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER); //Legend.LegendPosition.BELOW_CHART_CENTER居中
        mLegend.setForm(Legend.LegendForm.SQUARE);  //图例形状为方形
        mLegend.setXEntrySpace(20);  //设置窗体之间的宽度,x轴之间的距离
        mLegend.setYEntrySpace(20);  //设置窗体之间的宽度,y轴之间的距离
        mLegend.setEnabled(false); //是否显示Legend

        gradeLineChart.animateXY(1000, 1000);       //设置动画


    }

    /**
     * Same build steps as initGradeLineData, but the x labels are course names from
     * mSingleSubjectJLCList.
     */
    private void initClassLineData() {
        classXValues.clear();
        classYValues.clear();
        for (int i = 0; i < mSingleSubjectJLCList.size(); i++) {
            classXValues.add(mSingleSubjectJLCList.get(i).getCourse());
            classYValues.add(new Entry(Float.valueOf(mSingleSubjectJLCList.get(i).getScore_ljc()), i));
        }

        classLineDataSet = new LineDataSet(classYValues, "");

        classLineDataSet.setColor(Color.rgb(85, 164, 229));  //设置折线的颜色
        classLineDataSet.setLineWidth(2f);  //设置线宽
        classLineDataSet.setCircleSize(3f);
        classLineDataSet.setCircleColor(Color.rgb(85, 164, 229));
        classLineDataSet.setFillColor(Color.rgb(85, 164, 229));
        classLineDataSet.setDrawCircleHole(false);  //设置是否显示中间空心
        classLineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                DecimalFormat format = new DecimalFormat("0.0");
                return format.format(v);
            }
        });

        classLineData = new LineData(classXValues, classLineDataSet);

        classLineData.setValueTextSize(12f);

        classLineChart.animateXY(1000, 1000);

        classLineChart.invalidate();

    }

    /**
     * Configured like the grade line chart; its section, ly_class_analyze, is only visible while a
     * class is chosen.
     */
    private void initClassLineView() {
        ly_class_analyze = (LinearLayout) contentView.findViewById(R.id.ly_class_analyze);
        tv_class_deviation = (TextView) contentView.findViewById(R.id.tv_class_deviation);
        classLineChart = (LineChart) contentView.findViewById(R.id.class_line_chart);
        classLineChart.setDrawBorders(false);
        classLineChart.setDescription("");
        classLineChart.setNoDataTextDescription("所有数据都是0，无法绘制图");
        classLineChart.setDrawGridBackground(false);
        classLineChart.setTouchEnabled(false);
        classLineChart.setDragEnabled(false);
        classLineChart.setScaleEnabled(false);
        classLineChart.setPinchZoom(true);

        classLineChart.setData(classLineData);


        //以下是X轴的设置
        XAxis xAxis = classLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  //把x轴的坐标放在底部
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(1f);//线粗
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setEnabled(true);
        //y轴的设置
        YAxis yAxisLeft = classLineChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxisLeft.setAxisLineWidth(1f);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setStartAtZero(false);

        YAxis yAxisRight = classLineChart.getAxisRight();
        yAxisRight.setEnabled(false);
        //图例的设置
        Legend mLegend = classLineChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER); //Legend.LegendPosition.BELOW_CHART_CENTER居中
        mLegend.setForm(Legend.LegendForm.SQUARE);  //图例形状为方形
        mLegend.setXEntrySpace(20);  //设置窗体之间的宽度,x轴之间的距离
        mLegend.setYEntrySpace(20);  //设置窗体之间的宽度,y轴之间的距离
        mLegend.setEnabled(false); //是否显示Legend

        classLineChart.animateXY(1000, 1000);       //设置动画
    }

    /**
     * Handles the analysis response. All five arrays are read before any field is replaced, so a
     * missing key throws before any list changes and the screen keeps its previous data; a code
     * other than "0" is ignored.
     */
    private void doContentReuslt(JSONObject response) {

        try {
            if ("0".equals(response.getString("code"))) {

                JSONArray zjfArray = response.getJSONArray("zjf");
                JSONArray zjfljcArray = response.getJSONArray("zjfljc");
                JSONArray StuNumberArray = response.getJSONArray("StuNumber");
                JSONArray gkljcArray = response.getJSONArray("gkljc");
                JSONArray scoreLeavelArray = response.getJSONArray("ScoreLeavel");


                // Three of the five arrays share SumAverageScoreBean and feed the bar chart, grade
                // line chart and class line chart respectively.
                mSumAverageScoreList = parseZJFItems(zjfArray, SumAverageScoreBean.class);
                mSumAverageScoreJLCList = parseZJFItems(zjfljcArray, SumAverageScoreBean.class);
                mSingleSubjectJLCList = parseZJFItems(gkljcArray, SumAverageScoreBean.class);

                mSingleSubjectPeopleList = parseSingleSubjectPeopleItems(StuNumberArray, JoinTestBean.class);
                scorePeriodList = parseScorePeriodItems(scoreLeavelArray,ScorePeriodBean.class);

                // The grade charts and both tables are refreshed on every response, whatever the
                // class filter.
                setBarData();
                setGradeLineData();
                setSignleSubjectPeopleData();
                setScorePeriodData();

                // With no class the grade section shows and the class chart is left as it was;
                // with a class the sections swap and only then is the class line chart rebuilt.
                if(TextUtils.isEmpty(classid)) {
                    ly_class_analyze.setVisibility(View.GONE);
                    ly_grade_analyze.setVisibility(View.VISIBLE);
                } else {
                    ly_class_analyze.setVisibility(View.VISIBLE);
                    ly_grade_analyze.setVisibility(View.GONE);
                    setClassLineData();
                }

                // Titles are refreshed after each response so they match the selection that was
                // just requested.
                setDesText();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends a header row whose fields hold the score band labels (100, 90-99 and so on down to
     * below 60), so the adapter draws it like any other row; three subjects give four rows.
     */
    private void setScorePeriodData() {
        List<ScorePeriodBean> tempJScorePeriodList = new ArrayList<ScorePeriodBean>();
        ScorePeriodBean bean = new ScorePeriodBean();
        bean.setCourse("分数段");
        bean.setEq100("100分");
        bean.setLt100("90-99分");
        bean.setLt90("80-89分");
        bean.setLt80("70-79分");
        bean.setLt70("60-69分");
        bean.setLt60("60分以下");

        tempJScorePeriodList.add(bean);
        // Data rows follow the header in server order.
        tempJScorePeriodList.addAll(scorePeriodList);

        scorePeriodAdapter.setDatas(tempJScorePeriodList);
        scorePeriodAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the class line data and attaches it to the chart; it only runs while a class is
     * selected.
     */
    private void setClassLineData() {
        initClassLineData();
        classLineChart.setData(classLineData);
        classLineChart.invalidate();
    }

    /**
     * Prepends a header row labelling the columns as class, enrolled count, attended count and
     * absent count, so the first list row acts as a table header.
     */
    private void setSignleSubjectPeopleData() {
        List<JoinTestBean> tempJoinTestList = new ArrayList<JoinTestBean>();
        JoinTestBean bean = new JoinTestBean();
        bean.setClassname("班级");
        bean.setTotal("参加人数");
        bean.setCanping("实参人数");
        bean.setQuekao("缺参人数");

        tempJoinTestList.add(bean);
        tempJoinTestList.addAll(mSingleSubjectPeopleList);
        singleSubjectPeopleAdapter.bindData(tempJoinTestList);

    }

    /**
     * Rebuild, attach, redraw; setBarData follows the same pattern.
     */
    private void setGradeLineData() {
        initGradeLineData();
        gradeLineChart.setData(gradeLineData);
        gradeLineChart.invalidate();
    }

    private void setBarData() {
        initBarData();
        barChart.setData(barData);
        barChart.invalidate();
    }

    /**
     * Grade-level titles use gradename and class-level titles use classname, which reads "班级"
     * (class) while no class is chosen.
     */
    private void setDesText() {
        tv_grade_sumscore_des.setText(gradename + "(" + yearname+ ")" + examname + "总均分");
        tv_grade_deviation.setText(gradename + "(" + yearname+ ")" + examname + "总均分" + " 离均差");
        tv_single_suject_people.setText(gradename + "(" + yearname+ ")" + examname + "参加情况");
        tv_class_deviation.setText(classname + "(" + yearname+ ")" + examname + "各科离均差");
        tv_single_suject_score.setText(classname + "(" + yearname+ ")" + examname + "各科成绩分数段");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the page start and counts one event each time the screen resumes; both names are
        // mxVersion followed by TAG.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page started in onResume; these two calls must stay paired with the ones in
        // onResume for the page timing to close.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }


}
