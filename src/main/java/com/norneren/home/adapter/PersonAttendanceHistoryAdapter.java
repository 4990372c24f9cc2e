/*
 * Shows one personal attendance record per row: the formatted operation time, the location, and a
 * label for the attendance type.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.PersonAttendanceBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 说明：个人考勤历史
 * 
 */
public class PersonAttendanceHistoryAdapter extends CommonAdapter<PersonAttendanceBean> {

	public PersonAttendanceHistoryAdapter(Context context, List<PersonAttendanceBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, PersonAttendanceBean item) {

		String address;
		// A null location is shown as an empty string.
		if (item.getLocation() == null) {
			address = "";
		} else {
			address = item.getLocation();
		}
		// The operation time is formatted to the yyyy-MM-dd HH:mm pattern by Util.strToDate.
		String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true);
		TextView tv_item0 = (TextView) helper.getView(R.id.tv_item0);
		TextView tv_item1 = (TextView) helper.getView(R.id.tv_item1);
		TextView tv_item2 = (TextView) helper.getView(R.id.tv_item2);

		tv_item0.setText(time);
		tv_item1.setText(address);

		String type = item.getAttendtype();
		// Types "0", "1" and "2" map to the not-signed, normal and late labels. Any other value,
		// null included, shows the unknown label.
		if ("0".equals(type)) {
			tv_item2.setText("未签到");
		} else if ("1".equals(type)) {
			tv_item2.setText("正常");
		} else if ("2".equals(type)) {
			tv_item2.setText("迟到");
		} else {
			tv_item2.setText("未知");
		}

	}

	@Override
	public void onItemClick(int rId, PersonAttendanceBean data, int position) {

	}
}
