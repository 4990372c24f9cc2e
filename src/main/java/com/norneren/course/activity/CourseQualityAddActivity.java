/*
 * Records a quality inspection of one course: the user picks a course, a grade from A to D, text,
 * photos and an optional video, then confirms in a dialog. Confirming starts the photo upload. The
 * photo provider's onSuccess callback then starts the video upload when a video path is set, or
 * posts the record when none is; the video provider's onSuccess also posts the record. The posted
 * request reads courseId, checkIndex_type and the URLs held by both providers, so it is sent only
 * from those success callbacks. A server code of "0" closes the screen with result 1.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.norneren.view.UploadVideoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 社团巡检
 */
public class CourseQualityAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, as the request tag passed to MyRequest and, with a version prefix, as
     * the analytics page and event name.
     */
    private String TAG = CourseQualityAddActivity.class.getSimpleName();
    private Upload9PhotoProvider photoProvider;
    private UploadVideoProvider videoProvider;
    private RadioGroup rg_type;
    private RadioButton rb_type_a, rb_type_b, rb_type_c, rb_type_d;
    private EditText et_content;
    private TextView tv_course_name;
    private String courseId, courseName;
    /**
     * Courses returned by the selection screen; it is sent back to that screen so the current
     * choice shows as selected, and only its first entry is read.
     */
    private List<CourseBean> selCourseBeanList = new ArrayList<CourseBean>();
    /**
     * Index into qualityArray for the chosen grade; it starts at 0, so a record saved without
     * touching the radio group is graded A.
     */
    private int checkIndex_type = 0;
    private String[] qualityArray = {"A","B","C","D"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_quality_add);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("社团巡检");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_course_name = (TextView)findViewById(R.id.tv_course_name);
        et_content = (EditText) findViewById(R.id.et_content);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rb_type_a = (RadioButton) findViewById(R.id.rb_type_a);
        rb_type_b = (RadioButton) findViewById(R.id.rb_type_b);
        rb_type_c = (RadioButton) findViewById(R.id.rb_type_c);
        rb_type_d = (RadioButton) findViewById(R.id.rb_type_d);

        // Typed text passes through EmojiFilter before it reaches the field, so the posted content
        // has already been through that filter.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        initPhotoProvider();
        initVideoProvider();

        findViewById(R.id.rl_select_course).setOnClickListener(this);

        rg_type.setOnCheckedChangeListener(listener_type);
    }
    /**
     * Binds the video area to an UploadVideoProvider and launches its picker and recorder intents
     * from this activity; onActivityResult hands their results back to the provider. Its onSuccess
     * is the last step before the record is posted.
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

            @Override
            public void onSuccess() {
                submitData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Binds the photo grid to an Upload9PhotoProvider with the "other/" URL path key. Its
     * onSuccess decides whether the video upload runs before the record is posted, so after
     * confirmation photos are uploaded before any video.
     */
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

            @Override
            public void onSuccess() {
                // 如果有视频需要上传视频
                if (!TextUtils.isEmpty(videoProvider.getVideoPath())) {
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

    /**
     * Maps the checked radio button to a grade index. For example, checking rb_type_c gives 2,
     * which getSaveDataParams turns into "C". An id not listed leaves the index at 0.
     */
    private RadioGroup.OnCheckedChangeListener listener_type = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int index = 0;
            switch (checkedId) {
                case R.id.rb_type_a:
                    index = 0;
                    break;
                case R.id.rb_type_b:
                    index = 1;
                    break;
                case R.id.rb_type_c:
                    index = 2;
                    break;
                case R.id.rb_type_d:
                    index = 3;
                    break;
            }
            // Only a real change of grade repaints the buttons, so checking the button that is
            // already selected does nothing.
            if (checkIndex_type != index) {
                checkIndex_type = index;
                setTypeRadioCheck(index);
            }
        }
    };
    /**
     * Resets all four buttons to the normal text colour, then marks the one at index in red; an
     * index outside 0 to 3 leaves all four normal.
     */
    private void setTypeRadioCheck(int index) {
        rb_type_a.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_b.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_c.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_d.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        if (index == 0) {
            rb_type_a.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_type_b.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 2) {
            rb_type_c.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index ==3) {
            rb_type_d.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the click is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Saving needs non-blank content and a selected course; if either check fails, a
                // toast is shown and the confirmation dialog never opens.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_context);
                    return;
                } else if (TextUtils.isEmpty(courseId)) {
                    Util.toast(R.string.please_select_a_course);
                    return;
                }
                showDialog();
                break;
            case R.id.rl_select_course:
                Intent intent = new Intent(CourseQualityAddActivity.this, SelectWeekCourseActivity.class);
                intent.putExtra("isMultiSelect", false);//false为单选，true为多选
                intent.putExtra("isShowAll", false);
                //设置选中的课程
                intent.putParcelableArrayListExtra("selectData", (ArrayList<? extends Parcelable>) selCourseBeanList);
                // Request code 117 is matched in onActivityResult to read the single selected
                // course back.
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * Shows a one-button confirmation; the upload chain begins only when that button is pressed,
     * and the position passed back is ignored.
     */
    private void showDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存记录？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Starts the upload chain; no record is posted until the photo upload reports
                // success.
                photoProvider.uploadPhoto();
            }
        });
        deleteDialog.show();
    }

    /**
     * Posts the record while a progress indicator is shown; the indicator is hidden on both the
     * success and the network-error path.
     */
    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                Util.hideProgress();
                // Only a response code of "0" counts as saved: result 1 is set for the caller and
                // the screen closes. Any other code keeps the form open with its data.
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
     * Builds the save request with command 82, action 66 and the cid and sid held by LemiApp. It
     * adds the form values and the URLs the providers hold once their uploads are done.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "66");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("courseid", courseId);// 课程ID
        req.put("score", qualityArray[checkIndex_type]);// a,b,c,d
        req.put("content", et_content.getText().toString());// 内容
        // The photo URLs are sent as the string form of whatever getUrls returns.
        req.put("photourl", photoProvider.getUrls().toString());// 图片地址
        req.put("videoimg", videoProvider.getThumbnailUrl());//视频缩略图地址
        req.put("videourl", videoProvider.getVideo_url());// 视频地址
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both providers first, so their photo and video pickers are handled
        // whatever request code they used; only 117 is handled here.
        photoProvider.onActivityResult(requestCode, resultCode, data);
        videoProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 117:
                if (data != null) {
                    selCourseBeanList = data.getParcelableArrayListExtra("selectData");
                    // An empty or missing selection leaves courseId and the shown course name as
                    // they were.
                    if (selCourseBeanList != null && selCourseBeanList.size() > 0) {
                        courseId = selCourseBeanList.get(0).getId();
                        courseName = selCourseBeanList.get(0).getName();
                        tv_course_name.setText(courseName);
                    }
                }
                break;
        }
    }

    /**
     * On every finish call the photo provider's selected bitmaps are cleared and the left-to-right
     * exit animation plays.
     */
    @Override
    public void finish() {
        super.finish();
        photoProvider.clearSelectBitmapList();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Starts analytics page and duration tracking; onPause ends both, so the two calls must stay
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
