/*
 * Adds, renames or deletes one department on the server, depending on the extras it is started
 * with. initView reads "id" and "name". When both are present the screen is in edit mode: managers
 * get save and delete, and everyone else sees a read-only name. When either is missing the screen
 * is in add mode. Save and delete each go through a confirmation dialog in showDialog, which calls
 * saveData2Server or delData2Server. Those post the parameters from getSaveDataParams or
 * getDelDataParams, and when the reply's code is "0" they set result 1 and finish, so the caller
 * can reload.
 */
package com.norneren.mibase.activity;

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

public class MiBaseDepartmentEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag and the Volley request tag, and, with UmengEventKey.mxVersion in front,
     * as the analytics page and event name.
     */
    private String TAG = MiBaseDepartmentEditActivity.class.getSimpleName();
    private EditText et_name;
    private TextView tv_delete;
    /**
     * Both come only from the launching intent, and getStringExtra leaves them null when the extra
     * was not given.
     */
    private String id, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_department_edit);
        initView();
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        // setFilters replaces any filters declared on the field in the layout, such as a maximum
        // length, with this single EmojiFilter.
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        // Edit mode needs both extras; if either is null or empty the screen stays in add mode,
        // even when the other was given.
        if (!(TextUtils.isEmpty(id) || TextUtils.isEmpty(name))) {
            et_name.setText(name);
            tv_common_title.setText("修改部门");
            if (LemiApp.getInstance().isManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            } else {
                // Non-managers see the existing name in a disabled field with no save or delete
                // control, so the screen is view-only for them.
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_name.setEnabled(false);
            }
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加部门");
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click, before the click itself is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // A name made only of spaces counts as empty; a name that passes is sent exactly
                // as typed, spaces included, because getSaveDataParams does not trim it.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_department_name);
                } else {
                    showDialog(true);
                }
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            default:
                break;
        }
    }

    private void showDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存部门？";
        if (!isSave) {
            title = "是否删除部门？";
        }
        // Save and delete share the same one-button dialog and differ only in its title; nothing
        // is sent until the callback fires.
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    saveData2Server();
                } else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * 保存部门（cmd 99）：action 2 为添加部门，3 为修改部门名称
     */
    private void saveData2Server() {
        // The progress dialog stays up until one of the two callbacks hides it.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Success means the reply's "code" is the string "0"; optString gives "" when the
                // key is missing, which counts as failure and leaves the screen open.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result 1 tells the caller that something changed; finish then returns to the
                    // caller's onActivityResult, which reloads its list.
                    setResult(1);
                    finish();
                } else {
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error the progress dialog is hidden and the screen stays open, with
                // the typed name kept, so the user can try again.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });

    }

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        // The action depends on id alone: with no id, action 2 is sent with "sid"; with an id,
        // action 3 is sent with that id and no "sid".
        if (TextUtils.isEmpty(id)) {//添加
            req.put("action", "2");
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        } else {//修改
            req.put("action", "3");
            req.put("id", id);
        }
        req.put("tid", "0");
        req.put("cid", LemiApp .getInstance().getCid());
        req.put("departmentName", et_name.getText().toString());
        return req;
    }

    /**
     * 删除部门（cmd 99，action 4）
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObject,TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                // The same success rule as saving applies: only a "code" of "0" sets result 1 and
                // closes the screen.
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // Delete can only be reached in edit mode, because tv_delete gets its listener only there,
        // so id is set whenever this runs.
        req.put("id", id);
        return req;
    }

    @Override
    public void finish() {
        // Every finish, including those after a successful save or delete, plays the left-to-right
        // exit animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        // An event is logged on each resume under the same name that the page start uses, and
        // onPause ends that page.
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
