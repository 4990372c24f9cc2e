/*
 * Shows the students of one class for a chosen day, lets the teacher mark the ones still in
 * school, and posts a school-over request for them. The starting class comes from the app's
 * selected class, and `initDateDialog` sets both `opertime` and `currentTime` to today's date.
 * `requestNetworkData` posts a query, `doQueryResult` parses the students and the reason list, and
 * `initGridView` binds them to the grid. Toggling a student and the confirm button only work while
 * `opertime` equals `currentTime`. Confirming may first open a reason picker, and then
 * `schoolOver` posts the selected students and closes the screen on success.
 */
package com.norneren.home.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.InfoBean;
import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.more.adapter.SchoolOverAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 放学请选择没有放学的学生
 */
public class SchoolOverActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, as the Volley request tag, and as the suffix of the Umeng page and
     * event names.
     */
    private static String TAG = SchoolOverActivity.class.getSimpleName();
    private boolean firstShow = true;
    private ImageView back, iv_select_time;
    private TextView tv_title, classname_tv, right_arrow_tv;
    private GridView gv_student = null;
    private LinearLayout show_class_linear;
    private SchoolOverAdapter adapter;
    private String classid, classname;
    /**
     * Number of students whose select flag is set, recounted from `data`; `onClick` uses it to
     * decide whether to ask for a reason.
     */
    private int selStudentCount = 0;
    /**
     * Query date in yyyy-MM-dd form; it starts as today and the date picker replaces it, and
     * `doQueryStudent` sends it as `opertime`.
     */
    private String opertime = "";
    private DatePickerDialog dialog;
    private TextView tv_confirm_over, tv_school_in_count;
    private View empty_list_item;
    /**
     * Today's date in the same zero-padded form, fixed when the date dialog is built; equality
     * with `opertime` gates selection and the confirm button.
     */
    private String currentTime = "";//系统当前时间
    private AlertDialog selReasonDialog;
    /**
     * `reason` and `reasonid` stay empty unless the user picks an entry in the reason dialog;
     * `doSchoolOver` sends `reasonid` as it stands.
     */
    private String reason = "";
    private String reasonid = "";
    /**
     * Localized, unpadded date used only in the title text.
     */
    private String operTimeStr, types;


    /**
     * Student list shared with the adapter; each successful query that carries a body replaces it
     * with a new list.
     */
    private List<StudentBean> data = new ArrayList<>();
    private List<InfoBean> reasonData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_over);
        initActivity();
    }

    @Override
    protected void initView() {

        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // A caller-supplied title wins; otherwise the default school-over string is shown.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.school_over));
        }
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        gv_student = (GridView) findViewById(R.id.gv_student);
        tv_confirm_over = (TextView) findViewById(R.id.tv_confirm_over);
        tv_school_in_count = (TextView) findViewById(R.id.tv_school_in_count);
        empty_list_item = findViewById(R.id.empty_list_item);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        // The date-picker icon is hidden, so this screen starts on today's date.
        iv_select_time.setVisibility(View.INVISIBLE);

        // Later class changes arrive through `onActivityResult` and overwrite `classid` and
        // `classname`.
        Classes classes = getApp().getSelClass();
        classname = classes.getClassname();
        classid = classes.getClassid();
        classname_tv.setText(classname);
        tv_school_in_count.setVisibility(View.GONE);

        initDateDialog();

    }

    /**
     * Builds today's date as year-MM-dd by hand, e.g. month index 2 and day 5 append "-03-05"
     * after the year.
     */
    private void initDateDialog() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        opertime = year + "-";
        // `Calendar.MONTH` is zero-based, hence the +1 before padding.
        int intMonth = month + 1;
        if (intMonth < 10) {
            opertime += "0" + intMonth;
        } else {
            opertime += intMonth;
        }
        if (day < 10) {
            opertime += "-0" + day;
        } else {
            opertime += "-" + day;
        }
        // Snapshot of today; any later change to `opertime` is compared against it.
        currentTime = opertime;

        dialog = new DatePickerDialog(SchoolOverActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String myMonth;
                if (month + 1 < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = (month + 1) + "";
                }
                String myDay;
                if (day < 10) {
                    myDay = "0" + day;
                } else {
                    myDay = day + "";
                }
                // Same zero padding as `initDateDialog`, so a pick of today yields a string equal
                // to `currentTime`.
                opertime = year + "-" + myMonth + "-" + myDay;
                // Not padded: month index 2 and day 5 give "3月5日" after the year.
                operTimeStr = year + "年" + (month + 1) + "月" + day + "日";

                // Marking school over is allowed only for today; past days are view-only.
                if (opertime.equals(currentTime)) {
                    tv_confirm_over.setVisibility(View.VISIBLE);
                } else {
                    tv_confirm_over.setVisibility(View.GONE);
                }

                // Re-queries only when the title does not already show this date, so picking the
                // same day twice sends no second request; `opertime` is already updated when the
                // request is built.
                if (!tv_title.getText().toString().contains(operTimeStr)) {
                    requestNetworkData();
                    tv_title.setText(operTimeStr + getString(R.string.over_info));
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        tv_confirm_over.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // The chosen class comes back through `onActivityResult` with result code
            // `SELECT_CLASS`.
            case R.id.ll_show_class://班级筛选
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            case R.id.iv_select_time://操作日期筛选
                dialog.show();
                break;
            case R.id.tv_confirm_over://确定放学
                // The reason picker appears only when at least one student is marked still in
                // school and the server sent reasons; otherwise submission goes straight out with
                // the current `reason` and `reasonid`.
                if (selStudentCount > 0 && reasonData.size() > 0) {
                    showDialog();
                } else {
                    schoolOver();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 显示Dialog
     */
    private void showDialog() {
        // Built once and reused; its items are the reason names present when it is first shown.
        if (selReasonDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.school_over_reason);
            String[] alerrtReason = new String[reasonData.size()];
            for (int i = 0; i < reasonData.size(); i++) {
                alerrtReason[i] = reasonData.get(i).name;
            }
            builder.setItems(alerrtReason, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int selIndex) {
                    dialogInterface.dismiss();
                    // `selIndex` indexes `reasonData` directly because the item array was filled
                    // in the same order.
                    reasonid = reasonData.get(selIndex).id;
                    reason = reasonData.get(selIndex).name;
                    schoolOver();
                }
            });
            selReasonDialog = builder.create();
        }
        selReasonDialog.show();
    }

    /**
     * 点击确定放学调用
     */
    private void schoolOver() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        //开始请求网络数据
        JsonRequest req = doSchoolOver();

        // The selected students are added under "body" of the request object; unselected students
        // are not sent.
        final JSONObject requestParams = req.getJsonObject();
        JSONArray array = new JSONArray();
        try {
            Iterator<StudentBean> it = data.iterator();
            while (it.hasNext()) {
                JSONObject object1 = new JSONObject();
                StudentBean bean = it.next();
                if (bean.isSelect()) {
                    object1.put("id", bean.getId());
                    object1.put("name", bean.getNickname());
                    array.put(object1);
                }
            }
            requestParams.put("body", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Number of students sent as still in school, used to build the success message.
        final int count = array.length();

        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                try {
                    // A response without "code" throws, which is caught; the progress is already
                    // hidden, so no toast appears.
                    if (response.getString("code").equals("0")) {
                        // With count 0 the whole class is reported as gone; with count 3 the
                        // message adds the count 3 and, when a reason was picked, the reason text.
                        String info = classname + "的学生全部放学了。";
                        if (count > 0 && !android.text.TextUtils.isEmpty(reason)) {
                            info = classname + getString(R.string.school_over_info) + getString(R.string.stu_in_school_count) + count + getString(R.string.school_over_reason_k) + reason;
                        }
                        if (count > 0 && android.text.TextUtils.isEmpty(reason)) {
                            info = classname + getString(R.string.school_over_info) + getString(R.string.stu_in_school_count) + count;
                        }
                        Util.toast(info);
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    } else {
                        Util.toast(getString(R.string.set_school_over_failed));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "onMySuccess: response=" + response);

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
     * 设置放学请求
     *
     * @return
     */
    private JsonRequest doSchoolOver() {
        // Uses the same cmd as the student query and differs by action; `reasonid` is empty when
        // no reason was picked.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "76");
        req.put("action", ActionUtils.ACTION_SET_SCHOOL_OVER);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", classid);
        req.put("cname", classname);
        req.put("sid", getApp().getMy().getSid());
        req.put("reasonid", reasonid);//放学的原因

        return req;
    }

    @Override
    protected void requestNetworkData() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        //开始请求网络数据
        JsonRequest req = doQueryStudent();
        final JSONObject requestParams = req.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                doQueryResult(response);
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
     * 请求后台服务器查询学生列表返回结果
     *
     * @param result
     */
    private void doQueryResult(JSONObject result) {

        // A missing "body" or "reasonInfo" keeps the previous list instead of clearing it.
        if ("0".equals(result.optString("code"))) {
            JSONArray body = result.optJSONArray("body");
            if (body != null) {
                data = parseRows(body);
            }
            //reasonInfo
            JSONArray reasonInfo = result.optJSONArray("reasonInfo");
            if (reasonInfo != null) {
                reasonData = getReasonData(reasonInfo);
            }

            initGridView();
        } else {
            // A non-zero code only swaps the grid for the empty view; `data` keeps its old
            // contents.
            gv_student.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        // An empty student list shows the empty view instead of the grid.
        if (data.size() == 0) {
            gv_student.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.VISIBLE);
        } else {
            gv_student.setVisibility(View.VISIBLE);
            empty_list_item.setVisibility(View.GONE);

            // The adapter and its click listener are created once; later loads only rebind the new
            // list.
            if (adapter == null) {
                adapter = new SchoolOverAdapter(SchoolOverActivity.this, data);

                adapter.setOnItemClickListener(new SchoolOverAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button btSelect) {
                        LogUtil.d(TAG, "点击第" + position + "项，isChecked=" + isChecked);

                        // Both strings use the yyyy-MM-dd form, so this holds exactly when the
                        // shown day is today.
                        if (currentTime.equals(opertime)) {//当且仅当选择的时间为当前时间时才允许选择本班同学放学
                            // State "0" marks a student already gone; such rows cannot be toggled.
                            if ("0".equals(data.get(position).getState())) {
                                Util.toast(R.string.this_student_school_over);
                            } else {
                                // The select flag feeds both the shown count and the body built in
                                // `schoolOver`.
                                data.get(position).setIsSelect(isChecked);
                                if (isChecked) {
                                    btSelect.setVisibility(View.VISIBLE);
                                } else {
                                    btSelect.setVisibility(View.GONE);
                                }

                                selStudentCount = getSelStudentCount();//有放学标记的学生数量
                                tv_school_in_count.setVisibility(View.VISIBLE);
                                tv_school_in_count.setText(getString(R.string.student_in_school_count_m) + selStudentCount);
                            }
                        }
                    }
                });
                gv_student.setAdapter(adapter);
            } else {
                adapter.bindData(data);
            }
            // Recounted after every load, since parseRows preselects state "1" rows. The count
            // shown below is recounted from data as well.
            selStudentCount = getSelStudentCount();
        }

        // When every student has state "0", the confirm button is hidden; an empty list also
        // matches, since 0 equals 0.
        int schoolOverCount = getSchoolOverStudentCount();
        if (schoolOverCount == data.size()) {//所有学生都已放学，则整个班放学了
            tv_confirm_over.setVisibility(View.GONE);
            Util.toast(classname + "的学生全部放学了。");
        } else {
            tv_confirm_over.setVisibility(View.VISIBLE);
        }

        // Shown after every load, which overrides the `GONE` set in `initView`.
        tv_school_in_count.setVisibility(View.VISIBLE);
        tv_school_in_count.setText(getString(R.string.student_in_school_count_m) + getSelStudentCount());
    }

    /**
     * 获取已经被选择的学生数量
     *
     * @return
     */
    private int getSelStudentCount() {
        // Counts students whose select flag is set; used for the confirm decision and the counter
        // text.
        int count = 0;
        Iterator<StudentBean> it = data.iterator();//迭代器
        StudentBean obj;
        while (it.hasNext()) {
            obj = it.next();
            if (obj.isSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取已经放学的学生数量
     *
     * @return
     */
    private int getSchoolOverStudentCount() {
        // Counts students with state "0", i.e. already gone; only `initGridView` uses it.
        int count = 0;
        Iterator<StudentBean> it = data.iterator();
        StudentBean obj;
        while (it.hasNext()) {
            obj = it.next();
            if ("0".equals(obj.getState())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取放学原因集合
     *
     * @param ja
     * @return
     */
    public List<InfoBean> getReasonData(JSONArray ja) {

        // Maps each entry's "id" and "content" into an `InfoBean`; an entry that is not an object
        // is logged and skipped.
        List<InfoBean> infoBeans = new ArrayList<InfoBean>();

        for (int i = 0; ja != null && i < ja.length(); i++) {
            try {
                JSONObject json = ja.getJSONObject(i);
                InfoBean infoBean = new InfoBean();
                infoBean.id = json.optString("id");
                infoBean.name = json.optString("content");

                infoBeans.add(infoBean);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return infoBeans;
    }

    /**
     * 解析网络返回的JSONArray
     *
     * @param ja
     * @return
     */
    private List<StudentBean> parseRows(JSONArray ja) {
        // Each row becomes a `StudentBean`; rows still in school (state "1") start selected, so by
        // default everyone not yet gone is sent as staying.
        List<StudentBean> listvalue = new ArrayList<StudentBean>();
        StudentBean bean = null;
        for (int i = 0; ja != null && i < ja.length(); i++) {
            try {
                JSONObject json = ja.getJSONObject(i);
                bean = new StudentBean();
                bean.setId(json.optString("id"));
                bean.setNickname(json.optString("name"));
                bean.setPhotourl(json.optString("photourl"));

                String state = json.optString("state");
                bean.setState(state);
                if ("1".equals(state)) {//state:0表示已经放学；1表示没有放学
                    bean.setIsSelect(true);
                } else {
                    bean.setIsSelect(false);
                }

                listvalue.add(bean);
            } catch (Exception ex) {
                LogUtil.d(TAG, ex);
            }
        }

        /**
         * 客户端按姓名正序
         */
        if (!listvalue.isEmpty()) {
            // Sorted by nickname with `String.compareTo`, which orders by character code rather
            // than by a locale's collation.
            Collections.sort(listvalue, new Comparator<StudentBean>() {
                @Override
                public int compare(StudentBean o1, StudentBean o2) {
                    return o1.getNickname().compareTo(o2.getNickname());
                }

            });
        }
        return listvalue;
    }

    /**
     * 查询学生列表
     */
    private JsonRequest doQueryStudent() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "76");
        req.put("action", ActionUtils.ACTION_QUERY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", classid);
        // The server returns state for this date, which is why changing the date re-queries.
        req.put("opertime", opertime);
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code; inside this method `data` is the
        // returned Intent, which hides the student-list field.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS://修改班级
                // Without an Intent the class and list stay as they were.
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    classname_tv.setText(classname);
                    requestNetworkData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page name and event key combine the version key with `TAG`; `onPause` ends the same page
        // name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
