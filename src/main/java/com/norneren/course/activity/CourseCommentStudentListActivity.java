/*
 * Shows one course's students and their comments in a pull-to-refresh list, paged from a JSON POST
 * service. navigation passes the course as a Parcelable extra. onCreate sets the layout and hands
 * over to initActivity. initData reads the course and its class list, initView binds the list and
 * the class strip, and setListenerToView wires refresh, item and class taps. requestNetworkData
 * sends the body built by doQuery and hands the reply to the adapter. PageNum is the shared paging
 * state: pull-down, a class tap and a reload result set it to 1, and pull-up increments it.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.activity.AddCommentActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class CourseCommentStudentListActivity extends LemePLVBaseActivity {

    /**
     * Intent extra key for the course; navigation writes it and initData reads it, so both must
     * use this same key.
     */
    private static final String REQUEST_DATE = "bean";
    /**
     * Serves as the request code for startActivityForResult and is also compared against
     * resultCode in onActivityResult to trigger a reload.
     */
    private static final int REQUESTCODE = 1;

    private String TAG = CourseCommentStudentListActivity.class.getSimpleName();

    private ImageView back;

    private LinearLayout add_class_to_view_lieanr; // 显示班级信息
    private LinearLayout show_class_linear; // 点击展开班级信息
    private TextView classname_tv; // 显示班级名称
    private TextView right_arrow_tv; // 显示向上向下的箭头标志

    private CourseBean bean;

    /**
     * One-based page sent as "currpage", so page 1 means a fresh list.
     */
    private int PageNum = 1;
    private String classid;
    private String classname;

    /**
     * Cleared by showFirstClassInfo when the course has more than ten classes.
     */
    private boolean showClassInfoCurrentPage = true; // 标志-显示班级信息
    private boolean firstShow = true; // 默认第一次显示班级信息
    private List<Classes> classList = null;

    private boolean openStatus = false; // 展开/收起-默认收起班级列表
    /**
     * Index and view of the highlighted class; they start at the first entry because
     * showClassToScrollView highlights index 0.
     */
    private int currentSelectClassIndex = 0; // 默认选中第一个班级
    private TextView currentSelectClassTv = null; // 默认选中第一个班级
    private ClassClickListener classClickListener; // 点击班级的Click事件

    /**
     * A null bean leaves the extra unset, so initData gets null and doQuery sends no course_id;
     * the screen opens with a right-to-left slide.
     */
    public static void navigation(Activity activity, CourseBean bean) {
        Intent intent = new Intent(activity, CourseCommentStudentListActivity.class);
        if (bean != null) {
            intent.putExtra(REQUEST_DATE, (Parcelable) bean);
        }
        activity.startActivityForResult(intent, REQUESTCODE);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_querycard);

        initActivity();
    }

    @Override
    protected void initData() {
        // Created once here, before any class view exists, so every class view built later shares
        // this listener and its selection state.
        classClickListener = new ClassClickListener();
        bean = (CourseBean) getIntent().getParcelableExtra(REQUEST_DATE);
        if (bean != null) {
            // Without a bean classList stays null, and each class method checks for null or empty
            // before using it.
            classList = bean.getClassName();
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        ((TextView) findViewById(R.id.tv_common_title)).setText("查看评价");

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive only through handleHttpResult.
        commonAdapter = new CommentAdapter(this, null, R.layout.item_comment_detail);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        // The class-selection root is hidden, though the class strip views inside it are still
        // looked up below.
        findViewById(R.id.ll_show_select_class_root).setVisibility(View.GONE);

        // 显示班级名称
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        // 显示向上收起向下展开标志
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        // 显示班级列表
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
    }


    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        // OnRefreshListener2 gives separate callbacks for pull-down (reload) and pull-up (next
        // page).
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 makes the reply start the list over instead of appending to
                // it.
                PageNum = 1;
                requestNetworkData();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true the next page is fetched; otherwise no request is sent
                // and the handler gets LOAD_ALL_DATA_SUCCESS instead.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }

        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header views count toward the list position, so the header count is subtracted
                // to index the adapter data; a negative result means a header was tapped.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();

                if (position >= 0) {
                    LogUtil.i("onItemClick: position=" + position + ",id=" + id);
                    StudentBean student = ((StudentBean) commonAdapter.getItem(position));
                }
            }
        });

        // 点击显示班级信息
        show_class_linear.setOnClickListener(this);
    }


    /**
     * Only the back button is handled here; every other id goes to the base class.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void requestNetworkData() {
        // The body is rebuilt on each call, so it carries PageNum and bean as they are at call
        // time.
        JSONObject result = doQuery().getJsonObject();
        LogUtil.d(TAG, result.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, result, TAG, new VolleyInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                Util.hideProgress();
                ((CommentAdapter) commonAdapter).handleHttpResult(result, PageNum, StudentBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // Errors only hide the progress and post the refresh-failure message to the
                // handler.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }


    /**
     * Builds the request body: fixed "cmd", "action" and "tid", the app's cid, course_id only when
     * a course was passed, and the page as a string, so page 3 is sent as "3".
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());

        if (bean != null) {
            req.put("course_id", bean.getId());
        }

        req.put("currpage", "" + PageNum);
        return req;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A SELECT_CLASS result updates the class id, name and label, then requests data only if
        // checkNetState passes; PageNum is left unchanged on this path.
        if (LemiActivity.SELECT_CLASS == resultCode) {
            if (data == null)
                return;

            classid = data.getStringExtra("classid");
            classname = data.getStringExtra("classname");

            classname_tv.setText(classname);
            LogUtil.d(TAG, classid + "," + classname);

            if (!checkNetState())
                return;

            requestNetworkData();
        }

        // A result code equal to REQUESTCODE reloads from page 1 behind a non-cancelable progress
        // dialog.
        if (resultCode == REQUESTCODE) {
            PageNum = 1;
            Util.showProgress(this, this.getString(R.string.progress_requesting), false);
            requestNetworkData();
        }
    }


    // 展示当前选中的班级
    private void showFirstClassInfo() {
        // The class list only gates this and sets the flag; the name and id come from the app's
        // selected class, not from the list. With 11 classes the flag becomes false.
        if (classList != null && classList.size() > 0) {
            Classes c = getApp().getSelClass();
            classname = c.getClassname();
            classid = c.getClassid();

            classname_tv.setText(classname);
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }
        }
    }


    // 点击展示班级
    private void showClassByClick() {
        // The first call builds the class views and opens the strip; later calls only toggle
        // visibility, so the views are built once instead of being appended again by addView.
        if (firstShow) {
            firstShow = false;
            openStatus = true; // 默认展开
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon); // 展开

            showClasses(); // 点击显示班级
        } else {
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon); // 收起
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon); // 展开
            }
        }
    }


    // 点击展示班级
    private void showClasses() {
        if (classList != null && classList.size() > 0) {
            // Selecting index 0 matches the view that showClassToScrollView highlights first.
            Classes c = classList.get(0);
            classname = c.getClassname();
            classid = c.getClassid();

            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }


    // 显示班级信息
    private void showClassToScrollView() {
        int layout_padding = Util.dip2px(this, 5);
        int class_padding = Util.dip2px(this, 8);
        // Fits three classes per row with a left and right margin on each, six margins in all; if
        // the 5dp padding is 15px on a 1080px screen, the width is (1080 - 90) / 3 = 330.
        int class_width = (Util.screenWidth - layout_padding * 2 * 3) / 3;

        // Views are appended in list order and tagged with their index, which ClassClickListener
        // uses to look the class up again.
        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);

            // 放班级信息
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = class_width;
            lp.leftMargin = layout_padding;
            lp.rightMargin = layout_padding;

            TextView textview = new TextView(this);
            textview.setPadding(0, class_padding, 0, class_padding);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());

            // The first view starts highlighted and is recorded as the current selection, so the
            // first tap on another class can un-highlight it.
            if (i == 0) {
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }

            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);

            // 放班级信息
            add_class_to_view_lieanr.addView(textview, lp);
        }
    }

    /**
     * Binds each StudentBean row: name, comment or a placeholder, and avatar, and routes taps on
     * the add-comment view to onItemClick.
     */
    private class CommentAdapter extends CommonAdapter<StudentBean> {

        public CommentAdapter(Context context, List<StudentBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, StudentBean item) {
            helper.setText(R.id.tv_stu_name, item.getNickname());
            helper.setGone(R.id.tv_add_comment, true);
            // An empty comment shows a "not rated yet" placeholder instead of a blank line.
            if (TextUtils.isEmpty(item.getContent())) {
                helper.setText(R.id.tv_stu_comment, "还没评价哦");
            } else {
                helper.setText(R.id.tv_stu_comment, item.getContent());
            }

            if (!TextUtils.isEmpty(item.getPhotourl())) {
                // A non-empty photo URL is passed through getSmallPath with a resize suffix, with
                // the default photo as fallback; without a URL the default photo is shown.
                helper.setImageByParam(R.id.iv_stu_icon, Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"), 0, R.drawable.my_default_photo);
            } else {
                helper.setImageResource(R.id.iv_stu_icon, R.drawable.my_default_photo);
            }
            // Registering the add-comment view as clickable is what makes its taps reach
            // onItemClick with viewId tv_add_comment.
            helper.setViewClickable(R.id.tv_add_comment);
        }

        @Override
        public void onItemClick(int viewId, final StudentBean data, int position) {
            switch (viewId) {
                case R.id.tv_add_comment:
                    // 只有发布该课程的老师才能写评语
                    if (bean.getTeacher_id().equals(LemiApp.getInstance().getMy().getId())) {
                        AddCommentActivity.navigation(CourseCommentStudentListActivity.this, data, bean.getId(), bean.getYear());
                    } else {
                        Util.toast("只有发布该课程的老师才能写评语");

                    }
                    break;
            }
        }
    }


    /**
     * Handles taps on the class views built by showClassToScrollView, moving the highlight and
     * reloading the list for the tapped class.
     */
    private class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int Tag = (Integer) (v.getTag());
            TextView textView = (TextView) v;

            // Tapping the class that is already selected does nothing, so no duplicate request is
            // sent.
            if (Tag >= 0 && currentSelectClassIndex != Tag) {
                currentSelectClassIndex = Tag;
                Classes classes = classList.get(Tag);
                classname = classes.getClassname();
                classid = classes.getClassid();

                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);

                textView.setBackgroundResource(R.drawable.home_school_class_select);
                textView.setTextColor(getResources().getColor(R.color.common_white));

                // The previously highlighted view is restored to the normal style before the
                // tapped view becomes the current one.
                if (currentSelectClassTv != null) {
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }

                currentSelectClassTv = textView;

                // A class change restarts paging at page 1 and shows a blocking progress dialog
                // until the reply arrives.
                PageNum = 1;
                Util.showProgress(CourseCommentStudentListActivity.this, getString(R.string.progress_requesting), false);
                requestNetworkData();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page session and logs a view event each time the screen resumes;
        // onPause ends the session.
        MobclickAgent.onPageStart(UmengEventKey.course_comment_detail);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.course_comment_detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page session opened in onResume under the same key.
        MobclickAgent.onPageEnd(UmengEventKey.course_comment_detail);
        MobclickAgent.onPause(this);
    }
}
