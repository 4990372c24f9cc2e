/*
 * Edits a school's profile: it fills the name, system name, motto, introduction, two images,
 * sign-in location, fence radius and three two-way choices from a SchoolBean passed in the intent,
 * then posts the edited values to a JSON service. Saving runs as a chain: the title-bar save
 * button checks the fields, a confirm dialog starts photoProvider.uploadPhoto, and the provider's
 * onSuccess callback calls saveData2Server, which builds the request from the current views. The
 * sign-in location comes back from SOSOLocationActivity through onActivityResult. The three int
 * index fields are shared by the radio listeners, the highlight methods and the request builder.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mibase.bean.SchoolBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadPhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SOSOLocationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MiBaseSchoolEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag, as the Volley request tag and as the suffix of the Umeng page name.
     */
    private String TAG = MiBaseSchoolEditActivity.class.getSimpleName();
    /**
     * Null when the intent has no "bean" extra; the views then stay empty, and the image checks in
     * onClick require both images to be picked.
     */
    private SchoolBean bean;

    private EditText et_school_name, et_system_name, et_school_motto, et_intro, et_sign_fence;
    private TextView tv_sign_location;
    private ImageView iv_logo;
    private ImageView iv_single;
    private UploadPhotoProvider photoProvider;
    /**
     * Stays null until the bean has numeric lat and lng or the location picker returns one; while
     * it is null, lat, lng, address and r are left out of the save request.
     */
    private LatLngInfo myLatLngInfo;
    private RadioGroup rg_register,rg_show_teacher_count,rg_course_order_type;
    private RadioButton rb_register_open,rb_register_close;
    private RadioButton rb_show_teacher_count_open,rb_show_teacher_count_close;
    private RadioButton rb_course_order_type_day,rb_course_order_type_time;

    /**
     * Each index is 0 or 1 and is sent as "0" or "1"; the defaults 1, 1 and 0 apply only when no
     * bean is given.
     */
    private int checkRegisterIndex = 1;
    private int checkShowCountIndex = 1;
    private int ecdmMethodIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_school_edit);
        initView();
    }

    private void initView() {
        // Must be read before initSchoolInfo2View runs at the end of this method, which copies it
        // into the views.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.edit_school_info);

        et_school_name = (EditText) findViewById(R.id.et_school_name);
        et_system_name = (EditText) findViewById(R.id.et_system_name);
        et_school_motto = (EditText) findViewById(R.id.et_school_motto);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_single = (ImageView) findViewById(R.id.iv_single);
        et_intro = (EditText) findViewById(R.id.et_intro);
        tv_sign_location = (TextView) findViewById(R.id.tv_sign_location);
        et_sign_fence = (EditText) findViewById(R.id.et_sign_fence);

        rg_register = findViewById(R.id.rg_register);
        rb_register_open = findViewById(R.id.rb_register_open);
        rb_register_close = findViewById(R.id.rb_register_close);

        rg_show_teacher_count = findViewById(R.id.rg_show_teacher_count);
        rb_show_teacher_count_open = findViewById(R.id.rb_show_teacher_count_open);
        rb_show_teacher_count_close = findViewById(R.id.rb_show_teacher_count_close);

        rg_course_order_type = findViewById(R.id.rg_course_order_type);
        rb_course_order_type_day = findViewById(R.id.rb_course_order_type_day);
        rb_course_order_type_time = findViewById(R.id.rb_course_order_type_time);

        et_school_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_system_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_school_motto.setFilters(new InputFilter[]{new EmojiFilter()});
        et_intro.setFilters(new InputFilter[]{new EmojiFilter()});

        // Only manage roles get the save button, and it is the only way to reach showDialog and
        // the upload/save chain.
        if (LemiApp.getInstance().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        tv_sign_location.setOnClickListener(this);
        // List order fixes the slot numbers: slot 0 is the logo and slot 1 the single photo,
        // matching displayImageByUrl(0/1), getImageItem(0/1) and getUrl(0/1).
        List<ImageView> viewList = new ArrayList<>();
        viewList.add(iv_logo);
        viewList.add(iv_single);
        photoProvider = new UploadPhotoProvider(this, viewList);
        photoProvider.setMaxPhotoCount(1);
        photoProvider.setPictureIndex(0);
        photoProvider.setUrlPathKey("base/");
        photoProvider.setCallback(new UploadPhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // The save request is sent only from here, after the upload has finished, so
                // getUrl can return the uploaded paths.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
        // Listeners are attached here, and initSchoolInfo2View detaches and reattaches them while
        // it sets the initial checks.
        rg_register.setOnCheckedChangeListener(registerListener);
        rg_show_teacher_count.setOnCheckedChangeListener(showCountListener);
        rg_course_order_type.setOnCheckedChangeListener(ecdmMethodListener);
        initSchoolInfo2View();
    }

    private RadioGroup.OnCheckedChangeListener registerListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Maps the checked id to an index, falling back to 1 for any other id; the highlight
            // is redrawn only when the index actually changes.
            int index = 1;
            switch (id) {
                case R.id.rb_register_close:
                    index = 0;
                    break;
                case R.id.rb_register_open:
                    index = 1;
                    break;
            }
            if (index != checkRegisterIndex) {
                checkRegisterIndex = index;
                setRegisterRadioCheck();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener ecdmMethodListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Unlike the other two listeners, an unknown id falls back to 0 here.
            int index = 0;
            switch (id) {
                case R.id.rb_course_order_type_day:
                    index = 0;
                    break;
                case R.id.rb_course_order_type_time:
                    index = 1;
                    break;
            }
            if (index != ecdmMethodIndex) {
                ecdmMethodIndex = index;
                setEcdmMethodRadioCheck();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener showCountListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            int index = 1;
            switch (id) {
                case R.id.rb_show_teacher_count_close:
                    index = 0;
                    break;
                case R.id.rb_show_teacher_count_open:
                    index = 1;
                    break;
            }
            if (index != checkShowCountIndex) {
                checkShowCountIndex = index;
                setShowCountRadioCheck();
            }
        }
    };

    /**
     * Resets both buttons to the neutral color, then marks the selected one; for example, index 0
     * turns the close button red and leaves the open button neutral.
     */
    private void setRegisterRadioCheck() {
        rb_register_open.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_register_close.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        if (checkRegisterIndex == 0) {
            rb_register_close.setTextColor(getResources().getColor(R.color.red_light));
        } else {
            rb_register_open.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    private void setShowCountRadioCheck() {
        rb_show_teacher_count_open.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_show_teacher_count_close.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        if (checkShowCountIndex == 0) {
            rb_show_teacher_count_close.setTextColor(getResources().getColor(R.color.red_light));
        } else {
            rb_show_teacher_count_open.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    private void setEcdmMethodRadioCheck() {
        rb_course_order_type_day.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_course_order_type_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        if (ecdmMethodIndex == 0) {
            rb_course_order_type_day.setTextColor(getResources().getColor(R.color.red_light));
        } else {
            rb_course_order_type_time.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    private void initSchoolInfo2View() {
        if (bean != null) {
            // Null bean fields become empty strings, so a missing value shows as an empty box
            // rather than being passed to setText as null.
            et_school_name.setText(bean.getSname() == null ? "" : bean.getSname());
            et_system_name.setText(bean.getSystemname() == null ? "" : bean.getSystemname());
            et_school_motto.setText(bean.getSchoolmotto() == null ? "" : bean.getSchoolmotto());
            et_intro.setText(bean.getSchooltext() == null ? "" : bean.getSchooltext());
            photoProvider.displayImageByUrl(0, bean.getLogo(), Util.getListviewDisplayImageOptions());
            photoProvider.displayImageByUrl(1, bean.getPhotourl(), Util.getListviewDisplayImageOptions());
            tv_sign_location.setText(bean.getAddress() == null ? "" : bean.getAddress());
            et_sign_fence.setText(bean.getR() == null ? "" : bean.getR());
            // Location is set only when both strings parse as numbers; for example, lat "31.2"
            // with lng "" leaves myLatLngInfo null, so the address is shown but not sent back on
            // save.
            if (Util.isDoubleOrFloatString(bean.getLat()) && Util.isDoubleOrFloatString(bean.getLng())) {
                myLatLngInfo = new LatLngInfo();
                myLatLngInfo.lat = Double.parseDouble(bean.getLat());
                myLatLngInfo.lng = Double.parseDouble(bean.getLng());
            }

            // Detaching the listener keeps setChecked from running it; the index is assigned
            // directly instead, and the color is applied explicitly once the listener is back.
            rg_register.setOnCheckedChangeListener(null);
            // Any value other than "0", including null, is treated as 1.
            if ("0".equals(bean.getRegisterFlag())) {
                checkRegisterIndex = 0;
                rb_register_close.setChecked(true);
            } else {
                checkRegisterIndex = 1;
                rb_register_open.setChecked(true);
            }
            rg_register.setOnCheckedChangeListener(registerListener);
            setRegisterRadioCheck();

            rg_show_teacher_count.setOnCheckedChangeListener(null);
            if ("0".equals(bean.getShowNotLevelNum())) {
                checkShowCountIndex = 0;
                rb_show_teacher_count_close.setChecked(true);
            } else {
                checkShowCountIndex = 1;
                rb_show_teacher_count_open.setChecked(true);
            }
            rg_show_teacher_count.setOnCheckedChangeListener(showCountListener);
            setShowCountRadioCheck();

            rg_course_order_type.setOnCheckedChangeListener(null);
            // A null or non-"0" value gives 1 here, even though the field's own default is 0.
            if ("0".equals(bean.getEcdmMethod())) {
                ecdmMethodIndex = 0;
                rb_course_order_type_day.setChecked(true);
            } else {
                ecdmMethodIndex = 1;
                rb_course_order_type_time.setChecked(true);
            }
            rg_course_order_type.setOnCheckedChangeListener(ecdmMethodListener);
            setEcdmMethodRadioCheck();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, so the soft keyboard is closed before navigating or showing a
        // toast.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The checks run in order, and only the first failure shows a toast; trimming
                // makes whitespace-only input count as empty, but getSaveDataParams sends the
                // untrimmed text.
                if (TextUtils.isEmpty(et_school_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_school_name);
                } else if (TextUtils.isEmpty(et_system_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_system_name);
                } else if (TextUtils.isEmpty(et_school_motto.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_school_motto);
                } else if (TextUtils.isEmpty(et_intro.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_school_intro);
                } else if (photoProvider.getImageItem(0) == null && photoProvider.getLoadCount(0) > 0
                        && (bean == null || bean.getLogo() != null)) {
                    Util.toast(R.string.please_select_school_logo);
                } else if (photoProvider.getImageItem(0) == null && photoProvider.getLoadCount(0) == 0 && bean == null) {
                    Util.toast(R.string.please_select_school_logo);
                } else if (photoProvider.getImageItem(1) == null && photoProvider.getLoadCount(1) > 0
                        && (bean == null || bean.getLogo() != null)) {
                    Util.toast(R.string.please_select_school_single);
                } else if (photoProvider.getImageItem(1) == null && photoProvider.getLoadCount(1) == 0 && bean == null) {
                    Util.toast(R.string.please_select_school_single);
                } else {
                    // Passing every check only opens the confirm dialog, and nothing is uploaded
                    // or sent until it is confirmed.
                    showDialog();
                }
                break;
            case R.id.tv_sign_location:
                Intent intent = new Intent(this, SOSOLocationActivity.class);
                intent.putExtra("isSetSOS", true);
                if (myLatLngInfo != null) {
                    intent.putExtra("latLngInfo", myLatLngInfo);
                }
                // The result is handled in onActivityResult by resultCode, not by this request
                // code.
                startActivityForResult(intent, 123);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存学校信息？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int index) {
                // The button index is ignored; confirming starts the upload, and the save follows
                // from the provider's onSuccess.
                photoProvider.uploadPhoto();
            }
        });
        deleteDialog.show();
    }

    private void saveData2Server() {
        // The progress shown here is hidden in both the success and the error callback.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // A "code" of "0" counts as success: result 1 is set for the caller and the screen
                // closes. Any other code shows a toast and keeps the screen open, so the user can
                // retry.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    setResult(1);
                    MiBaseSchoolEditActivity.this.finish();
                } else {
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error the screen stays open with its edits intact.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * cmd "99" and action "29" select the server operation; tid is always "0" and sid and cid come
     * from the app instance.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "29");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sname", et_school_name.getText().toString());
        req.put("systemname", et_system_name.getText().toString());
        req.put("schoolmotto", et_school_motto.getText().toString());
        // Slot URLs are read after the upload has finished, since this runs from the provider's
        // onSuccess.
        req.put("logo", photoProvider.getUrl(0));
        req.put("photourl", photoProvider.getUrl(1));
        req.put("schooltext", et_intro.getText().toString());
        // The four location keys go together and only when coordinates exist, so a fence radius
        // typed without a location is not sent.
        if (myLatLngInfo != null) {
            req.put("lat", String.valueOf(myLatLngInfo.lat));
            req.put("lng", String.valueOf(myLatLngInfo.lng));
            req.put("address", tv_sign_location.getText().toString());
            req.put("r", et_sign_fence.getText().toString());
        }
        // Uses the same "0"/"1" encoding that initSchoolInfo2View reads back from the bean.
        req.put("registerFlag", String.valueOf(checkRegisterIndex));
        req.put("showNotLevelNum", String.valueOf(checkShowCountIndex));
        req.put("ecdmMethod", String.valueOf(ecdmMethodIndex));
        return req;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The provider gets every result first, so photo results reach it whatever the switch
        // below does.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case SOSOLocationActivity.RESULT_LOCATION://定位地址
                if (data != null) {
                    // Replaces the stored coordinates with whatever the picker returned, and the
                    // shown address follows it, with a null address shown as empty; when data is
                    // null, both stay unchanged.
                    myLatLngInfo = (LatLngInfo) data.getSerializableExtra("latLngInfo");
                    String tmpAddress = data.getStringExtra("location");
                    tv_sign_location.setText(tmpAddress == null ? "" : tmpAddress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the left-to-right exit animation on every close, both after a save and on back.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG, and it must match the onPageEnd call in
        // onPause so the Umeng page timing pairs up.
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
