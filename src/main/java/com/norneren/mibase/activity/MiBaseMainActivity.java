/*
 * Shows a fixed menu of six management entries in a ListView and opens the activity attached to
 * the tapped entry. initData fills the shared data list, initView binds it to a
 * SelectCourseMainAdapter, and requestNetworkData is empty, so the menu never changes.
 */
package com.norneren.mibase.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.course.activity.CourseHomeworkActivity2;
import com.norneren.course.activity.CourseOrderManagerActivity;
import com.norneren.course.adapter.SelectCourseMainAdapter;
import com.norneren.home.bean.QuickFunctionBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MiBaseMainActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = MiBaseMainActivity.class.getSimpleName();


    private ImageView back;
    private ListView listView;
    /**
     * The adapter keeps this list, so initData refills it in place rather than replacing it.
     */
    private List<QuickFunctionBean> data = new ArrayList<QuickFunctionBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_main);
        initActivity();
    }

    @Override
    protected void initData() {
        // Clearing first keeps entries from doubling if initData runs again. Each entry has an
        // empty first argument, a label, a target activity class and an icon; the last two open
        // course screens.
        data.clear();
        data.add(new QuickFunctionBean("", "部门管理", MiBaseDepartmentActivity.class, R.drawable.img_course_manager));
        data.add(new QuickFunctionBean("", "年级管理", MiBaseGradeActivity.class, R.drawable.img_course_statistics));
        data.add(new QuickFunctionBean("", "班级管理", MiBaseClassActivity.class, R.drawable.img_course_detail));
        data.add(new QuickFunctionBean("", "学期管理", MiBaseYearActivity.class, R.drawable.img_course_comment));
        data.add(new QuickFunctionBean("", "学科管理", CourseHomeworkActivity2.class, R.drawable.img_course_homework_manager));
        data.add(new QuickFunctionBean("", "升学管理", CourseOrderManagerActivity.class, R.drawable.img_course_order_name));


    }

    @Override
    protected void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // A non-empty "title" extra replaces the default select_course string; a missing or empty
        // extra keeps the default.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(getString(R.string.select_course));
        }
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listview);
        SelectCourseMainAdapter adapter = new SelectCourseMainAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void setListenerToView() {
        // Back is the only view wired to onClick, which in turn handles only the back id.
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);      //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position is adjusted by the header count. For example, with one header a tap at
        // 3 becomes data index 2, and a tap on the header becomes -1, which is ignored.
        position = position - listView.getHeaderViewsCount();
        if (position > -1) {
            QuickFunctionBean bean = data.get(position);
            LogUtil.d(TAG, "onItemClick:" + bean.getaClass());
            // Entries with a null class are logged but open nothing.
            if (bean.getaClass() != null) {
                startActivity(bean.getaClass());
            }
        }
    }
}
