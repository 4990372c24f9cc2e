/*
 * Shows a paged, pull-to-refresh list of students' submissions for one homework, whose id arrives
 * as an intent extra. requestNetworkData posts getParams_2 with currentPage to the JSON service
 * and hands the reply to the adapter, which fills the list and messages httpHandler. The header
 * line then shows the submitted and not-submitted counts. Tapping a student opens the detail
 * screen with request code 1, and a result of 1 from any child screen reloads from page 1.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseHomeworkOfStudentAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.StudentHomeworkBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 查看学生的作业情况 列表的Activity
 */
public class CourseHomeworkOfStudentActivity extends LemePLVBaseActivity {

    private String TAG = CourseHomeworkOfStudentActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_name;

    /**
     * This page is sent to the server. It is reset to 1 on pull-down and when a child screen
     * returns result 1, and advanced on pull-up once loadFinish is set.
     */
    private int currentPage = 1;

    private String homeworkId = ""; // 作业id
    private String homeworkName = ""; // 作业名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        homeworkId = getIntent().getStringExtra("id");
        homeworkName = getIntent().getStringExtra("name");
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.student_list);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // The count line stays hidden until a successful response fills it, and it is hidden again
        // on error.
        tv_name.setVisibility(View.GONE);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data. Its callback opens the same detail screen as a row
        // click, but without the row click's check that the student submitted.
        commonAdapter = new CourseHomeworkOfStudentAdapter(this, null, R.layout.item_course_homework_of_student);
        ((CourseHomeworkOfStudentAdapter) commonAdapter).setCallback(new CourseHomeworkOfStudentAdapter.StudentHomeworkCallback() {
            @Override
            public void onClickItem(StudentHomeworkBean bean) {
                LogUtil.i(TAG, String.valueOf(bean));
                Intent intent = new Intent(CourseHomeworkOfStudentActivity.this, CourseHomeworkOfStudentDetailActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);

        //列表
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
                // Stamps the pull header with the current date and time, then reloads from page 1.
                String label = DateUtils.formatDateTime(CourseHomeworkOfStudentActivity.this.getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                currentPage = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载
                // With loadFinish set, pulling up requests the next page. Otherwise message 4098
                // goes to httpHandler.
                if (loadFinish) {
                    currentPage++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list's position counts header views, so they are subtracted. With one
                // header, position 3 becomes index 2. A negative result means a header was tapped,
                // and it is ignored.
                int truePosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + truePosition + ",id=" + id);
                if (truePosition >= 0) {
                    StudentHomeworkBean bean = (StudentHomeworkBean) commonAdapter.getItem(truePosition);

                    // A student counts as submitted only when both the content and the submission
                    // time are non-empty. Otherwise a toast reports that the work was not
                    // submitted.
                    if (bean != null && !TextUtils.isEmpty(bean.getContent()) && !TextUtils.isEmpty(bean.getOpertime())) {
                        Intent intent = new Intent(CourseHomeworkOfStudentActivity.this, CourseHomeworkOfStudentDetailActivity.class);
                        intent.putExtra("bean", bean);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    } else {
                        Util.toast("该学生未提交作业。");
                    }
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        JSONObject json = getParams_2().getJsonObject();
        LogUtil.i(TAG, json.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, json, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jo) {
                LogUtil.i(TAG, jo.toString());
                ((CourseHomeworkOfStudentAdapter) commonAdapter).handleHttpResult(jo, currentPage, StudentHomeworkBean.class, httpHandler);

                int submitCount = ((CourseHomeworkOfStudentAdapter) commonAdapter).getSubmitCount();
                // allCount is the number of rows the adapter holds, and not-submitted is derived
                // as allCount minus submitCount. For example, 8 submitted out of 20 rows shows 8
                // and 12.
                int allCount = commonAdapter.getCount();

                if (tv_name.getVisibility() != View.VISIBLE) tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(getString(R.string.homework_submit_count, submitCount, allCount - submitCount));
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                tv_name.setVisibility(View.GONE);
                // The failure message lets the base class end the refresh state, whether the
                // failed request was a first page or a later one.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Builds the list request for homeworkId. The page is sent as a string, for example "2" after
     * one pull-up from page 1.
     */
    private JsonRequest getParams_2() {
        JsonRequest req_2 = new JsonRequest();
        req_2.put("cmd", "82");
        req_2.put("action", "42");
        req_2.put("tid", "0");
        req_2.put("cid", getApp().getCid());
        req_2.put("id", homeworkId);
        req_2.put("page", "" + currentPage);
        return req_2;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                // Back goes through onBackPressed, so the finish override below adds the exit
                // transition.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every call to finish gets the left-to-right exit animation, so callers don't need to add
        // it.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This switches on resultCode, not requestCode, so any screen started from here that ends
        // with result 1 causes a reload.
        switch (resultCode) {
            case 1:
                currentPage = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the Umeng version prefix plus TAG, and the same key is sent as an event
        // each time the screen resumes.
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
