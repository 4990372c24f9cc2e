/*
 * Binds each CourseStudentBorrowBean into an SMS log row: class, message content, calling teacher,
 * receiver, a formatted time and a send status. A null field shows a not-set placeholder after its
 * label. The isShowClass flag, changed through setIsShowClass, shows or hides the class line in
 * every row.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseStudentBorrowBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 学生借读短信列表
 */
public class CourseStudentBorrowListAdapter extends CommonAdapter<CourseStudentBorrowBean> {

	/**控制班级是否显示*/
	private boolean isShowClass = true;
	
	public CourseStudentBorrowListAdapter(Context context, List<CourseStudentBorrowBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	public void setIsShowClass(boolean isShowClass) {
		this.isShowClass = isShowClass;
		// Refreshes at once, so every visible row re-runs convert with the new flag.
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder helper, CourseStudentBorrowBean item) {
		TextView tv_class_name = helper.getView(R.id.tv_class_name);
		TextView tv_sms_content = helper.getView(R.id.tv_sms_content);
		TextView tv_teacher_name = helper.getView(R.id.tv_teacher_name);
		TextView tv_receive = helper.getView(R.id.tv_receive);
		TextView tv_time = helper.getView(R.id.tv_time);
		TextView tv_status = helper.getView(R.id.tv_status);
		
		//判断班级是否显示
		if (isShowClass) {
			tv_class_name.setVisibility(View.VISIBLE);
		} else {
			tv_class_name.setVisibility(View.GONE);
		}
		
		tv_class_name.setText(item.getClassName() == null ? "班级：未设置" : "班级：" + item.getClassName());
		tv_sms_content.setText(item.getContent() == null ? "短信内容：未设置" : "短信内容："+ item.getContent());
		tv_teacher_name.setText(item.getManagerName() == null ? "调用老师：未设置" : "调用老师：" + item.getManagerName());
		tv_receive.setText(item.getTeacherName() == null ? "短信接收：未设置" : "短信接收：" + item.getTeacherName());
		// The time string is passed to Util.strToDate with the "yyyy-MM-dd HH:mm:ss" pattern, and
		// its result is shown after the time label.
		String time = Util.strToDate(0, item.getTime(), "yyyy-MM-dd HH:mm:ss", false);
		tv_time.setText("时间：" + time);
		// Status "1" shows as unsent in light red and "0" as sent in blue. Any other value,
		// including null, clears the text. Calling equals on the literal means a null status does
		// not throw.
		if ("1".equals(item.getStatus())) {
			tv_status.setText("未发送");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.red_light));
		} else if ("0".equals(item.getStatus())) {
			tv_status.setText("已发送");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.common_blue));
		} else {
			tv_status.setText("");
		}
	}

	@Override
	public void onItemClick(int rId, CourseStudentBorrowBean data, int position) {

	}
}
