/*
 * Adds a new grade or modifies or deletes an existing one, depending on whether a GradeBean
 * arrives as the "bean" extra. With a bean, the fields are prefilled; managers get save and
 * delete, while other users see read-only text fields. Save first checks that the name and sort
 * index are not blank. Both save and delete ask for confirmation in a DeleteDialog before posting
 * to the JSON service. A response code of "0" sets result 1 and finishes, which is the signal the
 * list screen uses to reload.
 */
package com.norneren.mibase.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 年级编辑界面
 */
public class MiBaseGradeEditActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = MiBaseGradeEditActivity.class.getSimpleName();
    private EditText et_name;
    private EditText et_sort;
    /**
     * Null means add mode; otherwise it supplies the prefilled values and the id used for update
     * and delete.
     */
    private GradeBean bean;
    private TextView tv_delete;
    private DeleteDialog dialog;
    private CheckBox cb_graduating_class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_grade_edit);
        initView();
    }

    private void initView() {
        // Null when started from the list's add button, because no extra is passed there.
        bean = (GradeBean) getIntent().getParcelableExtra("bean");

        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sort = (EditText) findViewById(R.id.et_sort);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        cb_graduating_class = (CheckBox) findViewById(R.id.cb_graduating_class);//是否为毕业班

        //设置字符过滤
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        // Both inputs get the same EmojiFilter, which replaces any filters the layout declares.
        et_sort.setFilters(new InputFilter[]{new EmojiFilter()});

        /* 设置"保存"按钮 */
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        if (bean != null) {
            // Null name or sort index is shown as empty text rather than the string "null".
            et_name.setText(bean.getGradeName() == null ? "" : bean.getGradeName());
            et_sort.setText(bean.getSortIndex() == null ? "" : bean.getSortIndex());
            tv_common_title.setText("修改年级");
            // The box is checked only when graduate is exactly "1"; any other value, including
            // null, leaves it unchecked.
            cb_graduating_class.setChecked("1".equals(bean.getGraduate()));
            // Managers get the delete button. For other users, save and delete are hidden and both
            // text fields are disabled.
            if (LemiApp.getInstance().isManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            } else {
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_name.setEnabled(false);
                et_sort.setEnabled(false);
            }
        } else {//如果是添加年级
            // A new grade has nothing to delete, so the delete button is hidden.
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加年级");
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed before any click is handled, so toasts and dialogs are not
        // covered by it.
        Util.hideSoftInputView(this);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Checks use trimmed text, so a name of only spaces counts as empty and stops the
                // save.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_grade_name);
                    return;
                }
                if (TextUtils.isEmpty(et_sort.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_sort_index);
                    return;
                }
                // Saving never posts directly; it waits for the confirmation dialog.
                showDialog(true);
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            default:
                break;
        }

    }

    /**
     * isSave picks both the prompt text and the request that the dialog's confirm callback runs.
     * No request is sent until that callback fires.
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog dialog = new DeleteDialog(this);
        String msg = "是否保存年级？";
        if (!isSave) {
            msg = "是否删除年级？";
        }
        dialog.showOneButtonSetText(
                getString(R.string.txt_confirm), msg
        );
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    saveData2Server();
                } else {
                    delData2Server();
                }
            }
        });
        dialog.show();
    }

    /**
     * 保存至服务端
     */
    private void saveData2Server() {
        // The progress indicator is hidden in both the success and error callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "saveData2Server: response=" + result);
                Util.hideProgress();
                // Only a "code" of exactly "0" counts as success. Any other value keeps the screen
                // open with its input, so the user can retry.
                if ("0".equals(result.optString("code"))) {
                    Util.toast("保存成功");
                    // Result code 1 is the value the list screen's request-code-1 handler reloads
                    // on.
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
     * 获取保存时的参数
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "99");
        // A bean with a non-empty id means update: for id "12", action is "8" and id "12" is sent.
        // Otherwise it is a create with action "7", and sid is sent instead of id.
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            request.put("action", "8");
            request.put("id", bean.getId());
        } else {
            request.put("action", "7");
            request.put("sid", LemiApp.getInstance().getMy().getSid());
        }
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("gradeName", et_name.getText().toString());
        request.put("sortIndex", et_sort.getText().toString());
        // The checkbox state is sent as "1" when checked and "0" when not, matching how it was
        // read in initView.
        request.put("graduate", cb_graduating_class.isChecked() ? "1" : "0");//是否为毕业班
        return request;
    }

    /**
     * 从服务端删除
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "delData2Server: response=" + result);
                Util.hideProgress();
                // Success uses the same rule as saving: only code "0" finishes the screen with
                // result 1.
                if ("0".equals(result.optString("code"))) {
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
     * 获取删除时的参数
     */
    private JsonRequest getDelDataParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "99");
        request.put("action", "9");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        // The id is added only when the bean has one, so the request carries no id field
        // otherwise.
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            request.put("id", bean.getId());
        }
        return request;
    }

    @Override
    public void finish() {
        // Every finish call here, including those after save and delete, gets the left-to-right
        // slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start, end and resume events use mxVersion plus the class name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(MiBaseGradeEditActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
