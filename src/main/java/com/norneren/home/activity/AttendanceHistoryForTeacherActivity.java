/*
 * Shows one teacher's attendance for one day in a paged pull-to-refresh list. By default the
 * teacher is the signed-in user, and the date is today. onCreate also starts
 * queryTeacherDataByServer, which fills teacherData with organizations and their teachers. For
 * users with a management role, the class header opens a selection screen that uses teacherData.
 * The chosen teacherId, opertime and PageNum are all read by getParams_2, so a new teacher, a new
 * date, a pull-down or a result for request code 1 resets PageNum to 1 before queryDataByServer. A
 * pull-up moves on a page only while loadFinish is true.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.PersonAttendanceHistoryAdapter;
import com.norneren.home.bean.PersonAttendanceBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师考勤查询
 */
public class AttendanceHistoryForTeacherActivity extends LemePLVBaseActivity {
    /**
     * Serves as the log tag, the request tag (the teacher query adds "_2" so the two requests
     * carry different tags) and the analytics name suffix.
     */
    private String TAG = AttendanceHistoryForTeacherActivity.class.getSimpleName();
    /**
     * The 1-based page sent as currpage. It returns to 1 whenever the teacher or date changes.
     */
    private int PageNum = 1;

    private TextView tv_right;
    private TextView tv_class_name;
    private DatePickerDialog dialog;

    /**
     * opertime is the queried date as yyyy-MM-dd, set to today in initDateDialog.
     */
    private String opertime, operTimeStr;
    /**
     * Filled only by doOrganizationResult and passed whole to the selection screen. It stays empty
     * if the teacher query fails or returns a code other than "0".
     */
    private ArrayList<OrganizationBean> teacherData = new ArrayList<OrganizationBean>();
    /**
     * Start empty and are replaced in initData with the signed-in user's id and name, so the first
     * query is for the user's own attendance.
     */
    private String teacherId = "", teacherName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        initActivity();

        // Runs after initActivity, so the teacher list request goes out alongside whatever the
        // base setup triggers.
        queryTeacherDataByServer();
    }

    @Override
    protected void initData() {
        super.initData();
        teacherId = getApp().getMy().getId();
        teacherName = getApp().getMy().getUserName();
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("教师考勤查询");
        }

        // Only managers get a click listener on the class header. For others, tapping it does
        // nothing, and the teacher stays the signed-in user.
        if (getApp().isManageRoles()) {
            findViewById(R.id.ll_select_class).setOnClickListener(this);
        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        // Shows teacherName as set in initData.
        tv_class_name.setText(teacherName);

        commonAdapter = new PersonAttendanceHistoryAdapter(this, null, R.layout.item_textview_3);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        View view = getLayoutInflater().inflate(R.layout.head_list_3, null);
        refreshView.getRefreshableView().addHeaderView(view);

        initDateDialog();
    }

    /**
     * Calendar.MONTH is 0-based. Month index 2 becomes "03" and day 5 becomes "-05", matching the
     * format the picker listener produces so the two strings can be compared.
     */
    private void initDateDialog() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        opertime = year + "-";
        if (month + 1 < 10) {
            opertime += "0" + (month + 1);
        } else {
            opertime += (month + 1);
        }

        if (day < 10) {
            opertime += ("-0" + day);
        } else {
            opertime += ("-" + day);
        }
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth, myDay;
                if (month + 1 < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = "" + (month + 1);
                }
                if (dayOfMonth < 10) {
                    myDay = "0" + (dayOfMonth);
                } else {
                    myDay = "" + (dayOfMonth);
                }
                String opertime = year + "-" + myMonth + "-" + myDay;
                operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";

                // Re-picking the current date does nothing. A new date updates the label and
                // opertime and reloads from page 1.
                if (!opertime.equals(AttendanceHistoryForTeacherActivity.this.opertime)) {
                    tv_right.setText(opertime);
                    AttendanceHistoryForTeacherActivity.this.opertime = opertime;

                    PageNum = 1;
                    requestNetworkData();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        tv_right.setText(opertime);
    }

    @Override
    protected void setListenerToView() {
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true the next page is fetched. Otherwise no request is made,
                // and only the handler message is sent to stop the loading state.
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
                // Removes the header rows from the position, so with the one added header,
                // position 1 becomes record 0.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();

                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        queryDataByServer();
    }

    /**
     * Uses the current teacherId, opertime and PageNum, which callers set beforehand. It hides the
     * progress indicator on both outcomes, so this reply can also end the indicator shown for the
     * teacher query.
     */
    private void queryDataByServer() {
        JSONObject request = getParams_2().getJsonObject();

        LogUtil.i(TAG, "queryDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "queryDataByServer:" + result.toString());
                Util.hideProgress();
                ((PersonAttendanceHistoryAdapter) commonAdapter).handleHttpResult(result, PageNum, PersonAttendanceBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();

                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * cmd, action and tid are fixed values sent as-is. cid and sid come from the app, and operid
     * selects whose attendance is returned.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();

        req.put("cmd", "70");
        req.put("action", "113");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("operid", teacherId);
        req.put("opertime", opertime);
        req.put("currpage", "" + PageNum);

        return req;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back: {
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            }

            case R.id.tv_right:
                dialog.show();
                break;

            case R.id.ll_select_class:
                // Without loaded teacher data, the selection screen is not opened and a toast is
                // shown instead.
                if (teacherData.isEmpty()) {
                    Util.toast("未查询到老师数据");
                    return;
                }
                // 选择老师
                Intent toSelectTeacher = new Intent(this, SelectTeacherActivity.class);
                // The selection is single-choice and answers with request code 102, which
                // onActivityResult handles.
                toSelectTeacher.putParcelableArrayListExtra("data", teacherData);
                toSelectTeacher.putExtra("isMultiSelect", false);
                startActivityForResult(toSelectTeacher, 102);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * 查询老师列表
     */
    private void queryTeacherDataByServer() {
        // Shows a progress indicator that either callback hides.
        Util.showProgress(this, null);
        JSONObject jsonObject = getTeacherParams().getJsonObject();

        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_2", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "queryTeacherDataByServer: response=" + result);
                Util.hideProgress();
                // Only a reply whose code is "0" is parsed; any other reply leaves teacherData
                // unchanged.
                if ("0".equals(result.optString("code"))) {
                    doOrganizationResult(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.hideProgress();
            }
        });
    }

    /**
     * Sent without a date or page; it asks for the teacher organization list.
     */
    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());

        return req;
    }

    private void doOrganizationResult(JSONObject jsonObject) {
        try {
            // getJSONArray throws when "body" or an entry's "teacherInfo" is missing or not an
            // array. The catch then leaves teacherData cleared, holding only the organizations
            // added before the failure.
            JSONArray jsonArray = jsonObject.getJSONArray("body");
            teacherData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                OrganizationBean bean = new OrganizationBean();
                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));

                // Teachers with an empty id are skipped. An organization is still added even when
                // none of its teachers remain.
                JSONArray teachers = object.getJSONArray("teacherInfo");
                for (int j = 0; j < teachers.length(); j++) {
                    JSONObject teacherJsonObject = teachers.getJSONObject(j);
                    String teacherId = teacherJsonObject.optString("id");
                    if (!TextUtils.isEmpty(teacherId)) {
                        OTeacherInfoBean info = new OTeacherInfoBean();
                        info.setId(teacherJsonObject.optString("id"));
                        info.setName(teacherJsonObject.optString("name"));
                        info.setMobile(teacherJsonObject.optString("mobile"));
                        info.setIcon(teacherJsonObject.optString("icon"));

                        bean.addTeacherInfoBeans(info);
                    }
                }

                teacherData.add(bean);
            }

            LogUtil.d(TAG, "teacherData size = " + teacherData.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result for request code 1 reloads page 1, whatever resultCode is.
            case 1: {
                PageNum = 1;
                queryDataByServer();
                break;
            }

            case 102: {
                if (data != null) {
                    OTeacherInfoBean bean = data.getParcelableExtra("bean");
                    // Nothing changes when there is no data, no bean, or the already selected
                    // teacher comes back. Otherwise teacherId, teacherName and the label are
                    // updated and the list is queried again from page 1.
                    if (bean != null && !teacherId.equals(bean.getId())) {
                        teacherId = bean.getId();
                        teacherName = bean.getName();
                        tv_class_name.setText(teacherName);

                        PageNum = 1;
                        requestNetworkData();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name opened here must match the one closed in onPause.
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
