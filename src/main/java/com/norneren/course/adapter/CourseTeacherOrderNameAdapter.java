/*
 * Binds each CourseTeacherOrderNameBean into a sign-in summary row showing the teacher's name and
 * a sign-in count followed by a count unit. A null name shows as empty, and a null count shows as
 * zero.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.CourseTeacherOrderNameBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 教师——选课签到——签到列表
 */
public class CourseTeacherOrderNameAdapter extends CommonAdapter<CourseTeacherOrderNameBean> {

	public CourseTeacherOrderNameAdapter(Context context, List<CourseTeacherOrderNameBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, CourseTeacherOrderNameBean item) {
		TextView tv_teacher_name = helper.getView(R.id.tv_teacher_name);
		TextView tv_count = helper.getView(R.id.tv_count);
		
		tv_teacher_name.setText(item.getTeacherName() == null ? "" : item.getTeacherName());
		// Only null is replaced. Any other value, even an empty string, is shown as returned,
		// followed by the unit.
		tv_count.setText(item.getSignCunt() == null ? "0次" : item.getSignCunt() + "次");
	}

	@Override
	public void onItemClick(int rId, CourseTeacherOrderNameBean data, int position) {
		
	}

}
