/*
 * A form that adds, modifies or deletes one subject. With a "bean" extra it is in modify mode: the
 * name is prefilled, and only managing roles can save or delete. Without one it is in add mode,
 * where grades are picked through SelGradeActivity. On creation it also fetches the grade list
 * from the server into data, refilling the list passed in. Save and delete both go through a
 * confirmation dialog and then post a request. On code "0" they set result 1 and finish, which
 * makes the list screen reload.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mibase.bean.SubjectBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelGradeActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiBaseSubjectEditActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = MiBaseSubjectEditActivity.class.getSimpleName();
    private TextView tv_delete, tv_grade;
    private EditText et_name;
    private SubjectBean bean;
    private GradeBean gradeBean;
    /**
     * Grade list whose GradeBean selection flags drive the grade ids sent on save. It is refilled
     * by the server query and replaced by the list the grade picker returns.
     */
    private ArrayList<GradeBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_subject_edit);
        initView();
        // This query runs after initView, so once the reply arrives it replaces the contents of
        // the "data" list from the intent. Until then the picker works on the list that was passed
        // in.
        queryGradeDataByServer();
    }

    private void initView() {
        data = getIntent().getParcelableArrayListExtra("data");
        bean = getIntent().getParcelableExtra("bean");
        gradeBean = getIntent().getParcelableExtra("gradeBean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_save = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});

        tv_save.setText(R.string.save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);
        //选中年级信息
        if (gradeBean != null) {
            // Prefilling the grade text lets the save check on an empty grade pass for an existing
            // subject.
            tv_grade.setText(gradeBean.getGradeName() == null ? "" : gradeBean.getGradeName());
        }
        if (null != bean) {
            et_name.setText(bean.getCname() == null ? "" : bean.getCname());
            tv_title.setText("修改学科");
            // In modify mode, non-managing roles get a read-only name with both the save and
            // delete buttons hidden.
            if (LemiApp.getInstance().isManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            }else{
                tv_save.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                et_name.setEnabled(false);
            }
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_title.setText("添加学科");
            // The grade row is clickable only in add mode, so an existing subject's grades cannot
            // be changed here.
            findViewById(R.id.rl_select_grade).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                //判读输入数据
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_subject_name);
                    return;
                }
                // This check reads the displayed grade text, not the selection flags in data. In
                // add mode the text is set only when the picker returns.
                if (TextUtils.isEmpty(tv_grade.getText().toString().trim())) {
                    Util.toast(R.string.please_select_grade);
                    return;
                }
                // Save does not post straight away; the request is sent only if the dialog is
                // confirmed.
                showDialog(true);
                break;
            case R.id.rl_select_grade://选择年级
                // 跳转至选择年级页面，
                if (data != null && data.size() > 0) {
                    Intent intent = new Intent(this, SelGradeActivity.class);
                    intent.putParcelableArrayListExtra("data", data);
                    intent.putExtra("isMultiSelect", true);
                    // 0x74 must match the case in onActivityResult that reads the picked grades
                    // back.
                    startActivityForResult(intent, 0x74);
                    this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.toast("未查询到年级数据");
                }
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
        }
    }

    /**
     * 显示提示框
     */
    private void showDialog(final boolean isSave) {
        // One dialog serves both actions: isSave picks the message and which request is sent on
        // confirm.
        DeleteDialog dialog = new DeleteDialog(this);
        String msg = "是否保存学科？";
        if (!isSave) {
            msg = "是否删除学科？";
        }
        dialog.showOneButtonSetText(getString(R.string.txt_confirm), msg);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int which) {
                // The which argument is not read, so any confirmation sends the request.
                if (isSave)
                    saveData2Server();
                else
                    delData2Server();
            }
        });
        dialog.show();
    }

    /**
     * 保存信息到服务器
     */
    private void saveData2Server() {
        // The progress indicator is hidden in both the success and the error callback.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest requestParams = getSaveDataParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Only code "0" counts as success. Result 1 then makes the list screen reload, and
                // the screen closes.
                if ("0".equals(response.optString("code"))) {//保存成功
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
     * 获取保存请求的参数
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        // A subject with an id is modified with action "20", sending id, name, tid and cid.
        // Otherwise action "19" adds it and also sends sid and the selected grade ids.
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {//action=20时修改服务端保存的学科信息
            req.put("action", "20");
            req.put("id", bean.getId());
        } else {//action=19时添加进服务端
            req.put("action", "19");
            req.put("sid", LemiApp.getInstance().getMy().getSid());
            //得到年级ids 并以字符串类型发过去
            req.put("ids", getGradeIds());
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("name", et_name.getText().toString());
        return req;
    }

    /**
     * Joins the ids of selected grades with commas and drops the trailing comma. Selected ids 3
     * and 7 give "3,7"; with none selected it returns "".
     */
    private String getGradeIds() {
        String ids = "";
        for (GradeBean gradeBean : data) {
            if (gradeBean.isSelect()) {
                ids = ids + gradeBean.getId() + ",";
            }
        }
        if (ids.endsWith(","))
            ids = ids.substring(0, ids.length() - 1);
        return ids;
    }

    /**
     * Same joining as getGradeIds but with grade names and semicolons. Selected "A" and "C" give
     * "A;C".
     */
    private String getGradeNames() {
        String names = "";
        for (GradeBean gradeBean : data) {
            if (gradeBean.isSelect()) {
                names = names + gradeBean.getGradeName() + ";";
            }
        }
        if (names.endsWith(";"))
            names = names.substring(0, names.length() - 1);
        return names;
    }

    /**
     * 从服务器删除学科信息
     */
    private void delData2Server() {
        // Shown before the request and hidden in both callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest requestParams = getDelDataParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                // Success works as in saveData2Server: result 1, then finish.
                if ("0".equals(response.optString("code"))) {//删除成功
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
     * 获取删除请求的参数
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        // Delete uses action "21" with tid and cid.
        req.put("action", "21");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // The id sent for delete comes from getGucid, not getId; when that is empty, no id field
        // is sent at all.
        if (bean != null && !TextUtils.isEmpty(bean.getGucid())) {
            req.put("id", bean.getGucid());
        }
        return req;
    }


    private void queryGradeDataByServer() {
        JSONObject jsonRequest = getGradeDataParams().getJsonObject();
        LogUtil.i(TAG, "queryGradeDataByServer:" + jsonRequest.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.i(TAG, "queryGradeDataByServer:" + result.toString());

                        try {
                            // getJSONArray throws JSONException if "body" is missing or not an
                            // array. This happens before data is cleared, so data stays unchanged
                            // in that case.
                            boolean isSuccess = "0".equals(result.optString("code"));// code = 0的时候才是成功
                            if (isSuccess) {
                                JSONArray ja = result.getJSONArray("body");
                                // The list is cleared and refilled in place, so the same list
                                // object is kept when one exists.
                                if (data == null) {
                                    data = new ArrayList<>();
                                } else {
                                    data.clear();
                                }
                                List<GradeBean> temp = parseGradeItems(ja, GradeBean.class);
                                data.addAll(temp);
                                LogUtil.i(TAG, "data size = " + data.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    private JsonRequest getGradeDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "6");//action (6)：提取年级列表
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Only the first page of grades is requested.
        req.put("currpage", "1");
        return req;
    }

    // 解析年级数据，第二个参数用于Gson解析
    protected List<GradeBean> parseGradeItems(JSONArray res, Class<GradeBean> cls) {
        Gson gson = new Gson();
        // Gson turns the array's JSON text into a list of cls, with ListType supplying the list's
        // generic type.
        return gson.fromJson(res.toString(), new ListType(cls));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x74:
                if (data != null) {
                    // The picker returns the whole list with selection flags set. Replacing data
                    // with it means getGradeIds sees the picked state.
                    ArrayList<GradeBean> list = data.getParcelableArrayListExtra("data");
                    if (list != null) {
                        //获取到选中的年级
                        MiBaseSubjectEditActivity.this.data = list;
                        //拼接选中的年级名称用于显示
                        int selectCount = 0;
                        String grades = "";
                        for (GradeBean gradeBean : this.data) {
                            if (gradeBean.isSelect()) {
                                grades = grades + gradeBean.getGradeName() + ";";
                                selectCount++;
                            }
                        }
                        if (grades.endsWith(";"))
                            grades = grades.substring(0, grades.length() - 1);
                        LogUtil.i(TAG, "gradeBeans select Count " + selectCount);
                        tv_grade.setText(grades);
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit, including after a save or delete, closes with the left-to-right animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same mxVersion + TAG
        // key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计界面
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
