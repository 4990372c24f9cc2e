/*
 * Shows one student's comments for one course in a pull-to-refresh list, under a header with the
 * student's photo, nickname and comment count. Callers open it through navigation, which puts the
 * student, course, year, teacher id and count into the intent, and initData reads them back for
 * the view, header and request. The first load and both refresh gestures go through
 * queryCourseCommentData, whose response the adapter turns into rows for page PageNum and reports
 * through httpHandler. When the add-comment screen returns result 1, the activity passes result 1
 * to its own caller and reloads page 1.
 */
package com.norneren.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseCommentDetailAdapter;
import com.norneren.course.bean.CourseCommentDetailBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.AddCommentActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CourseCommentDetailActivity extends LemePLVBaseActivity {

    private static String TAG = CourseCommentDetailActivity.class.getSimpleName();
    /**
     * One-based page number sent as currpage; reset to 1 on pull-down and after a comment is
     * added, raised by one on pull-up.
     */
    private int PageNum = 1;

    private ImageView back, iv_stu_photo;
    private TextView tv_right, tv_stu_name, tv_count;

    private StudentBean studentBean;
    /**
     * These defaults are replaced in initData by getStringExtra, which yields null for an extra
     * that was not put.
     */
    private String count = "";
    private String year = "";
    private String courseId = "";
    private String teacherId = "";

    /**
     * studentBean is cast to Parcelable, so it must implement it or the cast throws; the caller's
     * onActivityResult gets result 1 when a comment was written here.
     */
    public static void navigation(Activity fromActivity, StudentBean studentBean, String courseId, String year, String teacherId, String count) {

        Intent intent = new Intent(fromActivity, CourseCommentDetailActivity.class);
        intent.putExtra("studentBean", (Parcelable) studentBean);
        intent.putExtra("courseId", courseId);
        intent.putExtra("year", year);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("count", count);
        fromActivity.startActivityForResult(intent, 2);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_comment_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        // Keys must match those written in navigation.
        studentBean = getIntent().getParcelableExtra("studentBean");
        year = getIntent().getStringExtra("year");
        courseId = getIntent().getStringExtra("courseId");
        teacherId = getIntent().getStringExtra("teacherId");
        count = getIntent().getStringExtra("count");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The write-comment button appears only when a teacher id was passed; this reads
        // teacherId, so initData must already have run.
        if (TextUtils.isEmpty(teacherId)) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("写评语");
        }

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive through handleHttpResult.
        commonAdapter = new CourseCommentDetailAdapter(this, null, R.layout.item_course_comment_detail);
        (refreshView.getRefreshableView()).setAdapter(commonAdapter);

        // Added as a list header, so list positions include it.
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.header_course_comment_, null);
        (refreshView.getRefreshableView()).addHeaderView(detailHeader);

        tv_stu_name = (TextView) detailHeader.findViewById(R.id.tv_stu_name);
        iv_stu_photo = (ImageView) detailHeader.findViewById(R.id.iv_stu_photo);
        tv_count = (TextView) detailHeader.findViewById(R.id.tv_count);

        ((TextView) findViewById(R.id.tv_common_title)).setText("查看评价");

        // Filled at once from intent data; studentBean must be non-null here, unlike in doQuery,
        // which checks for null.
        initHeadData();
    }

    private void initHeadData() {
        ImageLoader.getInstance().displayImage(Util.getSmallPath(studentBean.getPhotourl(), null),
                iv_stu_photo,
                Util.getCircleOptionsForStudent());

        tv_stu_name.setText(studentBean.getNickname());
        // A count of "5" shows as 共5次; a null or empty count hides the view.
        if (!TextUtils.isEmpty(count)) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("共" + count + "次");
        } else {
            tv_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListenerToView() {

        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        (refreshView).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 下拉刷新操作
                PageNum = 1;
                // Starting again at page 1 lets the adapter treat the result as a fresh first
                // page.
                queryCourseCommentData();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

                // Only when loadFinish is true again after the last query does pull-up ask for the
                // next page; otherwise LOAD_ALL_DATA_SUCCESS is sent and no request is made.
                if (loadFinish) {
                    // 上拉加载更多操作
                    PageNum += 1;
                    queryCourseCommentData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {

        queryCourseCommentData();
    }

    /**
     * 课程评语 -- 查询
     */
    private void queryCourseCommentData() {

        // Cleared so that a pull-up arriving while this request is pending does not request
        // another page.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "queryCourseCommentData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {

                LogUtil.d(TAG, "queryCourseCommentData: response=" + response);
                // Hides the progress dialog shown by onActivityResult; the adapter then parses the
                // response for the current PageNum and signals the list state through httpHandler.
                Util.hideProgress();
                ((CourseCommentDetailAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        CourseCommentDetailBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {

                error.printStackTrace();
                Util.hideProgress();
                Util.toast("网络连接异常");
                // Any network failure shows a toast and sends LOAD_REFRESH_DATA_FAIL, whatever
                // page was asked for.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 构建 请求参数
     *
     * @return
     */
    private JsonRequest doQuery() {

        // Sends terminfo_id only when a student is present; currpage is the page as text, so
        // PageNum 3 gives "3".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_REPLY_QUERY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());

        if (studentBean != null) {
            req.put("terminfo_id", studentBean.getId());
        }

        req.put("course_id", courseId);
        req.put("currpage", PageNum + "");

        return req;
    }

    /**
     * 课程评语 -- 查询,条数
     */
    private void queryCourseCommentCountData() {

        loadFinish = false;
        JSONObject jsonObject = doQueryCount().getJsonObject();
        LogUtil.d(TAG, "queryCourseCommentCountData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {

                LogUtil.d(TAG, "queryCourseCommentCountData: response=" + response);
                Util.hideProgress();
            }

            @Override
            public void onMyError(VolleyError error) {

                error.printStackTrace();
                Util.hideProgress();
                Util.toast("网络连接异常");
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 构建 请求参数
     *
     * @return
     */
    private JsonRequest doQueryCount() {

        // Differs from doQuery in action "59" and in sending the logged-in user's sid where
        // doQuery sends terminfo_id.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "59");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());

        req.put("sid", getApp().getMy().getSid());

        req.put("course_id", courseId);
        req.put("currpage", PageNum + "");

        return req;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:

                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:

                // Only the logged-in user whose id equals teacherId may open the add-comment
                // screen; a null teacherId makes equals false and shows the toast.
                if (LemiApp.getInstance().getMy().getId().equals(teacherId)) {
                    AddCommentActivity.navigation(this, studentBean, courseId, year);
                } else {
                    Util.toast("只有发布该课程的老师才能写评语");
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 1 is acted on whatever the request code; it is passed on to this screen's
        // caller, and page 1 is reloaded under a progress dialog.
        if (resultCode == 1) {

            setResult(1);

            PageNum = 1;
            Util.showProgress(this, getString(R.string.progress_requesting), false);
            queryCourseCommentData();
        }
    }

}
