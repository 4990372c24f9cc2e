/*
 * Shows the courses received in the "data" Parcelable extra through CourseStatisticsBarAdapter.
 * Base-class hooks load the list, set the title and list view, and wire the back button.
 */
package com.norneren.course.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.base.LemeBaseActivity;
import com.norneren.course.adapter.CourseStatisticsBarAdapter;
import com.norneren.course.bean.CourseBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课统计图：课程统计列表传来的课程（extra "data"），每门课一条横条，按已报人数/最大人数画出。
 */
public class CourseStatisticsBarActivity extends LemeBaseActivity {
    private List<CourseBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_statistics_bar);
        initActivity();
    }

    @Override
    protected void initData() {
        data = getIntent().getParcelableArrayListExtra("data");
        // A missing extra becomes an empty list, so once this has run the adapter is never given
        // null and simply shows no rows.
        if (data == null) {
            data = new ArrayList<CourseBean>();
        }
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.course_statistics_bar);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(new CourseStatisticsBarAdapter(this, data));
    }

    @Override
    protected void setListenerToView() {
        setBackEvent(R.id.back);
    }
}
