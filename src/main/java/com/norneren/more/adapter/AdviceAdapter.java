/*
 * Binds one list row per map entry: time and content come from the entry, while the photo and name
 * always come from the signed-in user held by LemiApp. Every row therefore shows the same author.
 */
package com.norneren.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.HashMap;
import java.util.List;

public class AdviceAdapter extends CommonAdapter<HashMap<String, String>> {
	
	public AdviceAdapter(Context context, List<HashMap<String, String>> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		// The "opertime" string is reformatted using the pattern "yyyy-MM-dd HH:mm:ss".
		String time = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, time);
		helper.setText(R.id.tv_content, item.get("content"));
		helper.setCircleImageByUrl(R.id.myphoto, Util.getSmallPath(LemiApp.getInstance().getMy().getCphotourl(),null));
		helper.setText(R.id.tv_opername, LemiApp.getInstance().getMy().getUserName());
		
	}

	/**
	 * Row clicks are ignored.
	 */
	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
	}
}
