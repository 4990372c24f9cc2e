/*
 * Binds each GradeItemQeidBean to a row that shows only its q2 name, with the time view always
 * hidden and item clicks left empty.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.GradeItemQeidBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 
 * 说明：实训考勤适配器menu按项目考勤
 * 
 */
public class PracticalItemQeidAdapter extends CommonAdapter<GradeItemQeidBean> {

	public PracticalItemQeidAdapter(Context context, List<GradeItemQeidBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, GradeItemQeidBean item) {
		TextView tv_sign_txt = (TextView) helper.getView(R.id.tv_sign_txt);
		TextView tv_sign_time = (TextView) helper.getView(R.id.tv_sign_time);
		tv_sign_txt.setText(item.getQ2name());
		// The time view is hidden on every bind, so a recycled row never shows it.
		tv_sign_time.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(int rId, GradeItemQeidBean data, int position) {}
}
