/*
 * Edits a device's weekly power-on and power-off times and saves them to the server, either for
 * one existing device passed in as a parcel or, when none is passed, for classes the user picks.
 * onCreate reads the optional bean, binds the views, then fills the fourteen day fields from the
 * bean's "on-off" strings or from defaults. Tapping a day field records the day and side in
 * currentWeek and type, then opens a time picker whose listener checks the choice against the
 * paired field. Save checks the class selection, may ask for confirmation, builds a cmd 70 request
 * from the field texts, and finishes with result 11 when the server answers code "0".
 */
package com.norneren.classbrand.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.classbrand.bean.DeviceOnOffBean;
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
 * 每个设备的每天开关时间设置
 */
public class DeviceOnOffDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page and event names.
     */
    private String TAG = DeviceOnOffDetailActivity.class.getSimpleName();
    /**
     * Null means create mode (action 68 for the selected classes); non-null means edit mode
     * (action 66 for bean.getId()).
     */
    private DeviceOnOffBean bean;
    private TextView tv_device_name;

    /**
     * Each weekday has an on/off pair holding "H:mm" text or nothing; these texts are the only
     * schedule state, read back directly when the request is built.
     */
    private TextView tv_on_mon;
    private TextView tv_off_mon;
    private TextView tv_on_tues;
    private TextView tv_off_tues;
    private TextView tv_on_wed;
    private TextView tv_off_wed;
    private TextView tv_on_thur;
    private TextView tv_off_thur;
    private TextView tv_on_fri;
    private TextView tv_off_fri;
    private TextView tv_on_sat;
    private TextView tv_off_sat;
    private TextView tv_on_sun;
    private TextView tv_off_sun;

    private TextView tv_clear_setting;
    private TextView tv_restore_default;

    /**
     * Restart adds "restart"=1 to the request and sync adds "sid"; if either is checked, save goes
     * through a confirmation dialog first.
     */
    private CheckBox cb_restart; //重启刷新
    private CheckBox cb_sync_other;//同步到其他班牌校牌

    /**
     * Day index 1..7 (Monday..Sunday), set by onClick and read inside the time picker callback to
     * find the paired field for validation.
     */
    private int currentWeek = 1;
    private int type = 0;//0 off ,1 on


    /**
     * initData2View needs both the bean from initData and the views from initView, so it must run
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_on_off_detail);
        initData();
        initView();
        initData2View();
    }

    private void initData() {
        // Null when the intent has no "bean" extra, which selects create mode.
        bean = getIntent().getParcelableExtra("bean");

    }

    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.everyday_onoff_setting);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);

        // These two fields are declared near onActivityResult but must be bound here, before
        // initData2View toggles their visibility.
        rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_on_mon = (TextView) findViewById(R.id.tv_on_mon);
        tv_off_mon = (TextView) findViewById(R.id.tv_off_mon);
        tv_on_tues = (TextView) findViewById(R.id.tv_on_tues);
        tv_off_tues = (TextView) findViewById(R.id.tv_off_tues);
        tv_on_wed = (TextView) findViewById(R.id.tv_on_wed);
        tv_off_wed = (TextView) findViewById(R.id.tv_off_wed);
        tv_on_thur = (TextView) findViewById(R.id.tv_on_thur);
        tv_off_thur = (TextView) findViewById(R.id.tv_off_thur);
        tv_on_fri = (TextView) findViewById(R.id.tv_on_fri);
        tv_off_fri = (TextView) findViewById(R.id.tv_off_fri);
        tv_on_sat = (TextView) findViewById(R.id.tv_on_sat);
        tv_off_sat = (TextView) findViewById(R.id.tv_off_sat);
        tv_on_sun = (TextView) findViewById(R.id.tv_on_sun);
        tv_off_sun = (TextView) findViewById(R.id.tv_off_sun);
        tv_clear_setting = (TextView) findViewById(R.id.tv_clear_setting);
        tv_restore_default = (TextView) findViewById(R.id.tv_restore_default);
        cb_restart = (CheckBox) findViewById(R.id.cb_restart);
        cb_sync_other = (CheckBox) findViewById(R.id.cb_sync_other);

        // Every listener is this activity, so all taps are dispatched through onClick's switch.
        findViewById(R.id.back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_on_mon.setOnClickListener(this);
        tv_off_mon.setOnClickListener(this);
        tv_on_tues.setOnClickListener(this);
        tv_off_tues.setOnClickListener(this);
        tv_on_wed.setOnClickListener(this);
        tv_off_wed.setOnClickListener(this);
        tv_on_thur.setOnClickListener(this);
        tv_off_thur.setOnClickListener(this);
        tv_on_fri.setOnClickListener(this);
        tv_off_fri.setOnClickListener(this);
        tv_on_sat.setOnClickListener(this);
        tv_off_sat.setOnClickListener(this);
        tv_on_sun.setOnClickListener(this);
        tv_off_sun.setOnClickListener(this);
        rl_select_classes.setOnClickListener(this);
        tv_clear_setting.setOnClickListener(this);
        tv_restore_default.setOnClickListener(this);
    }

    private void initData2View() {
        // Create mode: hide the device name, show the class picker row and prefill the weekday
        // defaults.
        if (bean == null) {
            tv_device_name.setVisibility(View.GONE);
            rl_select_classes.setVisibility(View.VISIBLE);
            restoreDefault();
        } else {
            // Hiding the picker row in edit mode also makes checkData skip the class check,
            // because that check keys off this visibility.
            rl_select_classes.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bean.getName())) {
                tv_device_name.setVisibility(View.VISIBLE);
                tv_device_name.setText(bean.getName());
            } else {
                tv_device_name.setVisibility(View.GONE);
            }
            setWeekOnOffTime(bean.getMonday(), tv_on_mon, tv_off_mon);
            setWeekOnOffTime(bean.getTuesday(), tv_on_tues, tv_off_tues);
            setWeekOnOffTime(bean.getWednesday(), tv_on_wed, tv_off_wed);
            setWeekOnOffTime(bean.getThursday(), tv_on_thur, tv_off_thur);
            setWeekOnOffTime(bean.getFriday(), tv_on_fri, tv_off_fri);
            setWeekOnOffTime(bean.getSaturday(), tv_on_sat, tv_off_sat);
            setWeekOnOffTime(bean.getSunday(), tv_on_sun, tv_off_sun);
        }
    }

    /**
     * Splits a stored value such as "7:30-18:00" into "7:30" and "18:00"; a value with no "-" or
     * without exactly two parts clears both fields. Because split drops trailing empty strings,
     * "7:30-" yields one part and is cleared, while "-18:00" leaves on empty and off "18:00".
     */
    private void setWeekOnOffTime(String onOffTime, TextView onView, TextView offView) {
        if (TextUtils.isEmpty(onOffTime) || !onOffTime.contains("-")) {
            onView.setText("");
            offView.setText("");
        } else {
            String[] times = onOffTime.split("-");
            if (times.length == 2) {
                onView.setText(times[0]);
                offView.setText(times[1]);
            } else {
                onView.setText("");
                offView.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays true only for the fourteen day fields; every action button resets it so no time
        // picker opens.
        boolean isSetWeek = true;
        switch (v.getId()) {
            case R.id.back:
                isSetWeek = false;
                this.onBackPressed();
                break;

            case R.id.tv_right:
                isSetWeek = false;
                checkData();
                break;
            case R.id.rl_select_classes:
                isSetWeek = false;
                // Passes the current selClasses; onActivityResult reads the returned selection
                // under LemiActivity.SELECT_CLASS.
                SelClassesActivity2.go2SelClasses(this, true, true, false, true, selClasses);
                break;

            case R.id.tv_clear_setting:
                isSetWeek = false;
                clearSetting();
                break;

            case R.id.tv_restore_default:
                isSetWeek = false;
                restoreDefault();
                break;

            // Day taps only record which day and side were touched; the picker opened below
            // depends on these values in its callback.
            case R.id.tv_on_mon:
                currentWeek = 1;
                type = 1;
                break;

            case R.id.tv_off_mon:
                currentWeek = 1;
                type = 0;
                break;

            case R.id.tv_on_tues:
                currentWeek = 2;
                type = 1;
                break;

            case R.id.tv_off_tues:
                currentWeek = 2;
                type = 0;
                break;

            case R.id.tv_on_wed:
                currentWeek = 3;
                type = 1;
                break;

            case R.id.tv_off_wed:
                currentWeek = 3;
                type = 0;
                break;

            case R.id.tv_on_thur:
                currentWeek = 4;
                type = 1;
                break;

            case R.id.tv_off_thur:
                currentWeek = 4;
                type = 0;
                break;

            case R.id.tv_on_fri:
                currentWeek = 5;
                type = 1;
                break;

            case R.id.tv_off_fri:
                currentWeek = 5;
                type = 0;
                break;

            case R.id.tv_on_sat:
                currentWeek = 6;
                type = 1;
                break;

            case R.id.tv_off_sat:
                currentWeek = 6;
                type = 0;
                break;

            case R.id.tv_on_sun:
                currentWeek = 7;
                type = 1;
                break;

            case R.id.tv_off_sun:
                currentWeek = 7;
                type = 0;
                break;

        }
        // The tapped view itself is handed over so the chosen time is written back into it.
        if (isSetWeek) {
            showSelTimeDialog(v);
        }
    }

    /**
     * 清空设置
     */
    private void clearSetting() {
        // After clearing, every day will be sent to the server as "-".
        tv_on_mon.setText("");
        tv_off_mon.setText("");
        tv_on_tues.setText("");
        tv_off_tues.setText("");

        tv_on_wed.setText("");
        tv_off_wed.setText("");
        tv_on_wed.setText("");
        tv_off_wed.setText("");

        tv_on_thur.setText("");
        tv_off_thur.setText("");
        tv_on_fri.setText("");
        tv_off_fri.setText("");

        tv_on_sat.setText("");
        tv_off_sat.setText("");
        tv_on_sun.setText("");
        tv_off_sun.setText("");

        cb_restart.setChecked(false);
        cb_sync_other.setChecked(false);
    }

    /**
     * 还原默认设置
     */
    private void restoreDefault() {
        // Defaults are 7:30–18:00 on weekdays, with Saturday and Sunday left empty, so they are
        // sent as "-".
        tv_on_mon.setText("7:30");
        tv_off_mon.setText("18:00");
        tv_on_tues.setText("7:30");
        tv_off_tues.setText("18:00");

        tv_on_wed.setText("7:30");
        tv_off_wed.setText("18:00");
        tv_on_wed.setText("7:30");
        tv_off_wed.setText("18:00");

        tv_on_thur.setText("7:30");
        tv_off_thur.setText("18:00");
        tv_on_fri.setText("7:30");
        tv_off_fri.setText("18:00");

        tv_on_sat.setText("");
        tv_off_sat.setText("");
        tv_on_sun.setText("");
        tv_off_sun.setText("");

        cb_restart.setChecked(false);
        cb_sync_other.setChecked(false);
    }

    /**
     * 检查数据
     */
    private void checkData() {
        // A class or school is required only in create mode; the check reads the displayed label
        // rather than selClasses.
        if (rl_select_classes.getVisibility() == View.VISIBLE) {
            String classes = tv_show_classes.getText().toString();
            if (TextUtils.isEmpty(classes)) {
                Util.toast("请选择班级或者学校");
                return;
            }
        }
        // Confirmation is asked only when restart or sync is on; otherwise the schedule is sent at
        // once.
        if (cb_restart.isChecked() || cb_sync_other.isChecked()) {
            showSureSumbitDataDialog();
        } else {
            submitData2Server();
        }
    }

    /**
     * 确认提交数据对话框
     */
    private void showSureSumbitDataDialog() {
        // DeleteDialog is used as a one-button confirm; the callback's position is ignored and
        // submission happens only when the callback fires.
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否需要重启刷新或者同步到其他班牌校牌？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                submitData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * Starts the picker at the field's current "H:mm" value, or at the current time when the field
     * does not split into exactly two parts.
     */
    private void showSelTimeDialog(final View v) {
        int hour, minute;
        String[] times = ((TextView) v).getText().toString().split(":");
        if (times.length == 2) {
            hour = Integer.parseInt(times[0]);
            minute = Integer.parseInt(times[1]);
        } else {
            // An empty field splits into one empty string, so it falls back to now; for example,
            // at 14:05 the picker opens on 14:05.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Both times are compared as minutes since midnight. With on at 7:30 (450),
                // picking off 7:00 (420) is rejected because 450 >= 420, while 18:00 (1080) is
                // accepted; equal times are rejected on either side. If the paired field is empty,
                // the check is skipped.
                if (type == 0) {
                    //选择的off, 时间应该大于on 时间
                    TextView ontv = getOnTextView();
                    if (ontv == null) {
                        return;
                    }
                    String[] times = ontv.getText().toString().split(":");
                    if (times.length == 2) {
                        int onHour = Integer.parseInt(times[0]);
                        int onMinute = Integer.parseInt(times[1]);
                        if (onHour * 60 + onMinute >= (hourOfDay * 60 + minute)) {
                            Util.toast("要求关机时间大于开机时间");
                            return;
                        }
                    }
                } else {
                    //选择的on, 时间应该小于off 时间
                    TextView offtv = getOffTextView();
                    if (offtv == null) {
                        return;
                    }
                    String[] times = offtv.getText().toString().split(":");
                    if (times.length == 2) {
                        int offHour = Integer.parseInt(times[0]);
                        int offMinute = Integer.parseInt(times[1]);
                        if (offHour * 60 + offMinute <= (hourOfDay * 60 + minute)) {
                            Util.toast("要求开机时间小于关机时间");
                            return;
                        }
                    }
                }
                // The hour is not padded and the minute is, so 9:05 becomes "9:05" and 18:00
                // becomes "18:00", matching the default format and the parsing above.
                String time = hourOfDay + ":" + (minute < 10 ? ("0" + minute) : minute);
                ((TextView) v).setText(time);
            }
        }, hour, minute, true);
        dialog.show();
    }

    /**
     * Any currentWeek outside 1..7 returns null, and the picker callback then returns without
     * writing a time.
     */
    private TextView getOnTextView() {
        TextView textView = null;
        switch (currentWeek) {
            case 1:
                textView = tv_on_mon;
                break;
            case 2:
                textView = tv_on_tues;
                break;
            case 3:
                textView = tv_on_wed;
                break;
            case 4:
                textView = tv_on_thur;
                break;
            case 5:
                textView = tv_on_fri;
                break;
            case 6:
                textView = tv_on_sat;
                break;
            case 7:
                textView = tv_on_sun;
                break;
        }
        return textView;
    }

    /**
     * Mirrors getOnTextView for the off side and is used when an on time is being chosen.
     */
    private TextView getOffTextView() {
        TextView textView = null;
        switch (currentWeek) {
            case 1:
                textView = tv_off_mon;
                break;
            case 2:
                textView = tv_off_tues;
                break;
            case 3:
                textView = tv_off_wed;
                break;
            case 4:
                textView = tv_off_thur;
                break;
            case 5:
                textView = tv_off_fri;
                break;
            case 6:
                textView = tv_off_sat;
                break;
            case 7:
                textView = tv_off_sun;
                break;
        }
        return textView;
    }


    /**
     * Shows a progress dialog, posts the built JSON to Constants.MT_JSON_SERVICE, and hides the
     * progress in both the success and error callbacks.
     */
    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                // optString yields "" when "code" is missing, which falls into the failure toast.
                String code = response.optString("code");
                Util.hideProgress();
                if ("0".equals(code)) {
                    Util.toast("保存成功");
                    // Result code 11 tells the caller the schedule was saved, and finish then
                    // plays the slide-out animation.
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
     * Each day is sent as on + "-" + off straight from the field texts, so an empty day becomes
     * "-" and a full one becomes, for example, "7:30-18:00". "cid" comes from the app instance and
     * "tid" is always "0".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("Monday", tv_on_mon.getText().toString() + "-" + tv_off_mon.getText().toString());
        req.put("Tuesday", tv_on_tues.getText().toString() + "-" + tv_off_tues.getText().toString());
        req.put("Wednesday", tv_on_wed.getText().toString() + "-" + tv_off_wed.getText().toString());
        req.put("Thursday", tv_on_thur.getText().toString() + "-" + tv_off_thur.getText().toString());
        req.put("Friday", tv_on_fri.getText().toString() + "-" + tv_off_fri.getText().toString());
        req.put("Saturday", tv_on_sat.getText().toString() + "-" + tv_off_sat.getText().toString());
        req.put("Sunday", tv_on_sun.getText().toString() + "-" + tv_off_sun.getText().toString());
        if (cb_restart.isChecked()) {
            req.put("restart", "1");
        }
        if (cb_sync_other.isChecked()) {
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        }
        // Edit mode updates the single device by id; create mode sends the comma-joined class ids
        // and adds the school id when the school itself was selected.
        if (bean != null) {
            req.put("action", "66");
            req.put("id", bean.getId());
        } else {
            req.put("action", "68");
            req.put("classid", getClassIds());
            if (isContainSid()) {
                req.put("sid", LemiApp.getInstance().getMy().getSid());
            }
        }
        return req;
    }


    /**
     * selClasses starts empty and is replaced wholesale by the picker's "selectData" list.
     */
    private RelativeLayout rl_select_classes;
    private TextView tv_show_classes;
    private ArrayList<Classes> selClasses = new ArrayList<Classes>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, leaving the previous selection and label unchanged.
        if (data != null) {
            switch (requestCode) {
                case LemiActivity.SELECT_CLASS:
                    selClasses = data.getParcelableArrayListExtra("selectData");
                    // The label is refreshed only when the picker returned a list.
                    if (selClasses != null) {
                        showClassName();
                    }
                    break;
            }
        }
    }


    /**
     * Joins the selected class names with commas and drops the trailing one, so "A,B," becomes
     * "A,B".
     */
    private void showClassName() {
        String className = "";
        for (Classes classes : selClasses) {
            className += classes.getClassname() + ",";
        }
        if (className.endsWith(",")) {
            className = className.substring(0, className.length() - 1);
        }
        tv_show_classes.setText(className);
    }

    /**
     * 获取班级id,不包括学校id
     */
    private String getClassIds() {

        // The school entry is the one whose classid equals the user's sid and is left out here;
        // for a selection [sid, c1, c2] this returns "c1,c2", and isContainSid then reports the
        // school separately.
        String classIds = "";
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes classes : selClasses) {
            if (sid.equals(classes.getClassid())) {
                continue;
            }
            classIds += classes.getClassid() + ",";
        }
        if (classIds.endsWith(",")) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        return classIds;
    }

    /**
     * 判断是否包含学校id
     */
    private boolean isContainSid() {
        // True as soon as any selected entry's classid equals the user's sid; an empty selection
        // returns false.
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes classes : selClasses) {
            if (sid.equals(classes.getClassid())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void finish() {
        // The left-to-right slide plays on every finish, including the one after a successful
        // save.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and resume here pair with the page end and pause in onPause, under the
        // name mxVersion + TAG.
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
