/*
 * Form that adds a teaching-plan entry to the practice id received in the "id" extra: a name,
 * photos, an optional video and an attachment. Saving requires a non-blank name and a
 * confirmation. It then runs a chain of uploads: photos, then the video only if a path is set,
 * then the file, then submitData2Server. The final request posts the name and the URLs gathered by
 * the three providers. A successful save sets result code 1 and finishes, which makes the list
 * screen reload. All activity results are forwarded to every provider, and each provider decides
 * which request codes it handles.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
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
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.norneren.view.UploadFileProvider;
import com.norneren.view.UploadVideoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 添加实践活动教案
 *
 */
public class PracticalPPTFileNewActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = PracticalPPTFileNewActivity.class.getSimpleName();

    /**
     * The "id" extra, read in initView; sent as "practiceId".
     */
    private String id = "";
    //标题
    private EditText et_name;
    //图片
    private Upload9PhotoProvider photoProvider;
    //视频
    private UploadVideoProvider videoProvider;
    //文件
    private UploadFileProvider fileProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical_ppt_add);

        initView();
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        //返回
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("添加实践活动教案");
        //标题
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        // The input filter is applied only to the name field.
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});

        // The photo, video and file providers must all exist before any upload callback runs,
        // because each step of the chain calls the next provider directly.
        initPhotoProvider();
        initVideoProvider();
        initFileProvider();
    }

    /**
     * 视频信息提供者
     */
    private void initVideoProvider() {
        LinearLayout ll_video = (LinearLayout) findViewById(R.id.ll_video);
        videoProvider = new UploadVideoProvider(this, ll_video);
        videoProvider.setCallback(new UploadVideoProvider.Callback() {
            @Override
            public void onSelectLocalVideo(Intent intent) {
                startActivityForResult(intent, UploadVideoProvider.SELECT_LOCAL_VIDEO_CODE);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
            @Override
            public void onRecordVideo(Intent intent) {
                startActivityForResult(intent, UploadVideoProvider.RECORD_SUCCESS_REQUEST_CODE);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            // Video uploaded, so the attachment upload is the next step.
            @Override
            public void onSuccess() {
                //上传文件
                fileProvider.uploadFile();
            }

            // Nothing is done on failure, so the chain stops and no save request is posted.
            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 照片信息提供者
     */
    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        // Path key passed to the photo provider for this screen's uploads.
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                PracticalPPTFileNewActivity.this.startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // An empty video path skips the video step and goes straight to the attachment
                // upload.
                if (!TextUtils.isEmpty(videoProvider.getVideoPath())) {
                    videoProvider.uploadVideo();
                }else {
                    //上传文件
                    fileProvider.uploadFile();
                }
            }

            // A photo upload failure stops the chain here; the video, file and save steps never
            // run.
            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 附件管理者
     */
    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);// 附件LinearLayout
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);// 附件信息LinearLayout
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);// 附件名字
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);// 删除附件

        fileProvider = new UploadFileProvider(this, ll_attachment);
        fileProvider.setMaxFileSize(50);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        // Passed to the file provider together with the name views and the delete icon set above.
        fileProvider.setIsWPSFile(true);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                PracticalPPTFileNewActivity.this.startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            // Last step of the chain: every upload has succeeded, so the form is posted.
            @Override
            public void onSuccess() {
                //保存数据到服务器
                submitData2Server();
            }

            // An attachment failure stops the chain without posting the form.
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any button is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The name is trimmed only for this check, so a name of spaces alone is rejected.
                // getSaveDataParams later sends the untrimmed text.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())){
                    Util.toast(R.string.please_enter_name_m);
                    break;
                }
                showDialog();
                break;
        }
    }

    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存记录？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Confirming starts the upload chain with the photos; the position argument is
                // ignored.
                photoProvider.uploadPhoto();
            }
        });
        deleteDialog.show();
    }

    /**
     * 保存数据到服务器
     */
    private void submitData2Server() {
        Util.showProgress(PracticalPPTFileNewActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result code 1 is what the list screen checks to reload from page 1.
                    setResult(1);
                    finish();
                }else {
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
     * Read after all uploads finish, so the provider getters return the uploaded URLs and the file
     * name.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "15");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("practiceId", id);
        req.put("name", et_name.getText().toString());
        // Sends the string form of whatever getUrls returns.
        req.put("photourl", photoProvider.getUrls().toString());
        req.put("videoimg", videoProvider.getThumbnailUrl());
        req.put("videourl", videoProvider.getVideo_url());
        req.put("fileurl", fileProvider.getFileUrl());
        req.put("fileName", fileProvider.getFileName());
        return req;
    }

    // --------------------- onActivityResult() 处理返回数据 ----------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 图片
        photoProvider.onActivityResult(requestCode, resultCode, data);
        // 视频
        videoProvider.onActivityResult(requestCode, resultCode, data);
        //文件
        fileProvider.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void finish() {
        // After super.finish, the selected photos are cleared and the exit transition is applied.
        super.finish();
        // 退出此界面，清除已选择图片
        photoProvider.clearSelectBitmapList();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /********************************* 生命周期 ****************************************/

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses mxVersion plus TAG, matching onPageEnd in onPause.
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
