/*
 * Binds one student's course attendance rows: course name, teacher, course time and sign-in time,
 * each formatted through a string resource and hidden when empty. It reads the same bean type as
 * the class summary list, but shows the record's opertime instead of the counts. No click
 * handling.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.course.bean.CourseAttendanceBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseAttendanceOfStudentAdapter extends CommonAdapter<CourseAttendanceBean> {

    public CourseAttendanceOfStudentAdapter(Context context, List<CourseAttendanceBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CourseAttendanceBean item) {
        TextView tv_course_name = (TextView) helper.getView(R.id.tv_course_name);
        TextView tv_course_teacher = (TextView) helper.getView(R.id.tv_course_teacher);
        TextView tv_course_time = (TextView) helper.getView(R.id.tv_course_time);
        TextView tv_course_sign_time = (TextView) helper.getView(R.id.tv_course_sign_time);

        // Visibility is set in both branches, so a reused row view does not keep a previous item's
        // hidden state.
        if (!TextUtils.isEmpty(item.getName())) {
            tv_course_name.setVisibility(View.VISIBLE);
            tv_course_name.setText(item.getName());
        } else {
            tv_course_name.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getTname())) {
            tv_course_teacher.setVisibility(View.VISIBLE);
            tv_course_teacher.setText(mContext.getResources().getString(R.string.course_teacher, item.getTname()));
        } else {
            tv_course_teacher.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getTime())) {
            tv_course_time.setVisibility(View.VISIBLE);
            tv_course_time.setText(mContext.getResources().getString(R.string.course_time, item.getTime()));
        } else {
            tv_course_time.setVisibility(View.GONE);
        }

        // opertime goes into course_sign_time exactly as received, without the Util.strToDate
        // conversion used by the other adapters.
        if (!TextUtils.isEmpty(item.getOpertime())) {
            tv_course_sign_time.setVisibility(View.VISIBLE);
            tv_course_sign_time.setText(mContext.getResources().getString(R.string.course_sign_time, item.getOpertime()));
        } else {
            tv_course_sign_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int rId, CourseAttendanceBean data, int position) {

    }
}
