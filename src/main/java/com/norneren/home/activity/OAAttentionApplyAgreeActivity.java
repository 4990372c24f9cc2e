/*
 * Lets an approver agree to a leave or shift-swap request, adjust the half-day start and end
 * times, reply to the applicant, and pick teachers to notify, each with an optional note. The
 * intent extras fill the fields, and a missing "id" turns the screen into a read-only view of the
 * notice content. In approve mode the organization and teacher tree is fetched into teacherData,
 * which travels to the teacher picker and back. noticeList holds the chosen teachers, and ll_item
 * shows one editable row per entry in the same order. The rows and the list are kept in step by
 * saving the typed notes back before each rebuild. Save asks for confirmation, then posts the
 * reply, the times and the notifier array, and returns the server response as result code 11.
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
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.ApproverBean;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批流程-请假调休-同意审批操作页面
 *
 */

public class OAAttentionApplyAgreeActivity extends BaseActivity implements View.OnClickListener {

    private String TAG= OAAttentionApplyAgreeActivity.class.getSimpleName();
    private TextView tv_remind_teacher_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private LinearLayout ll_item;
    /**
     * Organization tree with per-teacher isSelect flags; it is replaced by whatever the picker
     * returns, so it always reflects the last selection.
     */
    private ArrayList<OrganizationBean> teacherData = new ArrayList<>();
    /**
     * Selected notifiers in display order; row i of ll_item is built from entry i, and the remove
     * listeners depend on that match.
     */
    private ArrayList<ApproverBean> noticeList=new ArrayList<>();
    private TimePickerView pvTime;
    /**
     * Static, so it is shared by every instance; it records which label opened the picker so the
     * single select listener knows whether to update the start or the end.
     */
    private static int TIME_TYPE;
    private static final int START_TIME_TYPE = 1;
    private static final int END_TIME_TYPE = 2;
    /**
     * Only set by the picker, so the order checks compare only against dates picked on this
     * screen, never against the times passed in the intent.
     */
    private Date start_date;
    private Date end_date;
    private String start_time="";
    /**
     * Half-day flag sent alongside start_time: "1" means morning and any other value is shown as
     * afternoon.
     */
    private String start_launch_time="";
    private String end_time="";
    private String end_launch_time="";
    private int currentIndex = 0;
    private String id;
    private String flowno;
    private String applyName;
    private String fbcontent;
    private EditText et_to_apply_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because the view mode and every label come from the
        // intent extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_attention_apply_agree);
        initData();
        initView();
        // The teacher list is needed only for picking notifiers, so it is fetched only in approve
        // mode.
        if(id != null){
            queryTeacherDataByServer();
        }
    }

    private void initData() {
        id=getIntent().getStringExtra("id");
        flowno=getIntent().getStringExtra("flowno");
        applyName=getIntent().getStringExtra("applyName");
        fbcontent=getIntent().getStringExtra("fbcontent");
        start_time=getIntent().getStringExtra("beginDate");
        end_time=getIntent().getStringExtra("endDate");
        start_launch_time=getIntent().getStringExtra("beginTime");
        end_launch_time=getIntent().getStringExtra("endTime");
        // This replaces the empty list from the field initializer, so noticeList is null when the
        // extra is absent.
        noticeList=getIntent().getParcelableArrayListExtra("noticeList");
    }

    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        LinearLayout ll_set_time = (LinearLayout) findViewById(R.id.ll_set_time);
        et_to_apply_content = (EditText) findViewById(R.id.et_to_apply_content);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        //禁止输入emoji表情
        et_to_apply_content.setFilters(new InputFilter[]{new EmojiFilter()});//emoji过滤
        initPickerTime();
        findViewById(R.id.back).setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        // With an id the screen is editable and shows save and teacher selection; without one it
        // only shows the stored content, with the time row and teacher selection hidden.
        if (id != null) {
            tv_common_title.setText("同意审批");
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
            findViewById(R.id.ll_select_remind_teacher).setOnClickListener(this);
        } else {
            tv_common_title.setText("查看通知内容");
            ll_set_time.setVisibility(View.GONE);
            findViewById(R.id.ll_select_remind_teacher).setVisibility(View.GONE);
        }

        //组装内容
        TextView tv_apply_name = (TextView) findViewById(R.id.tv_apply_name);
        tv_remind_teacher_name = (TextView) findViewById(R.id.tv_remind_teacher_name);
        // An empty applicant name hides both the heading and the reply box, so no reply text can
        // be entered in that case.
        if(!TextUtils.isEmpty(applyName)){
            tv_apply_name.setText("致申请人（"+ applyName+"）");
        }else{
            tv_apply_name.setVisibility(View.GONE);
            et_to_apply_content.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(fbcontent)) {
            et_to_apply_content.setText(fbcontent);
        }
        if(noticeList != null){
            tv_remind_teacher_name.setText(getNoticeNames());
            initNotice2View(noticeList);
        }
        // Strips a trailing ".0" from a timestamp string; for example "08:30:00.0" becomes
        // "08:30:00". indexOf > 0 skips a value that starts with ".0", and replace removes every
        // occurrence.
        if(start_time !=null && start_time.indexOf(".0")>0){
            start_time = start_time.replace(".0","");
        }
        if(end_time != null && end_time.indexOf(".0")>0) {
            end_time = end_time.replace(".0","");
        }
        // Any value other than "1", including null, shows the afternoon suffix.
        if("1".equals(start_launch_time)){
            tv_start_time.setText("调整开始时间：   "+start_time+"  上午");
        }else{
            tv_start_time.setText("调整开始时间：   "+start_time+"  下午");
        }
        if("1".equals(end_launch_time)){
            tv_end_time.setText("调整结束时间：   "+end_time+"  上午");
        }else{
            tv_end_time.setText("调整结束时间：   "+end_time+"  下午");
        }

    }

    private void initPickerTime() {
        // One picker serves both labels; the listener below reads TIME_TYPE to decide which one it
        // is filling.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                GregorianCalendar ca = new GregorianCalendar();
                ca.setTime(date);
                // Calendar.AM_PM is 0 before noon and 1 after; for example picking 14:30 gives 1,
                // so the launch flag becomes "0" and the label shows the afternoon suffix.
                int AM_PM = ca.get(GregorianCalendar.AM_PM);
                LogUtil.d(TAG,"AM_PM="+AM_PM);
                switch (TIME_TYPE) {
                    case START_TIME_TYPE:
                        // An equal time is rejected too; when no end date has been picked yet, any
                        // start is accepted.
                        if (end_date != null && end_date.getTime() <= date.getTime()) {
                            Util.toast("开始时间要小于结束时间");
                        } else {
                            start_date = date;
                            // The stored string has minute precision, and this is the value later
                            // sent as beginTime.
                            start_time = getTime(date,"yyyy-MM-dd HH:mm");
                            if(AM_PM == 0){
                                start_launch_time = "1";
                                tv_start_time.setText("调整开始时间：   "+start_time+"  上午");
                            }else{
                                start_launch_time = "0";
                                tv_start_time.setText("调整开始时间：   "+start_time+"  下午");
                            }
                        }
                        break;
                    case END_TIME_TYPE:
                        // Mirrors the start check: the end must be strictly later than a start
                        // picked in this screen.
                        if (start_date != null && date.getTime() <= start_date.getTime()) {
                            Util.toast("结束时间要大于开始时间");
                        } else {
                            end_date = date;
                            end_time = getTime(date, "yyyy-MM-dd HH:mm");
                            if(AM_PM == 0){
                                end_launch_time = "1";
                                tv_end_time.setText("调整结束时间：   "+end_time+"  上午");
                            }else{
                                end_launch_time = "0";
                                tv_end_time.setText("调整结束时间：   "+end_time+"  下午");
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * 根据提供的格式，将时间对象Date格式化成时间字符串
     *
     * @param date       Date 时间对象
     * @param timeFrmat  提供的时间格式
     * @return 格式化后的时间字符串
     */
    private String getTime(Date date,String timeFrmat) {
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(timeFrmat);
        return format.format(date);
    }
    /**
     * 将已选中的老师信息展示
     *
     */
    private void initNotice2View(List<ApproverBean> childBeanList) {
        // The rows are always rebuilt from scratch, so each row index matches the list index and
        // each remove listener's index stays valid.
        ll_item.removeAllViews();
        if (childBeanList!=null && childBeanList.size() > 0) {
            for (int i = 0; i < childBeanList.size(); i++) {
                ApproverBean child = childBeanList.get(i);
                View childItemView = getLayoutInflater().inflate(R.layout.child_edit_item, null);
                TextView tv_item_name = (TextView) childItemView.findViewById(R.id.tv_item_name);
                tv_item_name.setText(child.getName());
                EditText et_item_content =(EditText) childItemView.findViewById(R.id.et_item_content);
                //禁止输入emoji表情
                et_item_content.setFilters(new InputFilter[]{new EmojiFilter()});
                // Shows the note saved earlier for this teacher, so text survives a rebuild as
                // long as setContent2Data ran before it.
                et_item_content.setText(child.getTncontent()==null ? "":child.getTncontent());
                ImageView iv_remove = (ImageView) childItemView.findViewById(R.id.iv_remove);
                if(child.getManagerid() != null){
                    // The manager id is stored as the row tag; setContent2Data and
                    // getViewContentById use it to find the row's teacher, and an untagged row is
                    // never matched.
                    et_item_content.setTag(child.getManagerid());
                }
                // Remove buttons appear only in approve mode; in view mode the rows can only be
                // read.
                if(id != null){
                    iv_remove.setOnClickListener(new MyClickListener(i));
                    iv_remove.setVisibility(View.VISIBLE);
                }else{
                    iv_remove.setVisibility(View.GONE);
                }
                ll_item.addView(childItemView);
            }
        }
    }

    /**
     * 获取已选老师中的姓名字符串
     *
     */
    private String getNoticeNames() {
        // Joins the names with a full-width comma, for example names A and B give "A，B"; an empty
        // list gives "".
        String iconNames = "";
        if (noticeList.size() > 0) {
            for (int i = 0; i < noticeList.size(); i++) {
                iconNames = iconNames + noticeList.get(i).getName() + "，";
            }
        }
        if(iconNames.endsWith("，")){
            iconNames = iconNames.substring(0,iconNames.length()-1);
        }
        return iconNames;
    }

    /**
     * 判断teacherId是否在提醒老师列表中
     *
     */
    private boolean hasTeacherId(String teacherId) {
        // Matches on manager id; doOrganizationResult uses it to pre-mark teachers who are already
        // chosen when the tree is loaded.
        boolean isContain = false;
        if (noticeList.size() > 0) {
            for (int i = 0; i < noticeList.size(); i++) {
                if (teacherId.equals(noticeList.get(i).getManagerid())) {
                    return true;
                }
            }
        }
        return isContain;
    }

    /**
     * Removes one notifier row; the index is fixed when the row is built, which is correct only
     * because every removal rebuilds all rows.
     */
    private class MyClickListener implements View.OnClickListener {
        int index = 0;

        public MyClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            currentIndex = index;
            View childItemView = ll_item.getChildAt(currentIndex);
            if(childItemView != null){
                EditText et_item_content =(EditText) childItemView.findViewById(R.id.et_item_content);
                ImageView iv_remove = (ImageView) childItemView.findViewById(R.id.iv_remove);
                if(et_item_content != null && iv_remove != null){
                    // The notes typed in the remaining rows are saved to noticeList first, because
                    // the rebuild below reads them from the list and would otherwise lose them.
                    setContent2Data();
                    noticeList.remove(currentIndex);
                    if(et_item_content.getTag() != null){
                        // Clears the removed teacher's flag in teacherData so the picker does not
                        // show them as still selected.
                        setSelect(et_item_content.getTag().toString(),false);
                    }
                    initNotice2View(noticeList);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Runs for every click, so the keyboard is closed before any dialog, picker or new screen
        // appears.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                DeleteDialog deleteDialog = new DeleteDialog(this);
                deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否继续");
                // Submission happens only from the dialog callback, whatever type value it passes,
                // so closing the dialog sends nothing.
                deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int type) {
                        submitOperateData2Server();
                    }
                });
                deleteDialog.show();
                break;
            case R.id.tv_start_time:
                // TIME_TYPE must be set before the picker shows, because the shared select
                // listener branches on it.
                TIME_TYPE = START_TIME_TYPE;

                // Guards against a second show call while the picker is already open.
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.tv_end_time:
                TIME_TYPE = END_TIME_TYPE;
                if (!pvTime.isShowing()) {
                    pvTime.show();
                }
                break;
            case R.id.ll_select_remind_teacher:
                // The list stays empty if the query failed, returned a code other than "0", or has
                // not finished yet.
                if(teacherData.isEmpty()){
                    Util.toast("未查询到老师数据");
                    return;
                }
                //重新设置输入内容
                setContent2Data();
                Intent toSelectTeacher = new Intent(OAAttentionApplyAgreeActivity.this, SelectTeacherActivity.class);
                toSelectTeacher.putParcelableArrayListExtra("data",teacherData);
                toSelectTeacher.putExtra("isMultiSelect",true);
                // Request code 102 is the case that onActivityResult handles.
                startActivityForResult(toSelectTeacher, 102);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }
    /**
     * 将输入框内容设置到data
     *
     */
    private void setContent2Data() {
        // Each row is mapped to its list entry through the manager id in its tag rather than by
        // row position, so a row without a tag is skipped.
        int childCount = ll_item.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        for (int i = 0; i < childCount; i++) {
            View childItemView  = ll_item.getChildAt(i);
            if(childItemView != null){
                EditText et_item_content =(EditText) childItemView.findViewById(R.id.et_item_content);
                if(et_item_content != null){
                    if(et_item_content.getTag() != null){
                        int position = getPositionById(et_item_content.getTag().toString(),noticeList);
                        if(position > -1){
                            noticeList.get(position).setTncontent(et_item_content.getText().toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // The exit animation is applied on every finish, including the one after a successful
        // submit.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
    /**
     * 根据id获取改id老师的输入内容
     *
     */
    private String getViewContentById(String teacherId) {
        // A null id returns "" at once, because the tag comparison below calls equals on
        // teacherId.
        if(teacherId == null){
            return "";
        }
        int childCount = ll_item.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        for (int i = 0; i < childCount; i++) {
            View childItemView  = ll_item.getChildAt(i);
            if(childItemView != null){
                EditText et_item_content =(EditText) childItemView.findViewById(R.id.et_item_content);
                // Only a tag equal to the id string matches; a row without a tag or with no
                // matching row gives "".
                if(et_item_content != null && teacherId.equals(et_item_content.getTag())){
                    return et_item_content.getText().toString();
                }
            }
        }

        return "";
    }

    private void submitOperateData2Server() {
        // The common fields come first, then the notifier array is added to the same JSON object.
        JSONObject requestParams =getOperateDataParams().getJsonObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonItem;
        try {
            for (int i = 0; i < noticeList.size(); i++) {
                jsonItem = new JSONObject();
                String teacherId = noticeList.get(i).getManagerid();
                jsonItem.put("notifierId", noticeList.get(i).getManagerid());
                jsonItem.put("mobile", noticeList.get(i).getMobile());
                jsonItem.put("notifierName", noticeList.get(i).getName());
                // Each note is read from the live EditText, not from noticeList, so the text in
                // the row at submit time is what gets sent.
                jsonItem.put("tncontent", getViewContentById(teacherId));
                jsonArray.put(jsonItem);
            }
            requestParams.put("notifier", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitOperateData2Server: requestParams=" + requestParams);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitOperateData2Server: response=" + result);
                // Only code "0" counts as success: the screen finishes with result code 11 and the
                // raw response in the "response" extra; any other code keeps the screen open with
                // a toast.
                if("0".equals(result.optString("code"))){
                    Intent intent = new Intent();
                    intent.putExtra("response",result.toString());
                    setResult(11,intent);
                    finish();
                }else{
                    Util.toast(R.string.operate_failed);
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.showLongToast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * 获取提交查询的通用参数封装
     *
     */
    private JsonRequest getOperateDataParams() {
        JsonRequest req = new JsonRequest();
        // Together, "cmd" and "action" select the agree operation on the shared JSON service;
        // "flag" is always "1".
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_PRIZE_LIST);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("kind", "1");
        req.put("id", id);
        req.put("flowno", flowno);
        req.put("fbcontent", et_to_apply_content.getText().toString());
        req.put("flag", "1");
        // The ids and the mobile numbers are comma-joined in the same noticeList order, so
        // position k in each string refers to the same teacher.
        req.put("notifierId", getSelectTeacherIds());
        req.put("notifierMobile", getSelectTeacherMobiles());
        // These are the edited strings when the picker was used, otherwise the intent values with
        // ".0" removed.
        req.put("beginTime", start_time);
        req.put("endTime", end_time);
        return req;
    }

    /**
     * 请求服务端查询老师列表
     */
    private void queryTeacherDataByServer() {
        // The progress dialog is hidden on success and on error; a failed or rejected query only
        // leaves teacherData empty.
        Util.showProgress(this, null);
        JSONObject requestParams = getTeacherParams().getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "queryTeacherDataByServer: response=" + result);
                Util.hideProgress();
                // A non-"0" code is ignored silently, and the picker then reports that no teacher
                // data was found.
                if ("0".equals(result.optString("code"))) {
                    doOrganizationResult(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.hideProgress();
            }
        });
    }

    /**
     * 获取查询老师列表通用参数封装
     *
     */
    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        // Teacher-tree query for the current cid and sid.
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Json数据解析
     *
     */
    private void doOrganizationResult(JSONObject jsonObject) {
        JSONObject childJsonObject;
        JSONObject childTeacherJsonObject;
        JSONArray jsonArray;
        JSONArray array2;
        try {
            // The body is an array of organizations, each with a "teacherInfo" array; a missing
            // key throws, so only the organizations added before the failure are kept.
            jsonArray = jsonObject.getJSONArray("body");
            // Cleared first so a repeated load does not duplicate organizations.
            teacherData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                childJsonObject = jsonArray.getJSONObject(i);
                OrganizationBean organizationBean = new OrganizationBean();
                organizationBean.setId(childJsonObject.optString("id"));
                organizationBean.setName(childJsonObject.optString("name"));
                array2 = childJsonObject.getJSONArray("teacherInfo");
                for (int j = 0; j < array2.length(); j++) {
                    childTeacherJsonObject = array2.getJSONObject(j);
                    String id = childTeacherJsonObject.optString("id");
                    // Teachers without an id are skipped, because selection and matching are keyed
                    // by id.
                    if (!TextUtils.isEmpty(id)) {
                        OTeacherInfoBean oTeacherInfoBean = new OTeacherInfoBean();
                        oTeacherInfoBean.setId(id);
                        oTeacherInfoBean.setName(childTeacherJsonObject.optString("name"));
                        oTeacherInfoBean.setMobile(childTeacherJsonObject.optString("mobile"));
                        oTeacherInfoBean.setIcon(childTeacherJsonObject.optString("icon"));
                        // Pre-marks teachers already in noticeList so the picker opens with the
                        // current choices ticked.
                        boolean isSelect = hasTeacherId(id);
                        oTeacherInfoBean.setIsSelect(isSelect);
                        organizationBean.addTeacherInfoBeans(oTeacherInfoBean);
                    }
                }
                teacherData.add(organizationBean);
            }
            LogUtil.d(TAG, "teacherData size = " + teacherData.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 102://多选
                if (data != null) {
                    ArrayList<OrganizationBean> childlist = data.getParcelableArrayListExtra("data");
                    if (childlist != null) {
                        // The returned tree becomes the new source of selection flags for the next
                        // picker visit and for setSelect.
                        teacherData = childlist;
                        int runCount =0;
                        ArrayList<ApproverBean> teamList=new ArrayList<>();
                        // A copy of the old list is kept so that each teacher who is still
                        // selected gets their earlier note back after noticeList is rebuilt.
                        teamList.addAll(noticeList);
                        noticeList.clear();
                        for (int i = 0; i < childlist.size(); i++) {
                            List<OTeacherInfoBean> chileBeanList=childlist.get(i).getoTeacherInfoBeans();
                            // Organizations with no teachers are skipped; runCount counts only the
                            // teachers that were checked and is only logged.
                            if(chileBeanList.size() == 0 ){//过滤掉老师列表为空的班级
                                continue;
                            }
                            for (int j = 0; j < chileBeanList.size(); j++) {
                                runCount++;
                                OTeacherInfoBean child=chileBeanList.get(j);
                                if(child.isSelect()){
                                    ApproverBean childBean = new ApproverBean();
                                    childBean.setManagerid(child.getId());
                                    childBean.setName(child.getName());
                                    childBean.setMobile(child.getMobile());
                                    childBean.setIsCheck(true);
                                    // Matching on id carries the note over; a newly selected
                                    // teacher has no match and starts with no note.
                                    int position = getPositionById(child.getId(),teamList);
                                    if(position > -1){
                                        childBean.setTncontent(teamList.get(position).getTncontent());
                                    }
                                    noticeList.add(childBean);
                                }
                            }
                        }
                        LogUtil.i(TAG, "setSelectItem:selectCount=" + noticeList.size() +",runCount="+runCount);
                        // The label here joins names with ";", while the first display uses a
                        // full-width comma.
                        tv_remind_teacher_name.setText(getSelectTeacherNames());
                        initNotice2View(noticeList);
                    }
                }
                break;
        }
    }

    /**
     * 根据id获取对应的内容
     *
     */
    private String getContentById(String id,List<ApproverBean> childBeanList) {
        for (ApproverBean child : childBeanList) {
            if(id.equals(child.getManagerid())){
                return child.getTncontent();
            }
        }
        return "";
    }
    /**
     * 根据id获取对应的位置
     *
     */
    private int getPositionById(String id,List<ApproverBean> childBeanList) {
        // Returns the first index whose manager id equals id, or -1 when none does; id must not be
        // null.
        for (int i = 0; i < childBeanList.size(); i++) {
            if(id.equals(childBeanList.get(i).getManagerid())){
                return i;
            }
        }
        return -1;
    }
    /**
     * 在teacherData的id提供的老师中设置是否选中
     *
     * @param id
     * @param isSelect 是否选中
     */
    private void setSelect(String id, boolean isSelect) {
        List<OTeacherInfoBean> oTeacherInfoBeanList;
        OTeacherInfoBean childTeacherBean;
        // Every organization is scanned, so a teacher who appears in several groups gets the flag
        // in each.
        for (int i = 0; i < teacherData.size(); i++) {
            oTeacherInfoBeanList = teacherData.get(i).getoTeacherInfoBeans();
            if (oTeacherInfoBeanList.size() == 0) {//过滤掉老师列表为空的班级
                continue;
            }
            for (int j = 0; j < oTeacherInfoBeanList.size(); j++) {
                childTeacherBean = oTeacherInfoBeanList.get(j);
                if (id.equals(childTeacherBean.getId())) {
                    teacherData.get(i).getoTeacherInfoBeans().get(j).setIsSelect(isSelect);
                }
            }
        }
    }

    /**
     * 获取已选老师中的mobile字符串
     *
     */
    private String getSelectTeacherMobiles() {
        String iconNames = "";
        for (ApproverBean child : noticeList) {
            // Example: mobiles 111 and 222 give "111,222"; an empty list gives "".
            iconNames = iconNames + child.getMobile() + ",";
        }
        if(iconNames.endsWith(",")){
            iconNames = iconNames.substring(0,iconNames.length()-1);
        }
        return iconNames;
    }

    /**
     * 获取已选老师中的Id字符串
     *
     */
    private String getSelectTeacherIds() {
        String iconNames = "";
        for (ApproverBean child : noticeList) {
            iconNames = iconNames + child.getManagerid() + ",";
        }
        // Removes the single trailing comma; an empty list returns "" unchanged.
        if(iconNames.endsWith(",")){
            iconNames = iconNames.substring(0,iconNames.length()-1);
        }
        return iconNames;
    }
    /**
     * 获取已选老师中的姓名字符串
     *
     */
    private String getSelectTeacherNames() {
        String iconNames = "";
        for (ApproverBean child : noticeList) {
            iconNames = iconNames + child.getName() + ";";
        }
        if(iconNames.endsWith(";")){
            iconNames = iconNames.substring(0,iconNames.length()-1);
        }
        return iconNames;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are keyed by mxVersion plus the class name; onPageStart here pairs with
        // onPageEnd in onPause, and an event is logged on each resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);  //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page session opened in onResume.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

}
