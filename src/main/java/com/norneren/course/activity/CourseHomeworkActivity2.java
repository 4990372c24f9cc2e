/*
 * Shows a paged, pull-to-refresh list of course homework and lets the user filter it by one
 * course, open an item, publish new homework or open statistics. Each load builds a JSON command
 * in getHomeWorkInfo from the page counter PageNum, the chosen courseId and, when isShowAll is
 * false, currentSelectTime, then posts it with MyRequest. The response goes to
 * CourseHomeworkAdapter.handleHttpResult along with PageNum and the inherited httpHandler.
 * Pull-down resets PageNum to 1, pull-up increments it, and every return that changes the filter
 * resets it to 1 before reloading.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseHomeworkAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseHomeworkActivity2 extends LemePLVBaseActivity{
    /**
     * Used as the log tag, as the Volley request tag and, prefixed with UmengEventKey.mxVersion,
     * as the analytics page and event name.
     */
    private String TAG = CourseHomeworkActivity2.class.getSimpleName();
    private ImageView back, iv_publish, iv_select_time;
    private TextView tv_title, add_tv, tv_course, right_arrow_tv;
    private LinearLayout show_class_linear, add_class_to_view_lieanr;
    /**
     * Sent as opertime only while isShowAll is false; starts as an empty string.
     */
    private String currentSelectTime = "";
    /**
     * True means no course filter, so opertime is left out of the request and the course label
     * reads all; it is set false only when a real course id comes back from the picker.
     */
    private boolean isShowAll = true;
    /**
     * One-based page number, sent as currpage and passed to the adapter with each response.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_homework2);
        initActivity();
    }

    @Override
    protected void initView(){
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // A caller may supply its own heading through the title extra; otherwise the default
        // course homework string is shown.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        } else{
            tv_title.setText(R.string.course_homework);
        }
        add_tv = (TextView) findViewById(R.id.tv_add);
        add_tv.setText(R.string.statistic);
        add_tv.setVisibility(View.VISIBLE);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        iv_publish.setVisibility(View.GONE);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        tv_course = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive only through handleHttpResult after a
        // response.
        commonAdapter = new CourseHomeworkAdapter(this, null, R.layout.item_new_homework_list2);
        ((CourseHomeworkAdapter) commonAdapter).setCallback(new CourseHomeworkAdapter.HomeworkCallback(){
            @Override
            public void onViewHomework(String id, String name, String courseId){
                LogUtil.i(TAG, "查看作业，id=" + id + ",name=" + name + ",courseId=" + courseId);
                // Only id and name are forwarded to the student view; courseId is logged but not
                // passed on.
                Intent intent = new Intent(CourseHomeworkActivity2.this, CourseHomeworkOfStudentActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // tv_publish is looked up here rather than stored in a field, and its clicks go to the
        // shared onClick.
        findViewById(R.id.tv_publish).setOnClickListener(this);
        tv_course.setText(R.string.all);

    }

    @Override
    protected void setListenerToView(){
        super.setListenerToView();
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
                // Stamps the pull header with the current date and time in abbreviated form before
                // reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
                // Pull-up asks for the next page only while loadFinish is true; otherwise no
                // request is made and the handler is sent LOAD_ALL_DATA_SUCCESS instead.
                if (loadFinish){
                    PageNum++;
                    requestNetworkData();
                } else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // ListView positions count header views, so subtracting them maps the tap to an
                // adapter index; with one header, position 3 becomes item 2, and a tap on the
                // header itself gives a negative value that is ignored.
                int realPosition = position -
                        refreshView.getRefreshableView().getHeaderViewsCount();// 获得真实的位置
                if (realPosition >= 0){
                    LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                    PublishHomeWorkBean bean = (PublishHomeWorkBean) commonAdapter.getItem(realPosition);
                    CourseHomeworkDetailActivity.navigation(CourseHomeworkActivity2.this, bean);
                }
            }
        });

    }

    @Override
    protected void requestNetworkData(){
        super.requestNetworkData();
        // The request is rebuilt from the current fields on every call, so PageNum, courseId and
        // isShowAll must be set before calling this.
        JSONObject json = getHomeWorkInfo().getJsonObject();
        LogUtil.i(TAG, json.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, json, TAG, new VolleyInterface(){
            @Override
            public void onMySuccess(JSONObject result){
                // The adapter parses the result into PublishHomeWorkBean rows using PageNum and is
                // given httpHandler to report the outcome.
                LogUtil.i(TAG, result.toString());
                ((CourseHomeworkAdapter) commonAdapter).handleHttpResult(result, PageNum, PublishHomeWorkBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error){
                LogUtil.i(TAG, error.toString());
                // A network failure shows a toast and sends LOAD_REFRESH_DATA_FAIL to the handler.
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }


    /**
     * 查看作业
     */
    private JsonRequest getHomeWorkInfo(){
        // Command 82 with the homework-list action, scoped by the app's cid and the current user's
        // sid; a null or empty courseId goes out as an empty string, as happens before any course
        // has been picked.
        JsonRequest jsonReq = new JsonRequest();
        jsonReq.put("cmd", "82");
        jsonReq.put("action", ActionUtils.ACTION_HOMEWORK_LIST);
        jsonReq.put("cid", getApp().getCid());
        jsonReq.put("sid", getApp().getMy().getSid());
        jsonReq.put("course_id", TextUtils.isEmpty(courseId) ? "" : courseId);
        if (!isShowAll){
            jsonReq.put("opertime", currentSelectTime);
        }
        // currpage is sent as text, so page 2 goes out as "2".
        jsonReq.put("currpage", PageNum + "");
        return jsonReq;
    }


    @Override
    protected void onResume(){
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same name and must stay paired for
        // page timing.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }


    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * courseId and courseName hold the active course filter; both start null, are emptied when the
     * filter is cleared, and are handed to the publish screen.
     */
    private String courseId;
    private String courseName;
    /**
     * Current picker selection, handed back to the picker so it can mark the previous choice; only
     * its first element is read.
     */
    private List<CourseBean> selCourseBeanList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Branches on the result code rather than the request code: 1, 109 and 3 clear the course
        // filter and reload page 1, and 117 applies the picker's choice.
        switch (resultCode){
            case 1:
            case 109:
                // 刷新新课程作业列表
                isShowAll = true;
                selCourseBeanList.clear();
                courseId = "";
                courseName = "";
                tv_course.setText("全部");
                PageNum = 1;
                requestNetworkData();
                break;
            case 3:
                // 刷新新课程作业列表
                isShowAll = true;
                selCourseBeanList.clear();
                courseId = "";
                courseName = "";
                tv_course.setText("全部");
                PageNum = 1;
                requestNetworkData();
                break;
            case 117:// 选择课程
                if (intent != null){
                    // Only the first selected course counts; an empty id or "-1" means the all
                    // entry was picked, which clears the filter exactly as the reset cases do.
                    selCourseBeanList = intent.getParcelableArrayListExtra("selectData");
                    if (selCourseBeanList != null && selCourseBeanList.size() > 0){
                        String currentSelectCourseId = selCourseBeanList.get(0).getId();
                        if (TextUtils.isEmpty(currentSelectCourseId) || "-1".equals(currentSelectCourseId)){
                            isShowAll = true;
                            selCourseBeanList.clear();
                            courseId = "";
                            courseName = "";
                            tv_course.setText("全部");
                        } else{
                            courseId = currentSelectCourseId;
                            courseName = selCourseBeanList.get(0).getName();
                            tv_course.setText(courseName);
                            isShowAll = false;
                        }
                    }
                    // If the picker returns no list or an empty one, the previous filter stays but
                    // page 1 is still reloaded; a null intent skips the reload.
                    PageNum = 1;
                    requestNetworkData();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                // The exit animation runs left to right, the reverse of the one used when opening
                // child screens.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish:
                // The current course filter is passed along so the publish screen can start with
                // that course.
                Intent toNew = new Intent(CourseHomeworkActivity2.this, CourseHomeworkNewActivity.class);
                toNew.putExtra("courseId", courseId);
                toNew.putExtra("courseName", courseName);
                // The publish screen is opened with request code 3, but what happens on return
                // depends on the result code it sets.
                startActivityForResult(toNew, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_select_time:
                // Tapping the time button only logs; currentSelectTime is not changed here.
                LogUtil.i(TAG, "点击选择时间按钮");
                break;
            case R.id.tv_add: // 作业统计
                Intent i = new Intent(CourseHomeworkActivity2.this, CourseHomeworkStatisticActivity.class);
                // The statistics screen also uses request code 3, so a matching result code from
                // it clears the filter and reloads.
                startActivityForResult(i, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_show_class:
                Intent intent = new Intent(CourseHomeworkActivity2.this, SelectWeekCourseActivity.class);
                // Opens the course picker in single-select mode with an all entry, passing the
                // current selection so it can be shown.
                intent.putExtra("isMultiSelect", false);
                intent.putExtra("isShowAll", true);
                intent.putParcelableArrayListExtra("selectData", (ArrayList) selCourseBeanList);
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }


}
