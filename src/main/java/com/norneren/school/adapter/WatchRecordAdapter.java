/*
 * Shows OA records with the person, name, teacher, icon and time. The name and teacher fields get
 * labels only when the adapter's intent data is study.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.OABean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class WatchRecordAdapter extends CommonAdapter<OABean> {

	public WatchRecordAdapter(Context context, List<OABean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, OABean item) {
	}

	@Override
	public void convert(ViewHolder helper, OABean item, int position) {
		helper.setText(R.id.tv_teacher_name, item.getPeople());
		// The constant-first equals sends null intent data to the else branch, where the name and
		// teacher are shown bare. In the study branch a null value still appears as null after its
		// label.
		if ("study".equals(getIntentData())) {
			helper.setText(R.id.tv_item_title, "题目： " + item.getName());
		    helper.setText(R.id.tv_item_content, "任课老师： " + item.getTeacher());
		} else {
			helper.setText(R.id.tv_item_title, item.getName());
		    helper.setText(R.id.tv_item_content, item.getTeacher());
		}
		helper.setImageByParam(R.id.iv_teacher_head, item.getIcon(), 0, R.drawable.my_default_photo);
		helper.setText(R.id.tv_item_time, Util.strToDate(0,item.getOpertime(),"yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onItemClick(int rId, OABean data, int position) {

	}

}
