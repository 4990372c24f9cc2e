/*
 * Binds course attendance summary rows: course name, teacher, time, planned total, actual count
 * and absences. Each value is formatted with its own string resource and hidden when empty, so a
 * row shows only the values the bean provides. No click handling.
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

public class CourseAttendanceListAdapter extends CommonAdapter<CourseAttendanceBean> {

    public CourseAttendanceListAdapter(Context context, List<CourseAttendanceBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CourseAttendanceBean item) {
        TextView tv_course_name = (TextView) helper.getView(R.id.tv_course_name);
        TextView tv_course_teacher = (TextView) helper.getView(R.id.tv_course_teacher);
        TextView tv_course_time = (TextView) helper.getView(R.id.tv_course_time);
        TextView tv_course_total = (TextView) helper.getView(R.id.tv_course_total);
        TextView tv_course_real = (TextView) helper.getView(R.id.tv_course_real);
        TextView tv_course_absent = (TextView) helper.getView(R.id.tv_course_absent);

        // Every field sets its visibility in both branches, so a reused row view never keeps the
        // hidden state left by an earlier item.
        if (!TextUtils.isEmpty(item.getName())) {
            tv_course_name.setVisibility(View.VISIBLE);
            tv_course_name.setText(item.getName());
        } else {
            tv_course_name.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getTname())) {
            tv_course_teacher.setVisibility(View.VISIBLE);
            // The teacher name is the format argument of course_teacher; time and the three counts
            // follow the same pattern with their own resources.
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

        // Counts arrive as strings, so an empty string hides the field while "0" is still shown.
        if (!TextUtils.isEmpty(item.getMaxnum())) {
            tv_course_total.setVisibility(View.VISIBLE);
            tv_course_total.setText(mContext.getResources().getString(R.string.course_total, item.getMaxnum()));
        } else {
            tv_course_total.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getNum())) {
            tv_course_real.setVisibility(View.VISIBLE);
            tv_course_real.setText(mContext.getResources().getString(R.string.course_real, item.getNum()));
        } else {
            tv_course_real.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getAbsent())) {
            tv_course_absent.setVisibility(View.VISIBLE);
            tv_course_absent.setText(mContext.getResources().getString(R.string.course_absent, item.getAbsent()));
        } else {
            tv_course_absent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int rId, CourseAttendanceBean data, int position) {

    }
}
