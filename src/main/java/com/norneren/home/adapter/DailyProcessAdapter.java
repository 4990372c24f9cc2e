/*
 * Binds each entry's title into the tv_content text view of its row; no other field is shown, and
 * item clicks do nothing.
 */
package com.norneren.home.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.SecurityManagementBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class DailyProcessAdapter extends CommonAdapter<SecurityManagementBean> {
	private String type;

	public DailyProcessAdapter(Context context, List<SecurityManagementBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, SecurityManagementBean item) {
		helper.setText(R.id.tv_content, item.getTitle());

	}

	@Override
	public void onItemClick(int rId, SecurityManagementBean data, int position) {
	}
}
