/*
 * Builds the screen for adding a new student or editing an existing one, depending on whether a
 * StudentInfoBean arrives in the launching intent. In edit mode it fills the form from the bean,
 * shows a QR image built from the student's identifiers and offers face settings, plus delete and
 * password reset for users with class-management rights. Saving is a chain: the save button runs
 * checkData, a confirmation dialog starts the photo upload, and only the provider's onSuccess
 * callback posts the form to the server. Delete and reset each post their own request after a
 * confirmation dialog. Contact and class pickers, and the photo provider, return their results
 * through onActivityResult.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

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
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.norneren.util.Base64Utils;
import com.norneren.util.QRUtil;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Single click handler for every tappable view; onClick dispatches on view id.
 */
public class StudentEditActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = StudentEditActivity.class.getSimpleName();

    private ImageView iv_select_contacts;
    private RelativeLayout rl_select_class;
    private TextView tv_delete;
    private TextView tv_class_name;
    private EditText et_student_name;
    private EditText et_parent_phone;
    private EditText et_student_id;
    private EditText et_student_imei;
    private RadioGroup rg_sex;
    private RadioButton rb_sex_boy, rb_sex_girl;
    private ImageView iv_qr;
    private ImageView iv_student_head_icon;

    /**
     * Null means add mode and non-null means edit mode; both the UI setup and getParams_2 branch
     * on this.
     */
    private StudentInfoBean bean; // 学生信息
    private UploadOnePhotoProvider provider; // 上传头像图片提供者

    /**
     * Read by getParams_2 to send "男" for 0 and "女" for 1; kept in step with the radio buttons by
     * listener_sex.
     */
    private int checkIndex_sex = 0; // 性别：0 男，1 女
    /**
     * Class id and name must both be non-empty before checkData lets a save through; they can come
     * from the intent, the app's selected class in add mode, or the class picker.
     */
    private String classid;
    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_edit);
        initView();
    }

    private void initView() {
        // The class extras are read first, but in add mode they are overwritten by the app's
        // currently selected class when one exists.
        bean = getIntent().getParcelableExtra("bean");
        className = getIntent().getStringExtra("classname");
        classid = getIntent().getStringExtra("classid");

        TextView tv_common_title = (TextView)findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        et_student_name = (EditText)findViewById(R.id.et_student_name); // 学生姓名
        et_parent_phone = (EditText)findViewById(R.id.et_parent_phone); // 家长手机号
        iv_select_contacts = (ImageView)findViewById(R.id.iv_select_contacts);// 选择联系人

        rl_select_class = (RelativeLayout)findViewById(R.id.rl_select_class);
        tv_class_name = (TextView)findViewById(R.id.tv_class_name);

        et_student_id = (EditText)findViewById(R.id.et_student_id);       // 学号
        et_student_imei = (EditText)findViewById(R.id.et_student_imei);   // IMEI码

        tv_delete = (TextView)findViewById(R.id.tv_delete);

        rg_sex = (RadioGroup)findViewById(R.id.rg_sex); // 性别
        rb_sex_boy = (RadioButton)findViewById(R.id.rb_sex_boy);
        rb_sex_girl = (RadioButton)findViewById(R.id.rb_sex_girl);

        iv_qr = (ImageView)findViewById(R.id.iv_qr); // 学生信息二维码

        iv_student_head_icon = (ImageView)findViewById(R.id.iv_student_head_icon); // 学生头像
        TextView tv_reset_password = (TextView)findViewById(R.id.tv_reset_password); // 重置密码
        TextView tv_face_switch = (TextView)findViewById(R.id.tv_face_switch);

        et_student_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_student_id.setFilters(new InputFilter[]{new EmojiFilter()});
        et_student_imei.setFilters(new InputFilter[]{new EmojiFilter()});

        rl_select_class.setOnClickListener(this);
        iv_select_contacts.setOnClickListener(this);
        tv_reset_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The provider is created before the mode branch because edit mode immediately asks it to
        // display the existing photo.
        initProvider();

        // Add mode hides reset, delete and face settings, since those need an existing student.
        if (bean == null) {
            tv_reset_password.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            tv_face_switch.setVisibility(View.GONE);
            tv_common_title.setText("添加学生");
            rg_sex.setOnCheckedChangeListener(listener_sex);
            Classes classes = LemiApp.getInstance().getSelClass();
            if (classes != null) {
                className = classes.getClassname();
                classid = classes.getClassid();
                tv_class_name.setText(className==null ? "" : className);
            }
        }
        else {

            // Delete and reset are wired up only for users with class-management rights; otherwise
            // the views stay hidden and have no listener.
            if (LemiApp.getInstance().isClassManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);

                tv_reset_password.setVisibility(View.VISIBLE);
                tv_reset_password.setOnClickListener(this);

            }
            else {
                tv_delete.setVisibility(View.GONE);
                tv_reset_password.setVisibility(View.GONE);
            }

            tv_common_title.setText("编辑学生信息");

            tv_face_switch.setVisibility(View.VISIBLE);
            tv_face_switch.setOnClickListener(this);

            et_student_name.setText(bean.getStudentName() == null ? "" : bean.getStudentName()); // 学生昵称
            et_parent_phone.setText(bean.getMobile() == null ? "" : bean.getMobile());

            tv_class_name.setText(className==null ? "" : className);

            et_student_id.setText(bean.getStuno() == null ? "" : bean.getStuno());
            et_student_imei.setText(bean.getImei() == null ? "" : bean.getImei());

            provider.displayImageByUrl(bean.getPhotourl(), Util.getDisplayImageOptionsForStudent());

            // 初始化学生性别
            rg_sex.setOnCheckedChangeListener(null);
            checkIndex_sex = 0;
            if ("女".equals(bean.getSex()) ) {
                checkIndex_sex = 1;
                rb_sex_girl.setChecked(true);
            } else {
                rb_sex_boy.setChecked(true);
            }

            // The colors are applied directly because the listener was detached while the initial
            // button was checked; it is reattached next so only later user taps update
            // checkIndex_sex. Example: bean sex "女" gives index 1, the girl button checked and
            // shown in red.
            setTypeRadioCheck(checkIndex_sex);

            rg_sex.setOnCheckedChangeListener(listener_sex);

            // The QR payload combines a fixed first argument, the logged-in user's sid, the
            // student's tid and nickname; it is drawn as a 400 by 400 bitmap, and its container is
            // shown only in edit mode.
            String text = Base64Utils.encode("1",
                    LemiApp.getInstance().getMy().getSid(),
                    bean.getTid(),
                    bean.getNickname());

            LogUtil.i(TAG, "学生信息密文："+text);
            iv_qr.setImageBitmap(QRUtil.createImage(text, 400, 400));

            findViewById(R.id.ll_qr).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Configures the provider for exactly one photo stored at index 0 under the "base/" path key;
     * the avatar view serves as both its display and its trigger.
     */
    private void initProvider() {
        provider = new UploadOnePhotoProvider(this, iv_student_head_icon, iv_student_head_icon);
        provider.setEnable(true);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("base/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The camera result comes back through onActivityResult, which forwards every
                // result to the provider.
                StudentEditActivity.this.startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {

            }

            @Override
            public void onSuccess() {
                // This is the only place the form is sent; onFailed is empty, so when the provider
                // reports failure nothing further is submitted.
                submitData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private RadioGroup.OnCheckedChangeListener listener_sex = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Any checked id other than the two buttons falls back to index 0.
            int index = 0;
            switch (checkedId) {
                case R.id.rb_sex_boy:
                    index = 0;
                    break;
                case R.id.rb_sex_girl:
                    index = 1;
                    break;
            }

            // Only a real change updates the stored index and recolors, so a repeated check of the
            // same button does nothing.
            if (checkIndex_sex != index) {
                checkIndex_sex = index;
                setTypeRadioCheck(index);
            }

        }

    };

    /**
     * Resets both buttons to the normal color, then highlights the one matching index; an index
     * other than 0 or 1 leaves both plain.
     */
    private void setTypeRadioCheck(int index) {
        rb_sex_boy.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_sex_girl.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if (index == 0)
            rb_sex_boy.setTextColor(getResources().getColor(R.color.red_light));
        else if (index == 1)
            rb_sex_girl.setTextColor(getResources().getColor(R.color.red_light));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            // The chosen class is read back in onActivityResult under LemiActivity.SELECT_CLASS.
            case R.id.rl_select_class:
                // 选择班级
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;

            case R.id.tv_right:
                checkData();
                break;

            case R.id.tv_delete:
                // 删除学生数据
                showDeleteStudentDialog();
                break;

            case R.id.iv_select_contacts: // 手机号选择联系人
                Intent contactIntent = new Intent(Intent.ACTION_PICK);
                contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // Request code 0 is the contact-pick case handled in onActivityResult.
                startActivityForResult(contactIntent, 0);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.tv_face_switch: // 人脸设置
                Intent toFaceSetting = new Intent(this, StudentFaceSettingActivity.class);
                // The face settings button is only visible in edit mode, so bean is non-null here.
                toFaceSetting.putExtra("bean", bean);
                startActivity(toFaceSetting);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.tv_reset_password:
                resetPassword();
                break;

        }
    }

    /**
     * Checks run in order: name, phone length, then class; the first failure shows a toast and
     * stops. Example: a 10-digit phone passes the name check but is rejected here, and the class
     * is never checked.
     */
    private void checkData() {

        String name = et_student_name.getText().toString().trim();
        if (Util.containsEmojiOrIsEmpty(name)) {
            Util.toast("名字不能为空或者含有表情字符");
            return;
        }

        String phone = et_parent_phone.getText().toString().trim();
        if (phone.length()!=11) {
            Util.toast("手机号码必须为11位");
            return;
        }

        if (TextUtils.isEmpty(classid) || TextUtils.isEmpty(className)) {
            Util.toast("请选择学生所在班级");
            return;
        }

        showSubmitDataDialog();
    }

    /**
     * Confirming does not post the form directly; it starts the photo upload, and submission
     * follows from the provider's onSuccess callback.
     */
    private void showSubmitDataDialog() {
        DeleteDialog dialog = new DeleteDialog(this);
        dialog.showOneButtonSetText("确定", "是否确定保存？");
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                provider.uploadPhoto();
            }
        });
        dialog.show();
    }

    private void showDeleteStudentDialog() {
        DeleteDialog dialog = new DeleteDialog(this);
        dialog.showOneButtonSetText("确定", "是否确定删除学生？");
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                deleteStudentData2Server();
            }
        });
        dialog.show();
    }

    /**
     * The dialog warns that the password returns to its initial value; the request is sent only if
     * the user confirms.
     */
    private void resetPassword() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "重置成功后将恢复初始密码123456，是否继续？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                resetPasswordByServer();
            }
        });
        deleteDialog.show();
    }

    private void resetPasswordByServer() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);

        JSONObject jsonObject = getResetPasswordParams().getJsonObject();
        LogUtil.d(TAG, "resetPasswordByServer: requestParams=" + jsonObject);
        MyRequest.requestPost("https://www.school-app.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "resetPasswordByServer: response=" + response);
                // Only code "0" counts as success; any other code, or a missing one (optString
                // gives ""), shows the failure toast.
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast(R.string.reset_password_succeeful);
                } else {
                    Util.toast(R.string.reset_password_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    /**
     * Student id, mobile and the new password are added only when bean is non-null; the reset
     * button is only wired up in edit mode.
     */
    private JsonRequest getResetPasswordParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "12");
        req.put("action", "6");
        req.put("cid", LemiApp.getInstance().getCid());

        if (bean != null) {
            req.put("tid", bean.getTid());
            req.put("mobile", bean.getMobile());
            req.put("newPwd", "123456");
        }

        return req;
    }

    /**
     * 上传数据到服务器
     */
    private void submitData2Server() {
        // On success the screen returns result code 1 and closes; on a non-"0" code or a network
        // error it stays open so the user can try again.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);

                // The progress indicator is hidden on every path before the result is shown.
                String code = response.optString("code");

                Util.hideProgress();
                if ("0".equals(code)) {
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
     * 创建上传学生数据标准的请求参数
     */
    private JsonRequest getParams_2() {
        // Action "13" is sent when adding and "14" with the student's tid as "id" when editing;
        // the remaining fields are the same in both modes.
        JsonRequest req = new JsonRequest();

        req.put("cmd", "96");
        if (bean == null)
            req.put("action", "13");
        else {
            req.put("action", "14");
            req.put("id", bean.getTid());
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // Text fields are sent as typed, without the trimming checkData applies when validating.
        req.put("nickname", et_student_name.getText().toString());
        req.put("classid", classid);
        req.put("mobile", et_parent_phone.getText().toString());
        req.put("stuno", et_student_id.getText().toString());
        req.put("imei", et_student_imei.getText().toString());
        req.put("sex", checkIndex_sex==0 ? "男" : "女");
        // The photo URLs come from the provider after its upload has succeeded.
        req.put("photourl", provider.getUrls());
        return req;
    }

    /**
     * 提交服务器删除学生数据
     */
    private void deleteStudentData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getDelParams().getJsonObject();
        LogUtil.d(TAG, "deleteStudentData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "deleteStudentData2Server: response=" + response);

                String code = response.optString("code");

                Util.hideProgress();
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
     * 删除学生数据的参数
     */
    private JsonRequest getDelParams() {
        // Dereferences bean without a check; this is reached only through the delete button, which
        // is wired up only in edit mode.
        JsonRequest req = new JsonRequest();

        req.put("cmd", "96");
        req.put("action", "15");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getTid());

        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The provider sees every result first, before the null-data check, so it can handle photo
        // results that return no intent data.
        super.onActivityResult(requestCode, resultCode, data);

        if (provider!=null)
            provider.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns no data, so both cases below are skipped.
        if (data==null) // 没有返回数据
            return;

        switch (requestCode) {
            case 0: {  // 本地联系人选择
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // The picked contact's row is read for its id and its has-number flag.
                    Cursor c =  managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        String phone = null;
                        // The provider reports the flag as "1" when the contact has a number; it
                        // is turned into a boolean string for parseBoolean below.
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1"))
                            hasPhone = "true";
                        else
                            hasPhone = "false";

                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        if (Boolean.parseBoolean(hasPhone)) {
                            // Only the first phone row of the contact is used; a contact with
                            // several numbers gives whichever row the query returns first.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                            if (phones != null) {
                                if (phones.moveToNext())
                                    phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phones.close();
                            }
                        }

                        // Dashes and spaces are removed only when one appears after the first
                        // character. Example: "555-01 23" becomes "5550123", which checkData would
                        // then reject as not 11 digits.
                        if (phone != null && phone.indexOf("-")>0)
                            phone = phone.replaceAll("-", "");

                        if (phone != null && phone.indexOf(" ")>0)
                            phone = phone.replaceAll(" ", "");

                        // If no number was found, phone is still null when it is written to the
                        // field.
                        et_parent_phone.setText(phone);
                    }
                }
            }
            break;

            case LemiActivity.SELECT_CLASS: { // 选择的班级
                String classid = data.getStringExtra("classid");
                String className = data.getStringExtra("classname");

                // The class changes only when the picker returns a non-empty id that differs from
                // the current one; re-picking the same class leaves the name untouched.
                if (!TextUtils.isEmpty(classid) && !classid.equals(this.classid)) {
                    this.classid = classid;
                    this.className = className;
                    tv_class_name.setText(className);
                }
            }
            break;
        }
    }

    @Override
    public void finish() {
        // Every close, including after a save or delete, plays the left-to-right exit animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the version prefix plus TAG as its key; onPause ends the same page
        // key, so the two calls stay paired.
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
