/*
 * Shows one course's details: course fields, signed-up students as tappable tags, a praise line
 * and a paged comment list with a reply box. The course comes in as a parcelable extra; when that
 * extra is missing, the course is fetched by the id extra before anything else loads. Each load is
 * a chain of POSTs to one JSON service: first the comment page, then the signup list whether or
 * not the comments arrived, then the praise names whether or not the signups arrived. Signups are
 * split into shared lists by check status, and any list longer than ten also gets a collapsed
 * view. Posting a comment, or a result code of 1 from a started screen, reloads the chain.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.client.model.HelpTeacherBean;
import cc.leme.jf.mt.client.ui.WebViewActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CommentDetailAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseSignupBean;
import com.norneren.course.bean.CourseWorkTimeBean;
import com.norneren.home.activity.PermitManagerActivity;
import com.norneren.home.activity.SchoolDutyAddActivity;
import com.norneren.home.activity.SignupCheckActivity;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.more.bean.PublishReplyBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends LemePLVBaseActivity implements TextWatcher {
    /**
     * Used both as the request code for screens started from here and as the result code handed
     * back to callers, and onActivityResult matches it against the result code.
     */
    private static final int REQUESTCODE = 1;
    /**
     * Extra key for the parcelable course, used by navigation, initData and the result from the
     * edit screen (result code 2).
     */
    private static final String REQUEST_DATE = "bean";
    private String TAG = CourseDetailActivity.class.getSimpleName();
    private ImageView back, iv_edit_reply, iv_statistics;
    private TextView tv_reply_send;
    private EditText input_edittext;
    private CourseBean bean;
    private TextView mPraiseCount, mReplyCount;
    private FrameLayout mReplyLayout, mPraiseLayout;
    private LinearLayout ly_bottom_reply;
    /**
     * Praise entries from the last non-empty praise response; an empty body keeps the previous
     * entries, so they are shown again.
     */
    private List<PraisePeopleBean> rows = new ArrayList<>();
    /**
     * One-based page of comments sent as currpage. Pull-down resets it to 1 and pull-up adds one
     * only while loadFinish is true.
     */
    private int PageNum = 1;
    private StringBuilder praisePeoples;

    /**
     * Nickname and text of the comment being answered. They are set by tapping a comment row, sent
     * by doAdd, and reset to empty by doResult after every send.
     */
    private String replyName = "";
    private String replycontent = "";
    private InputMethodManager imm;
    private TextView tv_common_title;
    private PopupWindow popupWindow;
    private CommonAdapter2 commonAdapter;
    private TextView tv_course_name, tv_course_des, tv_course_teacher, tv_course_time,tv_course_score, tv_course_place,
            tv_course_rounds, tv_course_count, tv_parise_people, tv_menu_type_free_yes, tv_menu_type_free_all,tv_course_select_time,tv_course_sign_time,tv_help_teacher_name,tv_label_course_time;
    private String id;
    private LinearLayout ly_praise_layout;
    private RelativeLayout ly_reply_layout;
    private ScrollView scrollview_detail;

    private TagFlowLayout sign_up_all_layout, sign_up_success_layout;
    /**
     * Every signup from the last student response. When there are more than ten, a trailing "收起"
     * marker (check "3") is appended, so its size is then one more than the student count.
     */
    private List<CourseSignupBean> mCourseBean = new ArrayList<>();
    /**
     * The first ten entries of mCourseBean plus an "展开" marker, filled only when there are more
     * than ten signups; empty otherwise, which the tag listener uses to mean "no collapsing".
     */
    private List<CourseSignupBean> mSmallCourseBean = new ArrayList<>();
    private List<CourseSignupBean> mSmallSuccessCourseBean = new ArrayList<>();
    /**
     * Signups with check "0", with the same "收起" marker rule as mCourseBean;
     * mSmallSuccessCourseBean mirrors mSmallCourseBean for this list.
     */
    private List<CourseSignupBean> mSuccesskBean = new ArrayList<>();
    /**
     * Check "1" goes here and check "0" or "2" goes into mIsCheckBean. Both lists are passed to
     * the check-in screen.
     */
    private List<CourseSignupBean> mNoCheckBean = new ArrayList<>();
    private List<CourseSignupBean> mIsCheckBean = new ArrayList<>();
    private TagAdapter signupAllAdapter, signupSuccessAdapter;
    /**
     * True while the matching TagFlowLayout shows the full list rather than the collapsed
     * ten-plus-marker list.
     */
    private boolean mSignupAllExpanded, mSuccessExpanded;
    private TextView tv_sign_up_student;
    private TextView tv_sign_up_success;
    private TextView tv_stu_check;
    private TextView tv_stu_invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_statistics_detail);
        // initActivity comes from the base class and is not shown here.
        initActivity();
    }

    /**
     * Starts this screen for a result, passing the course both whole and by id, so the id path in
     * requestNetworkData is only taken when some other caller leaves the bean out.
     */
    public static void navigation(Activity fromActivity, CourseBean bean,int position) {
        Intent intent = new Intent(fromActivity, CourseDetailActivity.class);
        intent.putExtra(REQUEST_DATE, (Parcelable) bean);
        intent.putExtra("position", position);
        intent.putExtra("id", bean.getId());
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void initData() {
        // May be null when the launching intent carries only an id; bean stays null until
        // queryPushDataByServer fills it in.
        bean = (CourseBean) getIntent().getParcelableExtra(REQUEST_DATE);
        id = getIntent().getStringExtra("id");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    protected void initView() {
        // The adapter starts with no data. Comments arrive later through
        // CommentDetailAdapter.handleHttpResult.
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new CommentDetailAdapter(this, null, R.layout.growth_diary_detail_listview_item);
        refreshView.setAdapter(commonAdapter);
        initPopwindow();
        // Order matters: the header views must exist before setIntentDataToView writes into them,
        // and initMainData needs both the bean and the count views.
        initMainView();
        setHeadView();
        setIntentDataToView();
        if (bean != null) {
            initMainData();
        }
    }

    private void initMainView() {
        iv_edit_reply = (ImageView) findViewById(R.id.iv_edit_reply);
        input_edittext = (EditText) findViewById(R.id.input_edittext);
        mReplyLayout = (FrameLayout) findViewById(R.id.ly_reply_count);
        mPraiseLayout = (FrameLayout) findViewById(R.id.ly_praise_count);
        mReplyCount = (TextView) findViewById(R.id.tv_reply_count);
        mPraiseCount = (TextView) findViewById(R.id.tv_praise_count);
        ly_reply_layout = (RelativeLayout) findViewById(R.id.ly_reply_layout);
        tv_reply_send = (TextView) findViewById(R.id.tv_reply_send);
        ly_bottom_reply = (LinearLayout) findViewById(R.id.ly_bottom_reply);
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // Title reads "查看课程".
        tv_common_title.setText("查看课程");
        iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setImageResource(R.drawable.add_icon_white);
        // EmojiFilter is applied to everything typed or pasted into the reply box.
        input_edittext.setFilters(new InputFilter[]{new EmojiFilter()});
    }

    private void setHeadView() { // 获取头部内容
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.course_main_detail_header, null);
        // Adds the course details as a list header, so the header scrolls with the comments. Row
        // clicks therefore have to skip leading rows (see onItemClick).
        refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
        tv_course_name = (TextView) detailHeader.findViewById(R.id.tv_course_name);
        tv_course_des = (TextView) detailHeader.findViewById(R.id.tv_course_des);
        tv_course_teacher = (TextView) detailHeader.findViewById(R.id.tv_course_teacher);
        tv_label_course_time = (TextView) detailHeader.findViewById(R.id.tv_label_course_time);
        tv_course_time = (TextView) detailHeader.findViewById(R.id.tv_course_time);
        tv_course_place = (TextView) detailHeader.findViewById(R.id.tv_course_place);
        tv_course_rounds = (TextView) detailHeader.findViewById(R.id.tv_course_rounds);
        tv_course_count = (TextView) detailHeader.findViewById(R.id.tv_course_count);
        tv_course_score = (TextView) detailHeader.findViewById(R.id.tv_course_score);
        tv_stu_check = (TextView) detailHeader.findViewById(R.id.tv_stu_check);
        tv_stu_invite = (TextView) detailHeader.findViewById(R.id.tv_stu_invite);
        tv_course_select_time = (TextView) detailHeader.findViewById(R.id.tv_course_select_time);
        sign_up_all_layout = (TagFlowLayout) detailHeader.findViewById(R.id.sign_up_all_layout);
        sign_up_success_layout = (TagFlowLayout) detailHeader.findViewById(R.id.sign_up_success_layout);
        scrollview_detail = (ScrollView) detailHeader.findViewById(R.id.scrollview_detail);
        tv_course_sign_time = (TextView) detailHeader.findViewById(R.id.tv_course_sign_time);
        tv_help_teacher_name = (TextView) detailHeader.findViewById(R.id.tv_help_teacher_name);

        // Tags act only as click targets here; no selection state is kept.
        sign_up_all_layout.setCheckable(false);
        sign_up_success_layout.setCheckable(false);
        tv_parise_people = (TextView) detailHeader.findViewById(R.id.tv_praise_people);
        ly_praise_layout = (LinearLayout) detailHeader.findViewById(R.id.ll_praise);
        tv_sign_up_student = (TextView) detailHeader.findViewById(R.id.tv_sign_up_student);
        tv_sign_up_success = (TextView) detailHeader.findViewById(R.id.tv_sign_up_success);
    }

    private void setIntentDataToView() {
        if (bean != null) {
            tv_course_name.setText(bean.getName());
            tv_course_des.setText(bean.getContent());

            // Builds one line per work-time entry. For example, sortWeek "3", start "08:00" and
            // end "09:30" give "周三\r08:00至09:30". A week number outside 1–7, or one that is not
            // numeric, gives no weekday prefix.
            if(bean.getWorkTimeBeanList()!=null && bean.getWorkTimeBeanList().size()!=0){
                String time="";
                for(CourseWorkTimeBean item:bean.getWorkTimeBeanList()){
                    String week="";
                    if(Util.isNumberString(item.getSortWeek())){
                        int weekNum=Integer.parseInt(item.getSortWeek());
                        if(((weekNum-1)>-1) && ((weekNum-1)<7)){
                            week=WEEK[weekNum-1];
                        }
                    }

                    time +=week+"\r" + item.getStartTime()+ "至" + item.getEndTime()+"\n";
                }
                // Removes only the last newline, so no blank line is left under the final entry.
                if(time.endsWith("\n")){
                    time = time.substring(0,time.length()-1);
                }
                tv_course_time.setText(time);
            }else{
                String week="";
                if(Util.isNumberString(bean.getWeek())){
                    int weekNum=Integer.parseInt(bean.getWeek());
                    if(((weekNum-1)>-1) && ((weekNum-1)<7)){
                        week=WEEK[weekNum-1];
                    }
                }
                // Fallback when the course has no work-time list: a single time string. The
                // weekday from getWeek is added in front only when the text does not already name
                // a day with 星期, 周 or 礼拜, so a day is never shown twice.
                String time=bean.getTime()==null?"":bean.getTime();
                if(!time.contains("星期") && !time.contains("周") && !time.contains("礼拜")) {
                    time = week + time;
                }
                tv_course_time.setText(time);
            }
            tv_course_place.setText("上课地点：" + bean.getClass_place());
            tv_course_rounds.setText("当前轮次：" + getString(R.string.current_rounds, bean.getRounds()));
            tv_course_teacher.setText("授课教师：" + bean.getTeacherName());

            String beginTime=TextUtils.isEmpty(bean.getBeginDate())?"":bean.getBeginDate();
            String endTime=TextUtils.isEmpty(bean.getEndDate())?"":bean.getEndDate();
            // Strips a trailing seconds part from server timestamps, so "08:30:00.0" becomes
            // "08:30". indexOf > 0 skips a match at position 0, and an empty value stays empty.
            if(beginTime.indexOf(":00.0")>0){
                beginTime=beginTime.replace(":00.0","");
            }
            if(endTime.indexOf(":00.0")>0){
                endTime=endTime.replace(":00.0","");
            }

            tv_course_select_time.setText("选课时段：" + beginTime + " 至 " + endTime);
            tv_course_count.setText("选课人数：" + bean.getNum()+"/"+bean.getMaxnum()+"人");
            tv_course_score.setText("学分：" + bean.getCredits()+" 分");
            // The sign-in time row shows only when both ends are present; otherwise the row is
            // hidden, not left half-filled.
            if(!TextUtils.isEmpty(bean.getStart_device_time()) && !TextUtils.isEmpty(bean.getEnd_device_time())){
                tv_course_sign_time.setVisibility(View.VISIBLE);
                tv_course_sign_time.setText("签到时间：" + bean.getStart_device_time() + " 至 "+bean.getEnd_device_time());
            }else{
                tv_course_sign_time.setVisibility(View.GONE);
            }

            List<HelpTeacherBean> list=bean.getList();
            String helpTeacher="";
            if(list!=null && list.size()>0){
                helpTeacher=getSelectHelpTeacherNames(list);
            }
            // An empty or missing helper list gives an empty string, which hides the row.
            if(!helpTeacher.isEmpty()){
                tv_help_teacher_name.setText("协助老师：" + helpTeacher);
                tv_help_teacher_name.setVisibility(View.VISIBLE);
            }else{
                tv_help_teacher_name.setVisibility(View.GONE);
            }
        }
    }

    private String getSelectHelpTeacherNames(List<HelpTeacherBean> list) {
        // Joins manager names with ";" and drops the final separator, so entries A and B give
        // "A;B".
        String names="";
        for(HelpTeacherBean bean:list){
            names +=bean.getManagerName()+";";
        }
        if(names.endsWith(";")){
            names=names.substring(0,names.length()-1);
        }
        return names;
    }

    private void initMainData() {
        // Caps the badge at "99+" (for example "150"). "0" hides the badge, and any other value,
        // including an empty string, is shown as it is. Integer.valueOf runs only when the string
        // is non-empty.
        if (!bean.getComment().equals("") && Integer.valueOf(bean.getComment()) > 99) {
            mReplyCount.setText("99+");
        } else if (bean.getComment().equals("0")) {
            mReplyCount.setVisibility(View.INVISIBLE);
        } else {
            mReplyCount.setText(bean.getComment());
        }
        // Same capping rule as the comment badge, applied to the praise count.
        if (!bean.getPraise().equals("") && Integer.valueOf(bean.getPraise()) > 99) {
            mPraiseCount.setText("99+");
        } else if (bean.getPraise().equals("0")) {
            mPraiseCount.setVisibility(View.INVISIBLE);
        } else {
            mPraiseCount.setText(bean.getPraise());
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_stu_check.setOnClickListener(this);
        tv_stu_invite.setOnClickListener(this);
        iv_statistics.setOnClickListener(this);
        tv_reply_send.setOnClickListener(this);
        input_edittext.addTextChangedListener(this);
        iv_edit_reply.setOnClickListener(this);
        mReplyLayout.setOnClickListener(this);
        mPraiseLayout.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the time of this refresh on the pull header before the first page is
                // requested again.
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared when a request starts. Until something sets it again,
                // pull-up reports "all loaded" instead of requesting the next page.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        // Only when the signed-in user's id equals the course's teacher id can tapping a comment
        // pick it as the reply target.
        if (bean != null && bean.getTeacher_id().equals(getApp().getMy().getId())) {
            refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.i(TAG, "position=" + position);
                    if (commonAdapter.getDatas() != null && commonAdapter.getDatas().size() != 0) {
                        // Turns the list row position into an index into the adapter's data by
                        // skipping the two rows in front of the first comment; taps on those rows
                        // give a negative index and are ignored.
                        int index = position - 2; // 减去头部的位置
                        if (index >= 0) {
                            List<PublishReplyBean> list = ((CommentDetailAdapter) commonAdapter).getDatas();
                            PublishReplyBean replyBean = list.get(index);
                            replyName = replyBean.getNickname();
                            replycontent = replyBean.getContent();
                            input_edittext.setHint(getString(R.string.reply) + replyName);
                            input_edittext.requestFocus();
                            // SHOW_FORCED opens the keyboard at once on the focused reply box.
                            imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            });
        }

        sign_up_all_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(ViewGroup parent, View view, int position) {
                // The tapped position is checked against both lists, and mSignupAllExpanded tells
                // which list the layout currently shows. In the full list "收起" sits at the end,
                // and in the collapsed list "展开" sits at index 10.
                if (mSmallCourseBean.size() != 0) {
                    // While collapsed, position is at most 10 and the full list has at least 12
                    // entries, so this get stays in range. A student tap in either view maps to
                    // the same student, because the collapsed list's first ten entries are the
                    // full list's first ten.
                    if ("收起".equals(mCourseBean.get(position).getNickName())) {
                        setSignupAllAdapter(mSmallCourseBean);
                        return;
                    }

                    // Without the expanded check, a tap on the full list's eleventh student (index
                    // 10) would be read against the collapsed list's "展开" marker.
                    if (!mSignupAllExpanded && position < mSmallCourseBean.size()
                            && "展开".equals(mSmallCourseBean.get(position).getNickName())) {
                        setSignupAllAdapter(mCourseBean);
                        return;
                    }
                }
                // Reached for ordinary students, and for every tap when the list was never
                // collapsed (ten or fewer signups).
                openGrowRecord(mCourseBean.get(position));
            }
        });

        sign_up_success_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(ViewGroup parent, View view, int position) {
                if (mSmallSuccessCourseBean.size() != 0) {
                    // Same expand and collapse handling as the all-signups tags, but over the
                    // success-only lists. Here the "收起" test runs even while collapsed, where
                    // index 10 of mSuccesskBean is a student and so does not match.
                    if ("收起".equals(mSuccesskBean.get(position).getNickName())) {
                        setSuccessSmallAdapter();
                    } else if (!mSuccessExpanded && position < mSmallSuccessCourseBean.size()
                            && "展开".equals(mSmallSuccessCourseBean.get(position).getNickName())) {
                        setSuccessBigAdapter();
                    } else {
                        openGrowRecord(mSuccesskBean.get(position));
                    }
                } else {
                    openGrowRecord(mSuccesskBean.get(position));
                }

            }
        });
    }

    private void openGrowRecord(CourseSignupBean bean) {
        LogUtil.i(TAG, "openGrowRecord:" + bean);

        // The student's stuid is added to a fixed growth-record address, which opens in the in-app
        // web view titled with the student's name.
        String url="http://growth.example/oas/CommunityGrowIndex.do?tid="+bean.getStuid();
        WebViewActivity.go2WebViewActivity(this, url,bean.getName(), true);
    }

    private void initPopwindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);

        tv_menu_type_free_yes = (TextView) layout.findViewById(R.id.tv_menu_type_free_yes);
        tv_menu_type_free_all = (TextView) layout.findViewById(R.id.tv_menu_type_free_all);
        // The reused two-item menu layout becomes an edit entry and a permissions entry; both are
        // handled in onClick.
        tv_menu_type_free_yes.setText("编辑");
        tv_menu_type_free_all.setText("权限");
        tv_menu_type_free_yes.setOnClickListener(this);
        tv_menu_type_free_all.setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, focusable and outside-touchable together let a tap outside or the
        // back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
    }

    @Override
    protected void requestNetworkData() {
        // Without a course, loads the course first; that path calls this method again once the
        // bean is set.
        if (bean == null) {
            queryPushDataByServer();
        } else {
            loadFinish = false;
            JSONObject jsonObject = getParams_2().getJsonObject();
            LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    LogUtil.d(TAG, "requestNetworkData: response=" + response);
                    // Signups are requested after the comment page whether or not it succeeded,
                    // and the praise request follows them in turn, so a full refresh is three
                    // sequential calls.
                    if(bean!=null) {
                        queryStudentDataByServer();
                    }
                    ((CommentDetailAdapter) commonAdapter).handleHttpResult(response, PageNum, PublishReplyBean.class, httpHandler);
                    // The reply badge now shows the total reported by the adapter instead of the
                    // capped value from initMainData.
                    mReplyCount.setText(((CommentDetailAdapter) commonAdapter).getReplyTotalCount());
                }

                @Override
                public void onMyError(VolleyError error) {
                    if(bean!=null) {
                        queryStudentDataByServer();
                    }
                    error.printStackTrace();
                    Util.toast(getString(R.string.error_network_wrong));
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                }
            });
        }
    }


    /**
     * Request for one page of comments on this course. course_id is left out while bean is null,
     * but this method is only reached with a bean.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_SEN_BANPAI_PHOTO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        if (bean != null) {
            req.put("course_id", bean.getId());
        }
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_stu_check: //选课单学生签到
                // Check-in needs at least one signup. When there are more than ten, the size
                // includes the appended marker entry.
                if (mCourseBean.size() <= 0) {
                    Util.toast("目前还没有学生报名！");
                    return;
                }
                Intent intent = new Intent(this, SignupCheckActivity.class);
                // Passes the shared lists themselves as Serializable extras. They are rebuilt on
                // the next student load, not changed in place.
                intent.putExtra("isCheck",(Serializable)mIsCheckBean);
                intent.putExtra("noCheck",(Serializable) mNoCheckBean);
                startActivityForResult(intent, REQUESTCODE);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_stu_invite:
                if(bean!=null) {
                    SchoolDutyAddActivity.navigation(this, bean, "1", "invite");
                }
                break;

            case R.id.iv_statistics:
                // showAsDropDown anchors the menu 2px below the add icon; a second tap while it is
                // showing does nothing.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(iv_statistics, 0, 2);
                }
                break;
            case R.id.iv_edit_reply:
                showInputEdit();
                break;
            case R.id.tv_reply_send:
                // After validating and possibly sending, control continues into the next case, so
                // the list also jumps to row 2, the first comment row after the header rows.
                checkReplyData();
            case R.id.ly_reply_count:
                refreshView.getRefreshableView().setSelection(2);
                // Invalidating makes the list rebuild its item views for the current data.
                commonAdapter.notifyDataSetInvalidated();
                break;
            case R.id.tv_menu_type_free_yes:
                popupWindow.dismiss();
                if(bean!=null) {
                    CourseAddActivity.navigation(this, bean);
                }
                break;
            case R.id.tv_menu_type_free_all:
                popupWindow.dismiss();
                if(bean!=null) {
                    PermitManagerActivity.navigation(this, bean);
                }
                break;
            default:
                break;
        }
    }

    private void checkReplyData() {
        // Checks are made in order, and each failure shows its own toast: no network first, then
        // empty or blank text; only then is the keyboard hidden and the comment posted.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
        } else if (Util.isBlank(input_edittext.getText().toString())) {
            Util.toast(getString(R.string.comment_cannot_be_empty));
        } else {
            imm.hideSoftInputFromWindow(input_edittext.getWindowToken(), 0);
            submitReplyData2Server();
        }
    }

    private void showInputEdit() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Uses the window's soft-input mode as the toggle state. When the mode says visible, the
        // keyboard is hidden from whatever view has focus; otherwise the reply box takes focus and
        // the keyboard is forced open.
        if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            if (imm != null) {
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } else {
            input_edittext.requestFocus();
            imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text swaps the count badges for the send button, and clearing the text swaps them
        // back.
        if (input_edittext.getText().toString().length() > 0) {
            tv_reply_send.setVisibility(View.VISIBLE);
            ly_reply_layout.setVisibility(View.GONE);
        } else {
            tv_reply_send.setVisibility(View.GONE);
            ly_reply_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide used on entry, whatever path closes the screen.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }


    private void submitReplyData2Server() {
        // The progress dialog is hidden in both callbacks, so it cannot stay up after the request
        // ends.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd().getJsonObject();
        LogUtil.i(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "submitReplyData2Server:" + response.toString());
                Util.hideProgress();
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private void doResult(JSONObject response) {
        // Resets the reply target, hint and text whether or not the server accepted the comment,
        // so a failed send also loses the typed text.
        replyName = "";
        replycontent = "";
        input_edittext.setHint(R.string.please_input_content);
        mReplyCount.setVisibility(View.VISIBLE);
        input_edittext.setText("");
        // Code "0" means success: the caller is told to refresh, and the current comment page is
        // reloaded with PageNum unchanged.
        if ("0".equals(response.optString("code"))) {
            setResult(REQUESTCODE);
            requestNetworkData();
        } else {
            Util.toast(getString(R.string.commentary_published_failure));
        }
    }

    /**
     * Comment payload: the trimmed text plus the reply target. Both replyName and replycontent are
     * empty unless a comment row was tapped first.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_DEYU_COMMENT);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        if (bean != null) {
            req.put("course_id", bean.getId());
            req.put("year", bean.getYear());
        }
        req.put("content", input_edittext.getText().toString().trim());
        req.put("opername", getApp().getMy().getUserName());
        req.put("oper", "2");
        req.put("replyname", replyName);
        req.put("replycontent", replycontent);
        req.put("manager_id", getApp().getMy().getId());
        return req;
    }

    /**
     * Last step of the load chain. A failure only shows a toast, and the previous praise line
     * stays.
     */
    private void queryPraiseDataBYserver() {
        JSONObject jsonObject = getPraiseNameParams().getJsonObject();
        LogUtil.d(TAG, "queryPraiseDataBYserver: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryPraiseDataBYserver: response=" + response);
                doPraisePeopleResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getPraiseNameParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_CHECK);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // Reads bean with no null check; it is only reached after queryStudentDataByServer, which
        // runs only while bean is set.
        req.put("course_id", bean.getId());
        req.put("type", "1");
        return req;
    }


    private void doPraisePeopleResult(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {
                if (response.has("body")) {
                    if (response.getJSONArray("body").length() >= 1) {
                        JSONArray ja = response.getJSONArray("body");
                        rows = parseItems(ja, PraisePeopleBean.class);
                    }
                }
                // Names are joined with "、" and the last separator is cut at lastIndexOf, so
                // ["A","B"] gives "A、B". With an empty list this block is skipped and the praise
                // area keeps its previous visibility.
                if (rows.size() != 0) {
                    ly_praise_layout.setVisibility(View.VISIBLE);
                    praisePeoples = new StringBuilder();
                    for (int i = 0; i < rows.size(); i++) {
                        praisePeoples.append(rows.get(i).getUsername() + "、");
                    }
                    LogUtil.d(TAG, praisePeoples.toString());
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、")).toString();
                    LogUtil.d(TAG,"截取之后的"+likeUsers);
                    // LinkMovementMethod is needed for the ClickableSpans added by
                    // addClickablePart to get touch events.
                    tv_parise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_parise_people.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int start = 0;
        int end = 0;
        // Finds each name's range in the joined text by moving one past the previous end for the
        // separator. For "A、BC" that gives spans [0,1) and [2,4). It holds only if no name
        // contains "、" itself.
        String[] likeUsers = str.split("、");
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; ++i) {
                String name = likeUsers[i];
                if (i > 0) {
                    start = end + 1;
                }
                end = start + name.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The span's click does nothing. It exists only to color the names and
                        // remove the link underline.
                        super.updateDrawState(ds);
                        //去掉下划线
                        ds.setColor(Color.parseColor("#32aaf6"));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }

        }
        // Appends the praise total from the course bean, not the number of names received, so a
        // shortened list still shows the full count.
        ssb.append("等").append(bean.getPraise()).append("人觉得很赞");

        return ssb;
    }

    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        // ListType gives Gson the generic list type so each array element is built as the given
        // bean class.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<CourseSignupBean> parseStudentItems(JSONArray array, Class<CourseSignupBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private CourseBean parseCourseBeanItem(JSONObject jsonObject, Class<CourseBean> clazz) {
        Gson gson = new Gson();
        // Maps the whole response object, not a nested body, onto a CourseBean.
        return gson.fromJson(jsonObject.toString(), clazz);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page's analytics timing and logs one view event; onPause ends the same page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_statistics_list_detail);
        MobclickAgent.onEvent(this, UmengEventKey.course_statistics_list_detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.course_statistics_list_detail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code; requestCode is not looked at.
        switch (resultCode) {
            case REQUESTCODE:
                if(data!=null){
                    // Adds the returned "count" extra (0 if absent) to the enrolled number, so "5"
                    // plus 2 shows "7/max". getNum must hold a number for Integer.valueOf.
                    int num=Integer.valueOf(bean.getNum());
                    num +=data.getIntExtra("count",0);
                    bean.setNum(String.valueOf(num));

                    tv_course_count.setText("选课人数：" + bean.getNum()+"/"+bean.getMaxnum()+"人");
                }
                requestNetworkData();
                break;

            case 2:
                if(data!=null){
                    // A returned course replaces the current one. Texts and view references are
                    // refreshed and the caller is asked to reload, but the badges and the signup
                    // lists are not reloaded.
                    bean = (CourseBean) data.getParcelableExtra(REQUEST_DATE);
                    setIntentDataToView();
                    initMainView();
                    setResult(REQUESTCODE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows every success-signup tag, including the trailing "收起" marker when there are more than
     * ten.
     */
    private void setSuccessBigAdapter() {
        mSuccessExpanded = true;
        signupSuccessAdapter = new TagAdapter<CourseSignupBean>(mSuccesskBean) {
            @Override
            public View getView(ViewGroup parent, int position, CourseSignupBean bean) {
                TextView tv = (TextView) LayoutInflater.from(CourseDetailActivity.this)
                        .inflate(R.layout.item_select_tag, parent, false);
                tv.setText(bean.getNickName());
                // Marker tags get white text on the checked background so they stand apart from
                // student names.
                if (bean.getNickName().equals("展开") || bean.getNickName().equals("收起")) {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundResource(R.drawable.checked_bg2);
                }
                return tv;
            }

            @Override
            public void onSelect(ViewGroup parent, View view, int position) {

            }

            @Override
            public void onUnSelect(ViewGroup parent, View view, int position) {

            }
        };
        sign_up_success_layout.setAdapter(signupSuccessAdapter);
    }

    /**
     * Shows only the first ten success signups followed by "展开". It is only used when
     * mSmallSuccessCourseBean was filled.
     */
    private void setSuccessSmallAdapter() {
        mSuccessExpanded = false;
        signupSuccessAdapter = new TagAdapter<CourseSignupBean>(mSmallSuccessCourseBean) {
            @Override
            public View getView(ViewGroup parent, int position, CourseSignupBean bean) {
                TextView tv = (TextView) LayoutInflater.from(CourseDetailActivity.this)
                        .inflate(R.layout.item_select_tag, parent, false);
                tv.setText(bean.getNickName());
                if (bean.getNickName().equals("展开") || bean.getNickName().equals("收起")) {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundResource(R.drawable.checked_bg2);
                }
                return tv;
            }

            @Override
            public void onSelect(ViewGroup parent, View view, int position) {

            }

            @Override
            public void onUnSelect(ViewGroup parent, View view, int position) {

            }
        };
        sign_up_success_layout.setAdapter(signupSuccessAdapter);
    }

    private void setSignupAllAdapter(List<CourseSignupBean> list) {
        // Expanded state comes from reference identity, so only the mCourseBean list object itself
        // counts as expanded.
        mSignupAllExpanded = list == mCourseBean;
        signupAllAdapter = new TagAdapter<CourseSignupBean>(list) {
            @Override
            public View getView(ViewGroup parent, int position, CourseSignupBean bean) {
                TextView tv = (TextView) LayoutInflater.from(CourseDetailActivity.this)
                        .inflate(R.layout.item_select_tag, parent, false);
                tv.setText(bean.getNickName());
                if (bean.getNickName().equals("展开") || bean.getNickName().equals("收起")) {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundResource(R.drawable.checked_bg2);
                }
                return tv;
            }

            @Override
            public void onSelect(ViewGroup parent, View view, int position) {

            }

            @Override
            public void onUnSelect(ViewGroup parent, View view, int position) {

            }
        };
        sign_up_all_layout.setAdapter(signupAllAdapter);
    }

    /**
     * The praise query runs after this request in both outcomes, keeping the chain going even when
     * signups fail.
     */
    private void queryStudentDataByServer() {
        JSONObject jsonObject = getStudentParams().getJsonObject();
        LogUtil.d(TAG, "queryStudentDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryStudentDataByServer: response=" + response);
                // Clears all derived lists before parsing, so mSmallCourseBean and the others are
                // rebuilt from scratch instead of collecting duplicates.
                doClear();
                doSuccessDeal(response);
                queryPraiseDataBYserver();
            }

            @Override
            public void onMyError(VolleyError error) {
                queryPraiseDataBYserver();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void doClear(){
        mCourseBean.clear();
        mSmallCourseBean.clear();
        mSmallSuccessCourseBean.clear();
        mSuccesskBean.clear();
        mNoCheckBean.clear();
        mIsCheckBean.clear();
    }

    private void doSuccessDeal(JSONObject response){
        try {
            // A non-"0" code leaves the lists cleared but the tag layouts and counts unchanged. A
            // missing "code" or a body that is not an array ends up in the catch.
            if ("0".equals(response.getString("code"))) {
                if (response.has("body")) {
                    if (response.getJSONArray("body").length() >= 1) {
                        JSONArray ja = response.getJSONArray("body");
                        // The cleared list is replaced only when body has entries. An empty or
                        // missing body leaves mCourseBean empty, so the tags and counts on screen
                        // are reset to empty below.
                        mCourseBean = parseStudentItems(ja, CourseSignupBean.class);
                    }
                }
                if (mCourseBean.size() != 0) {
                    addDataToList();

                    // The collapsed view is preferred whenever it was built (more than ten
                    // entries); otherwise the full list is shown.
                    if (mSmallCourseBean.size() != 0) {
                        setSignupAllAdapter(mSmallCourseBean);
                    } else {
                        setSignupAllAdapter(mCourseBean);
                    }

                    if (mSmallSuccessCourseBean.size() != 0) {
                        setSuccessSmallAdapter();
                    } else {
                        setSuccessBigAdapter();
                    }

                    int successCount;
                    // Leaves the marker out of the headline counts. For example, 12 successes
                    // become 13 entries with "收起", and the label reads 12.
                    if(isContainMoreItem(mSuccesskBean)){
                        successCount=mSuccesskBean.size()-1;
                    }else{
                        successCount=mSuccesskBean.size();
                    }
                    int i;
                    if(isContainMoreItem(mCourseBean)){
                        i=mCourseBean.size()-1;
                    }else{
                        i=mCourseBean.size();
                    }
                    tv_sign_up_success.setText("报名成功（"+successCount+"人）");
                    tv_sign_up_student.setText("报名学生（"+i+"人）");
                } else {
                    setSignupAllAdapter(mCourseBean);
                    setSuccessBigAdapter();
                    tv_sign_up_success.setText("报名成功（0人）");
                    tv_sign_up_student.setText("报名学生（0人）");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the last entry has check "3", the value given only to the "展开" and "收起" markers
     * built in addDataToList.
     */
    private boolean isContainMoreItem(List<CourseSignupBean> list){
        if(list.size()==0){
            return false;
        }

        if("3".equals(list.get(list.size()-1).getCheck())){
            return true;
        }else{
            return false;
        }
    }

    private void addDataToList() {
        // Sorts by check status: "0" goes into both success and checked, "1" into not-checked, "2"
        // into checked only, and any other value into none. getCheck must not be null here.
        for (CourseSignupBean signupBean : mCourseBean) {
            if (signupBean.getCheck().equals("0")) {
                mSuccesskBean.add(signupBean);
                mIsCheckBean.add(signupBean);
            } else if (signupBean.getCheck().equals("1")) {
                mNoCheckBean.add(signupBean);
            } else if (signupBean.getCheck().equals("2")){
                mIsCheckBean.add(signupBean);
            }
        }

        // With 11 or more signups, builds a ten-entry preview plus "展开" and appends "收起" to the
        // full list. With exactly ten, nothing is added and the full list shows as it is.
        if (mCourseBean.size() > 10) {
            for (int i = 0; i < 10; i++) {
                mSmallCourseBean.add(mCourseBean.get(i));
            }
            mSmallCourseBean.add(new CourseSignupBean("3", "展开"));
            mCourseBean.add(new CourseSignupBean("3", "收起"));
        }

        // The same preview and marker rule, applied to the success-only list.
        if (mSuccesskBean.size() > 10) {
            for (int i = 0; i < 10; i++) {
                mSmallSuccessCourseBean.add(mSuccesskBean.get(i));
            }
            mSmallSuccessCourseBean.add(new CourseSignupBean("3", "展开"));
            mSuccesskBean.add(new CourseSignupBean("3", "收起"));
        }
    }

    private JsonRequest getStudentParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // The course id and the empty check and classid values are sent only when a course is
        // known; sid comes from the signed-in user.
        if (bean != null) {
            req.put("id", bean.getId());
            req.put("check", "");
            req.put("classid", "");
        }
        return req;
    }

    /**
     * Index 0 is Monday, so week numbers 1–7 map to 周一–周日 through index weekNum - 1.
     */
    private final String[] WEEK={
        "周一","周二","周三","周四","周五","周六","周日"
    };

    private void queryPushDataByServer() {
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "queryPushDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryPushDataByServer: response=" + response);
                try {
                    // On success, the parsed course becomes the screen's bean. Texts and badges
                    // are filled, and requestNetworkData is called again, this time taking the
                    // bean path.
                    if ("0".equals(response.getString("code"))) {
                        CourseBean bean = parseCourseBeanItem(response, CourseBean.class);
                        if (bean != null) {
                            CourseDetailActivity.this.bean = bean;
                            setIntentDataToView();
                            initMainData();
                            requestNetworkData();
                            return;
                        }
                    }
                    // Reached when the code is not "0" or the parsed bean is null, so the list
                    // shows its failed-refresh state.
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "92");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // Looks up the course by the id extra alone, which is the only way in when no bean was
        // passed.
        req.put("id", id);
        return req;
    }
}
