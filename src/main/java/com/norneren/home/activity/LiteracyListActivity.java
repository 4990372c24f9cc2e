/*
 * Shows a teacher the literacy evaluation items for one class, semester and dimension, grouped
 * under their second-level indicators. Loading is a chain of server calls: requestNetworkData
 * fetches semesters, then dimensions, then, only when a semester id is known, the teacher's
 * homeroom and managed-course classes, and finally the item list. Each step continues to the next
 * on success, on a non-zero code, on a parse exception and on a network error. The shared fields
 * classId, year, qeId and isMy feed getParams_2, so every popup, the my/all toggle and each return
 * from a child screen changes one of them and then calls queryDataByServer again.
 * queryDataByServer keeps the flat response in data, derives myQeData from it, groups it into
 * listData and binds that to the adapter.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.home.adapter.LiteracyListAdapter;
import com.norneren.home.bean.ClassCourseBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.LiteracyBean;
import com.norneren.home.bean.LiteracyListBean;
import com.norneren.home.bean.LiteracyListItemBean;
import com.norneren.home.bean.OfficeCourseBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素养评价小项一览页
 *
 */
public class LiteracyListActivity extends LemePLVBaseActivity {

    private ImageView back;
    private TextView tv_common_title, tv_class_name, tv_dimension_name, tv_current_year;
    private LinearLayout ll_select_class;

    /**
     * Used as the log tag, as the request tag passed to MyRequest, and as part of the analytics
     * page name in onResume and onPause.
     */
    private String TAG = LiteracyListActivity.class.getSimpleName();
    private int PageNum = 1;
    /**
     * Each popup is created on first use and kept for reuse.
     */
    private PopupWindow popupWindow_class, popupWindow_year, popupWindow_qe;
    private SingleTextListAdapter adapter_class, adapter_year, adapter_qe;
    /**
     * Flat response of the last successful list query; getLiteracyBean and parseMyQeData both read
     * it.
     */
    private List<LiteracyBean> data = new ArrayList<>();// 平铺数据
    /**
     * The same items grouped by qe2Id, as built by parseLiteracyList; this is what the adapter
     * shows.
     */
    private List<LiteracyListBean> listData = new ArrayList<>();// 内嵌数据数据
    /**
     * Semesters from the year query; entries with an empty id are skipped both when the popup
     * labels are built and in getYearBean, so popup positions map to the same entries.
     */
    private List<HonourLabelBean> yearDataList = new ArrayList<>();// 学年数据
    /**
     * True when the chosen semester has status "0"; parseLiteracyList only marks items editable
     * while this is true.
     */
    private boolean isCurrentYear = false;// 是否当前学年
    /**
     * Semester id; empty until the year query picks one. While empty, the office query is skipped
     * and no yearId is sent with the list query.
     */
    private String year = "";
    /**
     * Starts as the app's selected class in initData and may be replaced by the first class of the
     * office query; "-1" or empty means no classId is sent.
     */
    private String classId = "",className = "";
    /**
     * qeData holds every dimension from the server; myQeData is the subset that occurs in the
     * latest unfiltered list response.
     */
    private List<HonourLabelBean> qeData = new ArrayList<>(),myQeData = new ArrayList<>();// 维度数据
    /**
     * Empty means no dimension filter. After a query sent with an empty qeId, the first dimension
     * of the current mode's list is picked automatically.
     */
    private String qeId = "";
    /**
     * Built from the first element of the office query body; stays null until that query succeeds.
     * Gates the class popup and item editability.
     */
    private OfficeCourseBean officeCourseBean;
    /**
     * true sends type "1" and uses myQeData for the dimension menu; false sends "2" and uses
     * qeData.
     */
    private boolean isMy = true;// 默认是 我的素养评价数据
    /**
     * Union of homeroom classes and managed-course classes from the office query; duplicates are
     * skipped by contains, so whether two entries count as equal depends on the equality defined
     * by Classes.
     */
    private List<Classes> myClassList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literacy_list);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // Default class before the office query runs, so the class label and the first request
        // have a value.
        Classes classes = LemiApp.getInstance().getSelClass();
        classId = classes.getClassid();
        className = classes.getClassname();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // A missing title extra falls back to the default text; it is prefixed with the "my"
        // string because isMy starts true, and the tv_right click repeats the same logic when
        // switching modes.
        String title = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)) title = "素养评价";
        if(isMy) title = getString(R.string.my)+title;
        tv_common_title.setText(title);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        // The right button shows the mode it switches to, so it reads "all" while the page is in
        // "my" mode.
        tv_right.setText(R.string.all);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_dimension_name = (TextView) findViewById(R.id.tv_dimension_name);
        ll_select_class = (LinearLayout) findViewById(R.id.ll_select_class);
        ll_select_class.setOnClickListener(this);
        findViewById(R.id.ll_select_year).setOnClickListener(this);
        findViewById(R.id.ll_select_dimension).setOnClickListener(this);
        tv_current_year = (TextView) findViewById(R.id.tv_current_year);

        // Created with no data; queryDataByServer fills it through bindData.
        commonAdapter = new LiteracyListAdapter(LiteracyListActivity.this,null,R.layout.item_literacy_list);
        ((LiteracyListAdapter) commonAdapter).setCallback(new LiteracyListAdapter.Callback() {
            @Override
            public void onClickItem(String qe2Id, String qe3Id,boolean editable) {
                LiteracyBean bean = getLiteracyBean(qe2Id,qe3Id);
                if(bean != null) {
                    Intent intent = new Intent(LiteracyListActivity.this, LiteracyStudentActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("classId", classId);
                    intent.putExtra("className", className);
                    intent.putExtra("year", year);
                    intent.putExtra("editable", editable);
                    // Request code 1 makes onActivityResult reload the list when the student
                    // screen closes.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // Placeholder until the year query selects a semester and rewrites this label.
        tv_current_year.setText("全部学期");

        if(classId != null && className != null) {
            tv_class_name.setText(className);
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh header is stamped with the current date and time before the list is
                // reloaded from the first page.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is set, a pull-up reloads the same first page rather than
                // appending; otherwise it only posts LOAD_ALL_DATA_SUCCESS to the handler.
                if (loadFinish) {
                    PageNum = 1;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    /**
     * Returns the first item in data whose qe2Id and qe3Id both match, or null when either id is
     * null or data is empty; e.g. ids ("a","b") against items (a,c),(a,b) returns the second item.
     */
    private LiteracyBean getLiteracyBean(String qe2Id, String qe3Id) {
        if(data == null || data.size() == 0 || qe2Id == null || qe3Id == null) return null;
        for (LiteracyBean bean : data) {
            if (qe2Id.equals(bean.getQe2Id()) && qe3Id.equals(bean.getQe3Id())) return bean;
        }
        return null;
    }

    @Override
    protected void requestNetworkData() {
        queryYearDataByServer();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // Toggling mode clears the dimension filter so the next query is unfiltered; that lets
            // queryDataByServer recompute myQeData and auto-select the first dimension of the new
            // mode's list.
            case R.id.tv_right:// 我的、全部 切换
                TextView tvRight = (TextView) v;
                String title = getIntent().getStringExtra("title");
                if(TextUtils.isEmpty(title)) title = "素养评价";
                if(isMy) {
                    isMy = false;
                    tvRight.setText(R.string.my);
                }else {
                    isMy = true;
                    tvRight.setText(R.string.all);
                    title = getString(R.string.my)+title;
                }
                tv_common_title.setText(title);
                qeId = "";
                tv_dimension_name.setText("维度");
                queryDataByServer();
                break;
            case R.id.ll_select_class:// 选择班级
                // The in-page class popup is used only in "my" mode once the office query has
                // produced classes; otherwise the grade-based class picker opens and its choice
                // arrives in onActivityResult under SELECT_CLASS.
                if(isMy && officeCourseBean != null && myClassList.size() > 0) {
                    showSelectClassPopupWindow(v);
                } else {
                    SelClassesByGradeActivity.go2SelectClasses(LiteracyListActivity.this, false, false, false, null);
                }
                break;
            case R.id.ll_select_year:
                showSelectDivisionPopupWindow(v);
                break;
            case R.id.ll_select_dimension:// 维度切换
                showSelectQEPopupWindow(v);
                break;
        }
    }

    /**
     * 选择班级
     * @param v
     */
    private void showSelectClassPopupWindow(View v) {
        // The class names are captured when the popup is first created; later calls only show the
        // same popup again.
        if(popupWindow_class == null) {
            ListView listView = new ListView(LiteracyListActivity.this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> stringList = new ArrayList<>();

            String text;
            for (Classes bean : myClassList) {
                text = bean.getClassname();
                stringList.add(text);
            }

            adapter_class = new SingleTextListAdapter(LiteracyListActivity.this,stringList);
            listView.setAdapter(adapter_class);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow_class.dismiss();
                    String text = (String) adapter_class.getItem(position);
                    // Every class in myClassList got exactly one label, so the clicked position
                    // indexes myClassList directly.
                    String classId = myClassList.get(position).getClassid();
                    LogUtil.i(TAG, "classId=" + classId);
                    // Picking the class already shown closes the popup without a reload.
                    if(!classId.equals(LiteracyListActivity.this.classId)) {
                        LiteracyListActivity.this.classId = classId;
                        className = text;
                        tv_class_name.setText(text);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            popupWindow_class = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable lets a tap outside the list
            // dismiss the popup.
            popupWindow_class.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_class.setOutsideTouchable(true);
            popupWindow_class.setFocusable(true);
        }
        // Drops the list just below the tapped row, 2 pixels down.
        popupWindow_class.showAsDropDown(v, 0, 2);
    }

    /**
     * 选择素养、维度
     * @param v
     */
    private void showSelectQEPopupWindow(View v) {
        // Labels are rebuilt on every open because they depend on isMy and on myQeData, both of
        // which change between opens; with no usable dimensions the popup is not shown.
        List<String> stringList = getStringList();
        if(stringList.size() == 0) return;
        if(popupWindow_qe == null) {
            ListView listView = new ListView(LiteracyListActivity.this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            adapter_qe = new SingleTextListAdapter(LiteracyListActivity.this,stringList);
            listView.setAdapter(adapter_qe);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow_qe.dismiss();
                    String text = (String) adapter_qe.getItem(position);
                    String tempQeId;
                    // getQeBean applies the same filter as getStringList, so the clicked position
                    // points to the bean behind that label.
                    tempQeId = getQeBean(position).getId();
                    LogUtil.i(TAG, "tempQeId=" + tempQeId + ",qeId=" + qeId);
                    // Only a different dimension id updates the label and reloads.
                    if(tempQeId != null && !tempQeId.equals(qeId)) {
                        qeId = tempQeId;
                        tv_dimension_name.setText(text);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            popupWindow_qe = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_qe.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_qe.setOutsideTouchable(true);
            popupWindow_qe.setFocusable(true);
        } else {
            // The reused popup gets the fresh labels for the current mode.
            adapter_qe.bindData(stringList);
        }
        popupWindow_qe.showAsDropDown(v, 0, 2);
    }

    /**
     * Lists names of dimensions with a non-empty id and non-null name from myQeData in "my" mode
     * or qeData otherwise.
     */
    private List<String> getStringList() {
        List<HonourLabelBean> tempData;
        if(isMy) tempData = myQeData;
        else tempData = qeData;
        List<String> stringList = new ArrayList<>();
        String text;
        for (HonourLabelBean bean : tempData) {
            if(!TextUtils.isEmpty(bean.getId()) && bean.getName() != null) {
                text = bean.getName();
                stringList.add(text);
            }
        }
        return stringList;
    }

    /**
     * position is decremented only for beans that pass the same filter as getStringList, because
     * && short-circuits; with beans [X(empty id), B, C] and position 1, X is skipped, B lowers
     * position to 0, and C is returned.
     */
    private HonourLabelBean getQeBean(int position) {
        List<HonourLabelBean> tempData = isMy ? myQeData : qeData;
        for (HonourLabelBean bean : tempData) {
            if(!TextUtils.isEmpty(bean.getId()) && bean.getName() != null && position-- == 0) return bean;
        }
        return null;
    }

    /**
     * Same counting as getQeBean, filtering only on a non-empty id as the semester popup does.
     */
    private HonourLabelBean getYearBean(int position) {
        for (HonourLabelBean bean : yearDataList) {
            if(!TextUtils.isEmpty(bean.getId()) && position-- == 0) return bean;
        }
        return null;
    }

    /**
     * 选择学年
     * @param v
     */
    private void showSelectDivisionPopupWindow(View v) {
        // Nothing to choose until the year query has returned semesters.
        if(yearDataList.size() == 0) return;
        if(popupWindow_year == null) {
            ListView listView = new ListView(LiteracyListActivity.this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> stringList = new ArrayList<>();

            String text;
            for (HonourLabelBean bean : yearDataList) {
                if(!TextUtils.isEmpty(bean.getId())) {
                    // Each label is the year text followed directly by the semester number.
                    text = bean.getYear() + bean.getSemesterNo();
                    stringList.add(text);
                }
            }

            adapter_year = new SingleTextListAdapter(LiteracyListActivity.this,stringList);
            listView.setAdapter(adapter_year);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow_year.dismiss();
                    String text = (String) adapter_year.getItem(position);
                    HonourLabelBean yearBean = getYearBean(position);
                    String tempYear = yearBean.getId();
                    // isCurrentYear follows the clicked semester even when it is the one already
                    // selected, in which case no reload happens.
                    isCurrentYear = "0".equals(yearBean.getStatus());
                    LogUtil.i(TAG, "tempYear=" + tempYear + ", year=" + year+", isCurrentYear="+isCurrentYear);

                    if(tempYear != null && !tempYear.equals(year)) {
                        year = tempYear;
                        tv_current_year.setText(text);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
            });
            popupWindow_year = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_year.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_year.setOutsideTouchable(true);
            popupWindow_year.setFocusable(true);
        }
        popupWindow_year.showAsDropDown(v, 0, 2);
    }

    /**
     * 查询学年数据
     */
    private void queryYearDataByServer() {
        // First link of the load chain, called from requestNetworkData.
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                try {
                    // A code of "0" marks success; other codes leave yearDataList unchanged and
                    // still move on.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            // The first semester with status "0" becomes the selected one and
                            // marks the period as current.
                            for (HonourLabelBean bean : yearDataList) {
                                if("0".equals(bean.getStatus())) {
                                    year = bean.getId();
                                    isCurrentYear = true;
                                    tv_current_year.setText(bean.getYear()+bean.getSemesterNo());
                                    break;
                                }
                            }
                            LogUtil.i(TAG, "current year = " + year);
                            // When no semester has status "0", the first entry is selected and
                            // treated as not current, so nothing becomes editable.
                            if(TextUtils.isEmpty(year)) {// 没有当前学期时 默认选择第一个学期
                                year = yearDataList.get(0).getId();
                                isCurrentYear = false;
                                tv_current_year.setText(yearDataList.get(0).getYear()+yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the dimension query follows a parse exception as
                // well as success.
                queryQEDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryQEDataByServer();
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
     * 解析学年数据
     * @param array
     * @param clazz
     * @return
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        // The ListType built from clazz is passed as Gson's target type so the array is read as a
        // list of that class; queryQEDataByServer reuses this for dimensions.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * 查询维度数据
     */
    private void queryQEDataByServer() {
        // Second link; also reached from the year query's error path.
        JSONObject jsonObject = getQEParams().getJsonObject();
        LogUtil.d(TAG, "queryQEDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryQEDataByServer: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        // Replaces the full dimension list; myQeData is derived from it later in
                        // queryDataByServer.
                        qeData = parseYearItems(ja, HonourLabelBean.class);
                        if (qeData != null) LogUtil.i(TAG, "qeData size "+qeData.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The office query needs yearId, so without a semester the chain skips straight to
                // the item list.
                if(!TextUtils.isEmpty(year)) {
                    queryOfficeDataByServer();
                } else {
                    queryDataByServer();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                if(!TextUtils.isEmpty(year)) {
                    queryOfficeDataByServer();
                } else {
                    queryDataByServer();
                }
            }
        });
    }

    private JsonRequest getQEParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "23");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * 查询负责课程
     */
    private void queryOfficeDataByServer() {
        // Third link; it loads the teacher's homeroom classes and managed courses for the selected
        // semester.
        JSONObject jsonObject = getOfficeParams().getJsonObject();
        LogUtil.d(TAG, "queryOfficeDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryOfficeDataByServer: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        // Only the first element of the body is read.
                        if (ja.length() > 0) {
                            JSONObject object = ja.getJSONObject(0);
                            officeCourseBean = new OfficeCourseBean();
                            officeCourseBean.setRole(object.optString("role"));
                            officeCourseBean.setIsAdmin(object.optBoolean("isAdmin", false));
                            officeCourseBean.setIsHeadTeacher(object.optBoolean("isHeadTeacher", false));

                            // Cleared before both arrays refill it, so a repeat call does not
                            // accumulate classes.
                            myClassList.clear();
                            // getJSONArray throws when the key is missing; the catch then leaves
                            // officeCourseBean partly filled, and the list query still runs.
                            JSONArray htClassIdArray = object.getJSONArray("htClassIdArray");
                            for (int i = 0; i < htClassIdArray.length(); i++) {
                                JSONObject object1 = htClassIdArray.getJSONObject(i);
                                String classId = object1.optString("classId");
                                String className = object1.optString("className");
                                // optString yields an empty string for a missing key, so entries
                                // without an id or name are dropped.
                                if(!classId.isEmpty() && !className.isEmpty()) {
                                    Classes classes = new Classes();
                                    classes.setClassid(classId);
                                    classes.setClassname(className);
                                    officeCourseBean.addItem(classes);
                                    if(!myClassList.contains(classes)) myClassList.add(classes);
                                }
                            }
                            JSONArray managerCourses = object.getJSONArray("managerCourses");
                            for (int i = 0; i < managerCourses.length(); i++) {
                                JSONObject object1 = managerCourses.getJSONObject(i);
                                String classId = object1.optString("classId");
                                String className = object1.optString("className");
                                if(!classId.isEmpty() && !className.isEmpty()) {
                                    ClassCourseBean classCourseBean = new ClassCourseBean();
                                    classCourseBean.setClassId(classId);
                                    classCourseBean.setClassName(className);
                                    classCourseBean.setCourseId(object1.optString("courseId"));
                                    classCourseBean.setCourseName(object1.optString("courseName"));
                                    // The course entry goes into officeCourseBean;
                                    // isContainQe2CourseId later reads managed courses through
                                    // getManagerCourses.
                                    officeCourseBean.addItem(classCourseBean);

                                    Classes classes = new Classes();
                                    classes.setClassid(classId);
                                    classes.setClassname(className);
                                    if(!myClassList.contains(classes)) myClassList.add(classes);
                                }
                            }
                            LogUtil.i(TAG, "myClassList size = " + myClassList.size());
                            // The first class found replaces whatever class was selected before,
                            // including the app's default from initData.
                            if(myClassList.size() > 0) {
                                classId = myClassList.get(0).getClassid();
                                className = myClassList.get(0).getClassname();
                                tv_class_name.setText(className);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Final link, reached on success, non-zero code, parse exception or network error.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                queryDataByServer();
            }
        });
    }

    private JsonRequest getOfficeParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "22");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("yearId", year);
        return req;
    }

    /**
     * 查询列表信息
     */
    private void queryDataByServer() {
        JSONObject requestParams = getParams_2().getJsonObject();
        // Captured at send time, because this response may set qeId before the success handler
        // reads it again.
        final boolean allQe = TextUtils.isEmpty(qeId);

        LogUtil.i(TAG, "queryDataByServer:" + requestParams.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                // Sent before the code is checked, so it precedes the success, check or failure
                // messages below.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);

                String code = response.optString("code");
                if ("0".equals(code)) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("body");
                        // Both lists are replaced; on a non-zero code or network error the
                        // previous lists stay bound.
                        data.clear();
                        listData.clear();
                        data = parseLiteracyBeanItems(jsonArray, LiteracyBean.class);
                        // myQeData is recomputed only from unfiltered responses; a query sent with
                        // a dimension filter keeps the previous menu.
                        if(allQe) myQeData = parseMyQeData();
                        // Grouping reads isCurrentYear and officeCourseBean, so editability
                        // reflects the semester and office data at response time.
                        listData = parseLiteracyList(data);

                        // When no dimension was chosen, the first one of the current mode's list
                        // is picked for the label and later requests; the list bound below still
                        // comes from this unfiltered response.
                        if(TextUtils.isEmpty(qeId)) {
                            HonourLabelBean bean = null;
                            if(isMy) {
                                if(myQeData.size() > 0) bean = myQeData.get(0);
                            } else {
                                if(qeData.size() > 0) bean = qeData.get(0);
                            }
                            if(bean != null) {
                                qeId = bean.getId();
                                tv_dimension_name.setText(bean.getName());
                                LogUtil.i(TAG, "current qeId = " + qeId);
                            }
                        }

                        ((LiteracyListAdapter)commonAdapter).bindData(listData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure posts LOAD_REFRESH_DATA_FAIL and then LOAD_CHECK as
                        // well.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_CHECK);
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });

    }
    /**
     * 解析 我的素养维度数据
     */
    private List<HonourLabelBean> parseMyQeData() {
        // Keeps qeData's order and adds each dimension once when at least one item's qeId equals
        // its id; a null id is compared as "". Example: qeData [D1, D2, D3] with item qeIds {D3,
        // D1} gives [D1, D3]. Empty data or qeData gives an empty list.
        List<HonourLabelBean> myQeData;
        if(data == null || data.size() == 0 || qeData == null || qeData.size() == 0) {
            myQeData = new ArrayList<>();
        } else {
            myQeData = new ArrayList<>();
            String s;
            for (HonourLabelBean labelBean : qeData) {
                s = labelBean.getId()==null?"":labelBean.getId();
                for (LiteracyBean bean : data) {
                    if(s.equals(bean.getQeId()) && !myQeData.contains(labelBean)) {
                        myQeData.add(labelBean);
                        break;
                    }
                }
            }
            LogUtil.i(TAG, "myQe data size "+myQeData.size());
        }
        return myQeData;
    }

    /**
     * yearId, qeId and classId are added only when set; classId "-1" is left out as well.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "19");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if(!TextUtils.isEmpty(year)) {
            req.put("yearId", year);
        }
        if(!TextUtils.isEmpty(qeId)) {
            req.put("qeId", qeId);
        }
        if(!TextUtils.isEmpty(classId) && !"-1".equals(classId)) {
            req.put("classId", classId);
        }
        // type "1" for "my" mode, "2" for all.
        req.put("type", isMy?"1":"2");
        return req;
    }

    /**
     * 解析返回的列表数据
     * @param array
     * @param clazz
     * @return
     */
    private List<LiteracyBean> parseLiteracyBeanItems(JSONArray array, Class<LiteracyBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * 解析列表数据, 维度-->二级指标(去重)
     *
     * @param data
     * @return
     */
    private List<LiteracyListBean> parseLiteracyList(List<LiteracyBean> data) {
        // Groups the flat list by qe2Id; a null list gives an empty one.
        List<LiteracyListBean> listBeans;
        if (data == null) {
            listBeans = new ArrayList<>();
        } else {
            listBeans = new ArrayList<>();
            String qe2Id,qe2CourseId,qe3Commenters;
            LiteracyListBean item;
            LiteracyListItemBean listItemBean;
            // A HashSet collects the ids, so group order follows the set's iteration and not the
            // response order; items with a null qe2Id belong to no group and are dropped.
            Set<String> qe2IdSet = new HashSet<>();
            for (LiteracyBean bean : data) {
                if(bean.getQe2Id() != null) qe2IdSet.add(bean.getQe2Id());
            }
            LogUtil.i(TAG, "qe2IdSet size "+qe2IdSet.size());

            for (Iterator<String> iterator = qe2IdSet.iterator(); iterator.hasNext(); ) {
                qe2Id = iterator.next();
                item = new LiteracyListBean();
                item.setQe2Id(qe2Id);
                for (LiteracyBean bean : data) {
                    // Each item is added to its group unless isContainItem already reports its
                    // qe3Id, which keeps repeated rows for the same qe3Id to one entry.
                    if (qe2Id.equals(bean.getQe2Id()) && !item.isContainItem(bean.getQe3Id())) {
                        // The group name and course id are overwritten by every added item, so the
                        // last added item's values remain.
                        item.setQe2Name(bean.getQe2Name());
                        qe2CourseId = bean.getQe2CourseId();
                        item.setQe2CourseId(qe2CourseId);
                        listItemBean = new LiteracyListItemBean();
                        listItemBean.setQe3Type(bean.getQe3Type());
                        listItemBean.setQe3TypeStr(bean.getQe3TypeStr());
                        listItemBean.setQe3Id(bean.getQe3Id());
                        listItemBean.setQe3Title(bean.getQe3Title());
                        listItemBean.setQe3Remark(bean.getQe3Remark());
                        listItemBean.setQe3Score(bean.getQe3Score());
                        listItemBean.setQe3Method(bean.getQe3Method());
                        qe3Commenters = bean.getQe3Commenters();
                        listItemBean.setQe3Commenters(qe3Commenters);
                        // Editable only in the current semester, when the group has a course id,
                        // the commenter value is "4" or "5", and that course is among the
                        // teacher's managed courses; e.g. a current semester with commenters "4"
                        // and course id "c1" listed in managed courses gives true, and any other
                        // semester gives false.
                        if(isCurrentYear && qe2CourseId != null && ("4".equals(qe3Commenters) || "5".equals(qe3Commenters))) {
                            listItemBean.setEditable(isContainQe2CourseId(qe2CourseId));
                        } else {
                            listItemBean.setEditable(false);
                        }
                        listItemBean.setQe3IsComment(bean.getQe3IsComment());

                        listItemBean.setQe3Exam(bean.getQe3Exam());
                        listItemBean.setStatus(bean.getStatus());
                        item.addItem(listItemBean);
                    }
                }

                // Each qe2Id taken from data yields one group.
                listBeans.add(item);
            }
        }
        return listBeans;
    }

    /**
     * 判断是否包含该课程，即 对应的 二级指标 是否可编辑
     *
     * @param qe2CourseId
     * @return
     */
    private boolean isContainQe2CourseId(String qe2CourseId) {
        // Linear search over managed courses; false when the office query has not produced data or
        // lists no courses.
        if (officeCourseBean != null && officeCourseBean.getManagerCourses().size() > 0) {
            for (Iterator<ClassCourseBean> iterator = officeCourseBean.getManagerCourses().iterator(); iterator.hasNext(); ) {
                ClassCourseBean bean = iterator.next();
                if(qe2CourseId.equals(bean.getCourseId())) return true;// 如果包含该课程
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from the student screen reloads the list, whatever its result code.
            case 1:// 从学生页面返回当前页面，需要更新数据
                PageNum = 1;
                queryDataByServer();
                break;
            // Only a different class id updates the label and reloads; the year and dimension
            // filters stay as they are.
            case LemiActivity.SELECT_CLASS:
                /**
                 * 选择班级后更新页面
                 */
                if (data != null) {
                    String classid = data.getStringExtra("classid");
                    if (classid != null && !classid.equals(classId)) {
                        classId = data.getStringExtra("classid");
                        className = data.getStringExtra("classname");
                        tv_class_name.setText(className);

                        queryDataByServer();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name used here matches the one ended in onPause, so analytics pairs the two
        // calls.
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
