/*
 * Shows one teacher's name, mobile, role, department and classes from a TeacherInfoBean passed in
 * the launching intent. Users with management roles can also edit or delete the teacher and reset
 * the teacher's password. navigation starts this screen for a result with request code 2. initView
 * and setDataToView read bean, so initData must have run before them. Deleting goes through a
 * confirm dialog to a cmd 93 request and, on success, returns the launching intent as the result;
 * password reset goes through its own dialog to a cmd 99 request. Edits made in TeacherAddActivity
 * come back through onActivityResult and refresh the fields.
 */
package com.norneren.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.TeacherAddActivity;
import com.norneren.school.bean.TeacherInfoBean;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师详情
 */

public class TeacherManagerDetailActivity extends LemePLVBaseActivity {
    /**
     * Intent extra key under which the bean travels into this screen and back from the edit
     * screen.
     */
    private static final String REQUEST_DATE = "bean";
    private String TAG = TeacherManagerDetailActivity.class.getSimpleName();
    /**
     * Serves as the request code when launching this screen, as the result code set after a
     * successful delete, and as the request code that onActivityResult matches.
     */
    private static final int REQUESTCODE = 2;

    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_delete;
    private TextView tv_right;
    private TextView tv_teacher_name;
    private TextView tv_mobile;
    private TextView tv_role;
    private TextView tv_department;
    private TextView tv_show_classes;
    private TeacherInfoBean bean;
    private TextView tv_reset_password;

    public static void navigation(Activity fromActivity, TeacherInfoBean bean, int position) {
        Intent intent = new Intent(fromActivity, TeacherManagerDetailActivity.class);
        intent.putExtra(REQUEST_DATE, bean);
        // position is not read in this class, but it stays in the intent, which is returned
        // unchanged as the result after a delete, so it reaches the caller with that result.
        intent.putExtra("position", position);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_manager_detail);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.more_publish_watch);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);

        tv_reset_password = (TextView) findViewById(R.id.tv_reset_password);

        // Requires bean to be loaded already; when a bean is present, the link is shown
        // underlined.
        if (bean != null) {
            tv_reset_password.setVisibility(View.VISIBLE);
            tv_reset_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            tv_reset_password.setVisibility(View.GONE);
        }

        // The role check runs last and overrides the bean check, so the reset link is visible only
        // for management roles: with a bean but no management role, the link ends up GONE.
        if (LemiApp.getInstance().isManageRoles()) {
            tv_right.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
            tv_reset_password.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            tv_reset_password.setVisibility(View.GONE);
        }

        tv_right.setText(getString(R.string.txt_publish_update));
    }

    @Override
    protected void initData() {
        // The delete dialog is built once here and reused for every delete tap.
        bean = (TeacherInfoBean) getIntent().getSerializableExtra(REQUEST_DATE);
        initDeleteDialog();

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_reset_password.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        setDataToView();
    }


    //更新界面
    private void setDataToView() {
        // Requires a non-null bean, which navigation supplies through the intent extra.
        tv_teacher_name.setText(bean.getName());
        tv_mobile.setText(bean.getMobile());
        tv_role.setText(bean.getRolesname());
        tv_department.setText(bean.getGroupname());
        tv_show_classes.setText(bean.getCname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                TeacherAddActivity.navigation(this, bean);
                break;
            case R.id.tv_delete:
                // The callback ignores the 0 passed as position and always submits a delete for
                // the current bean.
                deleteDialog.showDeleteDialog(0);
                break;
            case R.id.tv_reset_password:
                resetPassword();
            default:
                break;
        }
    }

    private DeleteDialog deleteDialog;

    private void initDeleteDialog() {
        // Configured as a confirm dialog whose callback runs only when the user confirms.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                sumbitDeleteQue();
            }
        });

    }

    //提交删除请求
    private void sumbitDeleteQue() {
        // Progress is shown before the request and hidden in both the success and the error
        // callback.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // On code "0", the launching intent, still holding the bean and position, is
                    // set as the result with result code 2 before the screen finishes. Any other
                    // code, or a response without a code, shows a failure toast and leaves the
                    // screen open.
                    if (response.getString("code").equals("0")) {
                        TeacherManagerDetailActivity.this.setResult(REQUESTCODE, TeacherManagerDetailActivity.this.getIntent());
                        finish();
                        Util.toast(R.string.operate_suceefully);
                    } else {
                        Util.toast(R.string.operate_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.operate_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JSONObject getDeleteParams() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "93");
        params.put("action", ActionUtils.ACTION_FIVE);
        params.put("cid", ((LemiApp) getApplicationContext()).getCid());
        params.put("tid", "0");
        // Without a bean, no id is sent.
        if (bean != null) {
            params.put("id", bean.getId());
        }
        return params.getJsonObject();
    }

    /**
     * 密码重置
     */
    private void resetPassword() {
        // A fresh dialog is built on each tap instead of using the deleteDialog field, because
        // that field's callback submits a delete.
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "重置成功后将恢复初始密码123456，是否继续？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                resetPasswordByServer();
            }
        });
        deleteDialog.show();

    }

    //提交服务器
    private void resetPasswordByServer() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getResetPasswordParams().getJsonObject();
        LogUtil.d(TAG, "resetPasswordByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "resetPasswordByServer: response=" + response);
                try {
                    // Only code "0" counts as success; a response without a code shows the
                    // save-failure toast instead of the reset-failure one.
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.reset_password_succeeful));
                    } else
                        Util.toast(getString(R.string.reset_password_failed));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Identifies the teacher by mobile rather than id; with no bean, the mobile key is absent.
     */
    private JsonRequest getResetPasswordParams() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "99");
        params.put("action", "5");
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        if (bean != null) {
            params.put("mobile", bean.getMobile());
        }
        return params;
    }


    /**
     * Only results for request code 2 are handled. When data is present, the bean stored under the
     * same extra key replaces the shown teacher and the fields are redrawn; a result without data
     * leaves the screen as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE:
                if (data != null) {
                    bean = (TeacherInfoBean) data.getSerializableExtra(REQUEST_DATE);
                    setDataToView();
                }

                break;
            default:
                break;
        }
    }
}
