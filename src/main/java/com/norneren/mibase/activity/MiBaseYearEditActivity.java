/*
 * Lets a user add a school term, or edit and delete an existing one, and posts the result to the
 * JSON service. A YearBean passed in the launching intent under "bean" puts the screen in edit
 * mode; without it the screen is in add mode. initView fills the year labels, dates, term radio
 * buttons and current-year checkbox from the bean. onClick then routes taps to a reusable year
 * picker, a reusable date picker or a confirmation dialog. Both pickers write into the shared
 * fields year_start, year_end, time_start and time_end, which onClick validates and
 * getSaveDataParams sends; isSetEndYear and isSetEndTime must be set before a picker opens,
 * because its listeners read them to choose which side to update.
 */
package com.norneren.mibase.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mibase.bean.YearBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MiBaseYearEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TAG is used for logging, is passed to MyRequest.requestPost, and, prefixed with
     * UmengEventKey.mxVersion, serves as the analytics page and event name.
     */
    private String TAG = MiBaseYearEditActivity.class.getSimpleName();

    private TextView tv_year_left;
    private TextView tv_year_right;
    private TextView tv_delete;
    private RadioGroup rg_year;
    private RadioButton rb_left;
    private RadioButton rb_right;
    private RelativeLayout rl_start_time;
    private TextView tv_start_time;
    private RelativeLayout rl_end_time;
    private TextView tv_end_time;
    private CheckBox cb_current_year;

    /**
     * Chosen start and end dates as yyyy-MM-dd text; an empty value means not chosen yet and
     * blocks saving.
     */
    private String time_start;
    private String time_end;
    /**
     * The term being edited, or null in add mode; it seeds the views and, through its id, decides
     * between action 16 and action 15 on save.
     */
    private YearBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_year_edit);
        initView();
    }

    private void initView() {
        // Null when no "bean" extra was sent, which puts the screen in add mode.
        this.bean = (YearBean) getIntent().getParcelableExtra("bean");

        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);

        this.tv_year_left = (TextView) findViewById(R.id.tv_year_left);
        this.tv_year_right = (TextView) findViewById(R.id.tv_year_right);
        this.tv_delete = (TextView) findViewById(R.id.tv_delete);
        this.rg_year = (RadioGroup) findViewById(R.id.rg_year);
        this.rb_left = (RadioButton) findViewById(R.id.rb_left);
        this.rb_right = (RadioButton) findViewById(R.id.rb_right);
        this.rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        this.tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        this.rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        this.tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        this.cb_current_year = (CheckBox) findViewById(R.id.cb_current_year);

        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        
        if (this.bean != null) {
            // The term name is expected as start-end plus a suffix, in the form getSaveDataParams
            // writes: "2019-2020学年" splits into "2019" and "2020学年", and the first four characters
            // of the second part give "2020". A name without "-", with more than one "-", or with
            // a second part under four characters leaves the missing year null, so saving is
            // refused until it is picked.
            if (!TextUtils.isEmpty(this. bean.getYearName()) && this.bean.getYearName().contains("-")) {
                String[] yearArray =  this.bean.getYearName().split("-");
                if (yearArray.length == 2) {
                    this.year_start = yearArray[0];
                    if (yearArray[1].length() > 3) {
                        this.year_end = yearArray[1].substring(0, 4);
                    }
                }
            }
            if (!TextUtils.isEmpty(this.year_start)) {
                this.tv_year_left.setText( this.year_start);
            }
            if (!TextUtils.isEmpty(this.year_end)) {
                this.tv_year_right.setText( this.year_end);
            }

            tv_common_title.setText("修改学期");
            // Null times become empty strings, so the labels and the later isEmpty checks see the
            // same value.
            this.time_start =  this.bean.getBegintime() == null ? "" :  this.bean.getBegintime();
            this.time_end =  this.bean.getEndtime() == null ? "" :  this.bean.getEndtime();
            this.tv_start_time.setText(this.time_start);
            this.tv_end_time.setText(this.time_end);
            // Any semester value other than "上学期", including null, checks the right-hand button.
            if ("上学期".equals( this.bean.getSemesterNo())) {
                this.rb_left.setChecked(true);
            } else {
                this.rb_right.setChecked(true);
            }
            // Status "0" marks the current term; getSaveDataParams writes it back with the same
            // mapping.
            this.cb_current_year.setChecked("0".equals(this.bean.getStatus()));

            // Only managers get click handlers for the year and date pickers and the delete
            // button; other users get a read-only view with save and delete hidden and the
            // checkbox disabled.
            if (LemiApp.getInstance().isManageRoles()) {
                this.tv_delete.setVisibility(View.VISIBLE);
                this.tv_delete.setOnClickListener(this);
                this.tv_year_left.setOnClickListener(this);
                this.tv_year_right.setOnClickListener(this);
                this.rl_start_time.setOnClickListener(this);
                this.rl_end_time.setOnClickListener(this);
            } else {
                tv_right.setVisibility(View.GONE);
                this.tv_delete.setVisibility(View.GONE);
                this.cb_current_year.setEnabled(false);
            }
        } else {
            // Add mode has nothing to delete, but the year and date pickers are enabled for
            // everyone.
            this.tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加学期");
            this.tv_year_left.setOnClickListener(this);
            this.tv_year_right.setOnClickListener(this);
            this.rl_start_time.setOnClickListener(this);
            this.rl_end_time.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any tap is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.tv_right:
                // Checks run in order and stop at the first failure, so at most one toast appears.
                // Years are compared as strings, which matches numeric order for four-digit
                // values: "2020" against "2019" is positive and is rejected as a start after the
                // end, while equal years pass.
                if (TextUtils.isEmpty(this.year_start) || TextUtils.isEmpty(this.year_end)) {
                    Util.toast("请选择学期年度");
                } else if (this.year_start.compareTo(this.year_end) > 0){
                    Util.toast("选择的学期年度不正确");
                } else if (TextUtils.isEmpty(this.time_start)) {
                    Util.toast("请选择开始时间");
                } else if (TextUtils.isEmpty(this.time_end)) {
                    Util.toast("请选择结束时间");
                } else {
                    //保存数据
                    showDialog(true);
                }
                break;
            case R.id.tv_delete:
                //删除
                showDialog(false);
                break;
            // The flag must be set before the picker opens, because the shared year dialog's
            // listeners read it to decide which field and label to update.
            case R.id.tv_year_left:
                isSetEndYear = false;
                showSelectYearDialog();
                break;
            case R.id.tv_year_right:
                isSetEndYear = true;
                showSelectYearDialog();
                break;
        // As with the years, the flag tells the shared date dialog's listener whether the pick is
        // the start or the end date.
        case R.id.rl_start_time:
            isSetEndTime = false;
                showSelectTimeDialog();
                break;
        case R.id.rl_end_time:
            isSetEndTime = true;
                showSelectTimeDialog();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause form a pair for analytics, keyed by the same
        // name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(MiBaseYearEditActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Created on first use and then reused, so later openings only move its date through
     * updateDate.
     */
    private DatePickerDialog dialog_time;
    private String year_start;
    private String year_end;
    /**
     * Its range of 1999 to 2099 keeps every picked year at four digits, which the string
     * comparison in onClick relies on.
     */
    private NumberPicker numberPicker;
    private AlertDialog dialog_year;
    private boolean isSetEndYear = false;//是否设置结束年份
    private boolean isSetEndTime = false;//是否设置结束日期

    /**
     * On first use the dialog is built around the bean's stored date for the chosen side, or
     * around today if there is none or it fails to parse. Later openings reposition it to the
     * current time_start or time_end instead.
     */
    private void showSelectTimeDialog() {
        if (this.dialog_time == null) {
            Calendar calendar = Calendar.getInstance();
            if (isSetEndTime == false && this.bean != null && !TextUtils.isEmpty(this.bean.getBegintime())) {
                Date startDate = Util.getDateByTime(this.bean.getBegintime());
                if (startDate != null)
                    calendar.setTime(startDate);
            } else if (isSetEndTime == true && this.bean != null && !TextUtils.isEmpty(this.bean.getEndtime())) {
                Date endDate = Util.getDateByTime(this.bean.getEndtime());
                if (endDate != null)
                    calendar.setTime(endDate);
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // DatePicker months are zero-based, so the listener adds one and zero-pads both month
            // and day: a pick of year 2020, month 8, day 5 becomes "2020-09-05".
            this.dialog_time = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                    String myMonth = "";
                    if ((month + 1) < 10) {
                        myMonth = "0" + (month + 1);
                    } else {
                        myMonth = (month + 1) + "";
                    }
                    String myDay = "";
                    if (dayOfMonth < 10) {
                        myDay = "0" + dayOfMonth;
                    } else {
                        myDay = dayOfMonth + "";
                    }
                    String time_temp = year + "-" + myMonth + "-" + myDay;
                    // An end date is rejected when Util.compareTime returns -1 against the start,
                    // and a start date when it returns 1 against the end. Neither check runs while
                    // the other side is still empty.
                    if (isSetEndTime == true ) {
                        if (!TextUtils.isEmpty(time_start) && Util.compareTime(time_temp, time_start, "yyyy-MM-dd") == -1) {
                            Util.toast("结束时间要求大于开始时间");
                        } else {
                            time_end = time_temp;
                            tv_end_time.setText(time_end);
                        }
                    } else {
                        if (!TextUtils.isEmpty(time_end) && Util.compareTime(time_temp, time_end, "yyyy-MM-dd") == 1) {
                            Util.toast("开始时间要求小于结束时间");
                        } else {
                            time_start = time_temp;
                            tv_start_time.setText(time_start);
                        }
                    }
                }
            }, year, month, dayOfMonth);
        } else {
            //--更新当前日期
            if (isSetEndTime == true && !TextUtils.isEmpty(this.time_end)) {
                // Stored dates may carry text after the day, such as a time: splitting "2020-09-05
                // 10:00" on "-" gives three parts, and the first two characters of the last give
                // day 5. A value that does not split into exactly three parts leaves the dialog on
                // its previous date.
                String[] times = this.time_end.split("-");
                if (times.length == 3) {
                    int year = Integer.parseInt(times[0]);
                    // Converted back to a zero-based month for updateDate, so "09" becomes 8.
                    int month = Integer.parseInt(times[1]) - 1;
                    int dayOfMonth = 0;
                    if (times[2].length() > 2)
                        dayOfMonth = Integer.parseInt(times[2].substring(0, 2));
                    else
                        dayOfMonth = Integer.parseInt(times[2]);
                    this.dialog_time.updateDate(year, month, dayOfMonth);
                }
            } else if(isSetEndTime == false && !TextUtils.isEmpty(this.time_start)) {
                // Same parsing as for the end date, applied to the start date.
                String[] times = this.time_start.split("-");
                if (times.length == 3) {
                    int year = Integer.parseInt(times[0]);
                    int month = Integer.parseInt(times[1]) - 1;
                    int dayOfMonth;
                    if (times[2].length() > 2)
                        dayOfMonth = Integer.parseInt(times[2].substring(0, 2));
                    else
                        dayOfMonth = Integer.parseInt(times[2]);
                    this.dialog_time.updateDate(year, month, dayOfMonth);
                }
            }
        }
        this.dialog_time.show();
    }

    /**
     * Builds the year dialog once around a NumberPicker whose changes are written straight into
     * year_start or year_end; the OK button only copies that field into the matching label.
     */
    private void showSelectYearDialog() {
        if (this.dialog_year == null) {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("请选择年份");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog_year.dismiss();

                    if (isSetEndYear == true) {
                        tv_year_right.setText(year_end);
                    } else {
                        tv_year_left.setText(year_start);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog_year.dismiss();
                }
            });

            if (this.numberPicker == null) {
                this.numberPicker = new NumberPicker(this);
                this.numberPicker.setMinValue(1999);
                this.numberPicker.setMaxValue(2099);
                this.numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        LogUtil.i(TAG, "oldVal="+ oldVal + ",newVal=" + newVal);
                        if (isSetEndYear == true) {
                            year_end = String.valueOf(newVal);
                        } else {
                            year_start = String.valueOf(newVal);
                        }
                    }
                });
            }
            builder.setView(numberPicker);
            this.dialog_year = builder.create();
        }

        // The picker starts at the year already held for the side being set. If that side has no
        // numeric year, as on the first opening in add mode, both year_start and year_end are set
        // to the current year, so neither field stays empty after any opening.
        int value = -1;
        if (isSetEndYear == false && Util.isNumberString(this.year_start)) {
            value = Integer.parseInt(this.year_start);
        } else if (isSetEndYear == true && Util.isNumberString(this.year_end)) {
            value = Integer.parseInt(this.year_end);
        } else {
            value = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
            this.year_start = String.valueOf(value);
            this.year_end = String.valueOf(value);
        }
        // NumberPicker.setValue does not fire the change listener, which is why the seeded year is
        // written into the fields directly above.
        this.numberPicker.setValue(value);
        this.dialog_year.show();
    }

    private DeleteDialog dialog;
    /**
     * Asks for confirmation and, once DeleteDialog invokes its callback, either saves or deletes
     * according to isSave; the position argument is ignored.
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog dialog = new DeleteDialog(this);
        String title = "是否保存学期？";
        if (!isSave) {
            title = "是否删除学期？";
        }
        dialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    saveData2Server();
                } else {
                    delData2Server();
                }
            }
        });
        dialog.show();
    }

    private void saveData2Server() {
        // The progress indicator is hidden in both callbacks, so it stays up until the request
        // either answers or fails.
        Util.showProgress(MiBaseYearEditActivity.this, getString(R.string.submit_request_please_wait));
        final JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Only a response code of "0" counts as success: the activity sets result 1 for
                // the caller and closes. Any other code shows a failure toast and keeps the screen
                // open for another try.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    setResult(1);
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
     * cmd is 99 for every request. An existing bean id turns the request into action 16 carrying
     * that id; otherwise action 15 is sent without an id.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        if (this.bean != null && !TextUtils.isEmpty(this.bean.getId())) {
            req.put("action", "16");
            req.put("id", this.bean.getId());
        } else {
            req.put("action", "15");
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Built in the same form that initView parses, for example "2019-2020学年".
        req.put("yearName", this.year_start + "-" + this.year_end + "学年");
        req.put("semesterNo", this.rb_left.isChecked() ? "上学期" : "下学期");
        req.put("begintime", this.time_start);
        req.put("endtime", this.time_end);
        // The inverse of the status mapping in initView: checked sends "0", unchecked sends "1".
        req.put("status", this.cb_current_year.isChecked() ? "0" : "1");
        return req;
    }

    /**
     * Handles the response the same way as saveData2Server, but sends the delete parameters and
     * shows the delete messages.
     */
    private void delData2Server() {
        Util.showProgress(MiBaseYearEditActivity.this, getString(R.string.submit_request_please_wait));
        final JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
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

    /**
     * Uses action 17. The delete button is only shown in edit mode to managers, so a bean exists
     * here, but its id is sent only when it is non-empty.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "17");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if (this.bean != null && !TextUtils.isEmpty(this.bean.getId())) {
            req.put("id", this.bean.getId());
        }
        return req;
    }
}
