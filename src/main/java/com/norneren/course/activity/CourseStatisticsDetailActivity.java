/*
 * Shows one course's details in a header above a pull-to-refresh list of its comments, lets the
 * user post comments or replies, and shows who praised the course. The CourseBean passed in
 * through navigation fills the header. requestNetworkData then loads a page of comments into
 * CommentDetailAdapter and, whether that succeeds or fails, chains a request for the praise names
 * that fill a clickable row of names. PageNum is the shared page cursor: pull-down resets it to 1
 * and pull-up advances it. A posted comment carries replyName and replycontent, which an item
 * click sets and doResult clears; on success the list reloads and the caller gets a result.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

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
import com.norneren.course.bean.CourseWorkTimeBean;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.more.bean.PublishReplyBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseStatisticsDetailActivity extends LemePLVBaseActivity implements TextWatcher {
    /**
     * Passed to startActivityForResult in navigation, and also used as the result code in
     * setResult after a successful comment or praise.
     */
    private static final int REQUESTCODE = 1;
    /**
     * Used both as the log tag and as the tag each Volley request is posted with.
     */
    private String TAG = CourseStatisticsDetailActivity.class.getSimpleName();
    /**
     * Intent extra key under which navigation stores the CourseBean and initData reads it back.
     */
    private static final String REQUEST_DATE = "bean";
    private TextView tv_common_title, tv_course_name, tv_course_des, tv_course_teacher, tv_course_time, tv_course_place, tv_course_rounds, tv_course_count, tv_course_select_time;
    private FrameLayout mReplyLayout, mPraiseLayout;
    private TextView mReplyCount;
    private TextView mPraiseCount;
    private CourseBean bean;
    private CommonAdapter2 commonAdapter;

    private View detailHeader;
    private EditText input_edittext;
    private InputMethodManager imm;
    private RelativeLayout ly_reply_layout;
    private LinearLayout ly_bottom_reply;
    private TextView tv_reply_send;
    private ImageView back, iv_course_cover;
    private ImageView iv_edit_reply;
    private TextView tv_parise_people;
    private StringBuilder praisePeoples;
    private LinearLayout ly_praise_layout;
    private ScrollView scrollview_detail;
    /**
     * Starts as an empty list so the size check in doPraisePeopleReuslt works before any praise
     * response has been parsed. It keeps its last value when a later response has no body.
     */
    private List<PraisePeopleBean> rows = new ArrayList<>();
    /**
     * One-based page cursor read by getParams_2 as "currpage" and passed to the adapter so it
     * knows whether to replace or extend the list.
     */
    private int PageNum = 1;
    /**
     * Stay empty for a plain comment. An item click in teacher mode fills them, and doResult
     * resets them after each send.
     */
    private String replyName = "";//回复的人
    private String replycontent = "";//回复的人的内容

    /**
     * Indexed by a one-based weekday number minus one, so 1 maps to index 0 and 7 to index 6.
     */
    private final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActivity comes from the base class. initView depends on bean and detailHeader having
        // been set in initData, so initData has to run before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_statistics_detail);
        initActivity();

    }

    /**
     * 跳转到本页面
     */
    public static void navigation(Activity fromActivity, CourseBean bean, int position) {
        Intent intent = new Intent(fromActivity, CourseStatisticsDetailActivity.class);
        intent.putExtra(REQUEST_DATE, (Parcelable) bean);
        intent.putExtra("position", position);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void initData() {
        bean = getIntent().getParcelableExtra(REQUEST_DATE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The header is inflated without a parent so that it can be attached to the ListView later
        // as a header view.
        detailHeader = LayoutInflater.from(this).inflate(R.layout.course_statstics_detail_header, null);
    }

    @Override
    protected void initView() {
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data. Comments arrive only through handleHttpResult after a
        // request.
        commonAdapter = new CommentDetailAdapter(this, null, R.layout.growth_diary_detail_listview_item);
        // The header is added before setAdapter, as older ListView versions require. The header
        // view is also why comment rows start at a later list position.
        refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
        refreshView.setAdapter(commonAdapter);
        initMainView();
        // Must run before setIntentDataToView, which writes into the header views this call looks
        // up.
        setHeadView(detailHeader);
        setIntentDataToView();
        initMainData();
    }

    /**
     * 初始化列表头
     *
     * @param view
     */
    private void setHeadView(View view) {
        iv_course_cover = (ImageView) view.findViewById(R.id.iv_course_cover);
        tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);
        tv_course_des = (TextView) view.findViewById(R.id.tv_course_des);
        tv_course_teacher = (TextView) view.findViewById(R.id.tv_course_teacher);
        tv_course_time = (TextView) view.findViewById(R.id.tv_course_time);
        tv_course_place = (TextView) view.findViewById(R.id.tv_course_place);
        tv_course_rounds = (TextView) view.findViewById(R.id.tv_course_rounds);
        tv_course_count = (TextView) view.findViewById(R.id.tv_course_count);
        tv_course_select_time = (TextView) view.findViewById(R.id.tv_course_select_time);
        tv_parise_people = (TextView) view.findViewById(R.id.tv_praise_people);
        ly_praise_layout = (LinearLayout) view.findViewById(R.id.ll_praise);
        scrollview_detail = (ScrollView) view.findViewById(R.id.scrollview_detail);
        // The ScrollView sits inside a list header, so without this the enclosing ListView would
        // steal vertical drags.
        scrollview_detail.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
// 禁止父控件拦截ScrollView的滑动事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the ScrollView still handle the event itself.
                return false;
            }
        });
    }

    /**
     * Copies the CourseBean fields into the header labels. Several fields are normalized first:
     * the weekday, the class time text and the selection date range.
     */
    private void setIntentDataToView() {
        ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getPhotourl(), null), iv_course_cover,
                Util.getListviewDisplayImageOptions());
        tv_course_name.setText(bean.getName());
        tv_course_des.setText("课程简介：" + bean.getContent());
        String week = "";
        // A numeric week outside 1..7 leaves week empty. For example "3" gives index 2, the third
        // label.
        if (Util.isNumberString(bean.getWeek())) {
            int weekNum = Integer.parseInt(bean.getWeek());
            if (weekNum - 1 > -1 && weekNum - 1 < 7) {
                week = WEEK[weekNum - 1];
            }
        }

        String time = bean.getTime() == null ? "" : bean.getTime();
        // If the free-text time already names a day with one of these words, the computed weekday
        // is not prepended, so the day is not shown twice.
        if (time.contains("星期") || time.contains("周") || time.contains("礼拜")) {
            time = "上课时间：" + time;
        } else {
            time = "上课时间：" + week + time;
        }
        tv_course_time.setText(time);
        // A non-empty work-time list takes priority over the free-text time and overwrites the
        // label set just above. Each entry becomes "day start-end" followed by a full-width comma,
        // and entries whose weekday is outside 1..7 are skipped.
        if (bean.getWorkTimeBeanList() != null && bean.getWorkTimeBeanList().size() > 0) {
            time = "上课时间：";
            for (CourseWorkTimeBean item : bean.getWorkTimeBeanList()) {
                int weekNum = Integer.parseInt(item.getSortWeek());
                if (weekNum - 1 > -1 && weekNum - 1 < 7) {
                    time += WEEK[weekNum - 1] + " " + item.getStartTime() + "-" + item.getEndTime() + "，";
                }
            }
            // Drops the trailing separator. For example, entries (1, 08:00, 09:00) and (3, 10:00,
            // 11:00) produce two segments joined by one comma with nothing after the last one.
            if (time.endsWith("，")) {
                time = time.substring(0, time.length() - 1);
            }
        } else {
            time = bean.getTime() == null ? "" : bean.getTime();
            if (time.contains("星期") || time.contains("周") || time.contains("礼拜")) {
                time = "上课时间：" + time;
            } else {
                time = "上课时间：" + week + time;
            }
        }
        tv_course_time.setText(time);
        tv_course_place.setText("上课地点：" + bean.getClass_place());
        tv_course_rounds.setText("当前轮次：" + getString(R.string.current_rounds, bean.getRounds()));
        tv_course_teacher.setText("授课教师：" + bean.getTeacherName());
        // Null or empty dates become "" so the label still reads "from … to" without printing
        // "null".
        String beginTime = TextUtils.isEmpty(bean.getBeginDate()) ? "" : bean.getBeginDate();
        String endTime = TextUtils.isEmpty(bean.getEndDate()) ? "" : bean.getEndDate();
        // A match at position 0 is ignored because the check is > 0. Otherwise every ":00.0"
        // occurrence is removed, so "08:30:00.0" becomes "08:30".
        if (beginTime.indexOf(":00.0") > 0) {
            beginTime = beginTime.replace(":00.0", "");
        }
        if (endTime.indexOf(":00.0") > 0) {
            endTime = endTime.replace(":00.0", "");
        }
        tv_course_select_time.setText("选课时间：" + beginTime + "至" + endTime);
        tv_course_count.setText("选课人数：" + bean.getNum() + "/" + bean.getMaxnum() + "人");
    }


    /**
     * 初始化主视图控件
     */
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
        tv_common_title.setText("查看统计");
        // EmojiFilter is the only input filter installed, so no length filter applies to the
        // comment text.
        input_edittext.setFilters(new InputFilter[]{new EmojiFilter()});

    }

    /**
     * 初始化回复和点赞数量显示
     */
    private void initMainData() {
        // 评论显示的数量
        if (!bean.getComment().equals("")
                && Integer.valueOf(bean.getComment()) > 99) {
            // Counts above 99 are capped at "99+". "0" hides the badge instead of showing zero,
            // and an empty string falls through and is displayed as empty text.
            mReplyCount.setText("99+");
        } else {
            if (bean.getComment().equals("0")) {
                mReplyCount.setVisibility(View.INVISIBLE);
            } else {
                mReplyCount.setText(bean.getComment());
            }

        }

        // 点赞显示的数量
        if (!bean.getPraise().equals("")
                && Integer.valueOf(bean.getPraise()) > 99) {
            // Applies the same rule as the comment badge: "99+" above 99, hidden at "0", and
            // otherwise the raw string.
            mPraiseCount.setText("99+");
        } else {
            if (bean.getPraise().equals("0")) {
                mPraiseCount.setVisibility(View.INVISIBLE);
            } else {
                mPraiseCount.setText(bean.getPraise());
            }

        }

    }

    /**
     * 为View设置监听
     */
    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_reply_send.setOnClickListener(this);
        input_edittext.addTextChangedListener(this);
        iv_edit_reply.setOnClickListener(this);
        mReplyLayout.setOnClickListener(this);
        iv_course_cover.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the time of this refresh in the pull header, formatted with the device
                // locale and abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page, so the adapter replaces its
                // list rather than extending it.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared at the start of every request. While it is false, a
                // pull-up fetches no new page and only tells the handler that all data is loaded.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        // Tapping a comment to reply to it is enabled only when the current user's id equals the
        // course teacher's id. Other users cannot pick a reply target.
        if (bean.getTeacher_id().equals(getApp().getMy().getId())) {
            refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.i("position=" + position);
                    if (commonAdapter.getDatas() != null && commonAdapter.getDatas().size() != 0) {
                        // The code treats the first two list positions as rows ahead of the
                        // comments, so position 2 maps to the first comment and positions 0 and 1
                        // are ignored.
                        int index = position - 2;
                        if (index >= 0) {
                            List<PublishReplyBean> list = ((CommentDetailAdapter) commonAdapter).getDatas();
                            PublishReplyBean replyBean = list.get(index);
                            replyName = replyBean.getNickname();
                            replycontent = replyBean.getContent();
                            // Sets the reply target and shows it in the hint. The next send
                            // includes the name and the quoted content until doResult clears them.
                            input_edittext.setHint(getString(R.string.reply) + replyName);
                            input_edittext.requestFocus();
                            imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            });
        }
    }


    /**
     * 请求服务器获取数据
     */
    @Override
    protected void requestNetworkData() {
        // Cleared here so that a pull-up made while this request is in flight does not start
        // another page.
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                ((CommentDetailAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        PublishReplyBean.class, httpHandler);
                // The badge is overwritten with the adapter's parsed total, which replaces the
                // "99+" capping done in initMainData.
                mReplyCount.setText(((CommentDetailAdapter) commonAdapter).getReplyTotalCount());
                // The praise names are requested after the comments finish, whether they succeed
                // or fail, so the praise row loads even on a comment error.
                sumbitPraiseNameQeq();
            }

            @Override
            public void onMyError(VolleyError error) {
                sumbitPraiseNameQeq();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // Lets the base class end the refresh animation and handle the failed load.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 请求参数
     *
     * @return
     */
    private JsonRequest getParams_2() {
        // Builds the comment-list query for this course and page. course_id is sent only when a
        // bean exists.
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

                finish();
                break;
            case R.id.iv_course_cover:
                // Nothing is opened for a course without a photo URL.
                if (TextUtils.isEmpty(bean.getPhotourl())) {
                    LogUtil.d(TAG, "bean.getPhotourl() = NULL");
                    return;
                }
                Intent imageIntent = new Intent(this, ImagePagerActivity.class);
                // Passes the original-image URL list, built from the photo URL with the given
                // suffix, to the pager under the "image_urls" key.
                imageIntent.putExtra("image_urls", Util.getImageOriginalList(bean.getPhotourl(), "@70q.jpg"));
                startActivity(imageIntent);
                break;
            case R.id.iv_edit_reply:
                showInputEdit();
                break;
            case R.id.tv_reply_send:
                // No break follows, so after checking and possibly sending, control also runs the
                // reply-count case and scrolls to the comments.
                checkReplyData();
            case R.id.ly_reply_count:
                // Position 2 is the first comment row, using the same offset as the item click
                // handler.
                refreshView.getRefreshableView().setSelection(2);// 滚动到评论列表
                commonAdapter.notifyDataSetInvalidated();
                break;
            default:
                break;
        }
    }

    /**
     * 检查数据
     */
    private void checkReplyData() {
        // Checks run in order: first connectivity, then a blank comment. Only when both pass is
        // the keyboard hidden and the comment posted.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
        } else if (Util.isBlank(input_edittext.getText().toString())) {
            Util.toast(getString(R.string.comment_cannot_be_empty));
        } else {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(input_edittext.getWindowToken(), 0);
            //发评论加载圈
            submitReplyQeq();
        }
    }

    /**
     * 弹出评论区
     */
    private void showInputEdit() {
        // Toggles the keyboard according to the window's declared soft-input mode: if that mode is
        // VISIBLE it hides the keyboard from the focused view, and otherwise it focuses the input
        // and shows the keyboard.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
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
        // Any text shows the send button in place of the reply/praise bar, and clearing the text
        // swaps them back.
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
        // Plays the left-to-right pair so that closing mirrors the entry animation chosen in
        // navigation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    // 评论功能
    private void submitReplyQeq() {
        // The false argument is passed along with the wait message to Util.showProgress.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);

        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, "submitReplyQeq:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitReplyQeq:" + response.toString());
                // The progress dialog is hidden on both paths before anything else happens.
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

    /**
     * 评论返回
     *
     * @param response
     */
    private void doResult(JSONObject response) {
        // The reply target, hint and input are reset even when the server rejects the comment, so
        // a failed send loses the typed text.
        replyName = "";
        replycontent = "";
        input_edittext.setHint(R.string.please_input_content);
        mReplyCount.setVisibility(View.VISIBLE);
        input_edittext.setText("");
        if ("0".equals(response.optString("code"))) {

            // A "0" code means success. The caller is told with result code 1, and the list
            // reloads using the current PageNum.
            setResult(REQUESTCODE);
            requestNetworkData();
        } else {
            Util.toast(getString(R.string.commentary_published_failure));
        }
    }

    /**
     * 评论参数
     *
     * @return
     */
    private JsonRequest doAdd() {
        // Builds the comment post. replyname and replycontent are sent empty for a plain comment,
        // and course_id and year are sent only when a bean exists.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_DEYU_COMMENT);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        if (bean != null) {
            req.put("course_id", bean.getId());
            req.put("year", bean.getYear());
        }
        // The content is trimmed here, and checkReplyData has already rejected blank text.
        req.put("content", input_edittext.getText().toString().trim());
        req.put("opername", getApp().getMy().getUserName());
        req.put("oper", "2");
        req.put("replyname", replyName);
        req.put("replycontent", replycontent);
        req.put("manager_id", getApp().getMy().getId());
        return req;
    }

    /**
     * 请求点赞人名称
     */
    private void sumbitPraiseNameQeq() {
        // Fetches the users who praised this course and hands the response to
        // doPraisePeopleReuslt. On error it only shows a toast, and the existing praise row stays
        // as it is.
        JSONObject jsonObject = getPraiseNameParams().getJsonObject();
        LogUtil.d(TAG, "sumbitPraiseNameQeq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "sumbitPraiseNameQeq: response=" + response);
                doPraisePeopleReuslt(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }


    /**
     * 请求点赞人名称的参数
     *
     * @return
     */
    private JsonRequest getPraiseNameParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_CHECK);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // Unlike getParams_2, this reads bean without a null check, so it needs the bean from the
        // intent.
        req.put("course_id", bean.getId());
        req.put("type", "1");
        return req;
    }

    /**
     * 获取到的数据处理
     *
     * @param response
     */
    private void doPraisePeopleReuslt(JSONObject response) {
        try {
            // Only a "0" code updates the row. A missing or empty body keeps the previous rows, so
            // the earlier names are shown again.
            if ("0".equals(response.getString("code"))) {
                JSONArray ja;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    ja = response.getJSONArray("body");
                    rows = parseItems(ja, PraisePeopleBean.class);
                }
                if (rows.size() != 0) {
                    ly_praise_layout.setVisibility(View.VISIBLE);
                    praisePeoples = new StringBuilder();
                    for (int i = 0; i < rows.size(); i++) {
                        // Each name gets a trailing separator, and the substring below cuts at the
                        // last one. For example, "Ann、Bo、" becomes "Ann、Bo".
                        praisePeoples.append(rows.get(i).getUsername()).append("、");
                    }
                    LogUtil.d(TAG, praisePeoples.toString());
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
                    LogUtil.d(TAG, "截取之后的" + likeUsers);
                    // The movement method is set so the ClickableSpans added below receive taps.
                    tv_parise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_parise_people.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 可点击部分的样式
     */
    private SpannableStringBuilder addClickablePart(String str) {
        // Colours each name as a clickable span and then appends a count suffix. Trace for
        // "Ann、Bo": the first span covers 0..3, then start = 3 + 1 = 4 skips the one-character
        // separator, and the second span covers 4..6. The text ends with "等2人觉得很赞".
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        String[] likeUsers = str.split("、");
        int start = 0;
        int end = 0;
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                String name = likeUsers[i];
                if (i > 0) {
                    // Each separator is exactly one character, which is why start is advanced by
                    // 1.
                    start = end + 1;
                }
                end = start + name.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Sets the link colour and removes the underline that ClickableSpan would
                        // otherwise draw.
                        ds.setColor(Color.parseColor("#32aaf6"));       //设置文字颜色
                        ds.setUnderlineText(false);      //去掉下划线
                    }
                }, start, end, 0);
            }
        }
        // The count is the number of names split from the string, which matches rows.size() unless
        // a username itself contains the separator.
        ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");

        return ssb;
    }


    /**
     * gson解析List
     *
     * @param array
     * @return
     */
    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        // Gson parses the array's JSON text into a list, using the ListType built from the given
        // element class.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * 点赞功能
     */
    private void praiseCourseData2Server() {
        // Sends one praise for the current user's sid. praisestate "1" means the user had already
        // praised. Otherwise the names are refetched and the caller is given result code 1.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "praiseCourseData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "praiseCourseData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    String pariseResult = response.optString("praisestate");
                    if ("1".equals(pariseResult)) {
                        Util.toast("您已经点过赞了");
                    } else {
                        Util.toast("点赞成功");
                        sumbitPraiseNameQeq();
                        setResult(REQUESTCODE);
                    }
                } else {
                    Util.toast("点赞失败");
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
     * 获取点赞提交数据到后台的参数
     */
    private JsonRequest getPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        // The action is given as a literal here, unlike the other builders, which take theirs from
        // ActionUtils.
        req.put("action", "16");
        req.put("tid", "0");
        // Reads the app singleton directly, where the other builders use getApp().
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("course_id", bean.getId());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page and session, and fires an event on every resume. onPause ends
        // the page with the same key so each start has a matching end.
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
}
