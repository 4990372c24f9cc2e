/*
 * Lists school courses as selectable tiles showing the course name, teacher and enrollment over
 * capacity. Selection lives in each CourseBean's isSelect flag, and convert paints selected tiles
 * with white text on a red shape. setCheck changes the flag at a position, first clearing all
 * items when isMultiSelect is false. setIsMultiSelect only changes the mode for later setCheck
 * calls and does not redraw.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.course.bean.CourseBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 选择全校课程列表
 */
public class SelectSchoolCourseAdapter extends CommonAdapter<CourseBean> {

	/**当前列表是否为多选模式，false为单选*/
	private boolean isMultiSelect = false;
	
	public SelectSchoolCourseAdapter(Context context, List<CourseBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	public void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;
	}

	@Override
	public void convert(ViewHolder helper, CourseBean item) {
		LinearLayout ll_item = helper.getView(R.id.ll_item);
		TextView tv_sign_txt = helper.getView(R.id.tv_sign_txt);
		TextView tv_sign_time = helper.getView(R.id.tv_sign_time);
		
		tv_sign_txt.setText(item.getName());
		tv_sign_time.setText(item.getTeacherName() + "-" + item.getNum() + "/" + item.getMaxnum());
		
		// Text colors and background are set in both branches, so recycled views match the item's
		// current state.
		if (item.isSelect()) {
			tv_sign_txt.setTextColor(mContext.getResources().getColor(R.color.white));
			tv_sign_time.setTextColor(mContext.getResources().getColor(R.color.white));
			ll_item.setBackgroundResource(R.drawable.shape_my_lable_solid_red);
		} else {
			tv_sign_txt.setTextColor(mContext.getResources().getColor(R.color.listview_content_text_color));
			tv_sign_time.setTextColor(mContext.getResources().getColor(R.color.listview_content_text_color));
			ll_item.setBackgroundResource(R.drawable.home_public_grwoth_dairy_black_shape);
		}
	}

	@Override
	public void onItemClick(int rId, CourseBean data, int position) {
		
	}
	
	/**
	 * 设置选中项
	 * @param position
	 */
	public void setCheck(int position){   
        List<CourseBean> mDatas = getDatas();
        // A null or empty list, or a position outside 0..size-1, leaves every flag unchanged.
        if (mDatas == null || mDatas.size() == 0) {
        	return;
        }
        if (position < 0 || position > mDatas.size()-1) {
			return; 
		}
        if (!isMultiSelect) { //如果是单选模式，首先将所有的项的isSelect都设置为false，然后设置当前项
        	for (int i = 0; i < mDatas.size(); i++) {
				mDatas.get(i).setIsSelect(false);
			}
        	bindData(mDatas);
		}
        CourseBean bean = mDatas.get(position);
        boolean isSelect = bean.isSelect();
        // The value read here is taken after any reset. In multi-select mode a tap toggles the
        // item. In single-select mode the flag was just cleared, so the tapped item always ends
        // selected. For example, tapping the already selected item 2 clears all flags, reads false
        // and sets item 2 back to true.
        if (isSelect) {
        	mDatas.get(position).setIsSelect(false);
        } else {
        	mDatas.get(position).setIsSelect(true);
		}
        
        bindData(mDatas);
    }
	
}
