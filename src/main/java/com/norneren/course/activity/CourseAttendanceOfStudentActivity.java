/*
 * Shows one student's attendance records as a paged, pull-to-refresh list for a chosen day. The
 * student comes from the launching intent's tid and childName extras, the session supplies sid,
 * and opertime holds the zero-padded day. getParams_2 sends these with pageNum as a cmd 82, action
 * 48 query through requestNetworkData, and CourseAttendanceOfStudentAdapter.handleHttpResult takes
 * the reply along with httpHandler. Because the date label starts with the child's name, the
 * picker checks it with contains rather than equality. Pull-down and date changes restart at page
 * 1, and pull-up moves on to the next page.
 */
package com.norneren.course.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.component.SpinerWindow;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseAttendanceOfStudentAdapter;
import com.norneren.course.bean.CourseAttendanceBean;
import com.norneren.course.bean.CourseBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤详情
 * */
public class CourseAttendanceOfStudentActivity extends LemePLVBaseActivity  implements CommonAdapter.CallBack, AdapterView.OnItemClickListener{

    /**
     * Used as the log tag, as the MyRequest tag and as the suffix of the analytics key.
     */
    private String TAG = CourseAttendanceOfStudentActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_common_title;
    private LinearLayout ly_time_layout,ly_select_time;
    private ImageView iv_select_time;

    private TextView tv_course_date;

    private SpinerWindow spinerWindow;

    private String year = "";
    private List<HonourLabelBean> mPreTimeList = new ArrayList<>(),mTimeList = new ArrayList<>();
    /**
     * Zero-padded day sent as opertime; starts as today in initDateDialog and changes only when a
     * different day is picked.
     */
    private String opertime = "";

    private Calendar calendar = null;
    private DatePickerDialog dialog;
    private int pos = 0;
    private List<CourseBean> mDatas = new ArrayList<>();
    /**
     * One-based page sent as currpage; reset to 1 by pull-down, a date change and request code 1,
     * and incremented by pull-up.
     */
    private int pageNum = 1;
    private CourseBean bean;
    private String operTimeStr;
    /**
     * Read from the intent in initData and used as the prefix of every date label.
     */
    private String childName = "";
    /**
     * sid comes from the logged-in session and tid from the intent; both go into getParams_2, and
     * getYearParams reuses the cached sid.
     */
    private String sid = "", tid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_attendance_list);
        initActivity();
    }

    @Override
    protected void initData() {
        mPreTimeList.add(new HonourLabelBean("","全部学期",""));
        // Caches the ids before any request is built; a missing "tid" or "childName" extra leaves
        // that field null, and a null childName prints as "null" in the label.
        sid = getApp().getMy().getSid();
        tid = getIntent().getStringExtra("tid");
        childName = getIntent().getStringExtra("childName");
        LogUtil.i(TAG, "tid=" + tid + ",name=" + childName);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        iv_select_time = (ImageView)findViewById(R.id.iv_select_time);
        // An empty or missing "title" extra falls back to the fixed default title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("社团考勤");
        }

        tv_course_date = findViewById(R.id.tv_course_date);
        ly_time_layout = findViewById(R.id.ly_time_layout);
        ly_select_time = findViewById(R.id.ly_select_time);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        findViewById(R.id.tv_right_arrow).setVisibility(View.GONE);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts without data and rows arrive through handleHttpResult; this activity
        // is its callback for the refresh methods.
        commonAdapter = new CourseAttendanceOfStudentAdapter(this, null, R.layout.item_course_attendance_of_student);
        ((CourseAttendanceOfStudentAdapter)commonAdapter).setCallBack(CourseAttendanceOfStudentActivity.this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // initDateDialog reads childName for the label, so initData must already have set it when
        // this runs.
        initDateDialog();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current abbreviated date and time, then reloads
                // from page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page only while the base class's loadFinish is true; otherwise
                // it signals LOAD_ALL_DATA_SUCCESS.
                if (loadFinish) {
                    pageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Rebuilt on every call so that the current tid, opertime and pageNum are sent.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Hides the progress shown by a date change before passing the reply, the page and
                // the bean type to the adapter.
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((CourseAttendanceOfStudentAdapter)commonAdapter).handleHttpResult(response, pageNum, CourseAttendanceBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                // Network failures go to the handler as LOAD_REFRESH_DATA_FAIL.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private void initDateDialog() {
        // Sets opertime to today with padding; Calendar.MONTH is zero-based, so month index 2 and
        // day 5 give "-03-05" in opertime and "3月5日" in the label.
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        opertime = year + "-";
        if ((month+1) < 10) {
            opertime += "0"+(month+1);
        } else {
            opertime += (month+1);
        }
        if (day < 10) {
            opertime += "-0"+day;
        } else {
            opertime += "-"+day;
        }
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int nowYear, int month, int day) {
                // Rebuilds the padded opertime and the unpadded label text. Because the shown
                // label carries the "childName： " prefix, contains is used to detect a re-pick of
                // the same day, which then skips the reload.
                String myMonth = "";
                if ((month+1) < 10) {
                    myMonth = "0"+(month+1);
                } else {
                    myMonth = ""+(month+1);
                }

                String myDay = "";
                if (day < 10) {
                    myDay = "0"+day;
                } else {
                    myDay = ""+day;
                }

                opertime = nowYear+"-"+myMonth+"-"+myDay;
                operTimeStr = nowYear + "年" + (month+1) + "月" +day + "日";
                if (!tv_course_date.getText().toString().contains(operTimeStr)) {
                    // setText replaces the whole label, so the child's name is written again in
                    // front of the new date.
                    tv_course_date.setText(childName + "： " + operTimeStr);
                    pageNum = 1;
                    Util.showProgress(CourseAttendanceOfStudentActivity.this, null, true);
                    requestNetworkData();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Initial label uses the same prefix and unpadded form that onDateSet searches for.
        tv_course_date.setText(childName + "： " + year + "年" + (month+1) + "月" +day + "日");
    }

    private void sumbitDataReq() {
        // Sends the same query as requestNetworkData, but clears loadFinish first and shows a
        // toast on failure instead of notifying httpHandler.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((CourseAttendanceOfStudentAdapter)commonAdapter).handleHttpResult(response, pageNum, CourseAttendanceBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Builds a cmd 82 request with ActionUtils.ACTION_TWO, tid "0", the session cid and the cached
     * sid.
     */
    private JsonRequest getYearParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", ActionUtils.ACTION_TWO);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", sid);
        return request;
    }

    /**
     * Turns the JSON array into HonourLabelBean items through Gson and ListType; Gson throws on
     * malformed input.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Per-student query: action 48 with the tid from the intent, unlike the course list screen's
     * tid of "0", plus day and page.
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "48");
        request.put("tid", tid);
        request.put("cid", getApp().getCid());
        request.put("sid", sid);
        request.put("opertime", opertime);
        request.put("currpage", pageNum + "");
        return request;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes with a left-to-right animation; the date icon opens the picker.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.iv_select_time:
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only converts the tap into a data index and logs it; no screen is opened, and a tap on
        // the header logs a negative index.
        position = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, "" + position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reloads from page 1 regardless of the result code.
        switch (requestCode) {
            case 1:
                pageNum = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(int pos) {
        requestNetworkData();
    }

    @Override
    public void refresh(int type, int pos) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause share one key; onEvent counts every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

}
