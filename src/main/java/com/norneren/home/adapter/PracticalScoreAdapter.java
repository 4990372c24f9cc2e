/*
 * Shows label names on a white background for the label whose id is "0" and on color #e6f3f8 for
 * every other id, null included.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.LabelBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class PracticalScoreAdapter extends CommonAdapter<LabelBean> {

	public PracticalScoreAdapter(Context context, List<LabelBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, LabelBean item) {
		TextView tv_name = (TextView) helper.getView(R.id.tv_name);
		tv_name.setText(item.labelname);
		// The background is set on both branches, so a recycled row never keeps the previous
		// label's color.
		if("0".equals(item.id)){
			tv_name.setBackgroundColor(Color.WHITE);
		}else{
			tv_name.setBackgroundColor(Color.parseColor("#e6f3f8"));
		}
	}

	@Override
	public void onItemClick(int rId, LabelBean data, int position) {

	}
}
