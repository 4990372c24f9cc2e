/*
 * Lets a user build a course-result post from text, up to nine photos, an optional video, a course
 * and a list of students, and then send it to the server. The course can come from saved
 * preferences or from a course picker, and students from a student picker. Both pickers return
 * through onActivityResult under request codes 117 and 118. Saving runs as a chain of callbacks:
 * confirm dialog, then photo upload, then video upload if a video is chosen, then the JSON post.
 * The post is built only after the uploads, because it reads the URLs the providers hold once
 * their uploads are done.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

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
import com.norneren.view.UploadVideoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 课程成果展示新增页面
 */
public class CourseResultNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The tag reads CoursePPTFileNewActivity's simple name, so log lines and analytics page keys
     * from this screen carry that name.
     */
    private String TAG = CoursePPTFileNewActivity.class.getSimpleName();

    /**
     * Holds the picker's last result. Only element 0 is used, because the picker is opened in
     * single-select mode.
     */
    private List<CourseBean> selCourseBeanList = new ArrayList<>();
    /**
     * Replaced whole by the student picker's result. It is read both for the label text and for
     * the "creators" array in the request.
     */
    private List<StudentBean> studentList = new ArrayList<>();

    private Upload9PhotoProvider photoProvider;
    private UploadVideoProvider videoProvider;

    private String courseId;
    private String courseName;
    /**
     * Set only from the course picker result, and sent as "year" in the save request.
     */
    private String year;

    private EditText et_content;

    private TextView tv_course_name;
    private TextView tv_student_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_result_add);
        // initData must run before initView, because initView reads courseId and courseName to
        // fill the course label.
        initData();
        initView();
    }

    private void initData() {
        // A course is taken from preferences only when both the id and the name are non-empty.
        // Otherwise the fields stay null, and saving is blocked until one is picked.
        String courseId = LemiApp.getInstance().getSharedPreferencesValues("KEY_COURSE_ID", "");
        String courseName = LemiApp.getInstance().getSharedPreferencesValues("KEY_COURSE_NAME", "");
        LogUtil.i(TAG, "courseId=" + courseId + ",courseName=" + courseName);
        if (!courseId.isEmpty() && !courseName.isEmpty()) {
            this.courseId = courseId;
            this.courseName = courseName;
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("添加成果展示");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        et_content = (EditText) findViewById(R.id.et_content);
        // The filter is set on the field before any text is entered, so every typed or pasted
        // character passes through EmojiFilter.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        // Both fields are non-null only when initData found a stored course, so a new screen with
        // no stored course shows the layout's default label.
        if (courseId != null && courseName != null) {
            tv_course_name.setText(courseName);
        }

        initPhotoProvider();
        initVideoProvider();

        findViewById(R.id.rl_select_course).setOnClickListener(this);
        findViewById(R.id.rl_select_student).setOnClickListener(this);
    }

    /**
     * 初始化视频提供者
     */
    private void initVideoProvider() {
        LinearLayout ll_video = (LinearLayout) findViewById(R.id.ll_video);
        videoProvider = new UploadVideoProvider(this, ll_video);
        videoProvider.setCallback(new UploadVideoProvider.Callback() {
            @Override
            public void onSelectLocalVideo(Intent intent) {
                startActivityForResult(intent, UploadVideoProvider.SELECT_LOCAL_VIDEO_CODE);
                CourseResultNewActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void onRecordVideo(Intent intent) {
                startActivityForResult(intent, UploadVideoProvider.RECORD_SUCCESS_REQUEST_CODE);
                CourseResultNewActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void onSuccess() {
                // This is the last link of the save chain when a video is present, and it fires
                // only after the video upload reports success.
                submitData2Server();
            }

            @Override
            public void onFailed() {
                // 视频上传失败
            }
        });
    }

    /**
     * 初始化图片提供者
     */
    private void initPhotoProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        // Sets the key path that the photo provider uses for its uploads.
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                CourseResultNewActivity.this.overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Runs after the photos finish uploading. If a local video path is set, the video
                // is uploaded next and its own onSuccess submits the data; otherwise the data is
                // submitted at once.
                if (!TextUtils.isEmpty(videoProvider.getVideoPath())) {
                    videoProvider.uploadVideo();
                } else {
                    submitData2Server();
                }
            }

            @Override
            public void onFailed() {
                // 图片上传失败
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before branching, so it never stays up over a
        // dialog or picker.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // 保存
                if (TextUtils.isEmpty(courseId)) {
                    Util.toast(R.string.please_select_a_course);
                    return;
                }
                showDialog();
                break;
            case R.id.rl_select_course:
                // 选择课程
                Intent intent = new Intent(CourseResultNewActivity.this, SelectWeekCourseActivity.class);
                intent.putExtra("isMultiSelect", false);
                intent.putExtra("isShowAll", false);
                // Passes the current selection back to the picker. The cast to ArrayList holds
                // because the field is created as an ArrayList and is replaced only by
                // getParcelableArrayListExtra.
                intent.putParcelableArrayListExtra("selectData", (ArrayList<? extends Parcelable>) selCourseBeanList);
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.rl_select_student:
                // 选择学生
                if (TextUtils.isEmpty(courseId)) {
                    Util.toast(R.string.please_select_a_course);
                    return;
                }
                Intent i = new Intent(CourseResultNewActivity.this, SelectCourseStudentActivity.class);
                i.putExtra("isMultiSelect", true);
                i.putExtra("max", 10);
                i.putExtra("enableSelectCourse", false);
                startActivityForResult(i, 118);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private void showDialog() {
        // A one-button dialog. Its deleteCallback is the confirm action, and it starts the upload
        // chain with the photos.
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定保存？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // 上传图片
                photoProvider.uploadPhoto();
            }
        });
        deleteDialog.show();
    }

    /**
     * 提交数据到服务器端
     */
    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        // Built here rather than earlier, so that the photo URLs, the video URLs and the text
        // reflect the finished uploads.
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        try {
            JSONArray array = new JSONArray();
            // Each selected student becomes an object with "tid" = id and "nickname" = name. For
            // two students the result is [{tid,nickname},{tid,nickname}]. With no students,
            // "creators" is an empty array.
            for (StudentBean bean : studentList) {
                JSONObject object = new JSONObject();
                object.put("tid", bean.getId());
                object.put("nickname", bean.getName());
                array.put(object);
            }
            jsonObject.put("creators", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                // The progress shown at the start is hidden in both the success and the error
                // callbacks.
                Util.hideProgress();
                // Only a "code" of "0" counts as saved. The screen then returns result code 1 to
                // its caller and closes. Any other code, including a missing one, shows the
                // failure toast and leaves the form as it is.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.save_success);
                    setResult(1);
                    CourseResultNewActivity.this.finish();
                } else {
                    Util.toast(R.string.save_failed);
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
        req.put("cmd", "82");
        req.put("action", "93");

        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("year", year);
        req.put("courseId", courseId);

        // The photo URLs are sent as the string form of whatever getUrls returns.
        req.put("photourl", photoProvider.getUrls().toString());
        req.put("videoimg", videoProvider.getThumbnailUrl());
        req.put("videourl", videoProvider.getVideo_url());
        req.put("content", et_content.getText().toString());
        return req;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both providers first, so photo and video results are handled there.
        // The switch below handles only the two picker codes.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        videoProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 117:
                // 选择课程
                if (data != null) {
                    selCourseBeanList = data.getParcelableArrayListExtra("selectData");
                    // Course, name and year all come from element 0. An empty or null result
                    // leaves the earlier course in place.
                    if (selCourseBeanList != null && selCourseBeanList.size() > 0) {
                        courseId = selCourseBeanList.get(0).getId();
                        courseName = selCourseBeanList.get(0).getName();
                        year = selCourseBeanList.get(0).getYear();
                        tv_course_name.setText(courseName);
                    }
                }
                break;
            case 118:
                // 选择学生
                if (data != null) {
                    studentList = data.getParcelableArrayListExtra("selectData");
                    // The label is updated only for a non-empty result. The field itself still
                    // takes the returned list, even if it is empty.
                    if (studentList != null && studentList.size() > 0) {
                        tv_student_name.setText(getStudentNames());
                    }
                }
                break;
        }
    }

    /**
     * 获取学生名字
     */
    private String getStudentNames() {
        // Joins the names with commas and removes the last comma, so ["A","B"] becomes "A,B,",
        // then "A,B". An empty list returns "".
        String names = "";
        for (StudentBean bean : studentList) {
            names += bean.getName() + ",";
        }
        if (names.endsWith(",")) {
            names = names.substring(0, names.length() - 1);
        }
        return names;
    }

    /**
     * 获取学生Id
     */
    private String getStudentIds() {
        // Same join as getStudentNames, but with semicolons: ids 3 and 5 become "3;5".
        String ids = "";
        for (StudentBean bean : studentList) {
            ids += bean.getId() + ";";
        }
        if (ids.endsWith(";")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }


    @Override
    public void finish() {
        super.finish();
        // Clears the provider's selected bitmaps after super.finish, so the next time the screen
        // opens it does not start with old picks.
        photoProvider.clearSelectBitmapList();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version key plus TAG. onPageStart here pairs with onPageEnd in
        // onPause.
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
