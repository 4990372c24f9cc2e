/*
 * Lets a teacher register a student's injury. The teacher picks the student on another screen,
 * chooses a body part and an injury type from fixed lists, picks a time, types the location and
 * the handling notes, attaches one photo and submits. Tapping submit runs checkData, which on
 * success starts the photo provider's upload; only the provider's onSuccess callback calls
 * submitData2Server, which builds the request from the current view texts, the chosen StudentBean
 * and the provider's URLs. The chosen student comes back through onActivityResult, which also
 * forwards every result to the provider. Leaving, by the back arrow or the system back key, always
 * goes through the confirm dialog.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectLabelDialog2;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         -------- 受伤登记
 */

public class InjuredAddActivity extends LemePLVBaseActivity {

    /**
     * Serves as the log tag, the request tag passed to MyRequest, and the suffix of the analytics
     * page and event names.
     */
    private String TAG = "InjuredAddActivity";
    private ImageView back;
    private TextView mFinish;
    private TextView tv_common_title;

    private EditText et_injured_loc, et_injured_handle;
    private TextView tv_student_name, tv_student_class,tv_injured_position, tv_injured_type, tv_injured_time;
    private ImageView iv_course_cover;
    /**
     * Null until the selection screen returns a student; checkData blocks submission while it is
     * null, and getParams_2 reads the id, class id and name from it.
     */
    private StudentBean studentBean;
    /**
     * The only source of the time text, and so of the opertime value that gets sent.
     */
    private TimePickerView pvTime;
    private DeleteDialog backDialog;

    private SelectLabelDialog2 selectInjuredPositionDialog;
    private SelectLabelDialog2 selectInjuredTypeDialog;
    private UploadOnePhotoProvider provider;

    /**
     * Built lazily and cached by getPositionList and getTypeList; only the label text of a chosen
     * entry reaches the request, never its id.
     */
    private List<LabelBean> mPositionList,mTypeList;
    /**
     * Passed to setResult as the result code on a successful save, so the launching screen
     * receives resultCode 2.
     */
    public static final int REQUESTCODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_injured_add);
        initActivity();
    }

    @Override
    protected void initData() {
        // Both dialogs must exist before any click, because onClick and onBackPressed use pvTime
        // and backDialog without null checks.
        initDateDialog();
        initBackDialog();
    }

    private void initDateDialog() {
        // 时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        // Opens on the current moment; the wheels do not wrap around, and the picker can be
        // dismissed without choosing.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                //最小单位是分钟
                tv_injured_time.setText(LemePLVBaseActivity.getTime(date,"yyyy-MM-dd HH:mm"));
            }
        });
    }

    private void initBackDialog() {
        backDialog = new DeleteDialog(this);
        // One-button dialog whose callback ignores the index, so pressing it always leaves without
        // saving.
        backDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        backDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int index) {
                // The keyboard is hidden before the screen closes, and the closing animation
                // matches the back transition used elsewhere.
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void initView() {
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_student_class = (TextView) findViewById(R.id.tv_student_class);
        tv_injured_position = (TextView) findViewById(R.id.tv_injured_position);
        tv_injured_time = (TextView) findViewById(R.id.tv_injured_time);
        tv_injured_type = (TextView) findViewById(R.id.tv_injured_type);
        et_injured_loc = (EditText) findViewById(R.id.et_injured_loc);
        et_injured_handle = (EditText) findViewById(R.id.et_injured_handle);
        iv_course_cover = (ImageView) findViewById(R.id.iv_course_cover);
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("受伤登记");
        // Both free-text fields reject emoji input through the same filter type.
        et_injured_loc.setFilters(new InputFilter[]{new EmojiFilter()});
        et_injured_handle.setFilters(new InputFilter[]{new EmojiFilter()});
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        // The shared title bar's right-hand text is reused as the submit button.
        mFinish.setText("提交");
        initProvider();
    }

    private void initProvider() {
        // The provider owns the single photo slot shown in iv_course_cover; the settings below
        // limit it to one picture at index 0 under the "other/" path key.
        provider = new UploadOnePhotoProvider(this, iv_course_cover, iv_course_cover);
        provider.setMaxPhotoCount(1);  //设置最大图片数量
        provider.setPictureIndex(0);
        provider.setUrlPathKey("other/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                //执行拍照动作
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {
                startActivityForResult(intent, LemiActivity.ZOOM_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // This is the only caller of submitData2Server: the form is posted after the
                // upload reports success, so getParams_2 reads provider.getUrls() once the upload
                // has finished.
                submitData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void setListenerToView() {
        tv_student_name.setOnClickListener(this);
        tv_injured_position.setOnClickListener(this);
        tv_injured_time.setOnClickListener(this);
        tv_injured_type.setOnClickListener(this);
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed before every click, including those that open a dialog or picker.
        hideSoftInputView();
        switch (view.getId()) {
            case R.id.back:
                backDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_student_name:
                // Passes the current selection; the chosen student returns in onActivityResult
                // with resultCode 1.
                SelectSingleStudentActivity.navigation(this,studentBean,null);
                break;
            case R.id.tv_injured_position:
                // Created on first tap and reused afterwards, so the list and the callback are set
                // up only once.
                if (selectInjuredPositionDialog == null) {
                    selectInjuredPositionDialog = new SelectLabelDialog2(this, getPositionList());
                    selectInjuredPositionDialog.setCanceledOnTouchOutside(true);
                    selectInjuredPositionDialog.setListenerCallback(new SelectLabelDialog2.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(String id,String label) {
                            // Only the label is kept; the id and the LabelBean overload are
                            // ignored here.
                            tv_injured_position.setText(label);
                        }

                        @Override
                        public void setSelectCallback(LabelBean labelBean) {
                        }
                    });
                }
                // The isShowing guard stops a second tap from reopening the dialog; the currently
                // shown label, empty before the first choice, is passed in.
                if (selectInjuredPositionDialog != null && !selectInjuredPositionDialog.isShowing()) {
                    selectInjuredPositionDialog.showSelectDialog(tv_injured_position.getText().toString().trim());
                }
                break;
            case R.id.tv_injured_type:
                if (selectInjuredTypeDialog == null) {
                    selectInjuredTypeDialog = new SelectLabelDialog2(this, getTypeList());
                    selectInjuredTypeDialog.setCanceledOnTouchOutside(true);
                    selectInjuredTypeDialog.setListenerCallback(new SelectLabelDialog2.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(String id,String label) {
                            tv_injured_type.setText(label);
                        }

                        @Override
                        public void setSelectCallback(LabelBean labelBean) {
                        }
                    });
                }
                // Same lazy creation and guard as the position dialog, using the type list.
                if (selectInjuredTypeDialog != null && !selectInjuredTypeDialog.isShowing()) {
                    selectInjuredTypeDialog.showSelectDialog(tv_injured_type.getText().toString().trim());
                }
                break;
            case R.id.tv_injured_time:
                // Guard against showing the picker again while it is open.
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order (time, student, position, type, location) and stops at
     * the first missing one with a toast; the remark and the photo are not checked here. For
     * example, if both the time and the student are missing, only the time toast appears.
     */
    private void checkData() {
        if (TextUtils.isEmpty(tv_injured_time.getText().toString().trim())) {
            Util.toast("登记时间还没填写哦");
        } else if (studentBean==null) {
            Util.toast("登记学生还没选择哦");
        } else if (TextUtils.isEmpty(tv_injured_position.getText().toString().trim())) {
            Util.toast("受伤部位还没选择哦");
        } else if (TextUtils.isEmpty(tv_injured_type.getText().toString().trim())) {
            Util.toast("受伤类型还没选择哦");
        } else if (TextUtils.isEmpty(et_injured_loc.getText().toString().trim())) {
            Util.toast("受伤地点还没填写哦");
        } else {
            // The request is not sent here; it follows from the provider's onSuccess callback.
            provider.uploadPhoto();
        }
    }

    /**
     * Posts the form and reads only the "code" field of the response: the string "0" means saved;
     * any other value keeps the screen open with a failure toast.
     */
    private void submitData2Server() {
        // 提交数据
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + jsonObject);
                hideSoftInputView();
                try {
                    // If "code" is absent, getString throws JSONException, which is caught below
                    // and shown as a save failure.
                    if ("0".equals(jsonObject.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        // Result code 2 tells the caller that a record was saved, for example so
                        // it can refresh its list.
                        setResult(REQUESTCODE);
                        finish();
                    } else {
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                // On a network error the form stays as entered, so the teacher can tap submit
                // again.
                Util.hideProgress();
                volleyError.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Requires a non-null studentBean, which checkData guarantees before the upload starts. Every
     * text value is trimmed.
     */
    private JsonRequest getParams_2() {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "86");
        jsonRequest.put("action", ActionUtils.ACTION_TWO);
        jsonRequest.put("tid", studentBean.getId());
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("classid",studentBean.getClassid());
        jsonRequest.put("opertime", tv_injured_time.getText().toString().trim());
        jsonRequest.put("stuname", studentBean.getName());
        jsonRequest.put("sid", getApp().getMy().getSid());  // 教师id
        jsonRequest.put("position", tv_injured_position.getText().toString().trim());
        jsonRequest.put("bruisetype",tv_injured_type.getText().toString().trim());
        jsonRequest.put("location", et_injured_loc.getText().toString().trim());
        // The photo URLs are taken from the provider after its upload has completed.
        jsonRequest.put("imgPath",provider.getUrls());
        // The remark is optional and is sent as an empty string when left blank.
        jsonRequest.put("remark",et_injured_handle.getText().toString().trim());
        return jsonRequest;
    }

    //部位
    private List<LabelBean> getPositionList() {
        // Built on the first call; the same instance is handed to the dialog. It holds 18 entries
        // with ids "1" to "18" in display order, and the last one is the catch-all.
        if (mPositionList==null) {
            mPositionList = new ArrayList<LabelBean>();
            mPositionList.add(new LabelBean("1","头部"));
            mPositionList.add(new LabelBean("2","前额"));
            mPositionList.add(new LabelBean("3","后头"));
            mPositionList.add(new LabelBean("4","眼睛"));
            mPositionList.add(new LabelBean("5","耳朵"));
            mPositionList.add(new LabelBean("6","鼻子"));
            mPositionList.add(new LabelBean("7","嘴巴"));
            mPositionList.add(new LabelBean("8","脸蛋"));
            mPositionList.add(new LabelBean("9","颈部"));
            mPositionList.add(new LabelBean("10","肩膀"));
            mPositionList.add(new LabelBean("11","背中"));
            mPositionList.add(new LabelBean("12","胸部"));
            mPositionList.add(new LabelBean("13","腹部"));
            mPositionList.add(new LabelBean("14","腰部"));
            mPositionList.add(new LabelBean("15","臀部"));
            mPositionList.add(new LabelBean("16","膝盖"));
            mPositionList.add(new LabelBean("17","大腿"));
            mPositionList.add(new LabelBean("18","其他"));
        }
        return mPositionList;
    }

    //类型
    private List<LabelBean> getTypeList() {
        // Nine entries with ids "1" to "9"; built once and then cached like the position list.
        if (mTypeList==null ) {
            mTypeList = new ArrayList<LabelBean>();
            mTypeList.add(new LabelBean("1","扎伤"));
            mTypeList.add(new LabelBean("2","割伤"));
            mTypeList.add(new LabelBean("3","裂口"));
            mTypeList.add(new LabelBean("4","磨伤"));
            mTypeList.add(new LabelBean("5","烫伤"));
            mTypeList.add(new LabelBean("6","打伤"));
            mTypeList.add(new LabelBean("7","扭伤"));
            mTypeList.add(new LabelBean("8","骨折"));
            mTypeList.add(new LabelBean("9","其它"));
        }
        return mTypeList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the provider first so it can handle the camera and zoom codes. A
        // student selection is recognised only by resultCode 1 with data present, whatever the
        // requestCode.
        provider.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1&&data!=null) {
            // The student arrives as the parcelable "bean" extra; its name and nickname fill the
            // two labels.
            studentBean = (StudentBean) data.getParcelableExtra("bean");
            if (studentBean!=null) {
                tv_student_name.setText(studentBean.getName());
                tv_student_class.setText(studentBean.getNickname());
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key also requires confirmation, through the same dialog as the back
        // arrow.
        backDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is keyed by mxVersion plus TAG and is paired with the page end
        // in onPause.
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
