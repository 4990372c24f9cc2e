/*
 * Shows a paged list of homework entries for all courses or for one chosen course, and opens the
 * detail, publish and course-picker screens. onCreate lays out the views and triggers the first
 * load. refreshListData and loadMoreData post a JSON request built by getHomeWorkInfo, turn the
 * returned body array into PublishHomeWorkBean items, and report the outcome to the base class
 * through myhandler message codes. The loadingStatus flag is shared by both loaders, while
 * courseId, isShowAll and page shape the request. Results returning from child screens either
 * reset the filter to all courses or apply the picked course, and then reload page one.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseListViewActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.SchoolPublishHomeWorkAdapter;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业
 */
@Deprecated
public class CourseHomeworkActivity extends BaseListViewActivity {

    /**
     * Used as the log tag, as the Volley request tag, and as the suffix of the Umeng page and
     * event names.
     */
    private final static String TAG = CourseHomeworkActivity.class.getSimpleName();
    private TextView tv_title;
    private ImageView back;
    private TextView tv_course;
    private TextView tv_publish;
    /**
     * Sent as opertime only when a specific course is selected (isShowAll false); it starts as an
     * empty string.
     */
    private String currentSelectTime = "";
    private TextView add_tv;
    private ImageView iv_select_time;
    private LinearLayout show_class_linear;
    private LinearLayout add_class_to_view_lieanr;
    private TextView right_arrow_tv;
    /**
     * True means no specific course is chosen; getHomeWorkInfo then leaves out opertime.
     */
    private boolean isShowAll = true;
    /**
     * Current course selection; it is handed to the picker so it can preselect, and it is replaced
     * by the list the picker returns.
     */
    private List<CourseBean> selCourseBeanList = new ArrayList<>();

    /**
     * 课程id，为空时表示全部课程
     */
    private String courseId;
    private String courseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_homework2);
        showLoadingOrErrorStatus = true;
        initActivity();
        // First load; courseId is still null here, and getHomeWorkInfo sends it as an empty
        // string, meaning all courses.
        refreshListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name and event key are both mxVersion plus TAG; onPageStart here pairs with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode; codes 3, 1 and 109 all reset the filter to all
        // courses and reload, 117 carries the picker's selection, and any other code does nothing.
        switch (resultCode) {
            case 3:
                //刷新数据
                isShowAll = true;
                selCourseBeanList.clear();
                courseId = "";
                courseName = "";
                tv_course.setText("全部");
                refreshListData();

                break;
            case 1:
                //刷新数据
                isShowAll = true;
                selCourseBeanList.clear();
                courseId = "";
                courseName = "";
                tv_course.setText("全部");
                refreshListData();

                break;
            case 109:
                //刷新数据
                isShowAll = true;
                selCourseBeanList.clear();
                courseId = "";
                courseName = "";
                tv_course.setText("全部");
                refreshListData();

                break;
            case 117:
                // With no result intent nothing changes and no reload happens.
                if (data != null) {
                    //选中课程
                    selCourseBeanList = data.getParcelableArrayListExtra("selectData");
                    // A null or empty list leaves courseId, courseName and the label unchanged,
                    // but the list is still reloaded below.
                    if (selCourseBeanList != null && selCourseBeanList.size() > 0) {

                        //课程id
                        String id = selCourseBeanList.get(0).getId();
                        if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {//说明是具体的课程  表示全部：-1
                            courseId = id;
                            courseName = selCourseBeanList.get(0).getName();
                            tv_course.setText(courseName);
                            isShowAll = false;
                        } else {
                            isShowAll = true;//显示全部的
                            selCourseBeanList.clear();
                            courseId = "";
                            courseName = "";
                            tv_course.setText("全部");
                        }
                    }
                    refreshListData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tv_publish and tv_add both open the publish screen with the current course and request
        // code 3.
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish://发布
                Intent toNew = new Intent(this, CourseHomeworkNewActivity.class);
                toNew.putExtra("courseId", courseId);
                toNew.putExtra("courseName", courseName);
                startActivityForResult(toNew, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_select_time://日期
                LogUtil.i(TAG, "点击选择时间按钮");
                break;
            case R.id.tv_add://发布
                Intent i = new Intent(this, CourseHomeworkNewActivity.class);
                i.putExtra("courseId", courseId);
                i.putExtra("courseName", courseName);
                startActivityForResult(i, 3);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_show_class: {//选择课程
                Intent intent = new Intent(this, SelectWeekCourseActivity.class);
                intent.putExtra("isMultiSelect", false);//是否可以复选，是则true,否则false
                intent.putExtra("isShowAll", true);//是否显示全部选项,是显示全部传true  否则false
                // The cast is needed because the extra requires an ArrayList; the field holds
                // either a new ArrayList or the list read back from the picker's intent.
                intent.putParcelableArrayListExtra("selectData", (ArrayList<? extends Parcelable>) selCourseBeanList);
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            }
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // A non-empty title extra replaces the default course_homework title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(R.string.course_homework);
        }
        add_tv = (TextView) findViewById(R.id.tv_add);
        add_tv.setVisibility(View.VISIBLE);

        tv_publish = (TextView) findViewById(R.id.tv_publish);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        // tv_publish is hidden, so tv_add is the visible publish entry; the time button is also
        // made invisible further down.
        tv_publish.setVisibility(View.GONE);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        tv_course = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        ly_loading.setVisibility(View.VISIBLE);

        LogUtil.i(TAG, "initListView执行了 listview=" + listview + ",ly_loading=" + ly_loading.getVisibility() + ",data=" + data.size());
        // The adapter is built over the base class's data list, which the item click handler also
        // reads by index.
        adapter = new SchoolPublishHomeWorkAdapter(this, R.layout.item_homework_list, data);

        tv_course.setText("全部");
        iv_select_time.setVisibility(View.INVISIBLE);

        // The adapter goes on the inner ListView of the pull-to-refresh widget, not on the
        // wrapper.
        listview.getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                LogUtil.i(TAG, "用户选中了 position=" + position);
                // 操作条目时position从1开始
                int intdex = position - 1;
                if (intdex >= 0 && intdex < data.size()) {
                    // 进入到作业详情界面
                     CourseHomeworkDetailActivity.navigation(CourseHomeworkActivity.this, (PublishHomeWorkBean) data.get(intdex));
                }
            }
        });
        // Both scroll callbacks are empty.
        listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * 刷新数据回调
     */
    @Override
    protected void refreshDataCallback() {
        // Called by the base class on a pull-to-refresh.
        refreshListData();

    }

    /**
     * 加载更多数据回调
     */
    @Override
    protected void loadMoredDataCallback() {
        // Called by the base class when more rows are wanted.
        loadMoreData();

    }

    @Override
    protected void baseHandleMessageCallback(Message msg) {

    }


    /**
     * 刷新作业列表
     */
    private void refreshListData() {
        // Refresh and load-more share loadingStatus, so any call made while a request is in flight
        // is dropped; both callbacks clear the flag.
        if (!loadingStatus) {
            loadingStatus = true;
            // Reset before building the request, so currpage goes out as "1".
            page = 1;
            JSONObject request = getHomeWorkInfo().getJsonObject();
            LogUtil.d(TAG, request.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i(TAG, response.toString());
                    parserRefreshListJson(response);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    hideMyProgress();
                    Util.toast(R.string.error_network_wrong);
                    // A network failure both toasts and tells the base class that the refresh
                    // failed.
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);

                }
            });

        }
    }

    /**
     * 解析刷新数据json
     */

    private void parserRefreshListJson(JSONObject json) {
        try {
            String code = json.getString("code");
            // The code is compared as the string "0"; any other value reports a failed refresh.
            if (!"0".equals(code)) {
                // A missing code or body field throws JSONException, which is only printed, so no
                // message is sent in that case.
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray announce = json.getJSONArray("body");
                List<PublishHomeWorkBean> result = parserItemJson(announce);
                // An empty body is reported as LOAD_REFRESH_DATA_NOT_DATA rather than as a
                // successful refresh.
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                } else {// 没有可以刷新的数据
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析作业列表
     *
     * @param announce body json
     * @return 作业列表数据
     * @throws JSONException
     */
    private List<PublishHomeWorkBean> parserItemJson(JSONArray announce)
            throws JSONException {
        // optString turns missing fields into empty strings, but getJSONObject throws if an
        // element is not an object, and that aborts the whole parse.
        List<PublishHomeWorkBean> result = new ArrayList<>();
        for (int i = 0; i < announce.length(); i++) {
            PublishHomeWorkBean publishHomeWorkBean = new PublishHomeWorkBean();
            JSONObject jsonObject = announce.getJSONObject(i);
            // 作业id
            publishHomeWorkBean.id = jsonObject.optString("id");
            // 内容
            publishHomeWorkBean.content = jsonObject.optString("content");
            // 标题
            publishHomeWorkBean.title = jsonObject.optString("title");

            // 浏览量
            publishHomeWorkBean.viewtotal = jsonObject.optString("viewtotal");
            // 操作手机
            publishHomeWorkBean.opermobile = jsonObject.optString("opermobile");
            // 回复总量
            publishHomeWorkBean.replytotal = jsonObject.optString("replytotal");
            // 操作时间
            publishHomeWorkBean.opertime = Util.strToDate(0,
                    jsonObject.optString("opertime"), "yyyy-MM-dd HH:mm", true);
            // 班级名字
            publishHomeWorkBean.cname = jsonObject.optString("cname");
            // 班级id
            publishHomeWorkBean.classid = jsonObject.optString("classid");
            // 发表人名字
            publishHomeWorkBean.opername = jsonObject.optString("opername");
            // 图片地址
            publishHomeWorkBean.url = jsonObject.optString("photourl");

            // 视频图片
            publishHomeWorkBean.videoimg = jsonObject.optString("videoimg");
            // 视频地址
            publishHomeWorkBean.videourl = jsonObject.optString("videourl");
            result.add(publishHomeWorkBean);
        }
        return result;
    }

    private void loadMoreData() {
        if (!loadingStatus) {
            loadingStatus = true;
            // Reuses the same request builder as refresh, with page left at whatever value the
            // base class holds.
            JSONObject request = getHomeWorkInfo().getJsonObject();
            LogUtil.i(TAG, request.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

                @Override
                public void onMySuccess(JSONObject response) {
                    loadingStatus = false;
                    hideMyProgress();
                    LogUtil.i(TAG, response.toString());
                    parserLoadMoreJson(response);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    hideMyProgress();
                    Util.toast(R.string.error_network_wrong);
                    // A network failure toasts and reports LOAD_MORE_DATA_FAIL.
                    myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);

                }

            });

        }
    }

    /**
     * 解析加载更多数据json
     */

    private void parserLoadMoreJson(JSONObject json) {
        try {
            String code = json.getString("code");
            if (!"0".equals(code)) {
                // Unlike refresh, a non-zero code here also shows a toast before reporting
                // failure.
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray announce = json.getJSONArray("body");
                List<PublishHomeWorkBean> result = parserItemJson(announce);
                // Rows go to the base class as LOAD_MORE_DATA_SUCCESS; an empty body sends
                // LOAD_ALL_DATA_SUCCESS instead, marking the end of the pages.
                if (result.size() > 0) {// 还有下一页的数据
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    // 发送消息给ui线程，没有可以加载的数据了
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取作业请求数据
     */
    private JsonRequest getHomeWorkInfo() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_HOMEWORK_LIST);
        // cid comes from the application object and sid from its current user.
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // Both a null and an empty courseId are sent as "", which stands for all courses.
        req.put("course_id", TextUtils.isEmpty(courseId) ? "" : courseId);// 为空表示全部课程
        // opertime is added only when a specific course is selected.
        if (!isShowAll) {
            req.put("opertime", currentSelectTime);
        }
        // The page number is sent as a string.
        req.put("currpage", "" + page);
        return req;
    }
}
