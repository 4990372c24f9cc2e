/*
 * Adds a new device or edits an existing one, then sends the result to the server and back to the
 * calling screen. navigation starts the screen with request code 2. initData reads the device from
 * the intent, and initView decides between add mode and edit mode depending on whether a device
 * was found. The save button runs checkData, which validates the input and calls either
 * submitSaveReq or submitUpdateReq. Each of those builds a JsonRequest with cmd "70" and a
 * different action, posts it, and finishes with result 1 (added) or 2 (updated). The scan and
 * class-picker screens come back through onActivityResult and fill in the device ID or the class
 * fields.
 */
package com.norneren.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.classbrand.bean.DeviceManagerBean;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends LemePLVBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private final static String TAG=AddDeviceActivity.class.getSimpleName();
    private View ly_scan_device;
    private TextView tv_right;
    private TextView tv_common_title;
    private EditText et_device_id;
    private RadioGroup rg_select_device;
    private View ly_device_state;
    /**
     * Holds BANPAI_TYPE or XIAOPAI_TYPE and starts as BANPAI_TYPE, so a new device begins with the
     * class row required. The value decides whether checkData demands a class and whether the
     * requests send classid with scps "0" or send the user's sid as scps.
     */
    private String type = BANPAI_TYPE;  //设备的类型，班牌还是小牌
    private static String BANPAI_TYPE = "0";
    private static String XIAOPAI_TYPE = "1";
    private ImageView back;
    private TextView tv_class_name;
    private RelativeLayout rl_select_class;
    /**
     * Empty until the class picker returns or an edited device supplies it. It is sent as classid
     * only when type is BANPAI_TYPE.
     */
    private String classId = "";  //班级ID
    private String className = "";//班级名称
    private DeviceManagerBean deviceBean;  //当前传递过来的设备
    private TextView tv_device_state;  //设备状态
    /**
     * Sent to the server as deviceLock. The user can only change it in edit mode, so an added
     * device always sends STATE_NORMAL_TYPE.
     */
    private String state_type = STATE_NORMAL_TYPE;  //设备信息，默认是正常状态
    private static String STATE_NORMAL_TYPE = "0";  //正常的状态类型
    private static String STATE_LOCK_TYPE = "1";  //锁定的状态类型
    private RadioButton rb_banpai;
    private RadioButton rb_xiaopai;
    private EditText et_remark;

    /**
     * 入口Activity
     *
     * @param context
     */
    public static void navigation(Activity context, DeviceManagerBean deviceBean, int position, String type) {
        // The launcher receives request code 2 and gets result 1 after an add or result 2 after an
        // update. The "position" extra is not read here, but it travels back to the caller because
        // submitUpdateReq returns the same intent.
        Intent intent = new Intent(context, AddDeviceActivity.class);
        intent.putExtra("bean", deviceBean);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, 2);
        context.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initActivity();
    }


    @Override
    protected void initData() {
        // Only when a "bean" extra is present are the type and class taken from the caller;
        // otherwise the defaults (BANPAI_TYPE, empty class) stay in place.
        if (getIntent().hasExtra("bean")) {
            deviceBean = (DeviceManagerBean) getIntent().getParcelableExtra("bean");
            type = getIntent().getStringExtra("type");
            className = deviceBean.getName();
            classId = deviceBean.getClassid();
        }


    }

    @Override
    protected void initView() {
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("添加设备");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_device_state = (TextView) findViewById(R.id.tv_device_state);
        tv_right.setText(getString(R.string.save));
        rb_banpai=(RadioButton)findViewById(R.id.rb_banpai);
        rb_xiaopai=(RadioButton)findViewById(R.id.rb_xiaopai);
        ly_scan_device = findViewById(R.id.ly_scan_device);
        et_device_id = (EditText) findViewById(R.id.et_device_id);
        et_device_id.requestFocus();
        ly_device_state = findViewById(R.id.ly_device_state);
        rg_select_device = (RadioGroup) findViewById(R.id.rg_select_device);
        tv_right.setVisibility(View.VISIBLE);
        back = (ImageView) findViewById(R.id.back);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        rl_select_class = (RelativeLayout) findViewById(R.id.rl_select_class);
        et_remark = (EditText) findViewById(R.id.et_remark);
        //屏蔽表情
        et_device_id.setFilters(new InputFilter[]{new EmojiFilter()});

        // deviceBean is assigned only in initData, so initData must run before this check for edit
        // mode to be detected.
        if (deviceBean != null) {
            tv_common_title.setText("修改设备");
            setIntentData();
        } else {
            // Hiding the state row in add mode is what keeps state_type at its default for new
            // devices.
            ly_device_state.setVisibility(View.GONE);
        }
    }

    /**
     * 设置页面显示数据
     */
    private void setIntentData() {
        // Only the radio button matching the device's type stays visible, so an edited device
        // cannot switch type; onCheckedChanged still fires for the programmatic check and sets the
        // class row's visibility to match.
        if (type.equals(BANPAI_TYPE)) {
            rl_select_class.setVisibility(View.VISIBLE);
            rg_select_device.check(R.id.rb_banpai);
            rb_xiaopai.setVisibility(View.GONE);
            tv_class_name.setText(className);

        } else {
            rg_select_device.check(R.id.rb_xiaopai);
            rl_select_class.setVisibility(View.GONE);
            rb_banpai.setVisibility(View.GONE);
        }

        et_device_id.setText(deviceBean.getDeviceid());
        // Puts the cursor at the end of the existing ID; for an ID "A123" the selection index is
        // 4.
        et_device_id.setSelection(deviceBean.getDeviceid().length());
        et_remark.setText(deviceBean.getRemark() == null ? "" : deviceBean.getRemark());
        // Any value other than "0", including null, is shown and stored as locked.
        if ("0".equals(deviceBean.getDeviceLock())) {
            state_type = STATE_NORMAL_TYPE;
            tv_device_state.setText("正常");
            tv_device_state.setTextColor(Color.parseColor("#419bf9"));
        } else {
            tv_device_state.setText("锁定");
            state_type = STATE_LOCK_TYPE;
            tv_device_state.setTextColor(Color.parseColor("#ff5454"));

        }
    }

    @Override
    protected void setListenerToView() {
        tv_right.setOnClickListener(this);
        back.setOnClickListener(this);
        ly_scan_device.setOnClickListener(this);
        rg_select_device.setOnCheckedChangeListener(this);
        tv_device_state.setOnClickListener(this);
        rl_select_class.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.rl_select_class:  //选择班级
                SelClassesByGradeActivity.go2SelectClasses(AddDeviceActivity.this, false, false, false, null);
                break;
            case R.id.ly_scan_device:  //扫一扫
                startActivityForResult(new Intent(this, CaptureActivity.class), 111);
                break;
            case R.id.tv_device_state:  //状态
                // The toggle works only in edit mode; each tap flips state_type between the normal
                // and locked values and changes the label and colour to match.
                if (deviceBean != null) {
                    if (state_type.equals(STATE_NORMAL_TYPE)) {
                        tv_device_state.setText("锁定");
                        tv_device_state.setTextColor(Color.parseColor("#ff5454"));
                        state_type = STATE_LOCK_TYPE;
                    } else {
                        tv_device_state.setText("正常");
                        tv_device_state.setTextColor(Color.parseColor("#419bf9"));
                        state_type = STATE_NORMAL_TYPE;
                    }
                }

                break;
            case R.id.tv_right:  //保存

                checkData();
                break;


        }

    }

    /**
     * 校验输入，然后添加或修改设备
     *
     */
    private void checkData() {

        // Both branches require a device ID; BANPAI_TYPE also requires a class. Whether the device
        // is added or updated depends only on whether deviceBean exists.
        if (type.equals(BANPAI_TYPE)) {
            // The check reads the class name shown on screen, not classId, so a name loaded from
            // the edited bean is enough to pass.
            if (TextUtils.isEmpty(tv_class_name.getText().toString().trim())) {
                Util.toast("班级还没选择哦");
            } else if (TextUtils.isEmpty(et_device_id.getText().toString().trim())) {
                Util.toast("设备ID还没填写哦");
            } else if (deviceBean == null) {
                submitSaveReq();
            } else {
                submitUpdateReq();
            }
        } else {
            if (TextUtils.isEmpty(et_device_id.getText().toString().trim())) {
                Util.toast("设备ID还没填写哦");
            } else if (deviceBean == null) {
                submitSaveReq();
            } else {
                submitUpdateReq();
            }
        }

    }

    /**
     * 请求修改设备接口
     */
    private void submitUpdateReq() {
        // The progress dialog is hidden in both the success and error callbacks. Only a response
        // code of "0" counts as success.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        final JsonRequest request = getUpdateParams();
        final JSONObject jsonObject = request.getJsonObject();
        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitUpdateReq: response=" + response);
                hideSoftInputView();
                try {
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        // On success the edited fields are copied into deviceBean and returned
                        // inside the original launch intent with result 2, so the caller gets both
                        // the updated bean and the list position it passed in.
                        if (deviceBean != null) {
                            Intent intent = getIntent();

                            //修改数据
                            setBeanData();
                            intent.putExtra("bean", deviceBean);
                            setResult(2, intent);
                        } else {
                            if ("1078".equals(response.getString("code"))) {
                                Util.toast("该班牌设备id已被绑定！");
                            } else {
                                setResult(2);
                            }

                        }
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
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
     * Copies the trimmed ID, the class and the lock state from the screen into deviceBean before
     * it is returned to the caller.
     */
    private void setBeanData() {
        deviceBean.setDeviceid(et_device_id.getText().toString().trim());
        deviceBean.setClassid(classId);
        deviceBean.setName(className);
        deviceBean.setDeviceLock(state_type);
    }


    /**
     * 获得更新设备请求参数
     *
     * @return
     */
    private JsonRequest getUpdateParams() {

        JsonRequest request = new JsonRequest();
        // The update request differs from the add request in getParams_2 by its action
        // (ACTION_FIVITY_EIGHT) and by the record id; the other fields are built the same way.
        request.put("cmd", "70");
        request.put("action", ActionUtils.ACTION_FIVITY_EIGHT);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        if (type.equals(BANPAI_TYPE)) {
            request.put("classid", classId);
            request.put("scps", "0");
        } else {
            request.put("scps", getApp().getMy().getSid());
        }
        request.put("deviceid", et_device_id.getText().toString().trim());
        // Identifies which existing record to change, so this builder must only run when
        // deviceBean is non-null.
        request.put("id", deviceBean.getId());
        request.put("deviceLock", state_type);
        request.put("remark", et_remark.getText().toString());
        return request;
    }


    /**
     * 请求保存设备接口
     */
    private void submitSaveReq() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        final JsonRequest request = getParams_2();
        final JSONObject jsonObject = request.getJsonObject();
        LogUtil.d(TAG, "submitSaveReq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitSaveReq: response=" + response);
                hideSoftInputView();
                try {
                    // Result 1 tells the caller a device was added, as opposed to result 2 for an
                    // update.
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        //返回添加设备类型
                        setResult(1);
                        finish();
                    } else {
                        // A server code of "1078" shows a message that the device ID is already
                        // bound; every other non-zero code shows the generic save failure.
                        if ("1078".equals(response.getString("code"))) {
                            Util.toast("该班牌设备id已被绑定！");
                        } else {
                            Util.toast(getString(R.string.error_save_fail));
                        }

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
     * 设置发送的请求参数
     *
     * @return
     */
    private JsonRequest getParams_2() {
        // Builds the add request with action ACTION_FIVITY_SEVEN and no record id. The device ID
        // is sent exactly as typed, while the update request trims it.
        JsonRequest request = new JsonRequest();
        request.put("cmd", "70");
        request.put("action", ActionUtils.ACTION_FIVITY_SEVEN);
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        if (type.equals(BANPAI_TYPE)) {
            request.put("classid", classId);
            request.put("scps", "0");
        } else {
            request.put("scps", getApp().getMy().getSid());
        }
        request.put("deviceid", et_device_id.getText().toString());
        request.put("deviceLock", state_type);
        request.put("remark", et_remark.getText().toString());
        return request;

    }

    /**
     * 选择的布局切换
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching type only changes type and shows or hides the class row. A classId chosen
        // earlier is kept, and it is sent again if the user switches back to BANPAI_TYPE.
        switch (checkedId) {
            case R.id.rb_banpai:
                type = BANPAI_TYPE;
                rl_select_class.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_xiaopai:
                type = XIAOPAI_TYPE;
                rl_select_class.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    public void onBackPressed() {
        hideSoftInputView();
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:  //扫一扫
                // data is null when the scanner returns without a result, and that case is
                // ignored; an empty "content" shows a toast instead of clearing the ID field.
                if (data != null) {
                    String content = data.getStringExtra("content");
                    if (TextUtils.isEmpty(content)) {
                        Util.toast(getString(R.string.error_scan_empty));
                    } else {
                        et_device_id.setText(content);
                    }
                }
                break;
            case LemiActivity.SELECT_CLASS:  //选择班级
                // The picked class's id and name replace the current ones; the name shown here is
                // what checkData validates.
                if (data != null) {
                    classId = data.getStringExtra("classid");
                    className = data.getStringExtra("classname");
                    tv_class_name.setText(className);
                }

                break;
        }
    }


}
