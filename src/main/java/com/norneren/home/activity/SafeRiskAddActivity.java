/*
 * Form for reporting a new safety hazard as text plus photos handled by Upload9PhotoProvider.
 * Tapping save checks that the text is not blank and then asks the provider to upload the photos.
 * Only the provider's onSuccess calls saveData2Server, which posts the text and photo URLs. A
 * reply code of "0" sets result 1 and finishes, which the list screen uses to reload. Camera
 * results are passed on to the provider through onActivityResult.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SafeRiskAddActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = SafeRiskAddActivity.class.getSimpleName();
    /**
     * Owns the photo grid, picking and uploading; the record is posted only after its upload
     * reports success.
     */
    private Upload9PhotoProvider provider;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_risk_add);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_common_title.setText("添加安全隐患");
        // Content input passes through EmojiFilter as it is typed.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        XGridView xgv_photo = (XGridView) findViewById(R.id.xgv_photo);
        provider = new Upload9PhotoProvider(this, xgv_photo);
        provider.setUrlPathKey("safe/");
        provider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The provider builds the camera intent and the activity launches it, so the
                // result returns through onActivityResult and is forwarded to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                saveData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Whitespace-only text counts as empty; only non-blank text starts the upload.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_department_name);
                } else {
                    provider.uploadPhoto();
                }
                break;
        }
    }

    private void saveData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // optString gives an empty string when "code" is missing, so a malformed reply
                // shows the failure toast instead of throwing.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result code 1 tells SafeRiskActivity to reload all pages.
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
                // On network error the form stays open with its text and photos, so saving can be
                // retried.
                Util.hideProgress();
            }
        });
    }

    /**
     * Record fields: the content as typed (untrimmed), the photo URLs as the string form of the
     * provider's list, and the class, school and manager ids from the app and current user.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "100");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("manager_id", LemiApp.getInstance().getMy().getId());
        req.put("mobile", LemiApp.getInstance().getCid());
        req.put("content", et_content.getText().toString());
        req.put("photourl", provider.getUrls().toString());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the provider handle the TAKE_PHOTO result it requested.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Exit animation applied for every close, including after a successful save.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
