/*
 * Lets a teacher record that selected students are being called away from club courses, preview a
 * notice text for each course teacher, and save it to the server. Picking a class and students in
 * SelectStudentActivity triggers a query that fills teacherData, which drives both the tappable
 * teacher grid and the preview list. Taps flip each bean's select flag, and the make-SMS button
 * fills every bean's smsContent from the reason field. Saving checks the inputs, asks for
 * confirmation, rebuilds the texts and posts the selected teachers with the class id.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseTeacherInfoBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelectStudentActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生调用登记
 */
public class CourseStudentBorrowEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag, the request tag for MyRequest, and the key suffix for the analytics
     * page and event names.
     */
    private String TAG = CourseStudentBorrowEditActivity.class.getSimpleName();
    private EditText et_reason;
    private TextView tv_class_name;
    private TextView tv_student_name;
    private LinearLayout ll_teacher_list;
    private LinearLayout ll_sms_list;

    /**
     * Students returned by the picker; it is sent back to the picker as the preselection when the
     * picker is opened again.
     */
    private ArrayList<StudentInfoBean> selectStudentData = new ArrayList<>();
    /**
     * Empty until a picker result arrives; saving is refused while it is empty or "-1".
     */
    private String classId = "";

    /**
     * Filled by queryCourseInfoByServer; each bean's isSelect flag is the only record of which
     * teachers are chosen, and both view builders and the save request read it.
     */
    private List<CourseTeacherInfoBean> teacherData = new ArrayList<>();
    /**
     * The item view last tapped, or the selected item found during the grid rebuild; only the
     * single-select branch reads it to restore the previous item's style.
     */
    private LinearLayout currentView;//保存选择控件
    private LabelClickListener labelClickListener;
    /**
     * Items per grid row; also used in the item width calculation.
     */
    private int numColumns = 4;
    /**
     * Stays true in this class, so tapping toggles each teacher on its own without clearing the
     * others.
     */
    private boolean isMultiSelect = true; //控制是否可多选
    /**
     * Read once from the logged-in user's data and placed in brackets at the head of every notice
     * text.
     */
    private String schoolName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_borrow_edit);
        initView();
    }

    private void initView() {
        // Cached here because setSmsContent reads it each time it builds the texts.
        schoolName = LemiApp.getInstance().getMy().getSchoolname();
        ((TextView) this.findViewById(R.id.tv_common_title)).setText("学生调用登记");
        this.findViewById(R.id.back).setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        et_reason = (EditText) findViewById(R.id.et_reason);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        ll_teacher_list = (LinearLayout) findViewById(R.id.ll_teacher_list);
        ll_sms_list = (LinearLayout) findViewById(R.id.ll_sms_list);

        // Keeps emoji out of the reason, which is copied into every notice text.
        et_reason.setFilters(new InputFilter[]{new EmojiFilter()});
        findViewById(R.id.rl_select_class_and_student).setOnClickListener(this);
        findViewById(R.id.tv_make_sms).setOnClickListener(this);
        // One shared listener serves every grid item; each item identifies itself through its
        // integer tag.
        labelClickListener = new LabelClickListener();
    }

    private void initTeacherListView() {
        // Clears the previous grid first, so the grid can be rebuilt after each query without
        // duplicating items.
        ll_teacher_list.removeAllViews();
        LinearLayout lineLinear = new LinearLayout(this);
        int interval = Util.dip2px(this, 5);//列表中的视图垂直和水平的间距
        // Item width is the screen width minus two margins per gap, split across the columns.
        // Example: a 1080 px screen with a 15 px interval gives (1080 - 15*5*2)/4 = 232, and four
        // items with 15 px on each side take 4*(232+30) = 1048 px.
        int width = (Util.screenWidth - interval * (numColumns + 1) * 2) / numColumns;

        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.topMargin = interval;
        lineLp.bottomMargin = interval;
        for (int i = 0; i < teacherData.size(); i++) {
            CourseTeacherInfoBean courseTeacherInfoBean = teacherData.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_sign_list, null);
            RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
            LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            TextView tv_sign_txt = (TextView) view.findViewById(R.id.tv_sign_txt);
            TextView tv_sign_time = (TextView) view.findViewById(R.id.tv_sign_time);

            // The list index stored here is how LabelClickListener finds the matching bean in
            // teacherData.
            ll_item.setTag(i);
            ll_item.setOnClickListener(labelClickListener);
            tv_sign_txt.setText(courseTeacherInfoBean.getManagerName());
            // The second text line shows the course name and is hidden when there is none.
            String className = courseTeacherInfoBean.getEcName();
            if (!TextUtils.isEmpty(className)) {
                tv_sign_time.setVisibility(View.VISIBLE);
                tv_sign_time.setText(className);
            } else {
                tv_sign_time.setVisibility(View.GONE);
            }

            // The bean's flag decides the style, so selections made before a rebuild are kept on
            // screen.
            if (courseTeacherInfoBean.isSelect()) {
                currentView = ll_item;
                tv_sign_txt.setTextColor(getResources().getColor(R.color.white));
                tv_sign_time.setTextColor(getResources().getColor(R.color.white));
                ll_item.setBackgroundResource(R.drawable.shape_my_lable_solid_red);
            } else {
                tv_sign_txt.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                tv_sign_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                ll_item.setBackgroundResource(R.drawable.home_public_grwoth_dairy_black_shape);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = interval;
            layoutParams.rightMargin = interval;
            lineLinear.addView(view, layoutParams);
            // Closes a row after every numColumns items. With 6 items and 4 columns, the first row
            // is added at i = 3 and the last two items go into the trailing row.
            if ((i + 1) % numColumns == 0) {
                ll_teacher_list.addView(lineLinear, lineLp);
                lineLinear = new LinearLayout(this);
                lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLp.topMargin = interval;
                lineLp.bottomMargin = interval;
            }
        }
        // Adds the trailing row. When the count is a multiple of numColumns, including zero, this
        // row holds no items but still gets its margins.
        ll_teacher_list.addView(lineLinear, lineLp);
    }

    /**
     * Toggles a teacher's selection, keeping the bean flag and the item's colors in step. In
     * single-select mode it would first clear every flag and restyle the previous item.
     */
    private class LabelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag is the index set in initTeacherListView, so it matches teacherData only
                // while the grid reflects the current list.
                int position = (int) v.getTag();
                if (teacherData.size() == 0) {
                    return;
                }
                if (position < 0 && position > teacherData.size() - 1) {
                    return;
                }
                CourseTeacherInfoBean courseTeacherInfoBean = teacherData.get(position);
                LinearLayout ll_item = (LinearLayout) v;
                TextView tv_sign_txt = (TextView) ll_item.findViewById(R.id.tv_sign_txt);
                TextView tv_sign_time = (TextView) ll_item.findViewById(R.id.tv_sign_time);
                String teacherId = courseTeacherInfoBean.getManagerId();
                String courseId = courseTeacherInfoBean.getCourseId();
                if (!isMultiSelect) {//单选的情况，重置其它选项样式
                    // Only a tap on a different item resets the others, so tapping the current
                    // item again can still deselect it.
                    if (ll_item != currentView) {//判断之前是否选择过，是否是当前点击了，如果没有选择过，初始化之前选择过的样式
                        if (currentView != null) {
                            TextView tv_currentSign_txt = (TextView) currentView.findViewById(R.id.tv_sign_txt);
                            TextView tv_currentSign_time = (TextView) currentView.findViewById(R.id.tv_sign_time);

                            tv_currentSign_txt.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                            tv_currentSign_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                            currentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                        }
                        // Clears every flag so that, in single-select mode, the toggle below
                        // leaves exactly the tapped teacher selected.
                        for (int i = 0; i < teacherData.size(); i++) {
                            teacherData.get(i).setIsSelect(false);
                        }
                    }
                }
                currentView = ll_item;
                // Flips the state: an unselected teacher turns red and is flagged, and a selected
                // one returns to the plain style.
                if (!courseTeacherInfoBean.isSelect()) {//判断是否已经选择
                    tv_sign_txt.setTextColor(getResources().getColor(R.color.white));
                    tv_sign_time.setTextColor(getResources().getColor(R.color.white));
                    ll_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                    teacherData.get(position).setIsSelect(true);
                } else {
                    tv_sign_txt.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    tv_sign_time.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    ll_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                    teacherData.get(position).setIsSelect(false);
                }
            }
        }
    }

    /**
     * Rebuilds the preview list with one read-only card per selected teacher, filled from the bean
     * fields, with placeholder text where a name, course, student list or notice is missing.
     */
    private void initSmsListView() {
        ll_sms_list.removeAllViews();

        for (int i = 0; i < teacherData.size(); i++) {
            CourseTeacherInfoBean courseTeacherInfoBean = teacherData.get(i);
            if (courseTeacherInfoBean.isSelect()) {
                View view = getLayoutInflater().inflate(R.layout.child_teacher_sms_info, null);
                TextView tv_child_teacher_name = (TextView) view.findViewById(R.id.tv_child_teacher_name);
                TextView tv_child_phone = (TextView) view.findViewById(R.id.tv_child_phone);
                TextView tv_child_place_time = (TextView) view.findViewById(R.id.tv_child_place_time);
                TextView tv_child_student = (TextView) view.findViewById(R.id.tv_child_student);
                EditText et_child_sms_content = (EditText) view.findViewById(R.id.et_child_sms_content);
                // The card only previews the text; the content that is saved comes from
                // setSmsContent, not from this field.
                et_child_sms_content.setEnabled(false);

                tv_child_teacher_name.setText((courseTeacherInfoBean.getManagerName() == null) ? "未设置" : courseTeacherInfoBean.getManagerName());
                tv_child_phone.setText((courseTeacherInfoBean.getManagerMobile() == null) ? "" : courseTeacherInfoBean.getManagerMobile());
                String courseName = (courseTeacherInfoBean.getEcName() == null) ? "未设置" : courseTeacherInfoBean.getEcName();
                String time = courseTeacherInfoBean.getTime();
                String classPlace = courseTeacherInfoBean.getClassPlace();
                // Combines course, time and place the same way setSmsContent does, so the card
                // header matches the notice body.
                String placeTime = courseName + "（" + time + "，" + classPlace + "）";
                tv_child_place_time.setText("课程信息：" + placeTime);
                tv_child_student.setText((courseTeacherInfoBean.getNicknames() == null) ? "学生名单：未选择" : "学生名单：" + courseTeacherInfoBean.getNicknames());

                // smsContent is null until setSmsContent has run, so before the make-SMS button is
                // pressed the card shows the placeholder.
                et_child_sms_content.setText((courseTeacherInfoBean.getSmsContent() == null) ? "未设置" : getSmsContent(courseTeacherInfoBean.getSmsContent()));
                ll_sms_list.addView(view);
            }
        }

    }

    /**
     * Wraps the notice text and colors the first place where the current reason text appears in
     * red without an underline. The span does nothing when tapped and is used only for its drawing
     * style. If the reason is not found, for example after it was edited without regenerating, the
     * text is returned unstyled.
     */
    private SpannableStringBuilder getSmsContent(String text) {
        String reasonText = et_reason.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        int startIndex = text.indexOf(reasonText);
        if (startIndex != -1) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ff5454"));
                    ds.setUnderlineText(false);
                }
            }, startIndex, startIndex + reasonText.length(), 0);

        }
        return spannableStringBuilder;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any action so toasts and dialogs are not covered.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right: //保存
                // Checks run in order: class, students, course data, at least one selected
                // teacher, reason. The first failure shows its toast and stops the save.
                if (TextUtils.isEmpty(classId) || "-1".equals(classId)) {
                    Util.toast("请先选择班级");
                    break;
                }
                if (selectStudentData.size() == 0) {
                    Util.toast("请选择学生");
                    break;
                }
                if (teacherData.size() == 0) {
                    Util.toast("当前未查询到社团课程数据");
                    break;
                }
                int selectCount = 0;
                for (CourseTeacherInfoBean courseTeacherInfoBean : teacherData) {
                    if (courseTeacherInfoBean.isSelect()) {
                        selectCount++;
                    }
                }
                if (selectCount == 0) {
                    Util.toast("请选择课程老师");
                    break;
                }
                String reason = et_reason.getText().toString();
                if (reason.length() == 0) {
                    Util.toast("请填写原因");
                    break;
                }
                // Passing every check only opens the confirmation; the request is sent from the
                // dialog callback.
                showDialog();
                break;
            case R.id.rl_select_class_and_student:
                Intent intent = new Intent(this, SelectStudentActivity.class);
                // Passes the current students so the picker opens with them already chosen; the
                // result comes back under request code 121.
                if (selectStudentData != null && selectStudentData.size() > 0) {
                    intent.putParcelableArrayListExtra("selectData", selectStudentData);
                }
                intent.putExtra("isHideAllSelect", true);
                intent.putExtra("isMultiSelect", true);
                startActivityForResult(intent, 121);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_make_sms:
                // Texts must be generated before the previews are rebuilt, because initSmsListView
                // only reads smsContent.
                setSmsContent();
                initSmsListView();
                break;
            default:
                break;
        }

    }

    /**
     * Writes a notice text into every bean, selected or not, combining school name, teacher name,
     * the current reason, course name, time, place and the nickname list. It reads the reason
     * field each time, so calling it again replaces any earlier texts.
     */
    private void setSmsContent() {
        String reason = et_reason.getText().toString();
        for (int i = 0; i < teacherData.size(); i++) {
            String courseName = teacherData.get(i).getEcName();//【学校】【老师姓名】您好（ 课程名称+具体上课时间或日期+“,”+上课地点），特此通知，如下学生名单
            String teacherName = teacherData.get(i).getManagerName();
            String time = teacherData.get(i).getTime();
            String classPlace = teacherData.get(i).getClassPlace();
            String smsContent = "【" + schoolName + "】" + teacherName + "，您好。" +
                    reason + " 课程：" + courseName + "（" + time + "，" + classPlace + "）。特此通知，" +
                    "如下学生名单：" +
                    teacherData.get(i).getNicknames();
            teacherData.get(i).setSmsContent(smsContent);
        }
    }


    /**
     * Shows a one-button confirmation; the callback's position argument is ignored and any
     * confirmation leads to saveData2Server.
     */
    private void showDialog() {
        final DeleteDialog de = new DeleteDialog(this);
        String str = "是否保存？";
        String confirm = getString(R.string.txt_confirm);
        de.showOneButtonSetText(confirm, str);
        de.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                saveData2Server();
            }
        });
        de.show();
    }

    private void saveData2Server() {
        // Regenerates the texts from the current reason, so the saved content matches the reason
        // field even if the preview was not refreshed.
        setSmsContent();
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        // Base fields come from getSaveDataParams; the list of selected teachers is added below as
        // bsmList.
        JSONObject requestParams = getSaveDataParams().getJsonObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (CourseTeacherInfoBean courseTeacherInfoBean : teacherData) {
                // Only selected teachers are sent, each with id, name, mobile and the generated
                // text.
                if (courseTeacherInfoBean.isSelect()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("teacherId", courseTeacherInfoBean.getManagerId());//老师id
                    jsonObject.put("teacherName", courseTeacherInfoBean.getManagerName());//老师名称
                    jsonObject.put("teacherMobile", courseTeacherInfoBean.getManagerMobile());//老师手机号
                    jsonObject.put("content", courseTeacherInfoBean.getSmsContent());
                    jsonArray.put(jsonObject);
                }
            }
            requestParams.put("bsmList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "saveData2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "saveData2Server: response=" + result);
                Util.hideProgress();
                String code = result.optString("code");
                // Both "0" and "1055" mean the record was saved (the second with the notice
                // sending failing), so both set result 1 and close. Any other code keeps the
                // screen open for another try.
                if ("0".equals(code)) {
                    Util.toast("保存成功");
                    setResult(1);
                    finish();
                } else if ("1055".equals(code)) {
                    Util.toast("保存成功，但因剩余短信不足，短信发送失败");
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
     * Request for the save: same cmd as the course query but a different action, identifying the
     * class with classId.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "82");
        params.put("action", "79");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        params.put("sid", LemiApp.getInstance().getMy().getSid());
        params.put("classId", classId);

        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the student picker. A missing intent or list leaves the earlier
            // selection untouched.
            case 121://选择班级和学生
                if (data == null) return;
                ArrayList<StudentInfoBean> selectStudentInfoBeen = data.getParcelableArrayListExtra("selectData");
                if (selectStudentInfoBeen != null) {
                    selectStudentData = selectStudentInfoBeen;
                    // The class is read from the app-wide selected class, not from the result
                    // intent, so classId and the class label follow whatever that holds when the
                    // picker returns.
                    Classes selClass = LemiApp.getInstance().getSelClass();
                    classId = selClass.getClassid();
                    tv_class_name.setText(selClass.getClassname());
                    tv_student_name.setText(getStudentNames());
                    // Course teachers are looked up only when students were chosen; an empty
                    // selection keeps the old teacher data and grid.
                    if (selectStudentData.size() > 0) {
                        queryCourseInfoByServer();
                    } else {
                        Util.toast("当前未选择学生");
                    }
                }
                break;
            default:
                break;
        }
    }

    //获取选中学生的id
    private String getStudentIds() {
        // Joins the students' tids with commas and strips the trailing comma. Example: tids 3 and
        // 7 give "3,7"; an empty selection gives "".
        String tids = "";
        for (StudentInfoBean studentInfoBean : selectStudentData) {
            tids += studentInfoBean.getTid() + ",";
        }
        if (tids.endsWith(",")) {
            tids = tids.substring(0, tids.length() - 1);
        }
        return tids;
    }

    /**
     * Same joining as getStudentIds, but with student names, for the label under the class name.
     */
    private String getStudentNames() {
        String tids = "";
        for (StudentInfoBean studentInfoBean : selectStudentData) {
            tids += studentInfoBean.getStudentName() + ",";
        }
        if (tids.endsWith(",")) {
            tids = tids.substring(0, tids.length() - 1);
        }
        return tids;
    }

    //根据选中学生id查询课程老师信息
    private void queryCourseInfoByServer() {
        // Sends the comma-joined student ids from getParams_2, so the server sees the selection at
        // the time of the call.
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryCourseInfoByServer:" + requestParams.toString());
        Util.showProgress(this, null, false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {

                LogUtil.i(TAG, "queryCourseInfoByServer:" + result.toString());
                Util.hideProgress();
                // Clearing first means a non-zero code, a JSON error or an empty body all leave no
                // teachers, and any earlier selections are dropped.
                teacherData.clear();
                try {
                    String code = result.optString("code");
                    if ("0".equals(code)) {
                        JSONArray bodyArray = result.getJSONArray("body");
                        List<CourseTeacherInfoBean> infoBeans = parseCourseTeacherInfoItems(bodyArray, CourseTeacherInfoBean.class);
                        if (infoBeans != null && infoBeans.size() > 0) {
                            // Replaces the list with the freshly parsed beans, whose select flags
                            // start as parsed, so the grid shows the server's state.
                            teacherData = infoBeans;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (teacherData.size() == 0) {
                    Util.toast("当前未查询到社团课程数据");
                }
                // Both views are rebuilt after every successful response, including the empty
                // case, so stale grid items and previews disappear.
                initTeacherListView();
                initSmsListView();
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error the teacher list and views are left as they were.
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Request for the course teacher query, carrying the selected student ids as a comma-separated
     * string.
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "82");
        params.put("action", "78");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        params.put("ids", getStudentIds());
        return params;
    }

    /**
     * 解析课程老师数据
     *
     * @return List<CourseTeacherInfoBean>
     */
    protected List<CourseTeacherInfoBean> parseCourseTeacherInfoItems(JSONArray jsonArray, Class<CourseTeacherInfoBean> cls) {
        // Serializes the array back to text and lets Gson parse it using the ListType built from
        // cls as the target type.
        Gson gson = new Gson();
        return gson.fromJson(jsonArray.toString(), new ListType(cls));
    }

    @Override
    public void finish() {
        // Applies the reverse slide animation on every close, including back presses and after a
        // successful save.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; onPageStart here is paired with onPageEnd in onPause under the
        // same key.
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

    /**
     * Linear search of teacherData by manager id; returns the first match, or null when the id is
     * null or no teacher matches.
     */
    private CourseTeacherInfoBean findItemById(String id) {
        if (id != null) {
            for (CourseTeacherInfoBean lableItem : teacherData) {
                if (id.equals(lableItem.getManagerId())) {
                    return lableItem;
                }
            }
        }
        return null;
    }
}
