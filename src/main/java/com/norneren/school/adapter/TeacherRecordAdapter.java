/*
 * Shows OA records as rows with the teacher, a title prefixed with 标题：, the content, the icon with
 * the default photo as fallback, and the operation time formatted as yyyy-MM-dd HH:mm:ss. Only the
 * positional convert binds anything.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.OABean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class TeacherRecordAdapter extends CommonAdapter<OABean> {

	public TeacherRecordAdapter(Context context, List<OABean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, OABean item) {
	}

	@Override
	public void convert(ViewHolder helper, OABean item, int position) {
		helper.setText(R.id.tv_teacher_name, item.getTeacher());
		// The label is concatenated, so a null name shows as the text null after it.
		helper.setText(R.id.tv_item_title, "标题： " + item.getName());
		helper.setText(R.id.tv_item_content, item.getContent());
		helper.setImageByParam(R.id.iv_teacher_head, item.getIcon(), 0, R.drawable.my_default_photo);
		helper.setText(R.id.tv_item_time, Util.strToDate(0,item.getOpertime(),"yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onItemClick(int rId, OABean data, int position) {

	}

}
