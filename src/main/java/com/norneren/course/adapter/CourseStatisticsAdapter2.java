/*
 * Binds each CourseBean into a four-column table row showing course name, maximum enrollment,
 * current enrollment and praise, in that order. Each column is forced to 14sp, and a null value
 * shows as empty text. The row's background is set to a pressed-state selector drawable on every
 * bind. The click handler reacts only to the cover image id: if a photo URL is present, it opens
 * ImagePagerActivity with the derived URL list.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class CourseStatisticsAdapter2 extends CommonAdapter<CourseBean> {

	private String TAG = CourseStatisticsAdapter2.class.getSimpleName();
	
	public CourseStatisticsAdapter2(Context context, List<CourseBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    //提供绑定item的数据
    @Override
	public void convert(ViewHolder helper, CourseBean item) {
    	TextView tv_head_0 = helper.getView(R.id.tv_head_0);
    	TextView tv_head_1 = helper.getView(R.id.tv_head_1);
    	TextView tv_head_2 = helper.getView(R.id.tv_head_2);
    	TextView tv_head_3 = helper.getView(R.id.tv_head_3);
    	
    	// Text size is set in code on each bind, in scaled pixels, so every column renders at 14sp
    	// whatever size the layout declares.
    	tv_head_0.setText(item.getName() == null ? "" : item.getName());
    	tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	tv_head_1.setText(item.getMaxnum() == null ? "" : item.getMaxnum());
    	tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	tv_head_2.setText(item.getNum() == null ? "" : item.getNum());
    	tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	tv_head_3.setText(item.getPraise() == null  ? "" : item.getPraise());
    	tv_head_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	LinearLayout ll_parent = helper.getView(R.id.ll_parent);
    	ll_parent.setBackgroundResource(R.drawable.selector_common_press);
	}
	
    //提供item点击事件的实现
    @Override
	public void onItemClick(int rId, CourseBean data, int position) {
        Intent intent = null;
        switch (rId) {
            case R.id.iv_course_cover: 
            	// A null or empty photo URL ends the click with only a debug log.
            	if (TextUtils.isEmpty(data.getPhotourl())) {
					LogUtil.d(TAG, "data.getPhotourl() = NULL");
					return;
				}
            	// The list built from the photo URL and the "@70q.jpg" suffix is handed to the
            	// pager under the "image_urls" extra.
            	ArrayList<String> imageList = Util.getImageOriginalList(data.getPhotourl(), "@70q.jpg");
            	intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", imageList);
				mContext.startActivity(intent);
                break;
        }
    }
}
