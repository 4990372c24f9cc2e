/*
 * Lets a user add, edit or delete one weekly work arrangement. When an entry arrives as the "bean"
 * extra, the form is filled from it, and saving and deleting are hidden unless the user has a
 * managing role or is the entry's teacher; with no entry the screen adds a new one. Pickers fill
 * the date and the start and end time fields, and the save button checks the form before a confirm
 * dialog runs either the save request or the delete request. Both requests post a JSON command to
 * the same service and, on code "0", set result 1 and close the screen.
 */
package com.norneren.school.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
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
import com.norneren.mt.client.service.MyBean;
import com.norneren.school.bean.WeekWorkBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

public class WeekWorkEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, the request tag passed to MyRequest and the suffix of the analytics
     * page and event name.
     */
    private String TAG = WeekWorkEditActivity.class.getSimpleName();
    private TextView tv_day;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private EditText et_title;
    private EditText et_content;
    private EditText et_remark;
    private TextView tv_delete;
    /**
     * Null means add mode; it decides the title, whether delete is offered and whether an id is
     * sent on save.
     */
    private WeekWorkBean bean;
    /**
     * A yyyy-MM-dd string set to today in initDateDialog and replaced on each date pick;
     * initData2View falls back to it when the entry has no date.
     */
    private String opertime;

    /**
     * Built once in initDateDialog and opened by the day row; its preselected date is the day the
     * screen was created, even when editing.
     */
    private DatePickerDialog dialog;
    /**
     * A value of -1 means no time has been picked on this screen yet. Times loaded from the bean
     * do not set these fields, so the start/end order check only compares times picked here.
     */
    private int sign_start_hour = -1;
    private int sign_start_minute = -1;
    private int sign_end_hour = -1;
    private int sign_end_minute = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_work_edit);
        initView();
    }

    private void initView() {
        // May be null, which selects add mode below.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_remark.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        initDateDialog();
        findViewById(R.id.rl_select_day).setOnClickListener(this);
        findViewById(R.id.rl_select_start_time).setOnClickListener(this);
        findViewById(R.id.rl_select_end_time).setOnClickListener(this);
        // initDateDialog has already run, so opertime exists for initData2View's fallback, and the
        // entry's date replaces today's in tv_day.
        if(bean != null){
            tv_common_title.setText("修改周工作安排");
            initData2View();
            String operId = LemiApp.getInstance().getMy().getId();
            // Read-only branch for users with no managing role who are not the entry's teacher:
            // save and delete are hidden and the location field is disabled. The delete button
            // gets its click listener only in the else branch.
            if(!LemiApp.getInstance().isManageRoles() && !operId.equals(bean.getTeacherid())){
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_title.setEnabled(false);
            }else{
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            }
        }else{
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加周工作安排");
        }
    }

    /**
     * Builds opertime as yyyy-MM-dd. Calendar.MONTH is zero-based, so a month index of 2 with day
     * 5 gives "-03-05". The day field therefore shows today until the user picks another date,
     * or, when editing, the entry's own date that initData2View puts there.
     */
    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        opertime = year + "-";
        if(month + 1 < 10){
            opertime += "0" + (month + 1);
        }else{
            opertime += (month + 1);
        }
        if(day < 10){
            opertime += "-0" + day;
        }else{
            opertime += "-" + day;
        }
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int myYear, int myMonth, int myDay) {
                String myM;
                // myMonth is zero-based like Calendar.MONTH, so index 10 with day 9 becomes
                // "-11-09".
                if(myMonth + 1 < 10){
                    myM = "0" + (myMonth + 1);
                }else{
                    myM = "" + (myMonth + 1);
                }
                String myD;
                if(myDay < 10){
                    myD = "0" + (myDay);
                }else{
                    myD = "" + (myDay);
                }
                opertime = myYear + "-" + myM + "-" + myD;
                tv_day.setText(opertime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Shows today by default; in edit mode initData2View overwrites this right after.
        tv_day.setText(opertime);
    }

    private void initData2View() {
        // et_title holds the bean's location and is sent back as "location". Null fields show as
        // empty text so the trimmed checks in onClick treat them as missing; a null date keeps today.
        et_title.setText(bean.getLocation() == null? "" : bean.getLocation());
        et_content.setText(bean.getContent() == null? "" : bean.getContent());
        et_remark.setText(bean.getRemark() == null? "" : bean.getRemark());
        tv_start_time.setText(bean.getStartime() == null ? "" : bean.getStartime());
        tv_end_time.setText(bean.getEndtime() == null ? "" : bean.getEndtime());
        tv_day.setText(bean.getDatetime() == null ? opertime : bean.getDatetime());
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard before any click is handled, including picker and dialog openings.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.tv_right:
                // Checks run in order and stop at the first empty field after trimming, with a
                // toast for that field; remark is optional. Only a fully filled form reaches the
                // save confirmation.
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    Util.toast(getString(R.string.please_enter_address));
                } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_content);
                } else if (TextUtils.isEmpty(tv_day.getText().toString().trim())) {
                    Util.toast(R.string.please_select_day);
                } else if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
                    Util.toast(R.string.please_select_start_time);
                } else if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
                    Util.toast(R.string.please_select_end_time);
                } else {
                    showDialog(true);
                }
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            case R.id.rl_select_day:
                dialog.show();
                break;

            case R.id.rl_select_start_time:
                showSelSignStartTimeDialog();
                break;
            case R.id.rl_select_end_time:
                showSelSignEndTimeDialog();
                break;
        }
    }

    // 选择开始时间
    private void showSelSignStartTimeDialog() {
        int hour = sign_start_hour;
        int minute = sign_start_minute;
        // If either part is unset, the picker opens at the current time; otherwise it reopens at
        // the last accepted start.
        if (hour < 0 || minute < 0) {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // The new start must be strictly before an already picked end. With end 09:30 (570
                // minutes), a start of 09:30 (570) is rejected and the previous start is kept.
                if (sign_end_hour > -1 && sign_end_minute > -1 && (sign_end_hour * 60 + sign_end_minute) <= (hour * 60 + minute)) {
                    Util.toast("要求开始时间小于结束时间" );
                } else {
                    sign_start_hour = hour;
                    sign_start_minute = minute;
                    // Pads each part to two digits, so hour 7 and minute 5 give "07:05".
                    String time = (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
                    tv_start_time.setText(time);
                }
            }
        }, hour, minute, true);
        dialog.show();
    }

    // 选择结束时间
    private void showSelSignEndTimeDialog() {
        int hour = sign_end_hour;
        int minute = sign_end_minute;
        // Same fallback as the start picker: unset values open the picker at the current time.
        if (hour < 0 || minute < 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // The mirror rule: with start 08:00 (480 minutes), an end of 08:00 is rejected and
                // 08:01 (481) is the earliest accepted.
                if (sign_start_hour > -1 && sign_start_minute > -1 && (sign_start_hour * 60 + sign_start_minute) >= (hour * 60 + minute)) {
                    Util.toast("要求结束时间大于开始时间" );
                } else {
                    sign_end_hour = hour;
                    sign_end_minute = minute;
                    String time = (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
                    tv_end_time.setText(time);
                }
            }
        }, hour, minute, true);
        dialog.show();
    }

    /**
     * One confirm dialog serves both actions; isSave only picks the prompt text and the request
     * run on confirm.
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(WeekWorkEditActivity.this);
        String title = "是否确定保存？";
        if(isSave == false){
            title = "是否确定删除？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog
                .setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int i) {
                        // The int argument is ignored; the request is chosen only by the captured
                        // isSave.
                        if(isSave){
                            saveData2Server();
                        }else{
                            delData2Server();
                        }
                    }
                });
        deleteDialog.show();
    }

    private void saveData2Server() {
        // The progress indicator shown here is hidden in both the success and the error callback.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "saveData2Server: response=" + response);
                        Util.hideProgress();
                        // Code "0" is success. Code "1073" shows the server's own "desc" text, and
                        // any other code shows a generic failure; in both failure cases the screen
                        // stays open with its input.
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("保存成功");
                            // Result code 1 is set only after a successful save, right before
                            // closing.
                            setResult(1);
                            finish();
                        } else if("1073".equals(response.optString("code"))){
                            Util.toast(response.optString("desc"));
                        }else {
                            Util.toast("保存失败");
                        }

                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        // A network error leaves the form as it was, so the user can confirm
                        // again.
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();

                    }
                });
    }

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        // cmd "115" is shared with delete; action "2" here and "4" in getDelDataParams select the
        // operation.
        req.put("cmd", "115");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // Only an edited entry sends its id; a new entry's request has no id key.
        if(bean != null){
            req.put("id", bean.getId());
        }
        MyBean myBean = LemiApp.getInstance().getMy();
        // teacherid is always the current user's id, not the entry's teacherid, including when a
        // manager edits another teacher's entry.
        req.put("teacherid", myBean.getId());
        req.put("sid", myBean.getSid());
        // Values are sent untrimmed even though the checks in onClick trimmed them; tv_start_time
        // and tv_end_time hold the HH:mm text from the pickers or the entry.
        req.put("location", et_title.getText().toString());
        req.put("content", et_content.getText().toString());
        req.put("startime", tv_start_time.getText().toString());
        req.put("endtime", tv_end_time.getText().toString());
        req.put("datetime", tv_day.getText().toString());
        req.put("remark", et_remark.getText().toString());
        return req;
    }

    /**
     * Mirrors saveData2Server but treats every non-"0" code as a failure.
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "delData2Server: response=" + response);
                        Util.hideProgress();
                        if ("0".equals(response.optString("code"))) {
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "115");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // bean is non-null here because the delete button only gets a click listener in edit mode.
        req.put("id", bean.getId());
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the ones after a successful save or delete, uses the
        // left-to-right exit animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the analytics version key plus TAG; onPageEnd in onPause must use the
        // same string to close this page.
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
