/*
 * Shows a teacher's timetable in a pull-to-refresh list, starting with the logged-in user, and
 * lets management roles switch to another teacher. The first network load fetches the
 * organizations and their teachers into mSelectDatas. It then fetches the timetable whether or not
 * that teacher query succeeded. The timetable response is handed to TeacherSyllabusAdapter
 * together with the base class's httpHandler. Picking a teacher in SelectTeacherActivity (request
 * code 102) changes teacherId and reloads the timetable for that teacher.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.norneren.mibase.adapter.TeacherSyllabusAdapter;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSyllabusActivity extends LemePLVBaseActivity {

    private String TAG = TeacherSyllabusActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_class_name;
    private int PageNum = 1;//默认从第一页开始拉取
    /**
     * initData sets this to the current user's id. It is sent as teacherId in every timetable
     * request and is replaced when another teacher is picked.
     */
    private String teacherId = "";
    private String teacherName = "";
    /**
     * Organizations with their teachers, filled by doOrganizationResult and passed to the teacher
     * picker. It stays empty until a teacher query succeeds with code "0".
     */
    private ArrayList<OrganizationBean> mSelectDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_syllabus);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // The logged-in user is the first teacher shown.
        MyBean bean = getApp().getMy();
        teacherId = bean.getId();
        teacherName = bean.getUserName();
        LogUtil.i(TAG, "teacherId=" + teacherId + ",teacherName=" + teacherName);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // An optional "title" extra overrides the default title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("教师课表");
        }
        // These views and commonAdapter are base-class fields and are assigned here.
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        // The adapter starts with a null data list, and rows arrive through handleResultResponse.
        commonAdapter = new TeacherSyllabusAdapter(TeacherSyllabusActivity.this, null, R.layout.item_teacher_syllabus);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // Only management roles get the teacher switcher. For other roles this code attaches no
        // click listener to the row.
        if (LemiApp.getInstance().isManageRoles()) {
            findViewById(R.id.ll_show_class).setOnClickListener(this);
        }
        tv_class_name.setText(teacherName);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current date and time, abbreviated, as the last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down reloads only the timetable for the current teacher, not the teacher
                // list.
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is set, a pull-up runs the timetable query again. Otherwise it
                // sends LOAD_ALL_DATA_SUCCESS to httpHandler.
                if (loadFinish) {
                    PageNum = 1;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The teacher list is fetched first. queryTeacherDataByServer starts the timetable query
        // itself from both of its callbacks.
        queryTeacherDataByServer();
    }

    private void queryDataByServer() {
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                ((TeacherSyllabusAdapter) commonAdapter).handleResultResponse(response, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // A network error is reported to httpHandler as a failed refresh after the toast.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 拼接数据
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        // Command 31, action 2 with type "1" is the timetable query for teacherId, scoped by the
        // app's cid and the user's sid.
        req.put("cmd", "31");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("teacherId", teacherId);
        req.put("type", "1");
        return req;
    }

    /**
     * 查询教师数据
     */
    private void queryTeacherDataByServer() {
        JSONObject jsonObject = getTeacherParams().getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryTeacherDataByServer: response=" + response);
                // Only code "0" fills the teacher list. For other codes mSelectDatas is left as it
                // is, and the switcher refuses to open while the list is empty.
                if ("0".equals(response.optString("code"))) {
                    doOrganizationResult(response);
                }
                // The timetable query runs regardless, so the list still loads when the teacher
                // query fails or returns an error code.
                queryDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                queryDataByServer();
            }
        });
    }

    /**
     * 拼接教师数据
     */
    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        // Command 65, action 7 with the current cid and sid is the request whose body
        // doOrganizationResult parses into organizations and teachers.
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * 解析教师数据
     */
    private void doOrganizationResult(JSONObject response) {
        try {
            // Expected shape: body is an array of organizations, each with id, name and a
            // teacherInfo array whose entries have id, name, mobile and icon.
            JSONArray jsonArray = response.getJSONArray("body");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                OrganizationBean bean = new OrganizationBean();
                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));
                JSONArray teacherInfos = object.getJSONArray("teacherInfo");
                for (int j = 0; j < teacherInfos.length(); j++) {
                    JSONObject teacherObject = teacherInfos.getJSONObject(j);
                    String id = teacherObject.optString("id");
                    // Teachers with an empty or missing id are skipped, but their organization is
                    // still added, possibly with no teachers.
                    if (!TextUtils.isEmpty(id)) {
                        OTeacherInfoBean teacherInfoBean = new OTeacherInfoBean();
                        teacherInfoBean.setId(teacherObject.optString("id"));
                        teacherInfoBean.setName(teacherObject.optString("name"));
                        teacherInfoBean.setMobile(teacherObject.optString("mobile"));
                        teacherInfoBean.setIcon(teacherObject.optString("icon"));
                        bean.addTeacherInfoBeans(teacherInfoBean);
                    }
                }
                // Each organization is appended, and the list is not cleared here, so it keeps
                // entries from earlier calls.
                mSelectDatas.add(bean);
            }
            LogUtil.d(TAG, "mSelectDatas size = " + mSelectDatas.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                // The slide animation is set right after finish so the screen leaves left to
                // right.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_show_class:
                //跳转SelectTeacherActivity界面，选择老师
                if (mSelectDatas.isEmpty()) {
                    Util.toast("未查询到老师数据");
                    return;
                }
                Intent toSelectTeacher = new Intent(TeacherSyllabusActivity.this, SelectTeacherActivity.class);
                toSelectTeacher.putParcelableArrayListExtra("data", mSelectDatas);
                // Single selection is requested. The chosen OTeacherInfoBean is read from the
                // "bean" extra in onActivityResult.
                toSelectTeacher.putExtra("isMultiSelect", false);
                startActivityForResult(toSelectTeacher, 102);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // A result without a data intent is ignored.
                if (data != null) {
                    OTeacherInfoBean bean = data.getParcelableExtra("bean");
                    // Picking the teacher already shown causes no reload. A different pick updates
                    // the label and reloads the timetable for the new teacherId.
                    if (bean != null && !teacherId.equals(bean.getId())) {
                        teacherId = bean.getId();
                        teacherName = bean.getName();
                        tv_class_name.setText(teacherName);
                        PageNum = 1;
                        queryDataByServer();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same name, so the two calls must
        // stay paired.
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
