/*
 * Binds one points-history row per map entry: the reformatted "opertime", the "content" text, and
 * "num" followed by the localized points label.
 */
package com.norneren.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.HashMap;
import java.util.List;

public class IntegralAdapter extends CommonAdapter<HashMap<String, String>> {
	
	public IntegralAdapter(Context context, List<HashMap<String, String>> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {	
		String time = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, time);
		helper.setText(R.id.tv_more_money, item.get("content"));
		// "num" is concatenated as-is, so a missing key shows "null" before the label.
		helper.setText(R.id.tv_more_detail_money, item.get("num")+mContext.getString(R.string.point));
		
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
	}
}
