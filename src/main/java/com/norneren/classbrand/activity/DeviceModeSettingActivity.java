/*
 * Lets the user pick classes, switch a mode on or off, and post that setting to the server after a
 * confirmation dialog. Tapping the class row opens a class picker, and its result comes back
 * through onActivityResult. That result replaces selClasses and is shown as a name list. Tapping
 * save runs checkPassword, which requires a non-empty selection and shows a dialog. Confirming
 * calls submitData2Server, which builds its request from selClasses and the checkbox state, so
 * both must be current at that moment.
 */
package com.norneren.classbrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 模式的设置
 */
public class DeviceModeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page and event names.
     */
    private String TAG = DeviceModeSettingActivity.class.getSimpleName();
    private RelativeLayout rl_select_classes; // 选择班级
    private TextView tv_show_classes;    // 展示选择的班级名字
    private TextView tv_device_name;     // 展示设备名称
    private CheckBox cb_mode_onoff;
    /**
     * Shared selection state, replaced wholesale by each picker result and read by the save check,
     * getClassIds and isContainSid; it can become null if a result lacks the extra.
     */
    private ArrayList<Classes> selClasses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_mode_setting);
        initView();
    }

    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("模式设置");

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);

        rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        cb_mode_onoff = (CheckBox) findViewById(R.id.cb_mode_onoff);
        // Only toasts the new state; the checkbox value itself is read later, at save time, for
        // the dialog text and the request's state field.
        cb_mode_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String msg = "考场模式：开";
                if (!isChecked) {
                    msg = "考场模式：关";
                }
                Util.toast(msg);
            }
        });


        rl_select_classes.setOnClickListener(this);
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
            case R.id.rl_select_classes:  // 选择班级
                // The current selection list is handed to the picker; the chosen classes come back
                // through onActivityResult.
                SelClassesActivity2.go2SelClasses(this, true, true, false, true, selClasses);

                break;
        }
    }

    /**
     * 点击保存之前，检查是否已选择班级，并弹出确认对话框
     */
    private void checkPassword() {
        // The null test covers a picker result whose "selectData" extra was missing, which leaves
        // selClasses null.
        if (selClasses == null || selClasses.size() == 0) {
            Util.toast("请选择班级");
            return;
        }

        String content = "是否确定设置考场模式？";
        if (!cb_mode_onoff.isChecked()) {
            content = "是否取消设置考场模式？";
        }

        DeleteDialog deleteDialog = new DeleteDialog(DeviceModeSettingActivity.this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), content);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Submission happens only from this confirm callback; the position argument is
                // ignored.
                submitData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * 提交数据
     */
    private void submitData2Server() {
        // Both response callbacks hide this progress indicator, whether the request succeeds or
        // fails.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                // optString yields an empty string when "code" is absent, so such a response falls
                // into the failure branch; only the exact string "0" counts as saved.
                String code = response.optString("code");
                Util.hideProgress();
                if ("0".equals(code)) {
                    Util.toast("保存成功");
                    // Result code 1 is passed back to the caller, not RESULT_OK, so the caller
                    // must check for 1.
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
     * 获取考场模式的数据
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        // cmd, action and tid are fixed; only cid, state, classid and the optional sid vary
        // between saves.
        req.put("cmd", "70");
        req.put("action", "72");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // "1" when the box is checked, "0" otherwise.
        req.put("state", cb_mode_onoff.isChecked() ? "1" : "0");
        req.put("classid", getClassIds());

        // 选择的班级中包含当前sid时，单独传递sid
        if (isContainSid()) {
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        }
        return req;
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, whether from back or after a successful save, so all exits use the
        // same transition.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no Intent comes back, the previous selection and the displayed names stay
        // unchanged.
        if (data != null) {
            switch (requestCode) {
                case LemiActivity.SELECT_CLASS:
                    selClasses = data.getParcelableArrayListExtra("selectData");
                    if (selClasses != null) {
                        showClassName();
                    }
                    break;

            }
        }
    }


    private void showClassName() {
        // Joins names with ";" and drops the trailing separator, for example A and B give "A;B";
        // an empty list gives "".
        String className = "";
        for (Classes c : selClasses) {
            className += (c.getClassname() + ";");
        }
        if (className.endsWith(";")) {
            className = className.substring(0, className.length() - 1);
        }
        tv_show_classes.setText(className);
    }

    /**
     * 将选择的班级的classid（不含当前sid）用分号隔开
     *
     * @return 选择的班级的classid，用分号隔开
     */
    private String getClassIds() {
        String classIds = "";
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes c : selClasses) {
            // Ids equal to the sid are skipped here because getParams_2 sends them in the separate
            // sid field instead.
            if (!sid.equals(c.getClassid())) {
                classIds += (c.getClassid() + ";");
            }
        }
        if (classIds.endsWith(";")) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        return classIds;
    }


    /**
     * Returns true as soon as any selected classid equals the sid. Together with getClassIds, it
     * splits the selection between the classid and sid fields.
     */
    private boolean isContainSid() {
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes c : selClasses) {
            if (sid.equals(c.getClassid())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name built here must match the one ended in onPause, or the analytics page
        // tracking will not pair up.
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
