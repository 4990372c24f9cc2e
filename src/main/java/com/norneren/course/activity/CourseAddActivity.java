/*
 * A screen for creating a new course, or editing the one passed in the launch intent under "bean",
 * that sends the filled-in form to the server. onCreate reads the extras and fills the form: from
 * the bean in edit mode, or with the current user as teacher and one blank class-time row when
 * adding. It then fetches the round list (unless one was passed in) and after that the teacher
 * directory, one request after the other. Saving runs checkData, then a confirm dialog, then
 * provider.uploadPhoto; the provider's onSuccess callback calls submitData2Server or
 * submitUpdateData2Server depending on whether courseBean is null. The class-time rows in
 * ll_work_time match timeBeanList by position, and a click stores currentIndex, currentTextView
 * and TIME_TYPE so that the picker callback, which runs later, knows which row and which field to
 * change.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.HelpTeacherBean;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseWorkTimeBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.util.TimeUtil;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建课程
 */
public class CourseAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as both the log tag and the Volley request tag passed to every MyRequest.requestPost
     * call here.
     */
    private String TAG = CourseAddActivity.class.getSimpleName();
    private ImageView back, iv_course_cover;
    private TextView tv_common_title, tv_help_teacher_name, tv_class_name;
    private EditText et_course_name, et_course_des, et_course_score, et_course_place,
            et_course_num, et_round;
    private TextView tv_course_teacher, mFinish;
    private TextView tv_course_start_time, tv_course_end_time;

    private RelativeLayout rl_sign_start_time, rl_sign_end_time;
    private TextView tv_sign_start_time, tv_sign_end_time;
    /**
     * -1 means the sign-in time has not been picked. The dialogs then open at the current clock
     * time, and the start/end cross-check is skipped while the other side is still -1.
     */
    private int sign_start_hour = -1, sign_start_minute = -1, sign_end_hour = -1, sign_end_minute = -1;

    private UploadOnePhotoProvider provider;
    /**
     * Non-null means edit mode. It decides the title, whether the class picker shows, which submit
     * method runs, which request fields are sent and which result code is returned.
     */
    private CourseBean courseBean;
    private DeleteDialog deleteDialog, saveDialog;
    private TimePickerView pvTime;

    /**
     * The Date values are kept only for the ordering checks in the pvTime callback; the String
     * values are the formatted text shown in the two enrollment-time views.
     */
    private Date start_date, end_date;
    private String start_time, end_time;
    /**
     * Shared by the enrollment-window picker and the per-row class-time picker. Each click handler
     * sets it right before showing a picker, and that picker's callback reads it to know which
     * bound was picked.
     */
    private int TIME_TYPE;
    private final int TIME_TYPE_START = 1;
    private final int TIME_TYPE_END = 2;

    /**
     * Starts this screen with request code 1. The caller gets result 1 after a course is added, or
     * result 2 with the edited bean under "bean" after an update. This helper puts no "data"
     * extra, so the round list is then fetched from the server.
     */
    public static void navigation(Activity fromActivity, CourseBean bean) {
        Intent intent = new Intent(fromActivity, CourseAddActivity.class);
        intent.putExtra("bean", (Parcelable) bean);
        fromActivity.startActivityForResult(intent, 1);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_add);
        initData();
        initView();
        setListenerToView();
        initDeleteDialog();
        initDateDialog();
        requestNetworkData();
    }

    /**
     * The leave-confirmation dialog, shown by both the back arrow and onBackPressed. Confirming
     * hides the keyboard and finishes with no result set, so nothing entered is saved.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        String title = getString(R.string.are_you_sure_to_leave);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                Util.hideSoftInputView(CourseAddActivity.this);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    /**
     * One date-time picker serves both enrollment bounds, and TIME_TYPE picks which one a
     * selection updates. A pick that breaks the order only shows a toast and leaves the old value;
     * for example, with an end of 10:00 on the same day, choosing a start of 10:00 is rejected,
     * because equal times fail too.
     */
    private void initDateDialog() {
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);//全部显示
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (TIME_TYPE) {
                    case TIME_TYPE_START:
                        if (end_date != null && end_date.getTime() <= date.getTime()) {
                            Util.toast("开始时间不能大于结束时间");
                            return;
                        }
                        start_date = date;
                        start_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                        tv_course_start_time.setText(start_time);
                        break;
                    case TIME_TYPE_END:
                        // The end bound must be strictly later than the start; the check only runs
                        // once a start has been chosen.
                        if (start_date != null && date.getTime() <= start_date.getTime()) {
                            Util.toast("结束时间要大于开始时间");
                            return;
                        }
                        end_date = date;
                        end_time = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                        tv_course_end_time.setText(end_time);
                        break;
                }
            }
        });
    }

    /**
     * roundDataList stays null when the launcher sent no "data" list; requestNetworkData checks
     * for that null and fetches the rounds from the server.
     */
    private void initData() {
        if (getIntent().hasExtra("bean"))
            courseBean = (CourseBean) getIntent().getParcelableExtra("bean");
        roundDataList = getIntent().getParcelableArrayListExtra("data");
    }

    private void initView() {
        // common title
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        mFinish = (TextView) findViewById(R.id.tv_right);
        // The right-hand title button acts as the confirm or save button, and onClick sends it to
        // checkData.
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("确定");

        // 课程封面
        iv_course_cover = (ImageView) findViewById(R.id.iv_course_cover);

        // 课程名
        et_course_name = (EditText) findViewById(R.id.et_course_name);
        // 课程说明
        et_course_des = (EditText) findViewById(R.id.et_course_des);
        // 通识选修学分
        et_course_score = (EditText) findViewById(R.id.et_course_score);
        // 上课地点
        et_course_place = (EditText) findViewById(R.id.et_course_place);
        // 上课老师
        tv_course_teacher = (TextView) findViewById(R.id.tv_course_teacher);
        // 选课人数上限
        et_course_num = (EditText) findViewById(R.id.et_course_num);
        // 选课开始时间
        tv_course_start_time = (TextView) findViewById(R.id.tv_course_start_time);
        // 选课结束时间
        tv_course_end_time = (TextView) findViewById(R.id.tv_course_end_time);

        // 签到开始时间
        rl_sign_start_time = (RelativeLayout) findViewById(R.id.rl_sign_start_time);
        tv_sign_start_time = (TextView) findViewById(R.id.tv_sign_start_time);
        // 签到结束时间
        rl_sign_end_time = (RelativeLayout) findViewById(R.id.rl_sign_end_time);
        tv_sign_end_time = (TextView) findViewById(R.id.tv_sign_end_time);

        // 轮次
        et_round = (EditText) findViewById(R.id.et_round);
        // 选择协助老师
        tv_help_teacher_name = (TextView) findViewById(R.id.tv_help_teacher_name);
        // 选择班级
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        ll_work_time = (LinearLayout) findViewById(R.id.ll_work_time);

        // Emoji input is filtered on the four free-text fields only; the count and round fields
        // have no filter.
        et_course_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_course_des.setFilters(new InputFilter[]{new EmojiFilter()});
        et_course_score.setFilters(new InputFilter[]{new EmojiFilter()});
        et_course_place.setFilters(new InputFilter[]{new EmojiFilter()});

        initProvider();

        // Edit mode fills the form from the bean. Add mode puts the current user's name as teacher
        // and adds one empty class-time row, so the row views and timeBeanList both start with one
        // entry.
        if (courseBean != null) {
            tv_common_title.setText("编辑课程信息");
            mFinish.setText("保存");
            initData2View();
        } else {
            tv_course_teacher.setText(LemiApp.getInstance().getMy().getUserName());
            tv_common_title.setText("添加课程");

            addTimeItem();
        }

        findViewById(R.id.tv_select_round).setOnClickListener(this);
        findViewById(R.id.rl_select_help_teacher).setOnClickListener(this);
        findViewById(R.id.rl_select_class).setOnClickListener(this);

        //添加时间
        findViewById(R.id.tv_add_item).setOnClickListener(this);
    }

    /**
     * The provider manages one cover image. Its onSuccess callback is the only place a submit
     * starts, so the form is sent only after the upload reports success. onFailed does nothing: no
     * request is sent and no message is shown.
     */
    private void initProvider() {
        provider = new UploadOnePhotoProvider(this, iv_course_cover, iv_course_cover);
        provider.setIsZoomPicture(true);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("other/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent cameraIntent) {
                startActivityForResult(cameraIntent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent zoomIntent) {
                startActivityForResult(zoomIntent, LemiActivity.ZOOM_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // The same null test used elsewhere picks the add or the update request.
                if (courseBean == null)
                    submitData2Server();
                else submitUpdateData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * In edit mode the class row is hidden. This matches checkData, which requires classes only
     * when adding, and getUpdateParams, which sends no class list.
     */
    private void initData2View() {
        findViewById(R.id.rl_select_class).setVisibility(View.GONE);
        tv_class_name.setVisibility(View.GONE);
        provider.displayImageByUrl(courseBean.getPhotourl(), Util.getListviewDisplayImageOptions());
        et_course_name.setText(courseBean.getName());
        et_course_des.setText(courseBean.getContent());
        et_course_score.setText(courseBean.getCredits());
        et_course_place.setText(courseBean.getClass_place());
        tv_course_teacher.setText(courseBean.getTeacherName());
        et_course_num.setText(courseBean.getMaxnum());
        // A null rounds value shows as empty, which checkData will reject until a round is chosen.
        et_round.setText(courseBean.getRounds() == null ? "" : courseBean.getRounds());
        String beginDate = TextUtils.isEmpty(courseBean.getBeginDate()) ? "" : courseBean.getBeginDate();
        String endDate = TextUtils.isEmpty(courseBean.getEndDate()) ? "" : courseBean.getEndDate();
        // Every ".0" in the text is removed. The indexOf test only requires one occurrence after
        // the first character. The text is cleaned before it is shown and before it is parsed with
        // the "yyyy-MM-dd HH:mm" pattern.
        if (beginDate.indexOf(".0") > 0)
            beginDate = beginDate.replace(".0", "");
        if (endDate.indexOf(".0") > 0) endDate = endDate.replace(".0", "");

        tv_course_start_time.setText(beginDate);
        tv_course_end_time.setText(endDate);
        // Setting start_date and end_date here makes the pvTime ordering checks also apply against
        // the stored bounds, not only against newly picked ones.
        start_date = TimeUtil.getDate("yyyy-MM-dd HH:mm", beginDate);
        end_date = TimeUtil.getDate("yyyy-MM-dd HH:mm", endDate);

        String start_time = courseBean.getStart_device_time() == null ? "" : courseBean.getStart_device_time();
        String end_time = courseBean.getEnd_device_time() == null ? "" : courseBean.getEnd_device_time();

        tv_sign_start_time.setText(start_time);
        tv_sign_end_time.setText(end_time);

        String[] starts;
        String[] ends;
        // Sign-in times are stored as "HH:mm" text. For example, "08:05" splits into "08" and
        // "05", giving hour 8 and minute 5. Text without exactly two numeric parts leaves the -1
        // markers in place.
        if (start_time.length() > 0 && start_time.contains(":")) {
            starts = start_time.split(":");
            if (starts.length == 2 && Util.isNumberString(starts[0]) && Util.isNumberString(starts[1])) {
                sign_start_hour = Integer.parseInt(starts[0]);
                sign_start_minute = Integer.parseInt(starts[1]);
            }
        }
        if (end_time.length() > 0 && end_time.contains(":")) {
            ends = end_time.split(":");
            if (ends.length == 2 && Util.isNumberString(ends[0]) && Util.isNumberString(ends[1])) {
                sign_end_hour = Integer.parseInt(ends[0]);
                sign_end_minute = Integer.parseInt(ends[1]);
            }
        }

        LogUtil.i(TAG, sign_start_hour + ":" + sign_start_minute + "," + sign_end_hour + ":" + sign_end_minute);


        // Fills in the selected assist teachers so the names show and their ids are sent again on
        // update.
        List<HelpTeacherBean> list = courseBean.getList();
        if (list != null && list.size() > 0) {
            selectTeachers = list;
            tv_help_teacher_name.setText(getSelectHelpTeacherNames());
        }
        // timeBeanList now refers to the bean's own list. Row edits change it directly, and
        // setBeanData hands the same list back.
        if (courseBean.getWorkTimeBeanList() != null) {
            timeBeanList = courseBean.getWorkTimeBeanList();
            initWorkTimeData2View(timeBeanList);
        }

    }

    private void setListenerToView() {
        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_course_start_time.setOnClickListener(this);
        tv_course_end_time.setOnClickListener(this);
        rl_sign_start_time.setOnClickListener(this);
        rl_sign_end_time.setOnClickListener(this);
    }

    // 请求网络数据
    private void requestNetworkData() {
        // The teacher query runs after the round request in every case (success, parse failure or
        // network error), so the two requests never overlap. When rounds came in the intent, only
        // the teacher query runs.
        if (roundDataList == null) {
            JSONObject jsonObject = getYearParams().getJsonObject();
            LogUtil.d(TAG, "getYearParams: requestParams=" + jsonObject);
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                    new VolleyInterface() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            LogUtil.d(TAG, "getYearParams: response=" + response);
                            try {
                                // The server uses a "code" of "0" for success; any other code
                                // leaves roundDataList null, and the round button then shows a
                                // toast.
                                if ("0".equals(response.getString("code"))) {
                                    JSONArray roundsArray = response.getJSONArray("rounds");
                                    roundDataList = parseYearItems(roundsArray, HonourLabelBean.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            queryTeacherDataByServer();
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            error.printStackTrace();
                            queryTeacherDataByServer();
                        }
                    });
        } else queryTeacherDataByServer();
    }

    /**
     * Parameters for the round-list request. It uses the same cmd value as the add and update
     * calls, with a different action.
     */
    private JsonRequest getYearParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Gson turns the JSON array into a list of HonourLabelBean through ListType. Each entry gives
     * the label shown in the round dialog (getRoundname) and the value written to et_round
     * (getRound).
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any click is handled, so the dialogs and pickers are
        // not covered by it.
        Util.hideSoftInputView(this);
        switch (view.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.rl_select_class:
                SelClassesByGradeActivity.go2SelectClasses(this, false, true, false, mSelectClass);
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_add_item:
                addTimeItem();
                break;
            // 签到开始时间
            case R.id.rl_sign_start_time:
                showSelSignStartTimeDialog();
                break;
            // 签到结束时间
            case R.id.rl_sign_end_time:
                showSelSignEndTimeDialog();
                break;
            case R.id.rl_select_help_teacher:
                // mSelectDatas is filled by doOrganizationResult, so it stays empty if the teacher
                // query failed or has not returned yet.
                if (mSelectDatas.isEmpty()) {
                    Util.toast("未查询到老师数据");
                    return;
                }
                // Request code 102 is handled in onActivityResult. The picker gets the whole
                // directory, with the isSelect flags already set, and allows up to 5 choices.
                Intent toSelectTeacher = new Intent(this, SelectTeacherActivity.class);
                toSelectTeacher.putParcelableArrayListExtra("data", mSelectDatas);
                toSelectTeacher.putExtra("isMultiSelect", true);
                toSelectTeacher.putExtra("maxCount", 5);
                startActivityForResult(toSelectTeacher, 102);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_select_round:
                if (roundDataList != null && roundDataList.size() > 0) {
                    showSelectRoundDialog();
                } else Util.toast("未查询到轮次数据");
                break;
            case R.id.tv_course_start_time:
                // TIME_TYPE is set before showing the picker; the isShowing test stops a second
                // show while it is already open.
                TIME_TYPE = TIME_TYPE_START;
                if (!pvTime.isShowing()) pvTime.show();
                break;
            case R.id.tv_course_end_time:
                TIME_TYPE = TIME_TYPE_END;
                if (!pvTime.isShowing()) pvTime.show();
                break;
            default:
                break;
        }
    }

    /**
     * The round dialog is built once, the first time it is needed, so its items come from
     * roundDataList as it was at that first show.
     */
    private AlertDialog roundDialog;
    private List<HonourLabelBean> roundDataList;
    private String round = "";

    private void showSelectRoundDialog() {
        if (roundDialog == null) {
            String[] itmes = new String[roundDataList.size()];
            for (int i = 0; i < roundDataList.size(); i++) {
                itmes[i] = roundDataList.get(i).getRoundname();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(itmes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    roundDialog.dismiss();
                    // The chosen round goes into both the field and et_round. checkData reads
                    // et_round again, so text typed into the field by hand takes precedence.
                    round = roundDataList.get(which).getRound();
                    et_round.setText(round);
                }
            });
            roundDialog = builder.create();
        }
        roundDialog.show();
    }

    /**
     * Opens at the saved start time, or at the current time if none is set yet. The check compares
     * minutes since midnight: with an end of 09:00 (540), a start of 09:00 (540) is rejected
     * because the end must be strictly later.
     */
    private void showSelSignStartTimeDialog() {
        int hour = sign_start_hour;
        int minute = sign_start_minute;
        if (hour < 0 || minute < 0) {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (sign_end_hour > -1 && sign_end_minute > -1) {
                    if (sign_end_hour * 60 + sign_end_minute <= hour * 60 + minute) {
                        Util.toast("要求签到开始时间小于签到截止时间");
                        return;
                    }
                }
                sign_start_hour = hour;
                sign_start_minute = minute;
                // Pads each part to two digits, so hour 7 and minute 5 become "07:05"; this keeps
                // the "HH:mm" form that initData2View parses back.
                String time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                tv_sign_start_time.setText(time);
            }
        }, hour, minute, true);

        dialog.show();
    }

    /**
     * Works like the start dialog, in reverse. With a start of 08:30 (510), an end of 08:30 is
     * rejected and 08:31 (511) is accepted.
     */
    private void showSelSignEndTimeDialog() {
        int hour = sign_end_hour;
        int minute = sign_end_minute;
        if (hour < 0 || minute < 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (sign_start_hour > -1 && sign_start_minute > -1) {
                    if (sign_start_hour * 60 + sign_start_minute >= hour * 60 + minute) {
                        Util.toast("要求签到截止时间大于签到开始时间");
                        return;
                    }
                }
                sign_end_hour = hour;
                sign_end_minute = minute;
                String time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                tv_sign_end_time.setText(time);
            }
        }, hour, minute, true);
        dialog.show();
    }

    /**
     * Checks the form in a fixed order. The first failure shows a toast (and sometimes focuses its
     * field) and stops; only when every check passes does the save confirmation appear.
     */
    private void checkData() {
        if (TextUtils.isEmpty(et_course_name.getText().toString().trim())) {
            Util.toast("课程名称还没填写哦");
            et_course_name.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_course_des.getText().toString().trim())) {
            Util.toast("课程说明还没填写哦");
            et_course_des.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_course_score.getText().toString().trim())) {
            Util.toast("选修学分还没填写哦");
            et_course_score.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_course_place.getText().toString().trim())) {
            Util.toast("上课地点还没填写哦");
            et_course_place.requestFocus();
            return;
        }
        //选课人数上线不能为空
        if (et_course_num.getText().toString().trim().equals("0")
                || TextUtils.isEmpty(et_course_num.getText().toString().trim())) {
            Util.toast("人数上限不能为0哦");
            return;
        }
        // round is read from et_round without trimming. This value, not the one from the dialog,
        // is what both request builders send.
        round = et_round.getText().toString();
        if ("0".equals(round) || TextUtils.isEmpty(round)) {
            Util.toast("轮数不能为0且不能为空");
            return;
        }

        if (TextUtils.isEmpty(tv_course_start_time.getText().toString().trim())) {
            Util.toast("选课开始时间还没选择哦");
            return;
        }
        if (TextUtils.isEmpty(tv_course_end_time.getText().toString().trim())) {
            Util.toast("选课结束时间还没有选择哦");
            return;
        }
        if (TextUtils.isEmpty(tv_sign_start_time.getText().toString().trim())) {
            Util.toast("签到开始时间还没有选择哦");
            return;
        }
        if (TextUtils.isEmpty(tv_sign_end_time.getText().toString().trim())) {
            Util.toast("签到截止时间还没有选择哦");
            return;
        }

        // Compares minutes since midnight. For example, 08:00 gives 480 and 08:30 gives 510, so
        // the pair passes; an equal or reversed pair is rejected.
        if (sign_start_hour * 60 + sign_start_minute >= sign_end_hour * 60 + sign_end_minute) {
            Util.toast("要求签到截止时间大于签到开始时间");
            return;
        }
        if (TextUtils.isEmpty(et_round.getText().toString().trim())) {
            Util.toast("请选择轮次");
            return;
        }
        // Classes are required only when adding; in edit mode the class row is hidden and no
        // classes are sent.
        if (courseBean == null && mSelectClass.size() == 0) {
            Util.toast("可参加班级还没有选择哦");
            return;
        }
        //判断上课时间几点
        if (isWeekEmptyItem()) {
            Util.toast("请选择周几");
            return;
        }
        if (isStartEmptyItem()) {
            Util.toast("请选择上课开始时间");
            return;
        }

        if (isEndEmptyItem()) {
            Util.toast("请选择上课结束时间");
            return;
        }
        if (isEndTimeEqualsStartTime()) {
            Util.toast("上课结束时间要求大于上课开始时间");
            return;
        }

        showSaveDialog();
    }

    /**
     * Returns true only when some row's start text is exactly the same as its end text. Rows with
     * no start time are skipped, and other orderings are not checked here.
     */
    private boolean isEndTimeEqualsStartTime() {
        for (CourseWorkTimeBean bean : timeBeanList) {
            if (bean.getStartTime() == null)
                continue;
            if (bean.getStartTime().equals(bean.getEndTime()))
                return true;
        }
        return false;
    }

    /**
     * The save dialog is built once. Confirming starts the photo upload, and the provider's
     * onSuccess callback then sends the add or update request.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new DeleteDialog(this);
            String title = "是否保存？";
            saveDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
            saveDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                @Override
                public void deleteCallback(int position) {
                    provider.uploadPhoto();
                }
            });
        }
        // Dismissing before show keeps a single instance on screen if save is pressed again.
        if (saveDialog.isShowing()) saveDialog.dismiss();
        saveDialog.show();
    }

    // 添加课程
    private void submitData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getSubmitParams().getJsonObject();
        JSONArray array = new JSONArray();
        try {
            //班级json
            for (Classes bean : mSelectClass) {
                JSONObject object = new JSONObject();
                object.put("id", bean.getClassid());
                array.put(object);
            }
            jsonObject.put("className", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray timeJsonArray = new JSONArray();
        try {
            for (CourseWorkTimeBean bean : timeBeanList) {
                JSONObject object = new JSONObject();
                object.put("sortWeek", bean.getSortWeek());
                object.put("startTime", bean.getStartTime());
                object.put("endTime", bean.getEndTime());
                timeJsonArray.put(object);
            }
            jsonObject.put("classTimes", timeJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        // The progress dialog is closed on both paths. Here it is closed before
                        // the response is read, so a malformed reply still lets the user retry.
                        Util.hideProgress();
                        LogUtil.d(TAG, "submitData2Server: response=" + response);
                        try {
                            if ("0".equals(response.getString("code"))) {
                                Util.toast(R.string.add_success);
                                // Result code 1 tells the caller a course was added; no data is
                                // attached.
                                setResult(1);
                                finish();
                            } else {
                                Util.toast(R.string.add_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.toast(getString(R.string.error_save_fail));
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Parameters for adding a course. managerid is the current user, every text field is sent
     * trimmed, and assistTeacherId goes in only when at least one helper is chosen, as ids joined
     * by ";".
     */
    private JsonRequest getSubmitParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82"); //课程
        req.put("action", ActionUtils.ACTION_PUBLISH_PRIZE);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("photourl", provider.getUrls());// 课程封面
        req.put("sid", LemiApp.getInstance().getMy().getSid());

        req.put("managerid", LemiApp.getInstance().getMy().getId());
        req.put("class_place", et_course_place.getText().toString().trim());
        req.put("name", et_course_name.getText().toString().trim());
        req.put("content", et_course_des.getText().toString().trim());
        req.put("maxnum", et_course_num.getText().toString().trim());

        req.put("rounds", round);
        req.put("credits", et_course_score.getText().toString().trim());

        req.put("begin_date", tv_course_start_time.getText().toString().trim());
        req.put("end_date", tv_course_end_time.getText().toString().trim());
        req.put("start_device_time", tv_sign_start_time.getText().toString().trim());
        req.put("end_device_time", tv_sign_end_time.getText().toString().trim());

        // 选择协助老师
        if (selectTeachers.size() > 0)
            req.put("assistTeacherId", getSelectHelpTeacherIds());
        return req;
    }

    // 更新课程
    private void submitUpdateData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        JSONArray timeJsonArray = new JSONArray();
        try {
            for (CourseWorkTimeBean bean : timeBeanList) {
                JSONObject object = new JSONObject();
                object.put("sortWeek", bean.getSortWeek());
                object.put("startTime", bean.getStartTime());
                object.put("endTime", bean.getEndTime());
                timeJsonArray.put(object);
            }
            jsonObject.put("classTimes", timeJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitUpdateData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "submitUpdateData2Server: response=" + response);

                        // optString returns an empty string when "code" is missing, so a malformed
                        // reply shows the update-failed toast instead of throwing.
                        if ("0".equals(response.optString("code"))) {
                            Util.toast(R.string.update_successfully);
                            if (courseBean != null) {
                                // Reuses the launching intent and first copies the form into
                                // courseBean, so the caller gets the edited values under "bean"
                                // with result code 2.
                                Intent intent = getIntent();
                                setBeanData();
                                intent.putExtra("bean", (Parcelable) courseBean);
                                setResult(2, intent);
                            } else setResult(1);
                            finish();
                            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                        } else {
                            Util.toast(R.string.update_failed);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(R.string.error_network_wrong);
                    }
                });
    }

    /**
     * Parameters for updating a course. Unlike the add request, managerid is the bean's original
     * teacher id and course_id names the record to change.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.TWENTY);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("managerid", courseBean.getTeacher_id());

        req.put("photourl", provider.getUrls());// 课程封面
        req.put("course_id", courseBean.getId());// 课程id

        req.put("class_place", et_course_place.getText().toString().trim());// 上课地点
        req.put("name", et_course_name.getText().toString().trim());// 课程名
        req.put("content", et_course_des.getText().toString().trim());// 课程内容
        req.put("maxnum", et_course_num.getText().toString().trim());// 人数上限

        req.put("rounds", round);// 轮数
        req.put("credits", et_course_score.getText().toString().trim());// 学分

        req.put("begin_date", tv_course_start_time.getText().toString().trim());// 选课开始时间
        req.put("end_date", tv_course_end_time.getText().toString().trim());// 选课结束时间

        req.put("start_device_time", tv_sign_start_time.getText().toString().trim());// 签到开始时间
        req.put("end_device_time", tv_sign_end_time.getText().toString().trim());// 签到结束时间

        // 选择协助老师
        if (selectTeachers.size() > 0)
            req.put("assistTeacherId", getSelectHelpTeacherIds());
        return req;
    }

    /**
     * Writes what was just sent into courseBean so the caller can show it without reloading.
     * timeBeanList and selectTeachers are handed over as the same list objects, not copies.
     */
    private void setBeanData() {
        courseBean.setClass_place(et_course_place.getText().toString().trim());
        courseBean.setContent(et_course_des.getText().toString().trim());
        courseBean.setName(et_course_name.getText().toString().trim());
        courseBean.setCredits(et_course_score.getText().toString().trim());
        courseBean.setMaxnum(et_course_num.getText().toString().trim());
        courseBean.setRounds(et_round.getText().toString().trim());
        courseBean.setBeginDate(tv_course_start_time.getText().toString().trim());
        courseBean.setEndDate(tv_course_end_time.getText().toString().trim());
        courseBean.setStart_device_time(tv_sign_start_time.getText().toString().trim());
        courseBean.setEnd_device_time(tv_sign_end_time.getText().toString().trim());
        courseBean.setPhotourl(provider.getUrls());
        courseBean.setList(selectTeachers);
        courseBean.setWorkTimeBeanList(timeBeanList);
    }

    /**
     * The teacher directory grouped by organization. doOrganizationResult fills it, and it is
     * replaced by the list SelectTeacherActivity returns.
     */
    private ArrayList<OrganizationBean> mSelectDatas = new ArrayList<>();

    /**
     * Failures are only logged. mSelectDatas then stays empty and the assist-teacher click shows a
     * toast.
     */
    private void queryTeacherDataByServer() {
        JSONObject jsonObject = getTeacherParams().getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "queryTeacherDataByServer: response=" + response);
                        // Only a "0" code is parsed; any other reply leaves the previous directory
                        // unchanged.
                        if ("0".equals(response.optString("code"))) {
                            doOrganizationResult(response);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                    }
                });
    }

    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Rebuilds the directory from the "body" array. Each organization gets its teacherInfo
     * entries, skipping those with an empty id. In edit mode, teachers already on the course start
     * marked as selected. A JSONException part-way through leaves the entries parsed so far.
     */
    private void doOrganizationResult(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("body");
            mSelectDatas.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                OrganizationBean bean = new OrganizationBean();
                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));
                JSONArray teacherInfos = object.getJSONArray("teacherInfo");
                for (int j = 0; j < teacherInfos.length(); j++) {
                    JSONObject teacherObject = teacherInfos.getJSONObject(j);
                    String id = teacherObject.optString("id");
                    if (TextUtils.isEmpty(id))
                        continue;
                    OTeacherInfoBean teacherInfoBean = new OTeacherInfoBean();
                    String teacherId = teacherObject.optString("id");
                    teacherInfoBean.setId(teacherId);
                    teacherInfoBean.setName(teacherObject.optString("name"));
                    teacherInfoBean.setMobile(teacherObject.optString("mobile"));
                    teacherInfoBean.setIcon(teacherObject.optString("icon"));
                    if (courseBean != null) {
                        teacherInfoBean.setIsSelect(courseBean.isContain(teacherId));
                    }
                    bean.addTeacherInfoBeans(teacherInfoBean);
                }
                mSelectDatas.add(bean);
            }
            LogUtil.d(TAG, "mSelectDatas size = " + mSelectDatas.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The classes picked in SelClassesByGradeActivity. They are sent on add as "className" and
     * passed back to the picker so it opens with the current choice.
     */
    private ArrayList<Classes> mSelectClass = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The provider sees every result first, so camera and crop results reach it, then the
        // request code picks the screen's own handling.
        provider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LemiActivity.SELECT_CLASS: // 选择所有班级
                if (data != null) {
                    ArrayList<Classes> list = data.getParcelableArrayListExtra("selectData");
                    if (list != null) {
                        mSelectClass = list;
                        LogUtil.i(TAG, "mSelectClass size " + mSelectClass.size());
                        tv_class_name.setText(getClassNames());
                    }
                }
                break;
            // Rebuilds selectTeachers from every entry marked isSelect across all organizations,
            // skipping any already present according to contains. runCount counts the entries
            // checked, and is used only in the log.
            case 102:
                if (data != null) {
                    ArrayList<OrganizationBean> organizationBeanList = data.getParcelableArrayListExtra("data");
                    if (organizationBeanList != null) {
                        mSelectDatas = organizationBeanList;

                        int runCount = 0;
                        selectTeachers.clear();
                        for (int i = 0; i < organizationBeanList.size(); i++) {
                            List<OTeacherInfoBean> oTeacherInfoBeans = organizationBeanList.get(i).getoTeacherInfoBeans();
                            if (oTeacherInfoBeans.size() != 0) {
                                for (int j = 0; j < oTeacherInfoBeans.size(); j++) {
                                    runCount++;
                                    if (oTeacherInfoBeans.get(j).isSelect()) {
                                        HelpTeacherBean bean = new HelpTeacherBean();
                                        bean.setManagerId(oTeacherInfoBeans.get(j).getId());
                                        bean.setManagerName(oTeacherInfoBeans.get(j).getName());
                                        if (!selectTeachers.contains(bean)) {
                                            selectTeachers.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                        // The log lines up the number selected with the number of entries scanned.
                        LogUtil.i(TAG, "setSelectItem:selectCount=" + selectTeachers.size() + ",runCount="
                                + runCount);
                        tv_help_teacher_name.setText(getSelectHelpTeacherNames());
                    }
                }
                break;
            default:
                break;
        }
    }

    private List<HelpTeacherBean> selectTeachers = new ArrayList<>();

    /**
     * Joins the helper names with ";" and cuts the trailing separator. For example, two names A
     * and B give "A;B"; no helpers give "".
     */
    private String getSelectHelpTeacherNames() {
        String names = "";
        for (HelpTeacherBean bean : selectTeachers) {
            names += bean.getManagerName() + ";";
        }
        if (names.endsWith(";"))
            names = names.substring(0, names.length() - 1);
        return names;
    }

    /**
     * Same joining as for names, using manager ids; this is the assistTeacherId value sent to the
     * server.
     */
    private String getSelectHelpTeacherIds() {
        String ids = "";
        for (HelpTeacherBean bean : selectTeachers) {
            ids += bean.getManagerId() + ";";
        }
        if (ids.endsWith(";"))
            ids = ids.substring(0, ids.length() - 1);
        return ids;
    }

    /**
     * Joins class names with "," instead of ";"; used only for display in tv_class_name.
     */
    private String getClassNames() {
        String names = "";
        for (Classes classes : mSelectClass) {
            names += classes.getClassname() + ",";
        }
        if (names.endsWith(","))
            names = names.substring(0, names.length() - 1);
        return names;
    }

    /**
     * Back goes through the leave-confirmation dialog instead of closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for the analytics library starts here and ends in onPause, with the same
        // event key.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_add_update);
        MobclickAgent.onEvent(this, UmengEventKey.course_add_update);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.course_add_update);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps the cover provider kept for the picked image.
        provider.clearSelectBitmapList();
    }

    /**
     * 下面是关于上课时间的部分代码
     */

    private TextView currentTextView;
    /**
     * Built on first use and reused; later opens only move its initial time.
     */
    private TimePickerDialog timePickerDialog;
    private AlertDialog weekDialog;
    private LinearLayout ll_work_time;

    /**
     * currentIndex is the position in timeBeanList of the row last clicked; MyClickListener sets
     * it before any row dialog opens.
     */
    private int currentIndex = 0;
    /**
     * One entry per row view, in the same order; row listeners and removal depend on the two
     * staying matched.
     */
    private List<CourseWorkTimeBean> timeBeanList = new ArrayList<>();

    /**
     * Opens at the clicked field's "HH:mm" value if it parses, otherwise at the current time. The
     * dialog is created once, and its callback reads currentIndex and TIME_TYPE when it fires, so
     * it always acts on the row most recently clicked.
     */
    private void showTimePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        String timeText = currentTextView.getText().toString();
        Date date = TimeUtil.getDate("HH:mm", timeText);
        if (!timeText.isEmpty() && date != null)
            calendar.setTime(date);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour,
                                              int minute) {
                            String time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                            //选择的时间
                            Date date = TimeUtil.getDate("HH:mm", time);
                            if (date != null) {
                                String week = timeBeanList.get(currentIndex).getSortWeek();
                                switch (TIME_TYPE) {
                                    case TIME_TYPE_START:
                                        // First the new start is checked for overlap with other
                                        // rows on the same weekday, then against this row's end;
                                        // if no end is set, only the overlap check applies.
                                        Date endDate = TimeUtil.getDate("HH:mm", timeBeanList.get(currentIndex).getEndTime());
                                        if (isInTime(week, date, endDate)) {
                                            Util.toast("时间不可出现重叠");
                                            return;
                                        }
                                        if (endDate != null && timeBeanList.get(currentIndex).getEndTime() != null
                                                && date.getTime() >= endDate.getTime()) {
                                            Util.toast("开始时间要求小于结束时间");
                                            return;
                                        }
                                        currentTextView.setText(time);
                                        timeBeanList.get(currentIndex).setStartTime(time);
                                        break;
                                    case TIME_TYPE_END:
                                        // Mirrors the start branch: overlap with other rows first,
                                        // then the end must be strictly after this row's start.
                                        Date startDate = TimeUtil.getDate("HH:mm", timeBeanList.get(currentIndex).getStartTime());
                                        if (isInTime(week, startDate, date)) {
                                            Util.toast("时间不可出现重叠");
                                            return;
                                        }
                                        if (timeBeanList.get(currentIndex).getStartTime() != null && startDate != null && date.getTime() <= startDate.getTime()) {
                                            Util.toast("结束时间要求大于开始时间");
                                            return;
                                        }
                                        currentTextView.setText(time);
                                        timeBeanList.get(currentIndex).setEndTime(time);
                                        break;
                                }
                            }
                        }
                    }, h, m, true);
        } else {
            timePickerDialog.updateTime(h, m);
        }
        timePickerDialog.show();
    }

    /**
     * The weekday list index maps to sortWeek as which + 1, so picking 周三 (index 2) stores "3". If
     * the row already has times that overlap another row on the new weekday, the change is refused
     * and the old weekday stays.
     */
    private void showSelectWeekDialog() {
        if (weekDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(WEEK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    weekDialog.dismiss();

                    String week = String.valueOf(which + 1);
                    String start = timeBeanList.get(currentIndex).getStartTime();
                    String end = timeBeanList.get(currentIndex).getEndTime();
                    Date startDate = TimeUtil.getDate("HH:mm", start);
                    Date endDate = TimeUtil.getDate("HH:mm", end);
                    if (isInTime(week, startDate, endDate)) {
                        Util.toast("上课时间不可出现重叠！");
                    } else {
                        timeBeanList.get(currentIndex).setSortWeek(String.valueOf(which + 1));
                        currentTextView.setText(WEEK[which]);
                    }
                }
            });
            weekDialog = builder.create();
        }
        weekDialog.show();
    }

    /**
     * Indexed by sortWeek minus 1, so sortWeek values must be "1" to "7" for
     * initWorkTimeData2View's lookup.
     */
    private final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Adds one row. Its number label is childCount + 1, and all four listeners capture childCount
     * as the row position, which is right only while the view count equals timeBeanList's size.
     * The matching empty bean is appended last.
     */
    private void addTimeItem() {
        int childCount = ll_work_time.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        //引入新的布局
        View view = getLayoutInflater().inflate(R.layout.child_course_work_time, null);
        TextView tv_item_index = (TextView) view.findViewById(R.id.tv_item_index);
        tv_item_index.setText(String.valueOf(childCount + 1));
        TextView tv_item_week = (TextView) view.findViewById(R.id.tv_item_week);
        TextView tv_item_time_start = (TextView) view.findViewById(R.id.tv_item_time_start);
        TextView tv_item_time_end = (TextView) view.findViewById(R.id.tv_item_time_end);
        ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
        tv_item_week.setOnClickListener(new MyClickListener(childCount));
        tv_item_time_start.setOnClickListener(new MyClickListener(childCount));
        tv_item_time_end.setOnClickListener(new MyClickListener(childCount));
        iv_remove.setOnClickListener(new MyClickListener(childCount));
        ll_work_time.addView(view);

        timeBeanList.add(new CourseWorkTimeBean());
    }

    /**
     * Rebuilds every row from the list, so after a removal the rows are numbered again and each
     * listener gets its new position. Weekday, start and end show only when they are present.
     */
    private void initWorkTimeData2View(List<CourseWorkTimeBean> list) {
        ll_work_time.removeAllViews();
        // With an empty list the container simply stays empty.
        if (list == null || list.size() <= 0) return;
        for (int i = 0; i < list.size(); i++) {
            CourseWorkTimeBean bean = list.get(i);
            View view = getLayoutInflater().inflate(R.layout.child_course_work_time, null);
            TextView tv_item_index = (TextView) view.findViewById(R.id.tv_item_index);
            TextView tv_item_week = (TextView) view.findViewById(R.id.tv_item_week);
            TextView tv_item_time_start = (TextView) view.findViewById(R.id.tv_item_time_start);
            TextView tv_item_time_end = (TextView) view.findViewById(R.id.tv_item_time_end);
            ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
            tv_item_index.setText(String.valueOf(i + 1));
            if (Util.isNumberString(bean.getSortWeek())) {
                int weekIndex = Integer.parseInt(bean.getSortWeek());
                tv_item_week.setText(WEEK[weekIndex - 1]);
            }
            if (bean.getStartTime() != null)
                tv_item_time_start.setText(bean.getStartTime());
            if (bean.getEndTime() != null)
                tv_item_time_end.setText(bean.getEndTime());
            tv_item_week.setOnClickListener(new MyClickListener(i));
            tv_item_time_start.setOnClickListener(new MyClickListener(i));
            tv_item_time_end.setOnClickListener(new MyClickListener(i));
            iv_remove.setOnClickListener(new MyClickListener(i));
            ll_work_time.addView(view);
        }
    }

    /**
     * Each row view gets its own listener holding that row's position, which it copies into
     * currentIndex on click.
     */
    private class MyClickListener implements View.OnClickListener {
        int index = 0;

        public MyClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            currentIndex = index;
            switch (v.getId()) {
                case R.id.tv_item_week:
                    currentTextView = (TextView) v;
                    showSelectWeekDialog();
                    break;
                case R.id.tv_item_time_start:
                    currentTextView = (TextView) v;
                    // A weekday must be chosen first, because the overlap check in the picker only
                    // compares rows on the same weekday.
                    if (TextUtils.isEmpty(timeBeanList.get(currentIndex).getSortWeek())) {
                        Util.toast("请先选择周几");
                        return;
                    }
                    TIME_TYPE = TIME_TYPE_START;
                    showTimePickerDialog();
                    break;
                case R.id.tv_item_time_end:
                    currentTextView = (TextView) v;
                    if (TextUtils.isEmpty(timeBeanList.get(currentIndex).getSortWeek())) {
                        Util.toast("请先选择周几");
                        return;
                    }
                    TIME_TYPE = TIME_TYPE_END;
                    showTimePickerDialog();
                    break;
                case R.id.iv_remove:
                    // Removes the bean and then rebuilds every row, so the positions held by the
                    // remaining rows' listeners are corrected.
                    timeBeanList.remove(currentIndex);
                    initWorkTimeData2View(timeBeanList);
                    break;
            }
        }
    }

    /**
     * Checks every other row on the same weekday whose start and end are both set. The range
     * overlaps if the new start or the new end lies within that row's range, or if the new range
     * covers it. The comparisons use >= and <=, so a start exactly equal to another row's end
     * counts as overlap. A null week returns false.
     */
    private boolean isInTime(String week, Date startDate, Date endDate) {
        if (week != null) for (int i = 0; i < timeBeanList.size(); i++) {
            if (i != currentIndex) {
                CourseWorkTimeBean bean = timeBeanList.get(i);
                if (!week.equals(bean.getSortWeek())) continue;
                if (bean.getStartTime() == null || bean.getEndTime() == null)
                    continue;
                Date s = Util.getDateByTime(bean.getStartTime());
                Date e = Util.getDateByTime(bean.getEndTime());

                if (startDate != null && startDate.getTime() >= s.getTime()
                        && startDate.getTime() <= e.getTime()) {
                    return true;
                }
                if (endDate != null && endDate.getTime() >= s.getTime()
                        && endDate.getTime() <= e.getTime()) {
                    return true;
                }
                if (startDate != null && endDate != null && startDate.getTime() <= s.getTime()
                        && endDate.getTime() >= e.getTime()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one row has no weekday; the start and end checks below work the same way on
     * their own field.
     */
    private boolean isWeekEmptyItem() {
        boolean isEmpty = false;
        for (CourseWorkTimeBean bean : timeBeanList) {
            if (TextUtils.isEmpty(bean.getSortWeek())) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

    private boolean isStartEmptyItem() {
        boolean isEmpty = false;
        for (CourseWorkTimeBean bean : timeBeanList) {
            if (TextUtils.isEmpty(bean.getStartTime())) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

    private boolean isEndEmptyItem() {
        boolean isEmpty = false;
        for (CourseWorkTimeBean bean : timeBeanList) {
            if (TextUtils.isEmpty(bean.getEndTime())) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }
}
