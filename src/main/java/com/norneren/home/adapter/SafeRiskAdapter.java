/*
 * Binds reported items that carry a handling status into list rows through the shared
 * CommonAdapter helper. convert fills the avatar, name, content, formatted time, reply count, a
 * status label and a photo grid. onItemClick forwards taps on the delete icon to the Callback
 * given to setCallback.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.CommonBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SafeRiskAdapter extends CommonAdapter<CommonBean> {

	public SafeRiskAdapter(Context context, List<CommonBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, final CommonBean item) {

		// 设置头像
		helper.setCircleImageByUrl(R.id.iv_head, item.getIcon());
		// 设置姓名
		helper.setText(R.id.tv_name, item.getName());
		// 设置内容
		helper.setText(R.id.tv_content, item.getContent());
		// 设置显示时间
		String time = Util.strToDate(0, item.getOpertime(), null, true);
		helper.setText(R.id.tv_time, time);
		// A null reply total shows "0"; any other value, an empty string included, is shown as it
		// is.
		String comment_count = "";
		if (item.getReplytotal() == null) {
			comment_count = "0";
		} else {
			comment_count = item.getReplytotal();
		}
		helper.setText(R.id.tv_comment_count, comment_count);

		String status = "";
		// Status "0" shows a pending label in red_light, and "1" a handled label in
		// listview_content_text_color; any other value, null included, leaves status empty and
		// hides the label.
		int color = mContext.getResources().getColor(R.color.red_light);
		if ("0".equals(item.getStatus())) {
			status = "待处理";
		} else if ("1".equals(item.getStatus())) {
			status = "已处理";
			color = mContext.getResources().getColor(R.color.listview_content_text_color);
		}
		TextView tv_status = (TextView) helper.getView(R.id.tv_status);
		if (!TextUtils.isEmpty(status)) {
			tv_status.setVisibility(View.VISIBLE);
			tv_status.setText(status);
			tv_status.setTextColor(color);
		} else {
			tv_status.setVisibility(View.GONE);
		}

		// Marks the delete icon clickable; taps on it come back through onItemClick below with rId
		// iv_delete.
		helper.setViewClickable(R.id.iv_delete);

		// 设置照片
		LinearLayout include_photos = (LinearLayout) helper.getView(R.id.include_photos);
		// The whole photo URL string goes to ImageView9Event, which builds the photos inside
		// include_photos; a null or empty string hides that area.
		if (!TextUtils.isEmpty(item.getPhotourl())) {
			include_photos.setVisibility(View.VISIBLE);
			ImageView9Event event = new ImageView9Event(mContext, include_photos, item.getPhotourl());
			event.init9ImageView();
		} else {
			include_photos.setVisibility(View.GONE);
		}
	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onItemClick(int rId, CommonBean data, int position) {
		switch (rId) {
		case R.id.iv_delete:
			// With no callback set, delete taps are ignored.
			if (callback != null) {
				callback.onDeleteItem(data, position);
			}
			break;

		}
	}

	public interface Callback {
		void onDeleteItem(CommonBean data, int position);
	}
}
