/*
 * Shows one weekly meeting report and either creates a new one or displays an existing one
 * read-only with an optional delete. The mode depends only on whether the intent carries a "bean"
 * extra. Without it, the user picks a meeting period and a department, fills in the text fields
 * and posts them. With it, the fields are filled from the record and locked, and managers get a
 * delete button. Successful posts and deletes return result code 1001 and close the screen. The
 * shared fields label, department, departmentData and currentIndex carry the user's choices from
 * the pickers to the submit request.
 */
package com.norneren.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectTimeDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.MeetingInfoBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情(查看详情，新增，删除)
 */


public class MeetingManagementEditActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, as the tag passed to MyRequest, and as the suffix of the analytics page
     * name in onResume and onPause.
     */
    private String TAG = MeetingManagementEditActivity.class.getSimpleName();
    private RelativeLayout rl_label, rl_department;
    private TextView tv_label, tv_department, tv_right;
    private MeetingInfoBean bean;
    private EditText et_this_week_content, et_next_week_content, et_discuss_question, et_note, et_remark;
    /**
     * Wrapper beans built from labels in requestNetworkData; SelectTimeDialog is given this same
     * list object.
     */
    private List<HonourLabelBean> labelRows = new ArrayList<HonourLabelBean>();
    private SelectTimeDialog selectTimeDialog;
    /**
     * Overwritten in initData by the intent extra, which is null when the extra is absent, so
     * every use checks for null first.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * Stays null until the SelectTimeDialog callback sets it, and submitting rejects an empty
     * label.
     */
    private String label;
    /**
     * Starts empty, so submitting is blocked until the server lookup or the department dialog
     * fills it in create mode.
     */
    private String department = "";
    /**
     * Stays null until a department response with code "0" arrives; showDepartmentDialog gives the
     * same toast for null and for empty.
     */
    private List<String> departmentData;
    private AlertDialog alertDialog;
    /**
     * Checked row of the department dialog; 0 matches the first department, which is selected
     * automatically when the lookup succeeds.
     */
    private int currentIndex = 0;

    // ==========================================Activity基础方法===========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_management_new);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // A null bean means create mode; everything below branches on this.
        bean = getIntent().getParcelableExtra("bean");
        labels = getIntent().getStringArrayListExtra("labels");
    }

    @Override
    protected void initView() {
        super.initView();
        //返回
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        //标题
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.send_report);
        }
        //右边
        tv_right = (TextView) findViewById(R.id.tv_right);
        //周期
        rl_label = (RelativeLayout) findViewById(R.id.rl_label);
        tv_label = (TextView) findViewById(R.id.tv_label);
        // 部门
        rl_department = (RelativeLayout) findViewById(R.id.rl_department);
        tv_department = (TextView) findViewById(R.id.tv_department);
        //本周工作完成情况
        et_this_week_content = (EditText) findViewById(R.id.et_this_week_content);
        //下周工作安排
        et_next_week_content = (EditText) findViewById(R.id.et_next_week_content);
        //讨论的问题
        et_discuss_question = (EditText) findViewById(R.id.et_discuss_question);
        //领导讲话内容要点
        et_note = (EditText) findViewById(R.id.et_note);
        //备注
        et_remark = (EditText) findViewById(R.id.et_remark);
        //表情过滤器
        et_this_week_content.setFilters(new InputFilter[]{new EmojiFilter()});
        // setFilters replaces the whole filter array, so any filter already set on these fields is
        // dropped and only EmojiFilter remains.
        et_next_week_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_discuss_question.setFilters(new InputFilter[]{new EmojiFilter()});
        et_note.setFilters(new InputFilter[]{new EmojiFilter()});
        et_remark.setFilters(new InputFilter[]{new EmojiFilter()});
        //初始化会议信息
        initMeetingInfo2View();
    }

    /**
     * 初始化会议信息
     */
    private void initMeetingInfo2View() {
        // Reads bean, so it only reflects the record when initData has already run.
        if (bean == null) {
            //新增
            tv_right.setText(R.string.sure);
            tv_right.setVisibility(View.VISIBLE);
        } else {
            //查看
            et_this_week_content.setEnabled(false);
            et_next_week_content.setEnabled(false);
            et_discuss_question.setEnabled(false);
            et_note.setEnabled(false);
            et_remark.setEnabled(false);
            // Only manager roles get the delete button; for others tv_right is left as the layout
            // defines it.
            if (getApp().isManageRoles()) {
                //管理角色显示删除功能
                tv_right.setText(R.string.delete);
                tv_right.setVisibility(View.VISIBLE);
            }
            department = bean.getDepartment();
            if (!TextUtils.isEmpty(bean.getDepartment())) {
                tv_department.setText(bean.getDepartment());
            }
            if (!TextUtils.isEmpty(bean.getLabel())) {
                tv_label.setText(bean.getLabel());
            }
            if (!TextUtils.isEmpty(bean.getWeek())) {
                et_this_week_content.setText(bean.getWeek());
                // Switching the height to WRAP_CONTENT lets the field grow to show all the stored
                // text. The cast assumes the field sits directly in a LinearLayout, otherwise it
                // throws ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_this_week_content.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                et_this_week_content.setLayoutParams(params);
            }
            if (!TextUtils.isEmpty(bean.getNext_week())) {
                et_next_week_content.setText(bean.getNext_week());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_next_week_content.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                et_next_week_content.setLayoutParams(params);
            }
            if (!TextUtils.isEmpty(bean.getQuestion())) {
                et_discuss_question.setText(bean.getQuestion());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_discuss_question.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                et_discuss_question.setLayoutParams(params);
            }
            if (!TextUtils.isEmpty(bean.getLecture())) {
                et_note.setText(bean.getLecture());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_note.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                et_note.setLayoutParams(params);
            }
            if (!TextUtils.isEmpty(bean.getRemark())) {
                et_remark.setText(bean.getRemark());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_remark.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                et_remark.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        // In view mode the period and department rows get no listener, so they cannot be changed;
        // tv_right is wired in both modes.
        if (bean == null) {
            rl_label.setOnClickListener(this);
            rl_department.setOnClickListener(this);
        }
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        //使用上次已有的label
        labelRows.clear();
        if (labels != null && labels.size() > 0) {
            for (String s : labels) {
                HonourLabelBean labelBean = new HonourLabelBean();
                labelBean.setLabel(s);
                labelRows.add(labelBean);
            }
            LogUtil.d(TAG, "labelRows: size=" + labelRows.size());
        }
        // The department list is only needed for picking a department, so view mode skips the
        // request.
        if (bean == null) {
            //查询我的部门信息
            getMyDepartmentByServer();
        }
    }

    //============================额外方法================================
    private JsonRequest getParams_2() {
        JsonRequest p = new JsonRequest();
        p.put("cmd", "89");
        p.put("action", "4");
        p.put("tid", "0");
        p.put("cid", getApp().getCid());
        p.put("sid", getApp().getMy().getSid());
        return p;
    }


    // ============================服务器=============================

    /**
     * 查询我的部门信息
     */
    private void getMyDepartmentByServer() {
        // The POST goes to the shared JSON service; the response is handled in the callbacks
        // below.
        JSONObject requestParams = getMyDepartmentParams().getJsonObject();
        LogUtil.d(TAG, "getMyDepartmentByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "getMyDepartmentByServer: response=" + response);
                String code = response.optString("code");
                // Only code "0" is treated as success; other codes and network errors leave
                // departmentData null.
                if ("0".equals(code)) {
                    //刷新界面
                    departmentData = new ArrayList<String>();
                    try {
                        JSONArray jsonArray = response.getJSONArray("body");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            departmentData.add(object.optString("departmentName"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Selects the first department automatically. For example, body [{X},{Y}] sets
                    // department to X, which matches currentIndex 0 in the dialog.
                    if (departmentData.size() > 0) {
                        department = departmentData.get(0);
                        tv_department.setText(department);
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Failure is only printed, so the user later sees the "no department" toast when
                // tapping the department row.
                error.printStackTrace();
            }
        });
    }

    /**
     * 查询我的部门信息的参数
     */
    private JsonRequest getMyDepartmentParams() {
        JsonRequest p = new JsonRequest();
        p.put("cmd", "99");
        p.put("action", "1");
        p.put("tid", "0");
        p.put("cid", getApp().getCid());
        p.put("sid", getApp().getMy().getSid());
        // PageNum is inherited from the base activity.
        p.put("currpage", PageNum + "");
        return p;
    }

    private void showDepartmentDialog() {
        if (departmentData == null) {
            Util.toast("未查询到我的部门信息");
            return;
        }

        // With exactly one department no dialog is needed, because the lookup already selected it.
        int size = departmentData.size();
        if (size == 0) {
            Util.toast("未查询到我的部门信息");
            return;
        } else if (size == 1) {
            LogUtil.i(TAG, "只有一个部门，不用再选择");
            return;
        }
        final String[] option = new String[size];
        for (int i = 0; i < size; i++) {
            option[i] = departmentData.get(i);
        }
        // The dialog is built only on the first call, so its options and initially checked row
        // come from departmentData at that moment; later calls show the same dialog again.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择部门");
            builder.setSingleChoiceItems(option, currentIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // alertDialog is assigned by create() before the dialog can be shown, so it is
                    // non-null when a row is clicked.
                    alertDialog.dismiss();
                    // Choosing the row that is already checked only closes the dialog; otherwise
                    // the index, department and label text are updated together.
                    if (currentIndex != which) {
                        currentIndex = which;
                        // 更新操作
                        department = departmentData.get(currentIndex);
                        tv_department.setText(departmentData.get(currentIndex));
                    }
                }
            });
            alertDialog = builder.create();
        }
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                //返回
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                //确定提交 /删除
                if (bean != null) {
                    showDialog();
                } else {
                    if (TextUtils.isEmpty(department)) {
                        Util.toast("请先选择部门");
                        return;
                    }
                    if (TextUtils.isEmpty(label)) {
                        Util.toast("请先选择或增加一个会议周期");
                        return;
                    }
                    if (TextUtils.isEmpty(et_this_week_content.getText().toString())) {
                        Util.toast("请输入本周工作完成情况");
                        return;
                    }
                    if (TextUtils.isEmpty(et_next_week_content.getText().toString())) {
                        Util.toast("请输入下周主要工作安排");
                        return;
                    }
                    sendReport2Server();
                }
                break;
            case R.id.rl_department:
                //选择部门
                showDepartmentDialog();
                break;
            case R.id.rl_label:
                //会议周期
                if (selectTimeDialog == null) {
                    selectTimeDialog = new SelectTimeDialog(this, labelRows);
                    selectTimeDialog.setEditViwHint("请输入会议周期");
                    selectTimeDialog.setCanceledOnTouchOutside(true);
                    selectTimeDialog.setListenerCallback(new SelectTimeDialog.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(HonourLabelBean bean) {
                            //会议周期
                            label = bean.getLabel();
                            tv_label.setText(label);
                        }
                    });
                }
                selectTimeDialog.showSelectDialog(label);
                break;
        }
    }

    private void showDialog() {
        // A new confirmation dialog is made on every tap; the index given to the callback is
        // ignored and any confirmation starts the delete.
        DeleteDialog dialog = new DeleteDialog(this);
        String title = "是否删除记录？";
        String txt_sure = getString(R.string.txt_confirm);
        dialog.showOneButtonSetText(txt_sure, title);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int index) {
                delData2Server();
            }
        });
        dialog.show();
    }

    // ============================服务器=============================

    /**
     * 发布周报
     */
    private void sendReport2Server() {
        // Builds the request from the current field values, so validation in onClick has to run
        // first.
        JSONObject requestParams = getReportParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                String code = response.optString("code");
                // On code "0" the caller receives 1001 and the screen closes; any other code shows
                // a failure toast and keeps the input so the user can retry.
                if ("0".equals(code)) {
                    Util.toast(R.string.published_successfully);
                    hideSoftInputView();
                    setResult(1001);
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright,
                            R.anim.exit_lefttoright);
                } else {
                    Util.toast(R.string.published_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private JsonRequest getReportParams() {
        // Same cmd as the delete request, with action "1". Optional fields are sent as empty
        // strings when left blank.
        JsonRequest p = new JsonRequest();
        p.put("cmd", "89");
        p.put("action", "1");
        p.put("tid", "0");
        p.put("cid", getApp().getCid());
        p.put("sid", getApp().getMy().getSid());
        p.put("label", label);
        p.put("department", department);
        p.put("week", et_this_week_content.getText().toString());
        p.put("next_week", et_next_week_content.getText().toString());
        p.put("question", et_discuss_question.getText().toString());
        p.put("lecture", et_note.getText().toString());
        p.put("remark", et_remark.getText().toString());
        return p;
    }

    /**
     * 删除数据
     */
    private void delData2Server() {
        // The progress indicator is shown before the request and hidden in both callbacks, so a
        // pending delete always ends with it dismissed.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast("删除成功");
                    // Same 1001 result as a successful post, so the caller can handle both
                    // outcomes the same way.
                    setResult(1001);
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
        // Uses bean.getId(), so this is only valid in view mode, the only path that reaches the
        // delete. It sends no sid, and the cid comes from the LemiApp singleton.
        JsonRequest p = new JsonRequest();
        p.put("cmd", "89");
        p.put("action", "5");
        p.put("tid", "0");
        p.put("cid", LemiApp.getInstance().getCid());
        p.put("id", bean.getId());
        return p;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus TAG; onPause ends the same name, so the two calls stay
        // paired.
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
