/*
 * Collects a visitor's name, ID number, phone, reason, remark, receiving staff name, sex and a
 * start/end time window, then posts them as JSON to the service. It either creates a new record or
 * updates a VisitBean passed in through the intent. Whether visitBean is null decides the mode:
 * the submit button label, which request builder and submit method run, and what result goes back
 * to the caller. One TimePickerView serves both time fields; the static TIME_TYPE set in onClick
 * tells its callback which field to fill, and start_date/end_date keep the two picks in order.
 * Submission goes through checkData, which validates fields in a fixed order and shows the
 * progress dialog that each response callback hides.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.VisitBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加来访
 */
public class VisitAddActivity extends LemePLVBaseActivity {
    private ImageView back;
    private TextView tv_common_title;
    private TextView mFinish;
    private TextView et_teacher_name;//接待人员姓名
    private EditText et_visit_name;//来访者姓名
    private EditText et_visit_idcard;//身份证号
    private EditText et_visit_phone;//来访者电话
    private EditText et_visit_reason;//来访原因
    private EditText et_visit_remark;//备注
    private TextView tv_visit_start_time;//开始时间
    private TextView tv_visit_end_time;//结束时间
    private RadioGroup rg_sex;//性别

    /**
     * Built once in initDateDialog and reused for both time fields, so it carries no field of its
     * own; TIME_TYPE selects the target.
     */
    private TimePickerView pvTime;//时间选择器
    private DeleteDialog deleteDialog;//返回dialog
    /**
     * Kept beside the displayed text only so the picker callback can compare the two ends; it is
     * null until picked or parsed from the bean, and a null end disables the order check on that
     * side.
     */
    private Date start_date;//开始时间
    private Date end_date;//结束时间
    /**
     * The request builders read the TextViews rather than these strings, so the text shown on
     * screen is what is sent.
     */
    private String end_time;//结束时间
    private String start_time;//开始时间

    private VisitBean visitBean; // 来访
    private String TAG = VisitAddActivity.class.getSimpleName();//日志标签
    private static final int START_TIME_TYPE = 1;//开始时间
    private static final int END_TIME_TYPE = 2;//结束时间
    /**
     * Static, so the value is shared by every instance of this activity. It starts at 0, which
     * matches neither case, so a time selection before any onClick fills nothing.
     */
    private static int TIME_TYPE;//类型
    /**
     * "1" for man and "2" for woman, as the radio group listener and setIntentData set it; it is
     * sent as is in both requests.
     */
    private String sex = "1"; // 默认为男

    /**
     * 跳转添加来访页面
     *
     * @param activity
     */
    public static void navigation(Activity activity, VisitBean bean, int position) {
        Intent intent = new Intent(activity, VisitAddActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("position",position);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs are built after the layout and views are set up, because the picker callback
        // and dialog callback act on those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visit);
        initActivity();
        initDeleteDialog();
        initDateDialog();
    }

    /**
     * 设置返回dialog
     */
    private void initDeleteDialog() {
        // The confirm-to-leave dialog used by both the title back button and the system back key;
        // confirming hides the keyboard and closes with the reverse slide animation.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });

    }

    /**
     * 设置时间选择器
     */
    private void initDateDialog() {
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        // The picker opens at the current time each time it is built, not at a time already chosen
        // or loaded from the bean; setCyclic(false) stops the wheels at their ends.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Picks the field from TIME_TYPE as last set in onClick; on a rejected pick the
                // field and its Date stay as they were.
                switch (TIME_TYPE) {
                    case START_TIME_TYPE:
                        // The date is stored only once it passes the check. Equal times are
                        // rejected as well (<=), so the end must be at least one millisecond after
                        // the start.
                        if (end_date != null && end_date.getTime() <= date.getTime()) {
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        }
                        start_date = date;
                        start_time = getTime(date, "yyyy-MM-dd HH:mm");
                        tv_visit_start_time.setText(start_time);
                        break;
                    case END_TIME_TYPE:
                        // Example: with start at 09:00, an end of 09:00 on the same day is
                        // rejected because equal times fail, while 09:01 is accepted.
                        if (start_date != null && date.getTime() <= start_date.getTime()) {
                            Util.toast("结束时间要大于开始时间");
                            return;
                        }
                        end_date = date;
                        end_time = getTime(date, "yyyy-MM-dd HH:mm");
                        tv_visit_end_time.setText(end_time);
                        break;
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // navigation always puts the "bean" extra, even when null, so hasExtra alone does not mean
        // edit mode; a null bean leaves visitBean null and the form in add mode.
        if (getIntent().hasExtra("bean")) {
            visitBean = getIntent().getParcelableExtra("bean");
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("预约来访");
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("提交");
        et_visit_name = (EditText) findViewById(R.id.et_visit_name);
        et_visit_idcard = (EditText) findViewById(R.id.et_visit_idcard);
        et_visit_phone = (EditText) findViewById(R.id.et_visit_phone);
        et_visit_reason = (EditText) findViewById(R.id.et_visit_reason);
        et_visit_remark = (EditText) findViewById(R.id.et_visit_remark);
        // initView switches to edit mode only if visitBean was already set by initData, so
        // initData has to run before this method.
        et_teacher_name = (TextView) findViewById(R.id.et_teacher_name);
        tv_visit_start_time = (TextView) findViewById(R.id.tv_visit_start_time);
        tv_visit_end_time = (TextView) findViewById(R.id.tv_visit_end_time);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        /*添加限制输入表情*/
        et_visit_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_visit_idcard.setFilters(new InputFilter[]{new EmojiFilter()});
        et_visit_reason.setFilters(new InputFilter[]{new EmojiFilter()});
        et_visit_remark.setFilters(new InputFilter[]{new EmojiFilter()});
        et_teacher_name.setFilters(new InputFilter[]{new EmojiFilter()});
        // Prefilled with the logged-in user's name; in edit mode setIntentData then overwrites it
        // with the bean's respondents value.
        et_teacher_name.setText(getApp().getMy().getUserName());
        if (visitBean != null) { // 编辑
            mFinish.setText("保存");
            setIntentData();
        }
    }

    /**
     * Copies the bean into the form and parses both times into Date so the picker's order checks
     * work against the stored values. Any sex other than "1", null included, is shown and sent as
     * woman.
     */
    private void setIntentData() {
        et_visit_name.setText(visitBean.getName());
        et_visit_idcard.setText(visitBean.getIdcard());
        et_visit_phone.setText(visitBean.getMobile());
        et_visit_reason.setText(visitBean.getReason());
        et_visit_remark.setText(visitBean.getRemark());
        et_teacher_name.setText(visitBean.getRespondents());
        tv_visit_start_time.setText(visitBean.getVisitstarttime());
        tv_visit_end_time.setText(visitBean.getVisitendtime());
        start_date = parseTime(visitBean.getVisitstarttime());
        end_date = parseTime(visitBean.getVisitendtime());
        if ("1".equals(visitBean.getSex())) {
            rg_sex.check(R.id.rb_man);
            sex = "1";
        } else {
            sex = "2";
            rg_sex.check(R.id.rb_woman);
        }
    }

    /**
     * Reads the same "yyyy-MM-dd HH:mm" pattern the picker writes. It returns null for empty or
     * unparseable text instead of throwing, and that null disables the order check for that end.
     */
    private Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    protected void setListenerToView() {
        // The activity is the click listener for these views; onClick routes by view id.
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_visit_start_time.setOnClickListener(this);
        tv_visit_end_time.setOnClickListener(this);
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than the two radio buttons leaves sex unchanged.
                switch (checkedId) {
                    case R.id.rb_man: // 男
                        sex = "1";
                        break;
                    case R.id.rb_woman: // 女
                        sex = "2";
                        break;
                }
            }
        });
    }

    /**
     * The form loads nothing from the network; all values come from the intent or the user.
     */
    @Override
    protected void requestNetworkData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving, by the title button or by the system back key, always goes through the
            // confirm dialog.
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_visit_start_time:
                hideSoftInputView();
                // TIME_TYPE must be set before the picker shows, because the shared callback reads
                // it only on selection; the isShowing guard keeps a second tap from reopening the
                // picker.
                TIME_TYPE = START_TIME_TYPE;
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.tv_visit_end_time:
                hideSoftInputView();
                TIME_TYPE = END_TIME_TYPE;
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.tv_right: // 提交
                checkData();
                break;
        }

    }

    /**
     * Checks run in order: name, phone present, phone length exactly 11 after trim (characters are
     * not checked as digits), reason, start time, end time. ID card and remark are optional. The
     * first failure toasts and stops, and focus moves only for the text fields. Time order is not
     * rechecked here; it rests on the picker callback.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_visit_name.getText().toString().trim())) {
            Util.toast("来访者还没填写哦");
            et_visit_name.requestFocus();
        } else {
            String phone = et_visit_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Util.toast("手机号还没填写哦");
                et_visit_phone.requestFocus();
            } else if (phone.length() != 11) {
                Util.toast(" 手机号长度应该为11位");
                et_visit_phone.requestFocus();
            } else if (TextUtils.isEmpty(et_visit_reason.getText().toString().trim())) {
                Util.toast("来访理由还没填写哦");
                et_visit_reason.requestFocus();
            } else if (TextUtils.isEmpty(tv_visit_start_time.getText().toString().trim())) {
                Util.toast("来访起始时间还没选择哦");
            } else if (TextUtils.isEmpty(tv_visit_end_time.getText().toString().trim())) {
                Util.toast("来访截止时间还没有选择哦");
            } else {
                // The progress dialog opened here is closed by the success or error callback of
                // whichever request follows.
                Util.showProgress(VisitAddActivity.this, getString(R.string.progress_requesting), false);
                if (visitBean == null) { // 添加
                    sumbitUpdateReq();
                } else { // 保存
                    sumbitSaveReq();
                }
            }
        }
    }

    /**
     * 提交新增来访
     */
    private void sumbitUpdateReq() {
        // Posts a new record. On code "0" it returns result 1 and finishes; on any other code the
        // form stays open so the user can correct and resubmit.
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                hideSoftInputView();
                try {
                    // getString throws JSONException when the response has no "code" field; the
                    // catch below turns that into the generic save-failure toast.
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        setResult(1);
                        finish();
                    } else if ("1040".equals(response.getString("code"))) {
                        Util.toast("请填写正确的身份证号");
                    } else if ("1041".equals(response.getString("code"))) {
                        Util.toast("请填写正确的手机号");
                    } else {
                        Util.toast(getString(R.string.error_save_fail));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                hideSoftInputView();
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));

            }
        });
    }

    /**
     * Same fields as getSaveParams except for the action constant and the absence of an id; every
     * text value is trimmed and the times are sent as displayed.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "83");
        req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("managerid", getApp().getMy().getId());
        req.put("classid", getApp().getMy().getClassid());
        req.put("sex", sex);
        req.put("idcard", et_visit_idcard.getText().toString().trim());
        req.put("name", et_visit_name.getText().toString().trim());
        req.put("mobile", et_visit_phone.getText().toString().trim());
        req.put("reason", et_visit_reason.getText().toString().trim());
        req.put("remark", et_visit_remark.getText().toString().trim());
        req.put("respondents", et_teacher_name.getText().toString().trim());
        req.put("visitstarttime", tv_visit_start_time.getText().toString().trim());
        req.put("visitendtime", tv_visit_end_time.getText().toString().trim());
        return req;
    }


    /**
     * 提交编辑后的来访
     */
    private void sumbitSaveReq() {
        // Runs only in edit mode. On success it writes the form back into the bean and returns it
        // with result code 2; the error codes it maps differ from those of the add request.
        JSONObject jsonObject = getSaveParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                hideSoftInputView();
                try {
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        if (visitBean != null) { // 编辑
                            // Reuses the launching intent, which already holds "bean" and
                            // "position", so putExtra replaces the bean and the position goes back
                            // to the caller unchanged.
                            Intent intent = getIntent();
                            setBeanData();
                            intent.putExtra("bean", visitBean);
                            setResult(2, intent);
                        } else {
                            setResult(1);
                        }
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    } else if ("1058".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.identity_error));
                    } else if ("1059".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.mobile_error));
                    } else {
                        Util.toast(getString(R.string.error_save_fail));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                hideSoftInputView();
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Needs visitBean to be non-null, since it sends the bean's id so the server updates that
     * record.
     */
    private JsonRequest getSaveParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "83");
        req.put("action", ActionUtils.ACTION_NFC_QUEARY_PRAISE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", visitBean.getId());
        req.put("sid", getApp().getMy().getSid());
        req.put("managerid", getApp().getMy().getId());
        req.put("classid", getApp().getMy().getClassid());
        req.put("sex", sex);
        req.put("idcard", et_visit_idcard.getText().toString().trim());
        req.put("name", et_visit_name.getText().toString().trim());
        req.put("mobile", et_visit_phone.getText().toString().trim());
        req.put("reason", et_visit_reason.getText().toString().trim());
        req.put("remark", et_visit_remark.getText().toString().trim());
        req.put("respondents", et_teacher_name.getText().toString().trim());
        req.put("visitstarttime", tv_visit_start_time.getText().toString().trim());
        req.put("visitendtime", tv_visit_end_time.getText().toString().trim());
        return req;
    }

    /**
     * Mirrors the fields sent in getSaveParams so the caller's copy matches what the server
     * accepted; it runs only after a successful save, so a failed save leaves the bean unchanged.
     */
    private void setBeanData() {
        visitBean.setName(et_visit_name.getText().toString().trim());
        visitBean.setSex(sex);
        visitBean.setIdcard(et_visit_idcard.getText().toString().trim());
        visitBean.setMobile(et_visit_phone.getText().toString().trim());
        visitBean.setReason(et_visit_reason.getText().toString().trim());
        visitBean.setVisitstarttime(tv_visit_start_time.getText().toString().trim());
        visitBean.setVisitendtime(tv_visit_end_time.getText().toString().trim());
        visitBean.setRespondents(et_teacher_name.getText().toString().trim());
        visitBean.setRemark(et_visit_remark.getText().toString().trim());
    }


    /**
     * 返回时弹出确认对话框
     */
    @Override
    public void onBackPressed() {
        // The system back key does not close the screen by itself; finish runs only from the
        // dialog's confirm callback.
        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and the event are logged on every resume, so returning to this screen
        // counts again.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.visit_add_update);
        MobclickAgent.onEvent(VisitAddActivity.this, UmengEventKey.visit_add_update);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page started in onResume, keeping each start and end paired.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.visit_add_update);
    }
}
