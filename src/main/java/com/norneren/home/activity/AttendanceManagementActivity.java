/*
 * Shows a per-class attendance summary for one chosen day, fetched from a JSON service and listed
 * with an item layout. View setup sets opertime to today's date string and builds a date picker;
 * refreshListData then posts a request built from opertime plus app-level class and session ids.
 * The reply is parsed into beans with nested per-period counts and passed to the inherited handler
 * as a success, no-data or failure message. Picking a new date overwrites opertime and the date
 * label and reloads. Tapping a row opens the details screen with that class and the same opertime.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseListViewActivity;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.AttendanceManagementAdapter;
import com.norneren.home.bean.AttendCountBean;
import com.norneren.home.bean.AttendanceManagementBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceManagementActivity extends BaseListViewActivity {

    private static final String TAG = AttendanceManagementActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_publish;
    private TextView tv_common_title;
    private TextView tv_right;

    private TimePickerView pvTime;
    private String opertime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_management);
        initActivity();

        // The first load uses whatever opertime holds at this point; later loads come only from
        // the date picker.
        refreshListData();
    }

    @Override
    protected void baseHandleMessageCallback(Message msg) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // pvTime is only created by initTimeSelect, which initView calls last.
                pvTime.show();
                break;
            case R.id.tv_publish:
                startClassContactActivity();
                break;
        }
    }

    private void startClassContactActivity() {
        Intent intent = new Intent(this, OrderNameActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        // data is the same inherited list the item click handler indexes into, so parsed rows must
        // end up in this instance for clicks to resolve.
        data = new ArrayList<>();
        adapter = new AttendanceManagementAdapter(this, data, R.layout.attendance_management_listview_item);
        listview.setAdapter(adapter);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // An optional "title" extra overrides the header text; a null or empty value falls back to
        // the default string resource.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(getString(R.string.attendance_management));
        }
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The label and opertime are formatted from the current time with the same pattern, so the
        // shown date and the first request's date match.
        tv_right.setText(getTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd"));
        tv_right.setVisibility(View.VISIBLE);
        opertime = getTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        initTimeSelect();
    }

    @Override
    protected void setListenerToView() {
        tv_publish.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i(TAG, "id=" + id + ",position=" + position + ",data="
                        + data.size());
                // Rows that report a negative id are skipped.
                if (id >= 0) {
                    // Positions are shifted down by one and clamped at zero, so positions 0 and 1
                    // both open the first bean and position 3 opens index 2. An index at or beyond
                    // data.size() is ignored.
                    int index = position - 1;
                    if (index < 0) {
                        index = 0;
                    }
                    if (index < data.size()) {
                        AttendanceManagementBean bean = (AttendanceManagementBean) data.get(index);
                        Intent intent = new Intent(AttendanceManagementActivity.this, AttendanceDetailsActivity.class);
                        intent.putExtra("classname", bean.getName());
                        // Passes the currently selected date, not today, so details match the
                        // summary being viewed.
                        intent.putExtra("opertime", opertime);
                        intent.putExtra("classid", bean.getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_righttoleft,
                                R.anim.exit_righttoleft);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshDataCallback() {

    }

    @Override
    protected void loadMoredDataCallback() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix joined with the simple class name. onPause ends the
        // same name, so the two must stay in step.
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

    private void initTimeSelect() {
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String opertime = getTime(date, "yyyy-MM-dd");
                // The local variable shadows the field, so the field is set explicitly. Later
                // requests and detail intents then use the picked date.
                AttendanceManagementActivity.this.opertime = opertime;
                tv_right.setText(opertime);
                // The progress dialog opened here is closed in both request callbacks. The first
                // load in onCreate opens none, but the callbacks still call hideProgress.
                Util.showProgress(AttendanceManagementActivity.this,getString(R.string.progress_requesting), false);
                refreshListData();
            }
        });
    }

    /**
     * Builds a new formatter on every call, using the default locale and time zone.
     */
    public static String getTime(Date date, String timeFrmat) {
        SimpleDateFormat format = new SimpleDateFormat(timeFrmat);
        return format.format(date);
    }
    private void refreshListData() {
        final JsonRequest reqparams = getAttendanceParams();
        JSONObject jsonObject = reqparams.getJsonObject();
        LogUtil.i(TAG, "jsonObject=" + jsonObject.toString());
        // TAG is passed as the request tag. Both callbacks hide the progress dialog before doing
        // anything else.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        parserJsonSuccess(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        // A network error only shows a toast and logs the stack trace. No handler
                        // message is sent, so the list keeps its previous rows.
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    private void parserJsonSuccess(JSONObject response) {
        try {
            String code = response.getString("code");
            // getString coerces numbers, so a numeric 0 also passes as "0". Any other value sends
            // the failure message, including one where "code" is present but not zero.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.error_save_fail));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray body = response.getJSONArray("body");
                List<AttendanceManagementBean> list = null;
                list = parserItemJson(body);
                // A non-empty list travels as the message object. An empty "body" array sends the
                // no-data message instead.
                if (list.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS,
                            list));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }

        } catch (JSONException e) {
            // A missing or mistyped key anywhere in the reply, nested fields included, ends up
            // here. It is only logged, and no handler message is sent.
            e.printStackTrace();
        }
    }

    /**
     * Every element must carry id, count, name and an attendCount array. One bad element aborts
     * the whole parse, so no partial list is returned.
     */
    private List<AttendanceManagementBean> parserItemJson(JSONArray body) throws JSONException {
        List<AttendanceManagementBean> attendanceManagementBeans = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject object = body.getJSONObject(i);
            AttendanceManagementBean attendanceManagementBean = new AttendanceManagementBean();
            attendanceManagementBean.setId(object.getString("id"));
            attendanceManagementBean.setCount(object.getString("count"));
            attendanceManagementBean.setName(object.getString("name"));
            attendanceManagementBean.setAttendCount(parserDetailsItemJson(object.getJSONArray("attendCount")));
            attendanceManagementBeans.add(attendanceManagementBean);
        }
        return attendanceManagementBeans;
    }

    /**
     * Each entry is one period's counts, all kept as strings exactly as received. Every key except
     * countOther is required.
     */
    private List<AttendCountBean> parserDetailsItemJson(JSONArray attendCount) throws JSONException {
        List<AttendCountBean> attendCountBeans = new ArrayList<>();
        for (int i = 0; i < attendCount.length(); i++) {
            AttendCountBean attendCountBean = new AttendCountBean();
            JSONObject object_mid = attendCount.getJSONObject(i);
            attendCountBean.setCountLeave(object_mid.getString("countLeave"));
            attendCountBean.setCountEarly(object_mid.getString("countEarly"));
            attendCountBean.setCountCrunk(object_mid.getString("countCrunk"));
            attendCountBean.setPeriod(object_mid.getString("period"));
            attendCountBean.setCountSick(object_mid.getString("countSick"));
            attendCountBean.setCountLate(object_mid.getString("countLate"));
            // isNull is true for both an absent key and an explicit JSON null, so either case
            // stores "0".
            if (!object_mid.isNull("countOther")) {
                attendCountBean.setCountOther(object_mid.getString("countOther"));
            } else {
                attendCountBean.setCountOther("0");
            }
            attendCountBeans.add(attendCountBean);
        }
        return attendCountBeans;
    }
    /**
     * cmd and tid are fixed values. cid and sid come from the application object, and opertime is
     * read at call time, so it reflects the last picked date.
     */
    private JsonRequest getAttendanceParams() {
        final String sid = getApp().getMy().getSid();
        final JsonRequest req = new JsonRequest();
        req.put("cmd", "39");
        req.put("action", ActionUtils.ACTION_ATTENDANCE_LIST);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("opertime", opertime);
        req.put("sid", sid);
        return req;
    }
}
