/*
 * Lets the user pick students enrolled in a course and returns them to the calling screen.
 * requestNetworkData first settles which course to show, taking it from saved preferences or else
 * from a cached or freshly fetched course list whose first entry becomes the default.
 * queryDataByServer then loads that course's students into the grid. Tapping a student toggles its
 * selection; in single-select mode the tap also returns at once, while multi-select waits for the
 * save button. A course picker started with request code 1 can switch the course, which reloads
 * the students.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.course.adapter.CourseStudentAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.util.ACache;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选课
 * <p>
 * 选择学生
 */
public class SelectCourseStudentActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = SelectCourseStudentActivity.class.getSimpleName();
    /**
     * Holds the last course-list response under TAG so the default course can be shown before the
     * network answers.
     */
    private ACache aCache;

    private List<StudentBean> studentList = new ArrayList<>();
    private CourseStudentAdapter adapter;
    private GridView gridview;

    private TextView tv_course;
    private String courseId; //课程ID
    private String courseName; //课程名称
    /**
     * Only the first entry is used, as the default course.
     */
    private List<CourseBean> mCourseList = new ArrayList<>(); //课程集合

    private boolean isMultiSelect = true; //是否多选
    /**
     * Any value of zero or less means no upper limit; -1 is also the default when the caller
     * passes none.
     */
    private int maxNum = -1; //最大数量
    /**
     * When false, the course row gets no click listener, so the course cannot be changed here.
     */
    private boolean enableSelectCourse = true; //允许选择课程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_gridview);
        initActivity();
    }

    protected void initData() {
        aCache = ACache.get(FileManagerUtil.getDataCache());

        // Defaults match the field initialisers. initView reads isMultiSelect and
        // enableSelectCourse, so these extras must be read before it runs.
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", true);
        maxNum = getIntent().getIntExtra("maxNum", -1);
        enableSelectCourse = getIntent().getBooleanExtra("enableSelectCourse", true);
    }

    protected void initView() {
        TextView tv_title = findViewById(R.id.tv_common_title);
        tv_title.setText("选择学生");

        gridview = findViewById(R.id.gridview);
        tv_course = findViewById(R.id.tv_class_name);
        tv_course.setText("课程");

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        // The save button appears only in multi-select mode; single-select returns directly from
        // onItemClick.
        if (isMultiSelect) {
            TextView tv_right = findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        findViewById(R.id.back).setOnClickListener(this);
        if (enableSelectCourse) {
            findViewById(R.id.ll_select_class).setOnClickListener(this); //选择社团课程
        }
    }


    @Override
    protected void requestNetworkData() {
        String cid = LemiApp.getInstance().getSharedPreferencesValues("KEY_COURSE_ID", ""); //社团ID
        String cname = LemiApp.getInstance().getSharedPreferencesValues("KEY_COURSE_NAME", ""); //社团名称
        LogUtil.i(TAG, "courseId=" + cid + ",courseName=" + cname);
        // Both the saved id and the saved name must be non-empty to skip the course-list request;
        // otherwise the course list is fetched first.
        if (!cid.isEmpty() && !cname.isEmpty()) {
            courseId = cid;
            courseName = cname;
            tv_course.setText(courseName);
            //查询
            queryDataByServer();
        } else {
            // Applies the cached list synchronously, so the course name shows at once and is
            // overwritten if the fresh response succeeds.
            loadLocalData();
            JSONObject requestParams = getCourseParams().getJsonObject();
            LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject json) {
                    LogUtil.d(TAG, "requestNetworkData: response=" + json);
                    try {
                        if ("0".equals(json.getString("code"))) {
                            // Only responses with code "0" are cached, so a failed reply never
                            // replaces a good cached list.
                            aCache.put(TAG, json);
                            doResult(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //查询
                    queryDataByServer();
                }

                @Override
                public void onMyError(VolleyError error) {
                    error.printStackTrace();
                    //查询
                    queryDataByServer();
                }
            });
        }
    }

    private JsonRequest getCourseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_FIVTY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    private void doResult(JSONObject json) {
        try {
            if ("0".equals(json.getString("code"))) {
                JSONArray body = json.getJSONArray("body");
                // Gson maps the body array straight into CourseBean objects, so field names come
                // from that class rather than from explicit keys.
                mCourseList = parseCourseItems(body, CourseBean.class);
                if (mCourseList != null && mCourseList.size() != 0) {
                    courseId = mCourseList.get(0).getId();
                    courseName = mCourseList.get(0).getName();
                    tv_course.setText(courseName);
                    // Saving the chosen course means the next opening takes the fast path in
                    // requestNetworkData and skips the course-list request.
                    LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_ID", courseId); //社团ID
                    LemiApp.getInstance().setSharedPreferencesValues("KEY_COURSE_NAME", courseName); //社团名称
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryDataByServer() {
        // Marks a load as in progress on the flag inherited from the base class before the request
        // goes out.
        loadFinish = false;
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject json) {
                LogUtil.d(TAG, "queryDataByServer: response=" + json);
                // Hides the progress shown by onActivityResult when switching course; the error
                // path hides it too.
                Util.hideProgress();
                // The old list is emptied before parsing, so a non-"0" code or an empty body ends
                // in the empty view rather than stale students.
                studentList.clear();
                try {
                    if ("0".equals(json.getString("code"))) {
                        if (json.has("body") && json.getJSONArray("body").length() >= 1) {
                            JSONArray ja = json.getJSONArray("body");
                            // Replaces the list object itself, so an existing adapter needs the
                            // bindData call in initData2GridView to see it.
                            studentList = parseStudentItems(ja);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, "student List size " + studentList.size());
                initData2GridView();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }


    private void initData2GridView() {
        if (loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.GONE);

        if (studentList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);

            // The adapter and the click listener are created on the first non-empty result only;
            // later results rebind the same adapter.
            if (adapter == null) {
                adapter = new CourseStudentAdapter(this, studentList);
                gridview.setAdapter(adapter);
                gridview.setOnItemClickListener(this);
            } else {
                adapter.bindData(studentList);
            }
        } else {
            // An empty result hides the grid, so no stale rows stay clickable.
            emptyView.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
        }
    }

    private void loadLocalData() {
        if (aCache.getAsJSONObject(TAG) != null) {
            JSONObject json = aCache.getAsJSONObject(TAG);
            doResult(json);
        }
    }

    private List<StudentBean> parseStudentItems(JSONArray ja) {
        List<StudentBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                // A non-object element throws, ending the loop; the students parsed before it are
                // still returned.
                JSONObject jo = ja.getJSONObject(i);

                StudentBean bean = new StudentBean();
                // optString yields an empty string for a missing key, so a student without "stuid"
                // still gets an entry with an empty id.
                bean.setId(jo.optString("stuid"));
                bean.setName(jo.optString("nickName"));
                bean.setClassid(jo.optString("classid"));
                bean.setClassName(jo.optString("cname"));

                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private List<CourseBean> parseCourseItems(JSONArray array, Class<CourseBean> className) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(className));
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // courseId picks which course's students are returned; it may be null when neither the
        // preferences nor a course list supplied one.
        req.put("id", courseId);
        req.put("check", "0");
        req.put("classid", "");
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                submitData2Back();
                break;
            case R.id.ll_select_class: //课程
                // Opens the course picker in single-select mode; its answer arrives in
                // onActivityResult under request code 1.
                Intent intent = new Intent(this, SelectSchoolCourseActivity2.class);
                intent.putExtra("isMultiSelect", false);
                intent.putExtra("isQueryClassCourse", false);
                intent.putExtra("isSelectCurrentYear", false);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    private void submitData2Back() {
        List<StudentBean> selectData = getSelectData();
        int selectCount = selectData.size();
        // Example: with maxNum 3 and four students ticked, a warning toast appears and nothing is
        // returned. With maxNum -1, any count above zero is accepted.
        if (maxNum > 0 && selectCount > maxNum) {
            Util.toast("最多可选择" + maxNum + "个");
        } else {
            if (selectCount > 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectData", new ArrayList(selectData));
                // Result code 1 with the "selectData" extra carries the selected students back to
                // the caller.
                setResult(1, intent);
                finish();
            } else {
                // Nothing selected: the screen stays open and prompts the user to choose a
                // student.
                Util.toast(getString(R.string.select_student));
            }
        }
    }

    private List<StudentBean> getSelectData() {
        List<StudentBean> ls = new ArrayList<>();
        // Selection lives on the beans themselves, so it is lost whenever queryDataByServer
        // replaces the list.
        for (StudentBean studentInfoBean : studentList) {
            if (studentInfoBean.isSelect())
                ls.add(studentInfoBean);
        }
        return ls;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns no data and is ignored.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    ArrayList<CourseBean> selectData = data.getParcelableArrayListExtra("selectData");
                    if (selectData == null || selectData.size() == 0)
                        return;
                    String cid = selectData.get(0).getId();
                    String cname = selectData.get(0).getName();
                    // Picking the course already shown does nothing; a different one updates the
                    // label, shows progress and reloads the students.
                    if (cid != null && !cid.equals(courseId)) {
                        courseId = cid;
                        courseName = cname;
                        tv_course.setText(courseName);
                        Util.showProgress(this, null);
                        queryDataByServer();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StudentBean entity = studentList.get(position);
        boolean isSelect = entity.isSelect();
        // Toggles the tapped student and redraws the grid so its selected state updates.
        if (isSelect) {
            studentList.get(position).setIsSelect(false);
        } else {
            studentList.get(position).setIsSelect(true);
        }
        adapter.notifyDataSetChanged();
        // In single-select mode the first tap selects one student and returns it at once through
        // the same checks as the save button.
        if (!isMultiSelect) {
            submitData2Back();
        }
    }

}
