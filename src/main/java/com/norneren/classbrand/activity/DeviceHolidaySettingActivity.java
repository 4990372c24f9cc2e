/*
 * Lets the user set a holiday name plus start and end dates, either for one device passed in
 * through the intent extra "bean" or, when no extra is given, for a chosen set of classes or the
 * school, and posts the values to the JSON service. onCreate reads the extra, binds the views and
 * then fills them, so the bean is known before initData2View decides which rows to show. The two
 * date rows share one DatePickerDialog, whose callback reads the type field to know which row it
 * is editing. Saving goes through checkData and then getParams_2, which builds the request from
 * the current view text. A response code of "0" closes the screen with result 11.
 */
package com.norneren.classbrand.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.classbrand.bean.DeviceOnOffBean;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 设备节日假期设置
 */
public class DeviceHolidaySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, as the Volley request tag, and as part of the analytics page and event
     * key.
     */
    private String TAG = DeviceHolidaySettingActivity.class.getSimpleName();
    private TextView tv_show_classes, tv_device_name, tv_holiday_start_time, tv_holiday_end_time, tv_clear_setting;
    private EditText et_holiday_name;
    private RelativeLayout rl_select_classes;
    private DatePickerDialog dialog;
    private AlertDialog selHolidayDialog;
    /**
     * The device being edited, or null when the screen was opened for choosing classes; its
     * presence switches the request between editing one device and a batch update.
     */
    private DeviceOnOffBean bean;

    /**
     * Replaced by the class picker's result and passed back into the picker on the next open;
     * getClassIds and isContainSid read it to build the batch request.
     */
    private ArrayList<Classes> selClasses = new ArrayList<>();
    private int type = 0;//默认为0修改开始时间，1是修改结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_holiday_setting);
        // Order matters: initData2View reads bean, so initData must run first, and initView must
        // bind the views before they are filled.
        initData();
        initView();
        initData2View();
    }

    private void initData() {
        bean = getIntent().getParcelableExtra("bean");
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.holiday_setting);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);

        rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        et_holiday_name = (EditText) findViewById(R.id.et_holiday_name);
        tv_holiday_start_time = (TextView) findViewById(R.id.tv_holiday_start_time);
        tv_holiday_end_time = (TextView) findViewById(R.id.tv_holiday_end_time);
        tv_clear_setting = (TextView) findViewById(R.id.tv_clear_setting);

        //设置EditText的文本过滤器，过滤表情符号
        et_holiday_name.setFilters(new InputFilter[] {new EmojiFilter()});

        findViewById(R.id.back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_holiday_start_time.setOnClickListener(this);
        tv_holiday_end_time.setOnClickListener(this);
        rl_select_classes.setOnClickListener(this);
        tv_clear_setting.setOnClickListener(this);
        findViewById(R.id.tv_select_holiday).setOnClickListener(this);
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
            case R.id.rl_select_classes:
                //选择班级列表
                SelClassesActivity2.go2SelClasses(this, true, true, false, true, selClasses);
                break;
            case R.id.tv_select_holiday:
                showSelHolidayDialog();
                break;
            case R.id.tv_holiday_start_time:
                // Set before initDateDialog, which reads it to seed the picker; the shared
                // callback reads it again when a date is chosen.
                type = 0;
                initDateDialog();
                break;
            case R.id.tv_holiday_end_time:
                type = 1;
                initDateDialog();
                break;
            case R.id.tv_clear_setting:
                clearSetting();
                break;
            default:
                break;
        }
    }

    private void showSelHolidayDialog() {
        // Built once and reused. Choosing an entry from the fixed list of nine names copies it
        // into the holiday-name field, where the user can still edit it.
        if (selHolidayDialog == null) {
            final String[] strings = new String[]{"元旦", "春节", "元宵节", "清明节", "劳动节", "端午节", "儿童节", "国庆节", "中秋节"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(strings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    et_holiday_name.setText(strings[which]);
                }
            });
            selHolidayDialog = builder.create();
        }
        selHolidayDialog.show();
    }

    private void initDateDialog() {
        int year, month, day;
        // Seeds the picker from the row being edited. Text in yyyy-MM-dd form splits into three
        // parts, and the month is reduced by one because DatePicker months start at zero, so text
        // month 03 becomes 2. Empty text splits into a single empty part, so today's date is used
        // instead.
        String[] times = (type == 0 ? tv_holiday_start_time : tv_holiday_end_time).getText().toString().split("-");
        if (times.length == 3) {
            year = Integer.parseInt(times[0]);
            month = Integer.parseInt(times[1]);
            day = Integer.parseInt(times[2]);
            month -= 1;
        } else {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        }
        LogUtil.i(TAG, "time:" + year + "-" + month + "-" + day);
        // Only the first call creates the dialog; later calls just move it to the seed date. This
        // works because the callback reads type when a date is set, not when the dialog was
        // created.
        if (dialog == null) {
            dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker dp, int year, int month , int dayOfMonth) {
                    // Converts back to a one-based month and zero-pads month and day, so picker
                    // month 2 and day 5 give -03-05. The text then matches the yyyy-MM-dd pattern
                    // passed to compareTime.
                    month = month + 1;
                    String time = year + "-" + (month < 10 ? "0" + month : month) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                    if (type == 0) {
                        //修改开始时间
                        String end_time = tv_holiday_end_time.getText().toString();
                        // A start date is rejected only when an end date exists and compareTime
                        // returns 1; with no end date set, any start date is written.
                        if (!TextUtils.isEmpty(end_time) && Util.compareTime(time, end_time, "yyyy-MM-dd") == 1) {
                            //如果选中的时间大于假期结束时间，则提示只能设置小于结束时间的日期
                            Util.toast("假期开始时间要求小于或等于假期结束时间");
                        } else {
                            tv_holiday_start_time.setText(time);
                        }
                    } else {
                        //修改结束时间
                        String start_time = tv_holiday_start_time.getText().toString();
                        // The mirror check: an end date is rejected only when a start date exists
                        // and compareTime returns -1.
                        if (!TextUtils.isEmpty(start_time) && Util.compareTime(time, start_time, "yyyy-MM-dd") == -1) {
                            //如果选中的时间小于开始时间，则提示设置周期只能大于假期开始时间
                            Util.toast("假期结束时间要求大于或等于假期开始时间");
                        } else {
                            tv_holiday_end_time.setText(time);
                        }
                    }
                }
            }, year, month, day);
        } else {
            dialog.updateDate(year, month, day);
        }
        dialog.show();
    }

    /**
     * 验证数据
     */
    private void checkData() {
        String holiday_name = et_holiday_name.getText().toString().trim();
        String start_time = tv_holiday_start_time.getText().toString().trim();
        String end_time = tv_holiday_end_time.getText().toString().trim();
        // The class row is visible only when no bean was passed, so this check applies only to the
        // batch case. The shown text comes from showClassName, so an empty selection leaves it
        // empty and blocks saving.
        if (rl_select_classes.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_show_classes.getText().toString())) {
            Util.toast("请选择班级或者学校");
        } else if (!TextUtils.isEmpty(holiday_name) || !TextUtils.isEmpty(start_time) || !TextUtils.isEmpty(end_time)) {
            //填写了节假信息，则需要将所有的项目都填写完整才行
            if (TextUtils.isEmpty(holiday_name)) {
                Util.toast("请输入节假日名称");
                return;
            } else if (TextUtils.isEmpty(start_time)) {
                Util.toast("请选择假期开始时间");
                return;
            } else if (TextUtils.isEmpty(end_time)) {
                Util.toast("请选择假期结束时间");
                return;
            }
            // Reached only when all three fields are filled. For example, a name with both dates
            // empty stops at the start-date toast, and nothing is sent.
            submitData2Server();
        } else {
            //没有填写了节假信息，则将节假信息设置为空
            submitData2Server();
        }
    }

    /**
     * Only empties the fields on screen. Nothing is sent until save, where three empty fields take
     * the branch that submits blank holiday values.
     */
    private void clearSetting() {
        et_holiday_name.getText().clear();
        tv_holiday_start_time.setText("");
        tv_holiday_end_time.setText("");
    }

    /**
     * Without a bean, the class picker row is shown and the device name is hidden. With one, the
     * picker is hidden and the stored holiday values are copied into the fields; empty values are
     * skipped, so those fields stay as they are.
     */
    private void initData2View() {
        if (bean == null) {
            tv_device_name.setVisibility(View.GONE);
            rl_select_classes.setVisibility(View.VISIBLE);
        } else {
            rl_select_classes.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bean.getName())) {
                tv_device_name.setVisibility(View.VISIBLE);
                tv_device_name.setText(bean.getName());
            } else {
                tv_device_name.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.getHoliday_name())) {
                et_holiday_name.setText(bean.getHoliday_name());
            }
            if (!TextUtils.isEmpty(bean.getHoliday_st())) {
                tv_holiday_start_time.setText(bean.getHoliday_st());
            }
            if (!TextUtils.isEmpty(bean.getHoliday_et())) {
                tv_holiday_end_time.setText(bean.getHoliday_et());
            }
        }
    }

    /**
     * 提交服务器数据
     */
    private void submitData2Server() {
        // The progress indicator is hidden in both callbacks. On failure the screen stays open
        // with the entered values intact, so the user can retry.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                String code = response.optString("code");
                Util.hideProgress();
                // Only code "0" counts as success; the caller receives result code 11 before the
                // screen closes.
                if ("0".equals(code)) {
                    Util.toast("保存成功");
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
     * Sends the raw field text, while checkData validated trimmed copies. With a bean, the request
     * names that device by id; otherwise it carries the selected class ids and, when the school
     * itself was among the selections, the school id as sid.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("holiday_name", et_holiday_name.getText().toString());
        req.put("holiday_st", tv_holiday_start_time.getText().toString());
        req.put("holiday_et", tv_holiday_end_time.getText().toString());

        if (bean != null) {
            req.put("action", "67");
            req.put("id", bean.getId());
        } else {
            req.put("action", "69");
            // Example: with school id S and selected ids S, 12 and 15, classid is sent as 12,15
            // and sid as S.
            req.put("classid", getClassIds());
            if (isContainSid()) {
                req.put("sid", LemiApp.getInstance().getMy().getSid());
            }
        }
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. The picker's list replaces the previous selection
        // rather than adding to it.
        if (data != null) {
            switch (requestCode) {
                case LemiActivity.SELECT_CLASS://选择班级
                    selClasses = data.getParcelableArrayListExtra("selectData");
                    if (selClasses != null) {
                        showClassName();
                    }
                    break;
            }
        }
    }

    private void showClassName() {
        String className = "";
        // Joins the names with commas and drops the trailing one, so names A and B give A,B. An
        // empty list gives empty text.
        for (Classes classes : selClasses) {
            className += classes.getClassname() + ",";
        }
        if (className.endsWith(",")) {
            className = className.substring(0, className.length() - 1);
        }
        tv_show_classes.setText(className);
    }

    /**
     * Entries whose classid equals the user's school id stand for the whole school and are left
     * out here; isContainSid reports them separately.
     */
    private String getClassIds() {
        String classIds = "";
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes classes : selClasses) {
            if (!sid.equals(classes.getClassid())) {
                classIds += classes.getClassid() + ",";
            }
        }
        if (classIds.endsWith(",")) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        return classIds;
    }

    private boolean isContainSid() {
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
        super.finish();
        // Every close, including after a successful save and the back button through
        // onBackPressed, plays the left-to-right exit animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start call in onResume pairs with the page end call in onPause so the analytics
        // library can time this screen.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        //友盟统计
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//埋点统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
