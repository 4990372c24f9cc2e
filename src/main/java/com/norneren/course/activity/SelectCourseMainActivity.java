/*
 * Shows the course module's start screen: a grid of function tiles, each opening another screen
 * when tapped. initData builds the tile list and leaves some tiles out depending on the user's
 * role and school id. initView then hands that same list to the grid adapter, so a tile's grid
 * position is its index in data. Opening the screen also empties the shared data cache. The time
 * the page is visible is reported to analytics from onResume and onPause.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.home.adapter.QuickFunctionAdapter;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.util.ACache;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Used both as the log tag and as the suffix of the analytics page and event name.
     */
    private String TAG = SelectCourseMainActivity.class.getSimpleName();
    private ImageView back;
    private GridView gridView;
    /**
     * Tile list read by both the grid adapter and onItemClick, so both must see the same order for
     * a tapped position to open the right screen.
     */
    private List<QuickFunctionBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_main);
        // Runs before initView, so the list is already filled when the adapter is given it.
        initData();
        initView();
        /*缓存清除，选课*/
        ACache aCache = ACache.get(FileManagerUtil.getDataCache());
        // The student picker caches its course list under its own key in this same cache
        // directory, so clearing here makes it fall back to a fresh request the next time it has
        // no saved course.
        if (aCache != null) {
            aCache.clear();
        }
    }

    private void initData() {
        // Clearing first keeps a repeated call from adding every tile twice.
        data.clear();
        data.add(new QuickFunctionBean("", "课程申请",
                CourseApplyListActivity.class, R.drawable.img_course_apply));
        data.add(new QuickFunctionBean("", "课程管理",
                SelectCourseListActivity.class, R.drawable.img_course_manager));
        // The sign-up management tile exists only for users with the class-management role, which
        // shifts the index of every tile after it.
        if(LemiApp.getInstance().isClassManageRoles()){
            data.add(new QuickFunctionBean("", "报名管理",
                    CourseSignUpManageActivity.class, R.drawable.img_course_sign_up_manage));
        }
        data.add(new QuickFunctionBean("", "选课统计",
                CourseStatisticsActivity.class, R.drawable.img_course_statistics));
        // attendance management is hidden for this one school id
        if(!"13351".equals(LemiApp.getInstance().getMy().getSid()))
            data.add(new QuickFunctionBean("", "考勤管理",
                    CourseAttendanceListActivity.class, R.drawable.img_course_detail));

        data.add(new QuickFunctionBean("", "评价管理",
                CourseCommentActivity.class, R.drawable.img_course_comment));
        data.add(new QuickFunctionBean("", "作业管理",
                CourseHomeworkActivity2.class, R.drawable.img_course_homework_manager));
        data.add(new QuickFunctionBean("", "成果展示",
                CourseResultActivity.class, R.drawable.img_course_result));

        data.add(new QuickFunctionBean("", "点名管理",
                CourseOrderManagerActivity.class, R.drawable.img_course_order_name));

        data.add(new QuickFunctionBean("", "教师考勤统计",
                CourseTeacherOrderNameActivity.class, R.drawable.img_course_teacher_order_name));

        data.add(new QuickFunctionBean("", "服务效果",
                CourseServerResultActivity.class, R.drawable.img_course_server));

        data.add(new QuickFunctionBean("", "社团质量",
                CourseQualityActivity.class, R.drawable.img_course_quality));

        data.add(new QuickFunctionBean("", "社团教案",
                CoursePPTFileActivity.class, R.drawable.img_course_ppt));

        data.add(new QuickFunctionBean("", "精品课程",
                CourseExcellentApplyListActivity.class, R.drawable.img_course_excellent_apply));

        data.add(new QuickFunctionBean("", "老师通讯录",
                CourseTeacherListActivity.class, R.drawable.img_course_contant));

        data.add(new QuickFunctionBean("", "学生调用",
                CourseStudentBorrowListActivity.class, R.drawable.img_course_student_borrow));

        data.add(new QuickFunctionBean("", "社团课程表",
                CourseSyllabusActivity.class, R.drawable.img_course_syllabus));
    }

    private void initView() {
        TextView tv_common_title = findViewById(R.id.tv_common_title);
        // A caller may pass a title; when it is missing or empty, the default course-selection
        // string is shown.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(getString(R.string.select_course));
        }

        back = findViewById(R.id.back);
        gridView = findViewById(R.id.gridView);
        QuickFunctionAdapter adapter = new QuickFunctionAdapter(this, data, R.layout.item_quick_model2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        back.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Called right after finish so the closing screen slides out left-to-right, the
                // reverse of the opening animation used in onItemClick.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Page start here is paired with page end in onPause under the same name, so the pair
        // measures each visible stretch; an event is also counted on every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes data directly. For a user without the management role,
        // position 2 is the statistics tile rather than sign-up management.
        QuickFunctionBean service = data.get(position);
        LogUtil.d(TAG, "onItemClick:" + service.getaClass());
        // Only tiles with a target class start a screen; the tile's label is passed on as the
        // "title" extra.
        if (service.getaClass() != null) {
            Intent intent = new Intent(this, service.getaClass());
            if (service.getName() != null)
                intent.putExtra("title", service.getName());
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }
}
