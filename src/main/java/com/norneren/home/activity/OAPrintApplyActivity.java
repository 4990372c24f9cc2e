/*
 * Shows a form for requesting a print job, with name, copy count, purpose, print date, approver
 * and an attached file, and sends it to the server as JSON. If the activity is started with an
 * "id" extra, the form is filled from the intent to edit an existing request; otherwise the
 * approver last chosen is restored from shared preferences. Save checks the fields and asks for
 * confirmation, then uploads the file through UploadFileProvider. The provider's success callback
 * posts the form, and a reply code of "0" closes the screen. The fields opertime and bean hold the
 * chosen date and approver until the request is built.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.school.bean.ApproverBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Handles its own clicks through onClick; the back arrow, the save text, the date row and the
 * approver row all share this listener.
 */
public class OAPrintApplyActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = OAPrintApplyActivity.class.getSimpleName();
    private EditText et_name, et_count, et_use;
    private TextView tv_audit_name, tv_print_time, tv_print_file_name;
    private LinearLayout ll_print_file_name;

    private DatePickerDialog dialog;
    /**
     * Date as year-month-day with two-digit month and day; set to today in initDateDialog,
     * replaced by the picker, and sent as "time".
     */
    private String opertime;
    /**
     * Starts as an empty bean, so getManagerid() stays null until an approver comes from the
     * intent, preferences or ApproverActivity; save is refused while it is null.
     */
    private ApproverBean bean = new ApproverBean();
    /**
     * Non-empty only when editing an existing request; it decides both how initData2View fills the
     * form and whether getSaveDataParams sends an "id".
     */
    private String id;
    private UploadFileProvider fileProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_print_apply);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_common_title)).setText(R.string.print_apply);
        et_name = (EditText) findViewById(R.id.et_name);
        et_count = (EditText) findViewById(R.id.et_count);
        et_use = (EditText) findViewById(R.id.et_use);
        tv_audit_name = (TextView) findViewById(R.id.tv_audit_name);
        tv_print_time = (TextView) findViewById(R.id.tv_print_time);
        ll_print_file_name = (LinearLayout) findViewById(R.id.ll_print_file_name);
        tv_print_file_name = (TextView) findViewById(R.id.tv_print_file_name);

        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_count.setFilters(new InputFilter[]{new EmojiFilter()});
        et_use.setFilters(new InputFilter[]{new EmojiFilter()});

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        findViewById(R.id.rl_select_audit).setOnClickListener(this);
        findViewById(R.id.rl_select_print_time).setOnClickListener(this);
        initFileProvider();
        initDateDialog();
        initData2View();
    }

    /**
     * Builds the initial date text by hand because Calendar months are zero-based, so month index
     * 2 and day 5 become "-03-05".
     */
    private void initDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        opertime = year + "-";
        if (month + 1 < 10) {
            opertime += "0" + (month + 1);
        } else {
            opertime += (month + 1);
        }
        if (day < 10) {
            opertime += "-0" + day;
        } else {
            opertime += "-" + day;
        }
        tv_print_time.setText(opertime);
        // The dialog is created once with today's date; each pick overwrites opertime and the
        // shown text with the same padding rules.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String myMonth;
                if (monthOfYear + 1 < 10) {
                    myMonth = "0" + (monthOfYear + 1);
                } else {
                    myMonth = "" + (monthOfYear + 1);
                }
                String myDay;
                if (dayOfMonth < 10) {
                    myDay = "0" + dayOfMonth;
                } else {
                    myDay = "" + dayOfMonth;
                }
                opertime = year + "-" + myMonth + "-" + myDay;
                tv_print_time.setText(opertime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void initData2View() {
        // An empty or absent id means a new request, which takes the else branch below.
        id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            String name = getIntent().getStringExtra("name");
            et_name.setText(name == null ? "" : name);
            String number = getIntent().getStringExtra("number");
            et_count.setText(number == null ? "" : number);
            String content = getIntent().getStringExtra("content");
            et_use.setText(content == null ? "" : content);
            String fileName = getIntent().getStringExtra("fileName");
            if (!TextUtils.isEmpty(fileName)) {
                ll_print_file_name.setVisibility(View.VISIBLE);
                tv_print_file_name.setText(fileName);
            } else {
                ll_print_file_name.setVisibility(View.GONE);
            }
            String reviewername = getIntent().getStringExtra("reviewername");
            tv_audit_name.setText(reviewername == null ? "" : reviewername);
            // Storing the reviewer id lets an edited request pass the approver check without
            // picking the approver again.
            bean.setManagerid(getIntent().getStringExtra("reviewerid"));
            bean.setName(reviewername);
        } else {
            String id = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_print_ID", "");
            String name = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_print_NAME", "");
            // The saved approver is skipped when it equals the current user's id, leaving the
            // approver empty for the user to choose.
            if (!TextUtils.isEmpty(id) && !id.equals(LemiApp.getInstance().getMy().getId())) {
                bean.setManagerid(id);
                bean.setName(name);
                tv_audit_name.setText(name);
            }
        }
    }

    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);
        // Both attachment views start hidden; they are passed to the provider below.
        ll_attachment.setVisibility(View.GONE);
        ly_file_layout.setVisibility(View.GONE);
        fileProvider = new UploadFileProvider(this, ll_attachment);
        // Caps the selectable file size at 50, in whatever unit UploadFileProvider uses.
        fileProvider.setMaxFileSize(50);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setIsWPSFile(true);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Submission runs only from here, so the form is posted only after the provider
                // reports a successful upload.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before every click, so the date and confirm dialogs are not covered.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Checks run in order: name, count, date, then approver. Only the first failing
                // check shows a toast, and nothing is sent.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_name_m);
                } else if (TextUtils.isEmpty(et_count.getText().toString().trim())) {
                    Util.toast("请输入份数");
                } else if (TextUtils.isEmpty(opertime)) {
                    Util.toast("请选择打印日期");
                } else if (bean == null) {
                    Util.toast("请输入审批人");
                } else if (bean.getManagerid() == null) {
                    Util.toast("请输入审批人");
                } else {
                    showDialog(true);
                }
                break;
            case R.id.rl_select_print_time:
                dialog.show();
                break;
            case R.id.rl_select_audit:
                Intent i = new Intent(this, ApproverActivity.class);
                i.putExtra("type", "10");
                // Request code 1 is sent, but onActivityResult matches the returned approver by
                // result code 1 instead.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private void showDialog(boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定提交申请？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        // The confirm button starts the upload; the position argument is ignored. Posting the form
        // follows from the provider's onSuccess callback.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                fileProvider.uploadFile();
            }
        });
        deleteDialog.show();
    }

    /**
     * 网络请求：保存数据至服务器
     */
    private void saveData2Server() {
        // The progress indicator is hidden in both the success and error callbacks, so it never
        // stays on after a reply or a network error.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // optString turns a numeric 0 into "0" too, so either form of success code is
                // accepted; any other or missing code only shows a toast and keeps the form open.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("提交成功");
                    // Result code 2 tells the starting activity that a request was saved.
                    setResult(2);
                    finish();
                } else {
                    Util.toast("提交失败");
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

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        // Fixed command, action and tid values pick the server operation; the remaining fields
        // come from the logged-in user and the form.
        req.put("cmd", "81");
        req.put("action", "32");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("name", et_name.getText().toString());
        req.put("number", et_count.getText().toString());
        req.put("time", opertime);
        req.put("content", et_use.getText().toString());
        if (bean != null) {
            req.put("reviewerid", bean.getManagerid());
        }
        // Without an "id" the request is sent as a new application rather than an update.
        if (!TextUtils.isEmpty(id)) {
            req.put("id", id);
        }
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the provider first, so the file picked after FILE_SELECT_CODE
        // reaches it no matter what follows.
        fileProvider.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                // Replaces the approver with the one returned by ApproverActivity.
                bean = data.getParcelableExtra("bean");
                tv_audit_name.setText(bean.getName());
                // Saving the choice lets the next new request start with the same approver through
                // initData2View.
                LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_print_ID", bean.getManagerid());
                LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_print_NAME", bean.getName());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every close, including after a successful submit, so each exit uses the
        // left-to-right animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onPageStart in onResume with the same page name.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
