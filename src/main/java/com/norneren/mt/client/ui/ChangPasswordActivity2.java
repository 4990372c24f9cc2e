/*
 * Lets the user change the password by typing the old one, a new one and a confirmation. Save
 * checks the lengths and compares the old password to the LOGIN_MM preference. It also rejects a
 * new password equal to the old one or differing from the confirmation, then asks for confirmation
 * in a DeleteDialog. Only the dialog callback sends command 19. On reply code "0" the preference
 * is overwritten with the new password, result 1 is set for the caller, and the screen closes with
 * a slide animation.
 */
package com.norneren.mt.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.view.DeleteDialog;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangPasswordActivity2 extends Activity implements View.OnClickListener {
    /**
     * Also used as the request tag and as part of the analytics page name.
     */
    private String TAG = ChangPasswordActivity2.class.getSimpleName();
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initData();
    }

    /**
     * Sets up the shared title bar, with its right-hand text acting as the save button, then
     * installs EmojiFilter on all three password fields.
     */
    private void initData() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.update_password);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        et_old_password.setFilters(new InputFilter[]{new EmojiFilter(),});
        et_new_password.setFilters(new InputFilter[]{new EmojiFilter(),});
        et_confirm_password.setFilters(new InputFilter[]{new EmojiFilter(),});
        CheckBox cb_show_password = (CheckBox) findViewById(R.id.cb_show_password);
        // The listener receives the new checked state, so all three fields switch between visible
        // and masked input together.
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_confirm_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回键监听
                onBackPressed();
                break;
            case R.id.tv_right://保存按钮监听
                String oldPwd = et_old_password.getText().toString();
                String newPwd = et_new_password.getText().toString();
                String confirmPwd = et_confirm_password.getText().toString();
                // Each field needs at least six characters, and no upper limit is enforced. This
                // check runs before the stored-password comparison, so short input gets the length
                // message first.
                if (oldPwd.length() < 6 || newPwd.length() < 6 || confirmPwd.length() < 6) {
                    Util.toast(R.string.please_input_at_last_6_of_password);
                    return;
                }
                LemiApp app = LemiApp.getInstance();
                // With the empty default, a missing stored password can never match, because
                // oldPwd already has six or more characters at this point, so the save stops here.
                String sharedPwd = app.getSharedPreferencesValues("LOGIN_MM", "");
                if (!oldPwd.equals(sharedPwd)) {
                    Util.toast(R.string.old_password_error);
                    return;
                }
                // The order of checks is: old password correct, new password different from it,
                // confirmation identical to the new password.
                if (oldPwd.equals(newPwd)) {
                    Util.toast(R.string.password_repeat);
                    return;
                }
                if (!newPwd.equals(confirmPwd)) {
                    Util.toast(R.string.chang_dismatch);
                    return;
                }
                showSaveDialog();
                break;
        }
    }

    /**
     * The save request is sent only from the dialog callback, whatever position it reports.
     */
    private void showSaveDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定修改？";
        deleteDialog.showOneButtonSetText(getString(R.string.sure), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    //发送保存的数据到服务器
    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server");
        // Both success and error paths hide the progress indicator.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // optString returns an empty string for a missing key, so a reply without "code"
                // counts as failure instead of throwing.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.update_success);
                    // The preference is updated only after the server accepts the change, so later
                    // old-password checks and the oldPdw value use the new password.
                    LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM",et_new_password.getText().toString());//修改为新密码
                    // Result code 1 tells the caller that the change succeeded.
                    setResult(1);//告诉上一个Activity修改成功
                    finish();
                } else {
                    Util.toast(R.string.update_failed);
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

    //获取保存数据,参数
    private JsonRequest getSaveDataParams() {
        // oldPdw is read from the preference, not the typed field. onClick has already required
        // the two to be equal, so the fixed fallback is never sent through this path.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "19");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        String password = et_new_password.getText().toString();
        String oldPwd = LemiApp.getInstance().getSharedPreferencesValues(
                "LOGIN_MM", "123456");
        req.put("oldPdw", oldPwd);
        req.put("newPwd", password);
        req.put("newPwd2", password);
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
        // The page name is built from mxVersion plus TAG and is paired with the matching page end
        // in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
