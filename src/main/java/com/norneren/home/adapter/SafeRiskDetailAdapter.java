/*
 * Binds the entries of a report's detail thread into rows: avatar, name, content, formatted time,
 * an optional reply block and an optional photo. Row clicks do nothing.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.CommonBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 安全隐患详情适配器
 */
public class SafeRiskDetailAdapter extends CommonAdapter2<CommonBean> {

	public SafeRiskDetailAdapter(Context context, List<CommonBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, CommonBean item) {

		// 设置头像
		helper.setCircleImageByUrl(R.id.iv_head, item.getIcon());

		// 设置姓名
		helper.setText(R.id.tv_name, item.getName());

		// 设置内容
		helper.setText(R.id.tv_content, item.getContent());

		// 设置显示时间
		String time = Util.strToDate(0, item.getOpertime(), null, true);
		helper.setText(R.id.tv_time, time);

		// 设置回复内容
		LinearLayout ll_reply_content = (LinearLayout) helper.getView(R.id.ll_reply_content);
		// The reply block is shown only when both the reply name and the reply content are
		// non-empty; if either is missing, the block is hidden.
		if (TextUtils.isEmpty(item.getReplyname()) || TextUtils.isEmpty(item.getReplycontent())) {
			ll_reply_content.setVisibility(View.GONE);
		} else {
			ll_reply_content.setVisibility(View.VISIBLE);
			helper.setText(R.id.tv_reply_name, item.getReplyname());
			helper.setText(R.id.tv_reply_content, item.getReplycontent());
		}

		// 图片
		if (!TextUtils.isEmpty(item.getPhotourl())) {
			// The photo is loaded only when a URL is present; the flag passed to setGone follows
			// the same check.
			helper.setGone(R.id.iv_photo, true);
			helper.setImageByUrl(R.id.iv_photo, item.getPhotourl());
		} else {
			helper.setGone(R.id.iv_photo, false);
		}
	}

	/**
	 * Left empty, so taps on row views have no effect here.
	 */
	@Override
	public void onItemClick(
			int rId,
			CommonBean data,
			int position) {

	}
}
