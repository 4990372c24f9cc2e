/*
 * Shows a paged, pull-to-refresh list of dropped-course counts per grade, filtered by a semester
 * and a grade picked from two drop-down popups. On start the requests are chained: semesters are
 * fetched first, then grades, then the statistics, and each step moves on to the next in both its
 * success and error callbacks. The fields year, gradeId and PageNum are the shared state that
 * getParams_2 turns into request fields. Every filter change, pull-down and return from the detail
 * screen resets PageNum to 1 before querying. The chosen grade id is kept in shared preferences
 * under KEY_GRADE_ID so a later visit can preselect it, and tapping a row opens a per-class
 * statistic screen for that row.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.course.adapter.CourseQuitStatisticAdapter;
import com.norneren.course.bean.CourseQuitBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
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

/**
 * 弃选统计界面:年级弃选数量统计
 */

public class CourseQuitStatisticActivity extends LemePLVBaseActivity {

    /**
     * Used as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page name and event.
     */
    private String TAG = CourseQuitStatisticActivity.class.getSimpleName();

    private ImageView back;
    /**
     * One-based page index sent as "currpage" and handed to the adapter together with each
     * response.
     */
    private int PageNum = 1;

    private TextView tv_current_year;
    private TextView tv_class_name;
    private PopupWindow yearPopupWindow;//学期的选择
    private SingleTextListAdapter adapter_year;
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    /**
     * Selected semester id; while empty, no yearId field is sent. It is filled from the semester
     * response or by a popup choice.
     */
    private String year = "";

    private List<GradeBean> gradeDataList = new ArrayList<>();//年级选项列表
    private SingleTextListAdapter adapter_grade;
    private PopupWindow popupWindow_grade;
    /**
     * Selected grade id; while empty, no gradeId field is sent. It is read from preferences here
     * and written back whenever it changes.
     */
    private String gradeId = "";//上次选中的年级的Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_borrow_list);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        //默认选中的是上次选中的年级Id
        gradeId = LemiApp.getInstance().getSharedPreferencesValues("KEY_GRADE_ID","");
        LogUtil.i(TAG,"gradeId="+gradeId);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);


        TextView title = findViewById(R.id.tv_common_title);

        // A non-empty "title" extra replaces the default heading.
        String name = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(name)){
            title.setText(name);
        }else {
            title.setText("弃选统计");
        }
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = findViewById(R.id.listview);

        findViewById(R.id.ll_select_class).setOnClickListener(this);
        findViewById(R.id.ll_select_year).setOnClickListener(this);
        tv_class_name = findViewById(R.id.tv_class_name);
        tv_current_year = findViewById(R.id.tv_current_year);
        // The adapter starts with no data, and rows arrive later through handleHttpResult. It uses
        // the same head_list layout as the column header added below.
        commonAdapter = new CourseQuitStatisticAdapter(this, null, R.layout.head_list);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        View head_view = getLayoutInflater().inflate(R.layout.head_list, null);
        TextView tv_grade = head_view.findViewById(R.id.tv_head_0);
        TextView tv_discard_num = head_view.findViewById(R.id.tv_head_1);
        tv_discard_num.setText("弃选人数");
        // The header is added to the inner ListView, so click positions include it and must be
        // shifted back in the item click listener.
        refreshView.getRefreshableView().addHeaderView(head_view);

        // Placeholder labels; the semester and grade responses overwrite them with the chosen
        // entries.
        tv_current_year.setText("全部学期");
        tv_class_name.setText("全部年级");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time as the "last updated" text while pulling down.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);// 设置下拉刷新时显示的最后更新文字
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from the first page with the current filters.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once loading is finished, pulling up fetches the next page. Otherwise message
                // 4098 goes to httpHandler.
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
                // Converts the list position to an adapter index. For example, with one header a
                // tap at position 1 gives index 0, while a tap on the header gives -1 and is
                // ignored below.
                int calPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + calPosition + ",id=" + id);

                if (calPosition >= 0) {
                    CourseQuitBean item = (CourseQuitBean) commonAdapter.getItem(calPosition);

                    Intent intent = new Intent(CourseQuitStatisticActivity.this, CourseQuitClassStatisticActivity.class);
                    intent.putExtra("bean", item);
                    // Only the semester id goes along as a separate extra; the row itself is
                    // passed as the "bean" extra.
                    intent.putExtra("yearId", year);
                    // Request code 1 is matched in onActivityResult, which reloads page 1 whatever
                    // result code comes back.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });

    }

    @Override
    protected void requestNetworkData() {
        // Starts the semester → grade → statistics chain; the statistics query is issued from the
        // grade callbacks.
        queryYearDataByServer();
    }

    /**
     * 弃选统计界面:年级弃选数量统计
     */
    private void queryDataByServer() {
        // Parameters are rebuilt on every call, so they always carry the current year, gradeId and
        // PageNum.
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryDataByServer:" + requestParams.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "queryDataByServer:" + response.toString());
                // Closes the progress dialog opened by a filter choice. Parsing, paging and the
                // follow-up messages to httpHandler are delegated to the adapter along with
                // PageNum.
                Util.hideProgress();
                ((CourseQuitStatisticAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        CourseQuitBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // Errors on any page, including pull-up loads, are reported the same way: a toast
                // followed by this failure message.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 弃选统计界面:年级弃选数量统计
     */
    private JsonRequest getParams_2() {
        JsonRequest reqParams = new JsonRequest();
        reqParams.put("cmd", "82");
        reqParams.put("action", "84");
        reqParams.put("tid", "0");
        reqParams.put("cid", getApp().getCid());
        reqParams.put("sid", getApp().getMy().getSid());
        // An empty semester or grade id leaves its key out of the request rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(year)) {
            reqParams.put("yearId", year);
        }
        if (!TextUtils.isEmpty(gradeId)) {
            reqParams.put("gradeId", gradeId);
        }

        // Sent as a string, so PageNum 3 becomes "3".
        reqParams.put("currpage", PageNum + "");
        return reqParams;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_select_year:
                showSelectYearPopupWindow(v);
                break;
            case R.id.ll_select_class:
                showSelectGradePopupWindow(v);
                break;
        }
    }

    /**
     * 显示年选择popupWindow
     */
    private void showSelectYearPopupWindow(View v) {

        // Until a non-empty semester list has loaded, tapping the semester bar does nothing.
        if (yearDataList.size() == 0) {
            return;
        }
        // The popup and its adapter are built once on the first tap and reused afterwards, so its
        // labels come from the list as it was at that moment.
        if (yearPopupWindow == null) {

            ListView lv_date = new ListView(this);
            lv_date.setBackgroundResource(R.drawable.shape_time_item);

            List<String> yearTagTexts = new ArrayList<String>();
            for (HonourLabelBean honourLabelBean : yearDataList) {
                // The label joins the year and semester number with no separator, the same format
                // used when the default semester is shown.
                String yearTagText = honourLabelBean.getYear() + honourLabelBean.getSemesterNo();
                yearTagTexts.add(yearTagText);
            }

            adapter_year = new SingleTextListAdapter(this, yearTagTexts);
            lv_date.setAdapter(adapter_year);
            lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    yearPopupWindow.dismiss();
                    String s = (String) adapter_year.getItem(position);
                    // The local year shadows the field. The list index matches the adapter
                    // position because the labels were built in list order.
                    String year = yearDataList.get(position).getId();
                    LogUtil.i(TAG, "year=" + year);

                    // Picking the semester that is already selected only closes the popup; a
                    // different one resets paging and reloads with a progress dialog.
                    if (!CourseQuitStatisticActivity.this.year.equals(year)) {
                        CourseQuitStatisticActivity.this.year = year;
                        tv_current_year.setText(s);

                        PageNum = 1;
                        Util.showProgress(CourseQuitStatisticActivity.this, null);
                        queryDataByServer();
                    }
                }
            });

            // Half the screen wide with wrapped height. The background drawable, outside-touchable
            // and focusable settings let a touch outside the popup or the back key dismiss it.
            yearPopupWindow = new PopupWindow(lv_date, Util.screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            yearPopupWindow.setOutsideTouchable(true);
            yearPopupWindow.setFocusable(true);
        }
        // Drops the popup 2 pixels below the tapped bar each time it is shown.
        yearPopupWindow.showAsDropDown(v, 0, 2);
    }

    /**
     * 显示年级选择popupWindow
     */
    private void showSelectGradePopupWindow(View v) {

        // Like the semester popup, this does nothing until grades have loaded, and it is built
        // only once.
        if (gradeDataList.size() == 0) {
            return;
        }
        if (popupWindow_grade == null) {

            ListView lv_date = new ListView(this);
            lv_date.setBackgroundResource(R.drawable.shape_time_item);

            List<String> gradeNames = new ArrayList<String>();
            for (GradeBean gradeBean : gradeDataList) {
                gradeNames.add(gradeBean.getGradeName());
            }

            adapter_grade = new SingleTextListAdapter(this, gradeNames);
            lv_date.setAdapter(adapter_grade);
            lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    popupWindow_grade.dismiss();
                    String s = (String) adapter_grade.getItem(position);
                    String gradeId = gradeDataList.get(position).getId();
                    LogUtil.i(TAG, "gradeId=" + gradeId);

                    // Only a change of grade triggers a reload; the new id is saved to preferences
                    // right away so it survives to the next visit.
                    if (!CourseQuitStatisticActivity.this.gradeId.equals(gradeId)) {
                        CourseQuitStatisticActivity.this.gradeId = gradeId;
                        LemiApp.getInstance().setSharedPreferencesValues("KEY_GRADE_ID",gradeId);
                        tv_class_name.setText(s);

                        PageNum = 1;
                        Util.showProgress(CourseQuitStatisticActivity.this, null);
                        queryDataByServer();
                    }

                }
            });

            popupWindow_grade = new PopupWindow(lv_date, Util.screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow_grade.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_grade.setOutsideTouchable(true);
            popupWindow_grade.setFocusable(true);
        }
        popupWindow_grade.showAsDropDown(v, 0, 2);
    }

    /**
     * 获取后台学期数据
     */
    protected void queryYearDataByServer() {

        JSONObject requestParams = getYearParams().getJsonObject();
        LogUtil.d(TAG, "queryYearDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryYearDataByServer: response=" + response);
                // Clearing first means stale semesters disappear even when the code is not "0" or
                // parsing throws.
                yearDataList.clear();
                try {
                    if ("0".equals(response
                            .getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        //解析学期
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        if (yearDataList != null && yearDataList.size() > 0) {
                            for (HonourLabelBean yearTag : yearDataList) {
                                // The loop has no break, so when several semesters have status "0"
                                // the last one wins. For statuses "1","0","0", the third entry is
                                // selected.
                                if ("0".equals(yearTag.getStatus())) {
                                    year = yearTag.getId();
                                    tv_current_year.setText(yearTag.getYear() + yearTag.getSemesterNo());
                                }
                            }
                            // With no status "0" entry, the first semester becomes the default.
                            if (TextUtils.isEmpty(year)) {
                                year = yearDataList.get(0).getId();
                                tv_current_year.setText(yearDataList.get(0).getYear() + yearDataList.get(0).getSemesterNo());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //然后获取年级列表数据
                queryGradeDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                // The error is only printed, and the chain continues with year still empty, so the
                // statistics query goes out without a yearId.
                error.printStackTrace();
                //然后获取年级列表数据
                queryGradeDataByServer();
            }
        });
    }

    private JsonRequest getYearParams() {
        JsonRequest reqParams = new JsonRequest();
        reqParams.put("cmd", "82");
        // Same command as the statistics request but with a different action, taken from
        // ActionUtils.
        reqParams.put("action", ActionUtils.ACTION_TWO);
        reqParams.put("tid", "0");
        reqParams.put("cid", getApp().getCid());
        reqParams.put("sid", getApp().getMy().getSid());
        return reqParams;
    }

    /**
     * 解析返回学期
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array,
                                                 Class<HonourLabelBean> cls) {
        Gson gson = new Gson();
        // Gson reads the array text using the ListType built from cls as its target type;
        // parseGradeDataItems does the same for grades.
        return gson.fromJson(array.toString(), new ListType(cls));
    }

    /**
     * 获取后台年级数据列表
     */
    private void queryGradeDataByServer() {
        JSONObject requestParams = getGradeDataParams().getJsonObject();
        LogUtil.i(TAG, "queryGradeDataByServer:" + requestParams.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "queryGradeDataByServer:" + response.toString());
                // Cleared first for the same reason as the semester list: a non-"0" code leaves
                // the grade list empty.
                gradeDataList.clear();
                try {
                    if ("0".equals(response
                            .getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        //解析年级列表
                        gradeDataList = parseGradeDataItems(ja, GradeBean.class);
                        if (gradeDataList != null && gradeDataList.size() > 0) {
                            // The first grade is the default, and the loop swaps in the one whose
                            // id matches the stored gradeId. For example, with stored "5" and ids
                            // "3","5" it picks "5"; if "5" is gone it keeps "3".
                            GradeBean classes = gradeDataList.get(0);
                            //优先选中上次选中的年级，否则选第一个
                            for (GradeBean bean : gradeDataList) {
                                if (gradeId.equals(bean.getId())) {
                                    classes = bean;
                                    break;
                                }
                            }

                            //设置当前选中的年级
                            gradeId = classes.getId();
                            // The resolved id is stored even when it is only the fallback first
                            // grade.
                            LemiApp.getInstance().setSharedPreferencesValues("KEY_GRADE_ID",gradeId);
                            tv_class_name.setText(classes.getGradeName());
                        } else {
                            //年级列表是空的，清空年级Id
                            gradeId = "";
                        }
                    }

                } catch (JSONException e) {
                    // On a parse error, gradeId keeps its earlier value and the statistics query
                    // below still uses it.
                    e.printStackTrace();
                }

                //年级返回以后，再去查询弃选统计数据
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {

                // On a network error, gradeId keeps the value read from preferences, so the
                // statistics query may still filter by it.
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));

                //年级返回以后，再去查询数据
                queryDataByServer();
            }
        });
    }

    private JsonRequest getGradeDataParams() {
        JsonRequest reqParams = new JsonRequest();
        reqParams.put("cmd", "99");
        reqParams.put("action", "6");
        reqParams.put("tid", "0");
        reqParams.put("cid", getApp().getCid());
        reqParams.put("sid", getApp().getMy().getSid());
        // Only the first page of grades is requested, and the popup lists just what that page
        // returns.
        reqParams.put("currpage", "1");
        return reqParams;
    }

    /**
     * 解析返回年级
     */
    private List<GradeBean> parseGradeDataItems(JSONArray array,
                                                Class<GradeBean> cls) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(cls));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the per-class screen reloads the list from page 1 whatever result it
        // sends back.
        switch (requestCode) {
            case 1:
                PageNum = 1;
                queryDataByServer();
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The page name and the event both use the mxVersion prefix plus TAG; the page timing is
        // closed in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Ends the page timing opened in onResume with the same name.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
