/*
 * Sets the device password. The field filters input through EmojiFilter, and the save button
 * checks that the trimmed text has exactly 8 characters. After the user confirms, the password is
 * posted with cmd 90, action 6 and the school sid. A "0" reply code sets result 11 and closes the
 * screen; any other reply or a network error shows a toast and keeps the screen open.
 */
package com.norneren.classbrand.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * @Purpose: 设备密码
 */
public class DevicePasswordActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = DevicePasswordActivity.class.getSimpleName();
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_password);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_common_title)).setText("密码设置");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);
        et_password = (EditText) findViewById(R.id.et_password);
        // Every character typed or pasted passes through EmojiFilter before it reaches the field.
        et_password.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_right.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                checkPassword();
                break;
        }
    }

    /**
     * The text is trimmed before checking, so " 12345678 " passes as 12345678. Empty text gives
     * one message, and any other length, such as "1234567", gives the length message.
     */
    private void checkPassword() {
        String password = et_password.getText().toString().trim();
        // Only the length is logged, not the password itself.
        LogUtil.i(TAG, "password length=" + password.length());
        if (TextUtils.isEmpty(password)) {
            Util.toast("设备密码不可为空！");
        } else if (password.length() != 8) {
            Util.toast("设备密码长度要求为8位！");
        } else {
            DeleteDialog deleteDialog = new DeleteDialog(this);
            deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否确定设置该密码为设备密码？");
            deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                @Override
                public void deleteCallback(int position) {
                    submitPassword2Server();
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * 提交设备密码到服务器
     */
    private void submitPassword2Server() {
        // The progress dialog is shown before sending, and both callbacks hide it.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitPassword2Server");
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitPassword2Server: response="+response);
                String code = response.optString("code");
                Util.hideProgress();
                if ("0".equals(code)) {
                    Util.toast("保存成功");
                    // Result code 11 tells the calling screen that the password was saved.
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
     * 设置设备密码-请求参数
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "90");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // The password is read from the field again when the request is built, trimmed the same
        // way as in checkPassword.
        req.put("password", et_password.getText().toString().trim());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
