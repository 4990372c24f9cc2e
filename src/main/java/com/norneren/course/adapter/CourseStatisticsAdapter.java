/*
 * Binds each CourseBean into one row of a course list: name, teacher, schedule, place, round,
 * enrollment over capacity, a cover image and, when the adapter has no intent data, comment and
 * praise counts. The schedule text comes from the bean's work-time list. When that list is null or
 * empty, it comes from the bean's free-text time instead. WEEK turns a 1-based weekday number into
 * a label. Tapping the cover opens ImagePagerActivity with an image URL list derived from the
 * photo URL.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseWorkTimeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class CourseStatisticsAdapter extends CommonAdapter<CourseBean> {

	private String TAG = CourseStatisticsAdapter.class.getSimpleName();
	
	/**
	 * Labels are indexed 0 to 6, and callers subtract one from the 1-based weekday number, so 1
	 * maps to the first label and 7 to the last.
	 */
	private final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	
	public CourseStatisticsAdapter(Context context, List<CourseBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    //提供绑定item的数据
    @Override
	public void convert(ViewHolder helper, CourseBean item) {
		helper.setText(R.id.tv_course_name, item.getName());
		helper.setText(R.id.tv_course_teacher, "授课教师：" +item.getTeacherName());
		String week = "";
		// week stays empty unless getWeek is numeric and within 1..7, and it is used only by the
		// free-text branch below.
		if (Util.isNumberString(item.getWeek())) {
			int weekNum = Integer.parseInt(item.getWeek());
			if ((weekNum -1 ) > -1 && (weekNum -1)<7) {
				week = WEEK[weekNum -1];
			}
		}
		String time = "";
		//上课时间返回上课时间列表
		if (item.getWorkTimeBeanList() != null && item.getWorkTimeBeanList().size() > 0) {
			time = "上课时间：";
			List<CourseWorkTimeBean> workTimeBeanList = item.getWorkTimeBeanList();
			// Entries whose sortWeek is not numeric or falls outside 1..7 are skipped. Each kept
			// entry appends its label, a space, start-end and a full-width comma.
			for (CourseWorkTimeBean bean : workTimeBeanList) {
				if (!Util.isNumberString(bean.getSortWeek())) {
					continue;
				}
				int weekNum = Integer.parseInt(bean.getSortWeek());
				if ((weekNum -1 ) > -1 && (weekNum -1)<7) {
					time += WEEK[weekNum -1] + " " + bean.getStartTime() + "-" + bean.getEndTime() +"，";
				}
			}
			// Strips the separator left by the last appended entry. If every entry was skipped,
			// time stays as the bare label prefix.
			if (time.endsWith("，")) {
				time = time.substring(0, time.length() -1);
			}
		} else {
			//兼容上课时间返回字符串的情况，文本中没有周几时补上周几
			time = item.getTime();
			if (time == null) {
				time = "";
			}
			// Prepends the computed weekday only when the text contains none of the three weekday
			// words, so a text that already names a day is not given a second one.
			if (!time.contains("星期") && !time.contains("周") && !time.contains("礼拜")) {
				time = "上课时间：" + week + time;
			} else {
				time = "上课时间：" + time;
			}
		}
		
		helper.setText(R.id.tv_course_time, time);
		helper.setText(R.id.tv_course_place, "上课地点：" + item.getClass_place());
		helper.setText(R.id.tv_course_rounds, "当前轮次：" + mContext.getString(R.string.current_rounds, item.getRounds()));
		helper.setText(R.id.tv_course_count, "选课人数：" + item.getNum() + "/" + item.getMaxnum());
		// The cover path is built with the same "@70q.jpg" suffix that onItemClick passes to
		// Util.getImageOriginalList.
		helper.setImageByParam(R.id.iv_course_cover, Util.getSmallPath(item.getPhotourl(), "@70q.jpg"), 2, R.drawable.img_loading_bg);
		helper.setViewClickable(R.id.iv_course_cover);
		// Comment and praise are set only when getIntentData() returns null. An empty or null
		// value shows "0".
		if (getIntentData() == null) {
			if (TextUtils.isEmpty(item.getComment())) {
				helper.setText(R.id.tv_course_comment, "0");
			} else {
				helper.setText(R.id.tv_course_comment, item.getComment());
			}
			if (TextUtils.isEmpty(item.getPraise())) {
				helper.setText(R.id.tv_course_praise, "0");
			} else {
				helper.setText(R.id.tv_course_praise, item.getPraise());
			}
		}
	}
	
    //提供item点击事件的实现
    @Override
	public void onItemClick(int rId, CourseBean data, int position) {
        Intent intent = null;
        switch (rId) {
            case R.id.iv_course_cover: 
            	// With no photo URL there is nothing to page through, so the tap is only logged.
            	if (TextUtils.isEmpty(data.getPhotourl())) {
					LogUtil.d(TAG, "data.getPhotourl() = NULL");
					return;
				}
            	ArrayList<String> imageList = Util.getImageOriginalList(data.getPhotourl(), "@70q.jpg");
            	intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", imageList);
				mContext.startActivity(intent);
                break;
            
        }
    }
    
}
