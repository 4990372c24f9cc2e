/*
 * Runs a screen that either signs a student up for a course or moves an already signed-up student
 * to a different course, depending on the "isAddMode" intent extra. initData reads the selected
 * class from the app singleton, and reads the student bean and the list of unsigned students from
 * the intent. initView then sets the labels for the chosen mode. The course picker (answered in
 * onActivityResult) and the student list dialog fill the shared fields courseId and tid, and the
 * save path reads both. Saving checks both labels, asks for confirmation, posts the JSON built by
 * getSaveDataParams, and on code "0" returns result 1 and finishes.
 */
package com.norneren.course.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseStudentInfoBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSignUpEditActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = CourseSignUpEditActivity.class.getSimpleName();
    private String classId;
    private String className;
    /**
     * Stays null until a course comes back from the picker; it is set at the same time as the
     * course label, which is the field the save check looks at.
     */
    private String courseId;
    /**
     * Student id sent to the server: taken from the bean in both modes, or from the list dialog in
     * add mode.
     */
    private String tid;
    private boolean isAddMode = true;
    private CourseStudentInfoBean bean;
    /**
     * Replaced by the intent extra in initData, so it becomes null when that extra is absent;
     * every use checks for null first.
     */
    private List<CourseStudentInfoBean> noSignData = new ArrayList<>();
    /**
     * Built on the first use and reused afterwards, so its items reflect noSignData as it was
     * then.
     */
    private AlertDialog dialog;

    // views
    private TextView tv_student_name;
    private TextView tv_course_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_sign_up_edit);
        initData();
        initView();
    }

    private void initData() {
        // The class name read here is appended to the student label in both modes and in the
        // dialog choice.
        Classes classes = LemiApp.getInstance().getSelClass();
        classId = classes.getClassid();
        className = classes.getClassname();

        // A missing extra counts as add mode, the same as the field's initial value.
        isAddMode = getIntent().getBooleanExtra("isAddMode", true);
        bean = getIntent().getParcelableExtra("bean");
        noSignData = getIntent().getParcelableArrayListExtra("noSignData");
        LogUtil.i(TAG, String.valueOf(bean));
    }

    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        RelativeLayout rl_current_course = (RelativeLayout) findViewById(R.id.rl_current_course);
        TextView tv_label_course = (TextView) findViewById(R.id.tv_label_course);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        TextView tv_current_course_name = (TextView) findViewById(R.id.tv_current_course_name);

        // In change mode with a null bean, the current-course row keeps its layout visibility and
        // the student label stays empty, so save is refused until a student is picked.
        if (isAddMode) {
            tv_common_title.setText("添加报名");
            rl_current_course.setVisibility(View.GONE);
            tv_label_course.setText(R.string.select_course_1);
            if (bean != null) {
                tid = bean.getId();
                tv_student_name.setText(bean.getNickname() + "（" + className + "）");
            }
        } else {
            tv_common_title.setText("调课");
            if (bean != null) {
                tv_current_course_name.setText(bean.getCourseName());
                rl_current_course.setVisibility(View.VISIBLE);
                tv_label_course.setText(R.string.new_course);
                tid = bean.getId();
                tv_student_name.setText(bean.getNickname() + "（" + className + "）");
            }
        }

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rl_select_course).setOnClickListener(this);
        // The student row only gets a listener when there are unsigned students to choose from.
        if (noSignData != null && noSignData.size() > 0) {
            findViewById(R.id.rl_select_student).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any click is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // 判断各项是否填写完毕
                if (TextUtils.isEmpty(tv_student_name.getText().toString().trim())) {
                    Util.toast("请选择学生");
                    return;
                }
                if (TextUtils.isEmpty(tv_course_name.getText().toString().trim())) {
                    Util.toast("请选择课程");
                    return;
                }

                showSaveDialog();
                break;
            case R.id.rl_select_course:
                // Request code 1 matches the case in onActivityResult; the extras ask for a single
                // course.
                Intent intent = new Intent(this, SelectSchoolCourseActivity2.class);
                intent.putExtra("isMultiSelect", false);
                intent.putExtra("isQueryClassCourse", true);
                intent.putExtra("isSelectCurrentYear", true);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.rl_select_student:
                showSelectStudentDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectStudentDialog() {
        // Toast shown when the list is null or empty.
        if (noSignData == null || noSignData.size() == 0) {
            Util.toast("未查询到未报名学生数据");
            return;
        }
        if (dialog == null) {
            String[] items = new String[noSignData.size()];
            for (int i = 0; i < noSignData.size(); i++) {
                items[i] = noSignData.get(i).getNickname();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is an index into items, which were built in the same order as
                    // noSignData; tapping the third name picks noSignData.get(2).
                    tid = noSignData.get(which).getId();
                    tv_student_name.setText(noSignData.get(which).getNickname() + "（" + className + "）");
                }
            });
            dialog = builder.create();
        }
        // Dismisses before showing again, so the same dialog instance is never shown twice at
        // once.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    private void showSaveDialog() {
        String title = "是否保存？";
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        deleteDialog.show();
    }

    private void saveData2Server() {
        // The progress indicator is hidden in both the success and error callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest jsonRequest = getSaveDataParams();
        JSONObject jsonObject = jsonRequest.getJsonObject();
        // Add mode sends the student as an array under "stuId": tid "57" becomes [{"id":"57"}]. If
        // building it throws a JSONException, the exception is only printed and the request is
        // still posted without the array.
        if (isAddMode) {
            JSONArray array = new JSONArray();
            try {
                JSONObject studentObject = new JSONObject();
                studentObject.put("id", tid);
                array.put(studentObject);
                jsonObject.put("stuId", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // "0" means saved; 1010, 1039, 1066 and 1059 each map to their own message, and
                // any other code shows the generic failure. On failure the screen stays open.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result code 1 tells the caller that data changed.
                    setResult(1);
                    finish();
                } else if ("1010".equals(response.optString("code"))) {
                    Util.toast("课程已被锁定，保存失败！");
                } else if ("1039".equals(response.optString("code"))) {
                    Util.toast("课程报名人数已满，保存失败！");
                } else if ("1066".equals(response.optString("code"))) {
                    Util.toast("该生已弃选，不能进行调整！");
                } else if ("1059".equals(response.optString("code"))) {
                    Util.toast("该生为课程黑名单，不能进行调整！");
                } else {
                    Util.toast("报名失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network error leaves the screen open, so the user can confirm again.
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        // Both modes use cmd "82". Change mode uses action "90" with the real tid, the old course
        // from the bean and the new courseId. Add mode uses action "8", tid "0" and the course
        // under "id", with the student sent separately in stuId.
        req.put("cmd", "82");
        if (!isAddMode) {
            req.put("action", "90");
            req.put("tid", tid);
            if (bean != null && bean.getCourseId() != null) {
                req.put("oldCourseId", bean.getCourseId());
            }
            req.put("courseId", courseId);
        } else {
            req.put("action", "8");
            req.put("tid", "0");
            req.put("id", courseId);
        }
        // Common identifiers read from the app singleton.
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());

        return req;
    }


    @Override
    public void finish() {
        // Every finish, including the one after a successful save, plays the left-to-right exit
        // animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, leaving the current selection unchanged.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1:// 选择课程
                ArrayList<CourseBean> selectData = data.getParcelableArrayListExtra("selectData");
                if (selectData == null || selectData.size() == 0) {
                    return;
                }
                // Only the first selected course is used.
                String courseId = selectData.get(0).getId();
                String courseName = selectData.get(0).getName();
                if (!isAddMode) {
                    // In change mode, picking the course the student already has is refused: with
                    // a current course "12", choosing "12" shows the toast and keeps the earlier
                    // choice. A null bean also lands in the toast branch.
                    if (bean != null && !bean.getCourseId().equals(courseId)) {
                        this.courseId = courseId;
                        tv_course_name.setText(courseName);
                    } else {
                        Util.toast("请选择不同课程");
                    }
                } else {
                    this.courseId = courseId;
                    tv_course_name.setText(courseName);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is the version prefix plus the class name; onPause ends the same
        // page.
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
