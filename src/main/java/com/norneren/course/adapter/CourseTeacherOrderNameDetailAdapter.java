/*
 * Binds each CourseTeacherOrderNameBean into a sign-in detail row. It reuses the teacher-name and
 * count view ids: the first shows the course name and the second the operation time.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.CourseTeacherOrderNameBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 教师——选课签到——签到明细
 */
public class CourseTeacherOrderNameDetailAdapter extends CommonAdapter<CourseTeacherOrderNameBean> {

	public CourseTeacherOrderNameDetailAdapter(Context context, List<CourseTeacherOrderNameBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, CourseTeacherOrderNameBean item) {
		TextView tv_teacher_name = helper.getView(R.id.tv_teacher_name);
		TextView tv_count = helper.getView(R.id.tv_count);
		
		tv_teacher_name.setText(item.getCourseName() == null ? "" : item.getCourseName());
		// Uses the three-argument Util.strToDate with a null pattern, unlike the four-argument
		// call used for SMS times. The text is whatever that overload returns for getOpertime.
		tv_count.setText(Util.strToDate(0, item.getOpertime(), null));
	}

	@Override
	public void onItemClick(int rId, CourseTeacherOrderNameBean data, int position) {
		
	}

}
