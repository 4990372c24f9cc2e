/*
 * Lets the user replace one student's photo: the student passed in as "bean" is shown with the
 * current photo, the provider takes or picks a new one, and Save sends it. The steps run in a
 * fixed chain. The Save click checks the bean and a local picture path, shows a progress dialog
 * and starts the upload. The provider's onSuccess callback then builds and posts the request, and
 * the server reply hides the dialog and, on code "0", sets result 1 and closes. Camera and gallery
 * results reach the provider only through onActivityResult.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

/**
 * 人脸设置：显示学生当前的照片，拍照或选图后上传，作为学生照片保存（学生编辑的同一请求，只带 id 和照片）。
 * 由学生编辑页带 "bean"（StudentInfoBean）打开。
 */
public class StudentFaceSettingActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = StudentFaceSettingActivity.class.getSimpleName();

    /**
     * Null when the extra is missing. In that case no name or photo is filled in and Save does
     * nothing.
     */
    private StudentInfoBean bean;
    private UploadOnePhotoProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_face_setting);
        bean = getIntent().getParcelableExtra("bean");
        initView();
    }

    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.title_face_setting);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        TextView tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        ImageView iv_face = (ImageView) findViewById(R.id.iv_face);

        provider = new UploadOnePhotoProvider(this, iv_face, iv_face);
        provider.setEnable(true);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("base/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // Started from this activity so the photo result comes back to onActivityResult
                // below and is passed on to the provider.
                StudentFaceSettingActivity.this.startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {

            }

            @Override
            public void onSuccess() {
                // The server post runs only after the provider reports a finished upload, so the
                // dialog shown on Save stays up through both steps.
                submitData2Server();
            }

            @Override
            public void onFailed() {
                // Ends the chain when the upload fails. Nothing is posted, and Save can be pressed
                // again.
                Util.hideProgress();
            }
        });

        if (bean != null) {
            tv_student_name.setText(bean.getStudentName() == null ? "" : bean.getStudentName());
            provider.displayImageByUrl(bean.getPhotourl(), Util.getDisplayImageOptionsForStudent());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_right:
                // Without a student there is no id to send, so Save is ignored without a message.
                if (bean == null) {
                    return;
                }
                // With no local picture path yet, a prompt is shown and no upload starts.
                if (provider.getPicturePath() == null || provider.getPicturePath().length() == 0) {
                    Util.toast(getString(R.string.tip_take_face_photo));
                    return;
                }
                Util.showProgress(this, getString(R.string.submit_request_please_wait));
                provider.uploadPhoto();
                break;
        }
    }

    private void submitData2Server() {
        JSONObject jsonObject = getFaceParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                Util.hideProgress();
                // code is read as a string, so a numeric 0 in the JSON also matches through
                // optString.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result code 1 is set before finish so the opener receives it.
                    setResult(1);
                    finish();
                } else {
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // Hiding the dialog here too means it is dismissed on every path that showed it:
                // upload failure, server answer and network error.
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getFaceParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "96");
        req.put("action", "14");
        // The student's tid goes out as "id", while "tid" is fixed to "0". This needs a non-null
        // bean, which the Save check ensures before the upload starts.
        req.put("id", bean.getTid());
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("photourl", provider.getUrls());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded because the provider is created only in initView.
        if (provider != null)
            provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Every exit, including the one after a save, plays the left-to-right slide.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
}
