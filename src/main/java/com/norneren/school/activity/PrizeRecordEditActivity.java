/*
 * Lets a user add, edit or delete one prize record, with an optional attached file and one or more
 * linked teachers. The screen is in add mode when no "bean" extra arrives and in edit mode when
 * one does; edit mode fills the form from that record and shows save and delete only to managers
 * or to the record's own operator. Saving is two steps: the confirm dialog starts a file upload,
 * and the provider's onSuccess callback then posts the form. The teacher list is loaded once at
 * startup, passed to the teacher picker, and replaced by what the picker returns.
 */
package com.norneren.school.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.HelpTeacherBean;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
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
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.school.bean.PrizeRecordBean;
import com.norneren.util.TimeUtil;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeRecordEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Owns the attachment: it uploads the chosen file, and the URL and name it then holds are
     * posted with the form.
     */
    private UploadFileProvider fileProvider;
    private String TAG = PrizeRecordEditActivity.class.getSimpleName();

    private RadioGroup rg_type;
    private RadioButton rb_type_personal;
    private RadioButton rb_type_group;
    private CheckBox cb_is_guide;
    /**
     * 0 when the personal radio is checked and 1 when the group radio is checked; it is posted as
     * "type".
     */
    private int typeIndex = 0;
    private EditText et_prize_name, et_authority, et_content, et_remark, et_teacher_name, et_guide_object_name;
    private LinearLayout ll_guide_object;

    /**
     * The array index is the level code posted as "awardstype", so the order of labels must match
     * the codes the server uses.
     */
    private String[] prizeType = {"未定级", "国家级", "省级", "市级", "区级"};
    private TextView tv_prize_type, tv_prize_time, tv_delete, tv_teacher_label;
    /**
     * Index into prizeType, starting at 0 (the first label). It is set by the level picker or from
     * the loaded record.
     */
    private int prizeTypeIndex = 0;
    private AlertDialog selectPrizeTypeDialog;

    /**
     * Built in the date callback only to compare with the time label; it is never posted.
     */
    private String operTimeStr;
    /**
     * Date as yyyy-MM-dd, zero padded. It starts as today and is overwritten by each date the user
     * picks.
     */
    private String opertime;
    private TimePickerView pvTime;
    private DatePickerDialog dialog;

    /**
     * The record being edited. Null means a new record, which changes the title, the action code,
     * and whether an id is sent.
     */
    private PrizeRecordBean bean;

    /**
     * Organizations, each holding its teachers. The server fills it at startup and the picker
     * result replaces it, so earlier checks stay checked the next time the picker opens.
     */
    private ArrayList<OrganizationBean> teacherData = new ArrayList<>();
    private List<HelpTeacherBean> selectTeachers = new ArrayList<>();

    /**
     * One id, or several ids joined by ";" after a multi-selection. It is posted as "teacherid".
     */
    private String teacherId = "";
    private String teacherName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_record_edit);

        // The views must be bound before the teacher query starts, because its callback writes
        // into teacherData, which the picker button reads.
        initView();

        queryTeacherDataByServer();
    }

    /**
     * Binds the views and wires the listeners. It then sets the required-field stars before
     * initData2View runs, so the guide checkbox listener can replace the teacher label after the
     * star has been added.
     */
    private void initView() {
        bean = (PrizeRecordBean) getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        tv_prize_type = (TextView) findViewById(R.id.tv_prize_type);
        et_prize_name = (EditText) findViewById(R.id.et_prize_name);
        et_authority = (EditText) findViewById(R.id.et_authority);
        et_content = (EditText) findViewById(R.id.et_content);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_teacher_label = (TextView) findViewById(R.id.tv_teacher_label);
        ll_guide_object = (LinearLayout) findViewById(R.id.ll_guide_object);
        et_guide_object_name = (EditText) findViewById(R.id.et_guide_object_name);
        tv_prize_time = (TextView) findViewById(R.id.tv_prize_time);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rb_type_personal = (RadioButton) findViewById(R.id.rb_type_personal);
        rb_type_group = (RadioButton) findViewById(R.id.rb_type_group);
        cb_is_guide = (CheckBox) findViewById(R.id.cb_is_guide);
        et_teacher_name = (EditText) findViewById(R.id.et_teacher_name);

        // Each text field gets the emoji filter. This replaces any filters the layout set, such as
        // a maximum length.
        et_prize_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_authority.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_remark.setFilters(new InputFilter[]{new EmojiFilter()});
        et_teacher_name.setFilters(new InputFilter[]{new EmojiFilter()});

        initFileProvider();
        initDateDialog();
        initTimeDialog();
        findViewById(R.id.tv_select_teacher).setOnClickListener(this);
        findViewById(R.id.rl_select_prize_type).setOnClickListener(this);
        findViewById(R.id.rl_select_prize_time).setOnClickListener(this);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        rg_type.setOnCheckedChangeListener(listener_type);
        // The label is rebuilt from string resources rather than from its current text. Toggling
        // the box many times therefore never adds a second star.
        cb_is_guide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_guide_object.setVisibility(View.VISIBLE);
                    //改变指导教师的提示语，变为*指导教师
                    tv_teacher_label.setText(addClickablePart(PrizeRecordEditActivity.this.getString(R.string.guide_teacher)
                            + "*"), TextView.BufferType.SPANNABLE);
                } else {
                    ll_guide_object.setVisibility(View.GONE);
                    //改变指导教师的提示语，变为*姓名
                    tv_teacher_label.setText(addClickablePart(PrizeRecordEditActivity.this.getString(R.string.name)
                            + "*"), TextView.BufferType.SPANNABLE);
                }
            }
        });

        setMandatoryText();

        // Edit mode: fill the form first, then decide who may save or delete. Only users with a
        // management role, or the user whose id matches the record's operator id, keep both
        // buttons.
        if (bean != null) {
            initData2View();
            tv_common_title.setText("编辑获奖登记");
            String myId = LemiApp.getInstance().getMy().getId();
            boolean isManageRoles = LemiApp.getInstance().isManageRoles();
            if (!isManageRoles && !myId.equals(bean.getOperId())) {
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            } else {
                tv_right.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
                tv_right.setOnClickListener(this);
            }
        } else {
            // Add mode defaults the winner to the current user and shows the first level label.
            tv_common_title.setText("添加获奖登记");
            tv_delete.setVisibility(View.GONE);
            tv_prize_type.setText(prizeType[prizeTypeIndex]);
            MyBean myBean = LemiApp.getInstance().getMy();
            teacherId = myBean.getId();
            teacherName = myBean.getUserName();
            et_teacher_name.setText(teacherName);
        }
    }

    /**
     * 设置带红色的说明内容
     */
    private void setMandatoryText() {
        TextView tv_type_label = (TextView) findViewById(R.id.tv_type_label);
        TextView tv_guide_object_name_label = (TextView) findViewById(R.id.tv_guide_object_name_label);
        TextView tv_label_prize_type = (TextView) findViewById(R.id.tv_label_prize_type);
        TextView tv_content_label = (TextView) findViewById(R.id.tv_content_label);
        TextView tv_authority_label = (TextView) findViewById(R.id.tv_authority_label);
        TextView tv_label_prize_time = (TextView) findViewById(R.id.tv_label_prize_time);
        TextView tv_attachment_label = (TextView) findViewById(R.id.tv_attachment_label);

        // Each label gets a "*" appended to its layout text and coloured red. The type label is
        // written out in full because its star sits before the full-width colon.
        tv_type_label.setText(addClickablePart("类别*："), TextView.BufferType.SPANNABLE);
        tv_teacher_label.setText(addClickablePart(tv_teacher_label.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
        tv_guide_object_name_label.setText(addClickablePart(tv_guide_object_name_label.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
        tv_label_prize_type.setText(addClickablePart(tv_label_prize_type.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
        tv_content_label.setText(addClickablePart(tv_content_label.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
        tv_authority_label.setText(addClickablePart(tv_authority_label.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
        tv_label_prize_time.setText(addClickablePart(tv_label_prize_time.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
        tv_attachment_label.setText(addClickablePart(tv_attachment_label.getText().toString()
                + "*"), TextView.BufferType.SPANNABLE);
    }

    /**
     * Colours the last "*" in str red and removes the underline, through a span whose click does
     * nothing. For "类别*：" lastIndexOf returns 2, so the span covers only index 2 to 3 and the
     * colon keeps the normal colour. Every caller includes a star, so start is never -1.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int start = str.lastIndexOf("*");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                ds.setUnderlineText(false);        //去掉下划线
            }
        };
        ssb.setSpan(clickableSpan, start, start + 1, 0);
        return ssb;
    }

    private void initData2View() {
        if (bean != null) {
            // The type listener is detached while the radio is set from code, then reattached. The
            // colours are applied directly afterwards by setTypeRadioCheck.
            rg_type.setOnCheckedChangeListener(null);
            // Only the string "1" means group. Null or any other value falls back to personal.
            if ("1".equals(bean.getType())) {
                typeIndex = 1;
                rb_type_group.setChecked(true);
            } else {
                typeIndex = 0;
                rb_type_personal.setChecked(true);
            }
            rg_type.setOnCheckedChangeListener(listener_type);
            setTypeRadioCheck(typeIndex);

            // Teacher id and name keep their add-mode defaults (empty strings here) when the
            // record leaves them blank.
            if (!TextUtils.isEmpty(bean.getTeacherid())) {
                teacherId = bean.getTeacherid();
            }

            if (!TextUtils.isEmpty(bean.getTeachername())) {
                teacherName = bean.getTeachername();
                et_teacher_name.setText(teacherName);
            }

            // A non-empty guide-object name counts as "is guide". Checking the box fires the
            // listener that shows the guide row and relabels the teacher field.
            if (!TextUtils.isEmpty(bean.getAddname())) {
                cb_is_guide.setChecked(true);
                et_guide_object_name.setText(bean.getAddname());
            } else {
                cb_is_guide.setChecked(false);
            }

            // The codes "1" to "4" choose the matching label. Any other value leaves
            // prizeTypeIndex at 0.
            if ("1".equals(bean.getAwardstype())) {
                prizeTypeIndex = 1;
            } else if ("2".equals(bean.getAwardstype())) {
                prizeTypeIndex = 2;
            } else if ("3".equals(bean.getAwardstype())) {
                prizeTypeIndex = 3;
            } else if ("4".equals(bean.getAwardstype())) {
                prizeTypeIndex = 4;
            }
            tv_prize_type.setText(prizeType[prizeTypeIndex]);
            et_prize_name.setText(bean.getAwardsname() == null ? "" : bean.getAwardsname());
            et_authority.setText(bean.getIssuing() == null ? "" : bean.getIssuing());
            et_content.setText(bean.getAwardsinformation() == null ? "" : bean.getAwardsinformation());
            et_remark.setText(bean.getRemark() == null ? "" : bean.getRemark());
            tv_prize_time.setText(bean.getAwardstime() == null ? "" : bean.getAwardstime());
            // The last argument is false, so the record's existing file is shown in the attachment
            // view.
            fileProvider.initFileUrl(bean.getFileurl(), bean.getFile(), false);
        }
    }

    /*********附件初始化，选择文件回调********/

    private void initFileProvider() {
        // Wires the attachment views to the upload provider.
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);

        fileProvider = new UploadFileProvider(this, ll_attachment);
        fileProvider.setMaxFileSize(60);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setIsWPSFile(false);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Runs after uploadFile completes, so the form is posted with the file URL and
                // name the provider now holds.
                submitData2Server();    //上传文件完成后会回调此方法
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /*********选择日期********/
    private void initDateDialog() {
        // Sets up a date-and-time picker that writes "yyyy-MM-dd HH:mm" into the time label when a
        // value is picked.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                final String time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                tv_prize_time.setText(time);
            }
        });
    }

    private void initTimeDialog() {
        // Calendar.MONTH is zero-based, hence the +1. With MONTH 2 and day 5 the string ends
        // "-03-05".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        opertime = "" + year + "-";
        if (month + 1 < 10) {
            opertime += "0" + (month + 1);
        } else {
            opertime += month + 1;
        }
        if (day < 10) {
            opertime += "-0" + day;
        } else {
            opertime += "-" + day;
        }
        // The picker opens on today's date. A chosen date goes into the time label as yyyy-MM-dd,
        // padded in the same way as above.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int myyear, int month, int day) {
                String myMonth;
                String myDay;
                if (month + 1 < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = "" + (month + 1);
                }
                if (day < 10) {
                    myDay = "0" + day;
                } else {
                    myDay = "" + day;
                }
                opertime = myyear + "-" + myMonth + "-" + myDay;
                operTimeStr = myyear + "年" + (month + 1) + "月" + day + "日";
                if (!operTimeStr.equals(tv_prize_time.getText().toString())) {
                    tv_prize_time.setText(opertime);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private RadioGroup.OnCheckedChangeListener listener_type = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int index = 0;
            switch (checkedId) {
                case R.id.rb_type_personal:
                    index = 0;
                    break;
                case R.id.rb_type_group:
                    index = 1;
                    break;
            }
            if (typeIndex != index) {
                typeIndex = index;
                setTypeRadioCheck(index);
            }
        }
    };

    /**
     * Resets both radios to the normal text colour, then marks the chosen one red. Any index other
     * than 0 or 1 leaves both normal.
     */
    private void setTypeRadioCheck(int index) {
        rb_type_personal.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_group.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        if (index == 0) {
            rb_type_personal.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_type_group.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before every click, including back.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right://保存
                // Checks run in this order and stop at the first failure with a toast: content
                // (trimmed), winner name (not trimmed, so spaces alone pass), time, and the guide
                // object only when the box is checked. The prize name, issuer and level are not
                // checked.
                if (et_content.getText().toString().trim().isEmpty()) {
                    Util.toast("请输入获奖信息");
                } else if (TextUtils.isEmpty(et_teacher_name.getText().toString())) {
                    Util.toast("获奖人姓名不能为空");
                } else if (tv_prize_time.getText().toString().trim().isEmpty()) {
                    Util.toast("请选择获奖时间");
                } else if (cb_is_guide.isChecked() && et_guide_object_name.getText().toString().isEmpty()) {
                    Util.toast("指导对象不能为空");
                } else {
                    showDialog();
                }
                break;
            case R.id.tv_delete:
                showDelDialog();
                break;
            case R.id.tv_select_teacher:
                // The list is empty until the startup query succeeds. Request code 102 is matched
                // in onActivityResult.
                if (teacherData.isEmpty()) {
                    Util.toast("未查询到老师数据");
                } else {
                    Intent toSelectTeacher = new Intent(PrizeRecordEditActivity.this, SelectTeacherActivity.class);
                    toSelectTeacher.putParcelableArrayListExtra("data", teacherData);
                    toSelectTeacher.putExtra("isMultiSelect",true);
                    startActivityForResult(toSelectTeacher, 102);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.rl_select_prize_type:
                showSelectPrizeTypeDialog();
                break;
            case R.id.rl_select_prize_time:
                dialog.show();
                break;
        }
    }

    /**
     * The dialog is built once and reused. The tapped row index becomes prizeTypeIndex directly,
     * so it is also the posted level code.
     */
    private void showSelectPrizeTypeDialog() {
        if (selectPrizeTypeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(prizeType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectPrizeTypeDialog.dismiss();
                    prizeTypeIndex = which;
                    tv_prize_type.setText(prizeType[which]);
                }
            });
            selectPrizeTypeDialog = builder.create();
        }
        selectPrizeTypeDialog.show();
    }

    /**
     * Confirming does not post anything directly. It starts the file upload, and the provider's
     * onSuccess callback calls submitData2Server.
     */
    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            public void deleteCallback(int position) {
                fileProvider.uploadFile();
            }
        });
        deleteDialog.show();
    }

    /**
     * Deletion goes to the server only after the user confirms.
     */
    private void showDelDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            public void deleteCallback(int position) {
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * Posts the form. A "code" of "0" returns result 1 to the calling screen and closes this one;
     * any other code shows a failure toast and leaves the form open.
     */
    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                Util.hideProgress();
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
     * Builds the save request. In edit mode it adds the record id and uses action "38"; in add
     * mode it uses action "37". teacherid comes from teacherId, while "name" is whatever the
     * winner field currently shows.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if (bean != null) {
            req.put("id", bean.getId());
            req.put("action", "38");
        } else {
            req.put("action", "37");
        }
        req.put("awardsname", et_prize_name.getText().toString());
        req.put("type", String.valueOf(typeIndex));
        req.put("awardstype", String.valueOf(prizeTypeIndex));
        req.put("teacherid", teacherId);
        req.put("issuing", et_authority.getText().toString());
        req.put("awardsinformation", et_content.getText().toString());
        req.put("awardstime", tv_prize_time.getText().toString());
        req.put("fileurl", fileProvider.getFileUrl());
        req.put("file", fileProvider.getFileName());
        req.put("remarks", et_remark.getText().toString());

        req.put("name", et_teacher_name.getText().toString());  //获奖人姓名
        req.put("addname", et_guide_object_name.getText().toString());
        return req;
    }

    /**
     * Sends the delete request. Success sets result 1 and closes, the same as saving.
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
     * Uses bean without a null check. The delete button is only shown and wired in edit mode,
     * where bean is not null.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", "39");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        return req;
    }

    /**
     * Called once from onCreate. A non-"0" code or a network error leaves teacherData empty, so
     * the picker button then shows a toast instead of opening.
     */
    private void queryTeacherDataByServer() {
        Util.showProgress(this, null);
        JSONObject jsonObject = getTeacherParams().getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryTeacherDataByServer: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    doOrganizationResult(response);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Reads "body" as an array of organizations, each with a "teacherInfo" array. Teachers with an
     * empty id are skipped, but an organization is still added even if it has no teachers. If
     * "teacherInfo" is missing, a JSONException stops the loop, and only the organizations added
     * before it stay in the list.
     */
    private void doOrganizationResult(JSONObject response) {
        try {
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
                    if (!TextUtils.isEmpty(id)) {
                        OTeacherInfoBean teacherInfoBean = new OTeacherInfoBean();
                        teacherInfoBean.setId(teacherObject.optString("id"));
                        teacherInfoBean.setName(teacherObject.optString("name"));
                        teacherInfoBean.setMobile(teacherObject.optString("mobile"));
                        teacherInfoBean.setIcon(teacherObject.optString("icon"));

                        bean.addTeacherInfoBeans(teacherInfoBean);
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
        // Every result goes to the file provider first, so it can handle its own file-selection
        // code. The switch then handles the teacher picker.
        fileProvider.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 102:
                if (data != null) {
                    ArrayList<OrganizationBean> organizationBeanList = data.getParcelableArrayListExtra("data");
                    if (organizationBeanList != null) {
                        // The returned list replaces teacherData and carries each teacher's
                        // checked state. The selection is rebuilt from scratch; duplicates are
                        // found with HelpTeacherBean's equals. runCount counts every teacher
                        // visited and is only logged.
                        teacherData = organizationBeanList;
                        int runCount = 0;
                        selectTeachers.clear();
                        for (int i = 0; i < organizationBeanList.size(); i++) {
                            List<OTeacherInfoBean> oTeacherInfoBeans = organizationBeanList.get(i).getoTeacherInfoBeans();
                            if (oTeacherInfoBeans.size() == 0) {
                                continue;
                            }
                            for (int j = 0; j < oTeacherInfoBeans.size(); j++) {
                                runCount++;
                                if (oTeacherInfoBeans.get(j).isSelect()) {
                                    HelpTeacherBean bean = new HelpTeacherBean();
                                    bean.setManagerId(oTeacherInfoBeans.get(j).getId());
                                    bean.setManagerName(oTeacherInfoBeans.get(j).getName());
                                    if (!selectTeachers.contains(bean)) {
                                        selectTeachers.add(bean);
                                    }
                                }
                            }
                        }
                        LogUtil.i(TAG, "setSelectItem:selectCount=" + selectTeachers.size()
                                + ",runCount=" + runCount);

                        et_teacher_name.setText(getSelectHelpTeacherNames());
                        // Ids are joined with ";" and the trailing separator is dropped: ids 12
                        // and 34 give "12;34". If nothing is selected, teacherId keeps its old
                        // value while the name field becomes empty, so saving is then stopped by
                        // the name check.
                        if (!selectTeachers.isEmpty()) {
                            String ids = "";
                            for (HelpTeacherBean t : selectTeachers) {
                                ids += t.getManagerId() + ";";
                            }
                            teacherId = ids.substring(0, ids.length() - 1);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Joins the selected names with ";", without a trailing separator. An empty selection returns
     * "".
     */
    private String getSelectHelpTeacherNames() {
        String names = "";
        for (HelpTeacherBean bean : selectTeachers) {
            names += bean.getManagerName() + ";";
        }
        if (names.endsWith(";")){
            names = names.substring(0, names.length() - 1);
        }
        return names;
    }

    /**
     * Every close, including after a save or delete, uses the left-to-right exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Page start, resume and an event for the analytics agent, keyed by the version prefix plus
     * this class name. onPause closes the same page key.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

}
