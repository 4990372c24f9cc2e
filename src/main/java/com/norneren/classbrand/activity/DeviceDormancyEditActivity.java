/*
 * Lets the user create or edit one device sleep schedule: a sleep time, a wake time and, when
 * creating, the classes or whole school it applies to. The optional "bean" extra picks the mode,
 * and views are set up in onCreate in an order that relies on it. Times are chosen in a
 * TimePickerDialog that checks the new value against the other field. Save and delete both go
 * through a confirmation dialog and then a JSON POST; a "0" code in the response sets a result and
 * closes the screen.
 */
package com.norneren.classbrand.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.classbrand.bean.DeviceDormancyBean;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Function: 设备休眠
 */
public class DeviceDormancyEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as the log tag, the request tag passed to MyRequest, and the suffix of the analytics
     * page and event names.
     */
    private String TAG = DeviceDormancyEditActivity.class.getSimpleName();
    /**
     * Null means a new schedule is being added; non-null means editing, which shows delete, hides
     * the class picker and sends this bean's id.
     */
    private DeviceDormancyBean bean; //从设备休眠列表传过来的值
    private TextView tv_class_name;
    private TextView tv_device_name;
    private TextView tv_dormancy_time;
    private TextView tv_remind_time;
    private RelativeLayout rl_select_classes;
    /**
     * Starts empty and is replaced by the class picker's result. It is passed back to the picker
     * as the current selection. An entry whose classid equals the school sid stands for the whole
     * school.
     */
    private ArrayList<Classes> selClasses = new ArrayList<>();
    /**
     * Set just before each picker opens so the shared time listener knows which field it is
     * filling and which field to compare against.
     */
    private int type = 0; //0表示休眠时间，1表示唤醒时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_dormancy_edit);
        // initData must run before initView, because initView reads bean to decide whether delete
        // is shown; initData2View needs the views initView has found.
        initData();
        initView();
        initData2View();
    }

    private void initData() {
        // getParcelableExtra returns null when the extra is absent, which puts the screen in add
        // mode.
        bean = getIntent().getParcelableExtra("bean");
    }
    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.dormancy_setting);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);

        rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_dormancy_time = (TextView) findViewById(R.id.tv_dormancy_time);
        tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
        // In add mode delete gets no listener, so the delete request, which dereferences bean, can
        // only be reached while editing.
        if (bean != null) { //修改休眠
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(this);
        } else { //新增休眠
            tv_delete.setVisibility(View.GONE);
        }
        tv_dormancy_time.setOnClickListener(this);
        tv_remind_time.setOnClickListener(this);
        rl_select_classes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            case R.id.rl_select_classes:
                // The picker opens with the current selection; its result comes back in
                // onActivityResult under SELECT_CLASS.
                SelClassesActivity2.go2SelClasses(this, true, true, false, true, selClasses);
                break;
            case R.id.tv_dormancy_time:
                type = 0;
                showSelTimeDialog(v);
                break;
            case R.id.tv_remind_time:
                type = 1;
                showSelTimeDialog(v);
                break;
        }
    }

    /**
     * 显示获取时间选择器
     *
     * @param v 被选中的控件
     */
    private void showSelTimeDialog(final View v) {
        // Presets the picker from the field's "H:mm" text. Text that does not split into exactly
        // two parts, such as an empty field, falls back to the current time.
        String[] times = ((TextView) v).getText().toString().split(":");
        int hour, minute;
        if (times.length == 2) {
            hour = Integer.parseInt(times[0]);
            minute = Integer.parseInt(times[1]);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        // The callback's hour and minute parameters shadow the outer ones and hold the newly
        // picked time.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Both checks compare minutes since midnight. With a wake time of 7:00 (420) and a
                // picked sleep time of 22:30 (1350), 420 <= 1350, so the pick is rejected; equal
                // times are rejected too.
                if (type == 0) { //休眠时间选择检测
                    String[] times = tv_remind_time.getText().toString().split(":");
                    if (times.length == 2) {
                        int currentHour = Integer.parseInt(times[0]);
                        int currentMinute = Integer.parseInt(times[1]);
                        int currentTimes = currentHour * 60 + currentMinute;
                        int selectTimes = hour*60 +minute;
                        if (currentTimes <= selectTimes) {
                            Util.toast("要求休眠时间小于唤醒时间");
                            return ;
                        }
                    }
                } else { //唤醒时间选择检测
                    // Wake must be strictly later than sleep. If the other field is still empty,
                    // no check is made and any time is accepted.
                    String[] times = tv_dormancy_time.getText().toString().split(":");
                    if (times.length == 2) {
                        int currentHour = Integer.parseInt(times[0]);
                        int currentMinute = Integer.parseInt(times[1]);
                        int currentTimes = currentHour * 60 + currentMinute;
                        int selectTimes = hour*60 +minute;
                        if (currentTimes >= selectTimes) {
                            Util.toast("要求唤醒时间大于休眠时间");
                            return ;
                        }
                    }
                }
                // Only the minute is padded: hour 9 and minute 5 give "9:05". This text is what
                // the request later sends and what the next picker open parses again.
                String time = hour + ":" + (minute < 10 ? "0" + minute : minute);
                ((TextView)v).setText(time);
            }
        }, hour, minute, true);
        dialog.show();
    }

    private void checkData() {
        String start_time = tv_dormancy_time.getText().toString().trim();
        String end_time = tv_remind_time.getText().toString().trim();

        // The class check applies only in add mode, because the class row is hidden when editing.
        if (rl_select_classes.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_class_name.getText().toString())) {
            Util.toast("请选择班级或者学校");
        }  else if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
            if (TextUtils.isEmpty(start_time)) {
                Util.toast("请选择休眠时间");
                return ;
            }
            if (TextUtils.isEmpty(end_time)) {
                Util.toast("请选择唤醒时间");
                return ;
            }
        } else {
            showDialog(true);
        }
    }

    /**
     * 从设备休眠列表传进来的值，赋值到界面上
     */
    private void initData2View() {
        if (bean == null) { //新增休眠
            tv_device_name.setVisibility(View.GONE);
            rl_select_classes.setVisibility(View.VISIBLE);
        } else { //修改休眠
            rl_select_classes.setVisibility(View.GONE);
            // When editing, the bean's class name is shown in the device label, and the label is
            // hidden if the name is empty.
            if (!TextUtils.isEmpty(bean.getClassName())) {
                tv_device_name.setVisibility(View.VISIBLE);
                tv_device_name.setText(bean.getClassName());
            } else {
                tv_device_name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.getBeginTime())) {
                tv_dormancy_time.setText(bean.getBeginTime());
            }
            if (!TextUtils.isEmpty(bean.getEndTime())) {
                tv_remind_time.setText(bean.getEndTime());
            }
        }
    }

    /**
     * One dialog serves both actions. isSave picks the title and which request runs on confirm,
     * and the callback's position argument is not used.
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定保存？";
        if (!isSave) {
            title = "是否确定删除？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) { //保存操作
                    submitData2Server();
                } else { //删除操作
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }
    /**
     * 新增、修改向后台提交数据
     */
    private void submitData2Server() {
        // The progress indicator is shown before the POST and hidden in both the success and the
        // error callback.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                String code = response.optString("code");
                Util.hideProgress();
                // Only a "0" code counts as success. Any other code, including a missing one, for
                // which optString gives "", toasts a failure and keeps the screen open.
                if ("0".equals(code)) {
                    Util.toast("保存成功");
                    // Save and delete finish with different result codes, 11 here and 1 after
                    // delete.
                    setResult(11);
                    finish();
                } else {
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * Both times are sent exactly as displayed. Editing adds only the bean id; adding adds the
     * joined class ids and, when the school entry was chosen, the school sid.
     */
    private JsonRequest getParams_2() {
        String sid = LemiApp.getInstance().getMy().getSid();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "86");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("schoolid", sid);
        req.put("beginTime", tv_dormancy_time.getText().toString());
        req.put("endTime", tv_remind_time.getText().toString());
        if (bean != null) { //修改
            req.put("id", bean.getId());
        } else { //新增
            // For a selection of the school entry plus classes A and B, classid becomes "A;B" and
            // sid is added.
            req.put("classid", getClassIds()); //选择班级
            if (isContainSid()) { //是否包含学校
                req.put("sid", sid);
            }

        }
        return req;
    }

    /**
     * 删除
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast("删除成功");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * Needs a non-null bean, which the delete button's visibility guarantees.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "87");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("id", bean.getId());
        req.put("type", "one");
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case LemiActivity.SELECT_CLASS: //选择班级返回
                    // Replaces the whole selection; the class label is refreshed only when the
                    // returned list is non-null.
                    selClasses = data.getParcelableArrayListExtra("selectData");
                    if (selClasses != null) {
                        showClassName();
                    }
                    break;
            }
        }
    }

    /**
     * 显示班级名称
     */
    private void showClassName() {
        String className = "";
        // Names are joined with ";" and the trailing one is stripped. An empty selection gives "",
        // which checkData treats as nothing chosen.
        for (Classes classes : selClasses) {
            className = className + classes.getClassname() + ";";
        }
        if (className.endsWith(";")) {
            className = className.substring(0, className.length() - 1);
        }
        tv_class_name.setText(className);
    }

    /**
     * 组合班级Ids
     */
    private String getClassIds() {
        String classIds = "";
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes classes : selClasses) {
            // Entries equal to the school sid are left out here, because isContainSid reports them
            // as a separate sid field instead.
            if (sid.equals(classes.getClassid())) {
                continue;
            }
            classIds = classIds + classes.getClassid() + ";";
        }
        if (classIds.endsWith(";")) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        return classIds;
    }

    /**
     * Returns true as soon as any selected entry's classid equals the school sid.
     */
    private boolean isContainSid() {
        boolean flag = false;
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes classes : selClasses) {
            if (sid.equals(classes.getClassid())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation runs on every finish, including after a save or a delete.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause; the event is
        // logged on every resume.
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
