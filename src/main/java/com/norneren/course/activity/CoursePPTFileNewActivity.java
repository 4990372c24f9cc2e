/*
 * Creates a new club lesson-plan record. The user picks one course through
 * SelectWeekCourseActivity (request code 117), fills two text fields, and attaches photos, an
 * optional video and a file through three upload providers. Saving needs a chosen course and a
 * confirmation, then runs a chain: photos upload first, then the video if a local path exists,
 * then the file. Only the file provider's success callback posts the record with cmd "82" and
 * action "70". Every provider's onFailed is empty, so a failed step stops the chain without any
 * message from this class.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.norneren.course.bean.CourseBean;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建教案
 */

public class CoursePPTFileNewActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = CoursePPTFileNewActivity.class.getSimpleName();

    /**
     * The three providers are linked through their callbacks: photo success starts the video or
     * file step, video success starts the file step, and file success submits.
     */
    private Upload9PhotoProvider photoProvider;
    private UploadVideoProvider videoProvider;
    private UploadFileProvider fileProvider;
    private EditText et_remark;
    private EditText et_summary;
    private TextView tv_course_name;
    /**
     * courseId, courseName and year are set only from the picker result handled in
     * onActivityResult.
     */
    private String courseId;
    private String courseName;
    /**
     * Sent to the picker as the current selection and replaced by whatever list the picker
     * returns.
     */
    private List<CourseBean> selCourseBeanList = new ArrayList<>();
    private String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_ppt_add);
        initView();
    }

    /**
     * All three providers are built here before any click can start an upload, so the callbacks
     * that refer to videoProvider and fileProvider always find them set.
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("添加社团教案");
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setText(R.string.save);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        tv_course_name = findViewById(R.id.tv_course_name);
        et_remark = findViewById(R.id.et_remark);
        et_summary = findViewById(R.id.et_summary);

        et_remark.setFilters(new InputFilter[]{new EmojiFilter()});
        et_summary.setFilters(new InputFilter[]{new EmojiFilter()});

        initPhotoProvider();
        initVideoProvider();
        initFileProvider();
        findViewById(R.id.rl_select_course).setOnClickListener(this);
    }

    private void initVideoProvider() {
        LinearLayout ll_video = findViewById(R.id.ll_video);
        // The video provider hands back ready-made intents; its two request codes let its
        // onActivityResult recognise its own results.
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

            // Video success always moves on to the file step, even when no file was chosen;
            // whether the file provider then reports success is up to the provider.
            @Override
            public void onSuccess() {
                //2、视频上传成功
                fileProvider.uploadFile();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            // A non-empty local video path means a video was chosen, so it is uploaded next;
            // otherwise the chain skips to the file step.
            @Override
            public void onSuccess() {
                //1、照片上传成功
                if(!TextUtils.isEmpty(videoProvider.getVideoPath())) {//有视频
                    videoProvider.uploadVideo();
                } else {
                    fileProvider.uploadFile();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void initFileProvider() {
        LinearLayout ll_attachment = findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = findViewById(R.id.ly_file_layout);
        TextView tv_file_name = findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = findViewById(R.id.iv_delete_file);
        fileProvider = new UploadFileProvider(this, ll_attachment);
        fileProvider.setMaxFileSize(50);
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setIsWPSFile(true);
        fileProvider.setCallback(new UploadFileProvider.Callback() {

            @Override
            public void onOpenFileManager(Intent intent) {
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            // This is the only place submitData2Server is called, so the record is posted only
            // after the whole upload chain has succeeded.
            @Override
            public void onSuccess() {
                //3、附件上传成功
                submitData2Server();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // courseId is set only by the picker, so saving is blocked until a course has been
                // picked at least once.
                if(TextUtils.isEmpty(courseId)) {
                    Util.toast(R.string.please_select_a_course);
                } else {
                    showDialog();
                }
                break;
            case R.id.rl_select_course://选择课程
                // The picker is opened for a single course with no "all" entry. The cast is valid
                // because the field starts as an ArrayList and is later replaced only by
                // getParcelableArrayListExtra, which also returns an ArrayList (or null).
                intent = new Intent(this, SelectWeekCourseActivity.class);
                //是否多选
                intent.putExtra("isMultiSelect", false);
                //是否显示全部
                intent.putExtra("isShowAll", false);
                //已经选中的课程
                intent.putParcelableArrayListExtra("selectData", (ArrayList<? extends Parcelable>) selCourseBeanList);
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存记录？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        // Confirming only starts the photo upload; the video, file and submit steps follow through
        // the provider callbacks.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                //先上传照片，再依次上传视频、附件并保存数据
                photoProvider.uploadPhoto();
            }
        });
        deleteDialog.show();
    }

    private void submitData2Server() {
        // The progress indicator covers only the final post; it is hidden again in both the
        // success and error callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                Util.hideProgress();
                // optString turns a numeric 0 into "0"; a missing code yields "" and is treated as
                // failure, which leaves the screen open so the user can try again.
                if ("0".equals(response.optString("code"))) {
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
     * Unlike the detail screen's save, no "id" key is sent. Photo, video and file values are read
     * from the providers after their uploads, and remark and summary come from the current text.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "70");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("year", year);
        req.put("courseId", courseId);
        req.put("photourl", photoProvider.getUrls().toString());
        req.put("videoimg", videoProvider.getThumbnailUrl());
        req.put("videourl", videoProvider.getVideo_url());
        req.put("fileurl", fileProvider.getFileUrl());
        req.put("fileName", fileProvider.getFileName());
        req.put("remark", et_remark.getText().toString());
        req.put("summary", et_summary.getText().toString());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three providers before the picker case below, whatever its
        // request code.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        videoProvider.onActivityResult(requestCode, resultCode, data);
        fileProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 117:
                // A null intent leaves everything unchanged. A returned list that is null or empty
                // still replaces selCourseBeanList, but courseId, courseName and year keep their
                // earlier values.
                if (data != null) {
                    selCourseBeanList = data.getParcelableArrayListExtra("selectData");
                    if(selCourseBeanList != null && selCourseBeanList.size() > 0) {
                        // Only the first entry is used, which matches the single-select picker.
                        courseId = selCourseBeanList.get(0).getId();
                        courseName = selCourseBeanList.get(0).getName();
                        year = selCourseBeanList.get(0).getYear();
                        tv_course_name.setText(courseName);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit, after super.finish, so the photo provider's selected bitmaps are
        // cleared whether or not the record was saved.
        photoProvider.clearSelectBitmapList();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
