/*
 * Publishes a homework for one course with a title, text, photos and an optional video, then posts
 * it to the JSON service. Saving checks the course, title and text, then starts a chain: the photo
 * provider uploads first, its success callback uploads the video if a local path exists, and the
 * last success in that chain calls submitData2Server. title and content are captured at save time
 * and read later by doAdd, while courseId comes from the launching intent or from the course
 * picker's result. onActivityResult hands every result to both upload providers before it handles
 * the picker's code 117.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.norneren.view.UploadVideoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程作业的简单发布
 */
public class CourseHomeworkNewActivity extends BaseNotListviewActivity {

    /**
     * Used as the log tag and as the suffix of the Umeng page and event name in onResume and
     * onPause.
     */
    private String TAG = CourseHomeworkNewActivity.class.getSimpleName();

    private LinearLayout show_class_linear;// 选择课程布局
    private TextView tv_course;// 课程名称
    private ImageView back;
    private EditText et_title, et_feedback;

    private Upload9PhotoProvider photoProvider;
    private UploadVideoProvider videoProvider;

    /**
     * Holds the chosen course. The save button treats null or empty as no course chosen, only
     * element 0 is read back after picking, and the list is sent to the picker as its current
     * selection.
     */
    private List<CourseBean> selCourseBeanList = new ArrayList<>();
    private String title;
    private String content;
    /**
     * Sent as course_id. It is set from the intent or from the first picked course, and it is not
     * cleared when the picker returns an empty list.
     */
    private String courseId; // 选择的课程的id
    private String courseName; // 选择的课程的name
    private int currentCourseClassIndex = 0;// 当前选中的课程

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before setSaveEvent, because that method looks up btn_save
        // in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_homework_new);
        setSaveEvent();
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // initView's preselection reads these fields, so they must be set before the views are
        // built.
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
    }

    @Override
    protected void initView() {
        // 选择课程
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        // 课程名称
        tv_course = (TextView) findViewById(R.id.tv_class_name);
        back = (ImageView) findViewById(R.id.back);
        et_title = (EditText) findViewById(R.id.et_title);
        et_feedback = (EditText) findViewById(R.id.et_content);
        et_feedback.setFilters(new InputFilter[]{new EmojiFilter()});

        // Both extras must be present to preselect. The bean seeded here lets save pass its course
        // check without opening the picker, and it goes to the picker as the current selection.
        if (!TextUtils.isEmpty(courseName) && !TextUtils.isEmpty(courseId)) {
            tv_course.setText(courseName);
            CourseBean bean = new CourseBean();
            bean.setId(courseId);
            bean.setName(courseName);
            selCourseBeanList.add(bean);
        } else {
            tv_course.setText("请选择课程");
        }

        // 修改 "课程" 为 "作业标题"
        TextView tv = (TextView) findViewById(R.id.tv_course);
        tv.setText("作业标题");

        initPhotoProvider();
        initVideoProvider();
    }

    private void initVideoProvider() {
        LinearLayout ll_video = (LinearLayout) findViewById(R.id.ll_video);
        // Video picks and recordings come back through this activity's onActivityResult, which
        // hands them to the provider. onSuccess is the last upload step when a video is attached
        // and leads straight to the server submission.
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

            @Override
            public void onSuccess() {
                submitData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        // Photos are always uploaded first on save. onSuccess then decides whether the video
        // upload comes next or the homework is submitted directly, so the request is built only
        // after the media URLs are set.
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                if(!TextUtils.isEmpty(videoProvider.getVideoPath())) {
                    videoProvider.uploadVideo();
                } else {
                    submitData2Server();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
    }

    /**
     * Time in milliseconds of the last click that onClick accepted. It starts at 0, so the first
     * click always passes.
     */
    long t = 0;

    @Override
    public void onClick(View view) {

        // 防止连续点击间隔
        long tempTime = System.currentTimeMillis();
        if (tempTime - t > 1000) {
            t = tempTime;
        } else {
            return;
        }

        hideSoftInputView();

        // The save button has its own listener, so this switch and its 1000 ms guard cover only
        // back and the course row.
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_show_class:
                hideSoftInputView();
                // The picker opens in single-select mode with the current selection, and its
                // result comes back under request code 117 to onActivityResult.
                Intent intent = new Intent(this, SelectWeekCourseActivity.class);
                if (currentCourseClassIndex < -1) currentCourseClassIndex = 0;
                intent.putExtra("isMultiSelect", false);
                intent.putExtra("isShowAll", false);
                intent.putParcelableArrayListExtra("selectData", (ArrayList) selCourseBeanList);
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Activity 销毁时，需要清空图片缓存
        photoProvider.clearSelectBitmapList();
    }

    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: course, then title, then content. Each failure shows a tip
                // dialog and stops. title and content are stored in fields here because doAdd
                // reads them only after the uploads finish.
                if (selCourseBeanList == null) {
                    showDialogOne(CourseHomeworkNewActivity.this, getString(R.string.txt_tip), getString(R.string.please_select_a_course));
                } else if (selCourseBeanList.size() == 0) {
                    showDialogOne(CourseHomeworkNewActivity.this, getString(R.string.txt_tip), getString(R.string.please_select_a_course));
                } else {
                    title = et_title.getText().toString();
                    content = et_feedback.getText().toString();

                    if (Util.isBlank(title)) {
                        showDialogOne(CourseHomeworkNewActivity.this, getString(R.string.txt_tip), getString(R.string.please_enter_homework_title));
                    } else if (Util.isBlank(content)) {
                        showDialogOne(CourseHomeworkNewActivity.this, getString(R.string.txt_tip), getString(R.string.please_enter_homework_content));
                    } else {

                        boolean isWifi = Util.isWIFIConnect(CourseHomeworkNewActivity.this);
                        LogUtil.i(TAG, "video_local_path=" + videoProvider.getVideoPath() + "，isWifi=" + isWifi);

                        // With a local video and no Wi-Fi, the user is asked first, and the
                        // dialog's button also starts the photo upload. With Wi-Fi or no video,
                        // the upload chain starts at once.
                        if (!TextUtils.isEmpty(videoProvider.getVideoPath()) && !isWifi) {
                            showWifiDialog();
                        } else {
                            photoProvider.uploadPhoto();
                        }
                    }
                }
            }
        });
    }

    private void showWifiDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText("确定", "当前非WIFI状态下，是否需要上传视频？");
        deleteDialog.showDeleteDialog(0);
        // The button callback ignores its count argument and starts the same photo upload as the
        // Wi-Fi path.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int count) {
                photoProvider.uploadPhoto();
            }
        });
    }

    private void submitData2Server() {
        showMyProgress(getString(R.string.submit_request_please_wait));

        // doAdd reads state set earlier: title and content from the save click, and the photo and
        // video URLs filled in by the providers' uploads.
        JSONObject json = doAdd().getJsonObject();
        LogUtil.d(TAG, json.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jo) {
                        LogUtil.d(TAG, jo.toString());
                        hideMyProgress();
                        doResult(jo);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress is hidden and a toast is shown, but the screen
                // stays open, so saving again restarts the whole upload chain.
                hideMyProgress();
                LogUtil.d(TAG, error);
                Util.toast(getResources().getString(R.string.no_connection_title));
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * Builds the publish request from the current fields. photourl is the string form of the
     * provider's URL collection, and issend is always "0" here.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_HOMEWORK_ADD);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("course_id", courseId);
        req.put("title", title);
        req.put("content", content);
        req.put("opername", getApp().getMy().getUserName());
        req.put("sid", getApp().getMy().getSid());
        req.put("photourl", photoProvider.getUrls().toString());

        req.put("issend", "0");

        // The video fields are sent only when both the uploaded video URL and its thumbnail URL
        // are non-empty, so a homework with photos only leaves them out.
        if (!TextUtils.isEmpty(videoProvider.getVideo_url())
                && !TextUtils.isEmpty(videoProvider.getThumbnailUrl())) {
            req.put("videourl", videoProvider.getVideo_url());
            req.put("videoimg", videoProvider.getThumbnailUrl());
        }

        return req;
    }

    /**
     * A response with code "0" ends the screen with result 1 for the caller. Any other code keeps
     * the screen open with a failure toast. A missing code key makes getString throw, which is
     * only logged, with no toast.
     */
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                setResult(1);
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                Util.toast(R.string.publish_successfully);
            } else {
                Util.toast(R.string.publish_failed);
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "qry call out", ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to both providers first, so the photo and video picks launched through
        // their callbacks are handled there. Only 117 is handled below.
        photoProvider.onActivityResult(requestCode, resultCode, intent);
        videoProvider.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 117:
                // A null intent, such as when the picker is left without a result, keeps the
                // previous selection.
                if (intent != null) {
                    // This replaces the list as a whole. A null or empty result makes the next
                    // save show the select-a-course dialog, while courseId and the shown name keep
                    // their old values.
                    selCourseBeanList = intent.getParcelableArrayListExtra("selectData");
                    if (selCourseBeanList != null && selCourseBeanList.size() > 0) {
                        courseId = selCourseBeanList.get(0).getId();
                        courseName = selCourseBeanList.get(0).getName();
                        tv_course.setText(courseName);
                    }
                }
                break;
            default:
                break;
        }
    }
}
