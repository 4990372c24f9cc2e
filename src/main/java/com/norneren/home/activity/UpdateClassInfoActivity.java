/*
 * An Android screen for editing a class team's profile. It reads a ClassTeamInfoBean from the
 * launching intent, fills seven emoji-filtered text fields from it, and on confirm checks that
 * each field has text before posting all of them to the JSON service. On a "0" response code it
 * writes the trimmed texts back into the same bean and returns it to the caller. Any other code, a
 * JSON parse failure or a network error only shows a toast and keeps the screen open. Both the
 * back icon and the system back key open a one-button confirmation dialog, and confirming it
 * closes the screen without saving.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClassInfoActivity extends LemePLVBaseActivity implements View.OnClickListener {

    private String TAG = UpdateClassInfoActivity.class.getSimpleName();

    private ImageView back;
    private TextView mTitle, mFinish;
    private EditText et_class_name, et_head_name, et_english_name
            , et_master_name, et_chinese_content, et_english_content, et_class_info;

    private ClassTeamInfoBean bean;
    private String id;
    /**
     * Used both as the request code in navigation and as the result code in setResult, so the
     * caller sees resultCode 2 rather than RESULT_OK.
     */
    private static final int REQUESTCODE = 2;
    private DeleteDialog deleteDialog;

    /**
     * Starts this screen for a result with the bean to edit, then plays a right-to-left slide to
     * match the left-to-right slide used on every exit.
     */
    public static void navigation(Activity fromActivity, ClassTeamInfoBean teamInfoBean, int pos) {
        Intent intent = new Intent(fromActivity, UpdateClassInfoActivity.class);
        intent.putExtra("bean", teamInfoBean);
        intent.putExtra("pos", pos);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_class_info);
        initActivity();
        setIntentData();
        // setIntentData must run after initActivity, because bean is assigned only in initData and
        // the text fields only in initView; in the other order it would touch null fields.
        initDeleteDialog();
    }

    /**
     * Builds the dialog once and reuses it for every back action. Its callback closes the keyboard
     * before finishing, so the keyboard is not left open during the exit animation.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    /**
     * Leaves the fields empty when no bean arrived in the intent.
     */
    private void setIntentData() {
        if (bean != null) {
            et_class_name.setText(bean.getCname());
            et_head_name.setText(bean.getTeachertitle());
            et_english_name.setText(bean.getEname());
            et_master_name.setText(bean.getHeadmaster());
            et_chinese_content.setText(bean.getChdeclaration());
            et_english_content.setText(bean.getEndeclaration());
            et_class_info.setText(bean.getBriefintroduction());
            // Moves the cursor to the end of each prefilled field, measured on the shown text,
            // which the emoji filter may have shortened.
            et_class_name.setSelection(et_class_name.getText().length());
            et_head_name.setSelection(et_head_name.getText().length());
            et_english_name.setSelection(et_english_name.getText().length());
            et_master_name.setSelection(et_master_name.getText().length());
            et_chinese_content.setSelection(et_chinese_content.getText().length());
            et_english_content.setSelection(et_english_content.getText().length());
            et_class_info.setSelection(et_class_info.getText().length());
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Returns null when the extra is absent, and the later bean checks depend on that.
        bean = intent.getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        et_class_name = (EditText) findViewById(R.id.et_class_name);
        et_head_name = (EditText) findViewById(R.id.et_head_name);
        et_english_name = (EditText) findViewById(R.id.et_english_name);
        et_master_name = (EditText) findViewById(R.id.et_master_name);
        et_chinese_content = (EditText) findViewById(R.id.et_chinese_content);
        et_english_content = (EditText) findViewById(R.id.et_english_content);
        et_class_info = (EditText) findViewById(R.id.et_class_info);

        // Each field gets its own EmojiFilter array. setFilters replaces any filters declared in
        // the layout rather than adding to them.
        et_class_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_head_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_english_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_master_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_chinese_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_english_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_class_info.setFilters(new InputFilter[]{new EmojiFilter()});

        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("班级信息");
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("确定");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    /**
     * Left empty on purpose: this screen loads nothing, since all its data comes from the intent
     * bean.
     */
    @Override
    protected void requestNetworkData() {

    }

    /**
     * Routes the two listeners set in setListenerToView: back asks for confirmation, and the right
     * title button starts validation and saving.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first blank one, so each tap shows at
     * most one toast. A field holding only spaces counts as blank because of the trim.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_class_name.getText().toString().trim())) {
            Util.toast("班级名称还没填写哦");
        } else if (TextUtils.isEmpty(et_head_name.getText().toString().trim())) {
            Util.toast("头衔还没填写哦");
        } else if (TextUtils.isEmpty(et_english_name.getText().toString().trim())) {
            Util.toast("班级英文名称");
        } else if (TextUtils.isEmpty(et_master_name.getText().toString().trim())) {
            Util.toast("班主任还没填写哦");
        } else if (TextUtils.isEmpty(et_chinese_content.getText().toString().trim())) {
            Util.toast("中文宣言还没填写哦");
        } else if (TextUtils.isEmpty(et_english_content.getText().toString().trim())) {
            Util.toast("英文宣言还没填写哦");
        } else if (TextUtils.isEmpty(et_class_info.getText().toString().trim())) {
            Util.toast("班级简介还没填写哦");
        } else {
            sumbitUpdateReq();
        }
    }

    private void sumbitUpdateReq() {

        // The parameters are built from the field texts at tap time. setBeanData later reads the
        // same fields again, so both see the same values unless the user edits while the request
        // is running.
        final JsonRequest requestParams = getUpdateParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams.getJsonObject());
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams.getJsonObject(), TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Treats only the string "0" as success. A missing "code" key throws
                    // JSONException and is reported as a save failure.
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                        hideSoftInputView();
                        // The bean is changed only after the server confirms the save, so a failed
                        // save leaves the caller's copy as it was received.
                        setBeanData();
                        // Reuses the launching intent as the result, so the result also carries
                        // the original "bean" and "pos" extras next to "newBean".
                        Intent intent = getIntent();
                        intent.putExtra("newBean", bean);
                        setResult(REQUESTCODE, intent);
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
                Util.hideProgress();
                hideSoftInputView();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * The command, action, tid and cid values are always sent. classid and the seven edited fields
     * are added only when a bean was received.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "91");
        req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("tid", "0");
        // Reads the cid from the application object at submit time.
        req.put("cid", getApp().getCid());
        if (bean != null) {
            req.put("classid", bean.getId());
            req.put("cname", et_class_name.getText().toString().trim());
            req.put("teachertitle", et_head_name.getText().toString().trim());
            req.put("ename", et_english_name.getText().toString().trim());
            req.put("headmaster", et_master_name.getText().toString().trim());
            req.put("chdeclaration", et_chinese_content.getText().toString().trim());
            req.put("endeclaration", et_english_content.getText().toString().trim());
            req.put("briefintroduction", et_class_info.getText().toString().trim());
        }

        return req;
    }

    /**
     * Applies the same trimmed texts that getUpdateParams sent, keeping the returned bean
     * consistent with what the server saved.
     */
    private void setBeanData() {
        bean.setCname(et_class_name.getText().toString().trim());
        bean.setTeachertitle(et_head_name.getText().toString().trim());
        bean.setEname(et_english_name.getText().toString().trim());
        bean.setHeadmaster(et_master_name.getText().toString().trim());
        bean.setChdeclaration(et_chinese_content.getText().toString().trim());
        bean.setEndeclaration(et_english_content.getText().toString().trim());
        bean.setBriefintroduction(et_class_info.getText().toString().trim());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with onPause, so each visible period is timed, and the
        // class_info event is counted again on every resume.
        MobclickAgent.onPageStart(UmengEventKey.class_info);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.class_info);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.class_info);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        hideSoftInputView();
        deleteDialog.show();
    }
}
