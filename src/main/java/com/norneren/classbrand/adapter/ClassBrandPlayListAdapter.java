/*
 * Lists devices with a name, a mode label, an offline or online word, the last heartbeat time and
 * divider views that mark the first and last rows. Both mode label lists are read once from a
 * DeviceDataProvider in the constructor. Which name and which label list are used depends on
 * whether sname is empty.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.DeviceDataProvider;
import com.norneren.classbrand.bean.DeviceBean;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LabelBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class ClassBrandPlayListAdapter extends CommonAdapter<DeviceBean> {

	private List<LabelBean> modeBanpaiData;
	
	private List<LabelBean> modeXiaopaiData;

	public ClassBrandPlayListAdapter(Context context, List<DeviceBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		// These empty lists are replaced right after by the provider's lists.
		modeBanpaiData = new ArrayList<>();
		modeXiaopaiData = new ArrayList<>();
		DeviceDataProvider provider = new DeviceDataProvider();
		modeBanpaiData = provider.getModeBanpaiData();
		modeXiaopaiData = provider.getModeXiaopaiData();
	}

	@Override
	public void convert(ViewHolder helper, DeviceBean item) {}

	@Override
	public void convert(ViewHolder helper, DeviceBean item, int position) {
		// An empty or null sname uses cname with the Banpai labels; otherwise sname with the
		// Xiaopai labels.
		if(TextUtils.isEmpty(item.getSname())){
			helper.setText(R.id.tv_class_name, item.getCname());
			helper.setText(R.id.tv_mode, getBanModelName(item.getModel()));
		} else {
			helper.setText(R.id.tv_class_name, item.getSname());
			helper.setText(R.id.tv_mode, getXiaoModelName(item.getModel()));
		}
		
		// Only status "1" reads offline; any other value, null included, reads online.
		if(("1").equals(item.getStatus())){
			helper.setText(R.id.tv_state, "离线");
		} else {
			helper.setText(R.id.tv_state, "在线");
		}
		
		String date = Util.strToDate(0, item.getHeartbeat(), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_update_time, date);
		
		// Row 0 shows the first divider and hides the last, even when it is the only row; other
		// rows show the last divider only at count - 1.
		if(position == 0){ // 第一位
			helper.setGone(R.id.v_first_driver, true);
			helper.setGone(R.id.v_last_driver, false);
		} else { // 不是第1位
			helper.setGone(R.id.v_first_driver, false);
			int count = getCount();
			if(position ==  (count - 1)) { 
				helper.setGone(R.id.v_last_driver, true);
			} else {
				helper.setGone(R.id.v_last_driver, false);
			}
		}
	}

	/**
	 * Mode is 1-based: "2" gives index 1, the second label; text that is not a number, "0", or a
	 * value past the list's end gives "".
	 */
	private String getBanModelName(String mode) {
		int modeIndex = -1;
		if (Util.isNumberString(mode)) {
			modeIndex = Integer.parseInt(mode) - 1;
		}

		return (modeIndex > -1 && modeIndex < modeBanpaiData.size()) ? modeBanpaiData.get(modeIndex).labelname : "";
	}
	
	private String getXiaoModelName(String model) {
		int modeIndex = -1;
		if (Util.isNumberString(model)) {
			modeIndex = Integer.parseInt(model) - 1;
		}

		return (modeIndex > -1 && modeIndex < modeXiaopaiData.size()) ? modeXiaopaiData.get(modeIndex).labelname : "";
	}

	/**
	 * Empty, so no view in a row handles taps.
	 */
	@Override
	public void onItemClick(int rId, DeviceBean data, int position) {}

}
