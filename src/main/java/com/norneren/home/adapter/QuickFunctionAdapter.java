/*
 * Binds each quick-bar function to a cell with an icon resource, a name and a red-dot indicator.
 * The dot's visibility comes from the bean's hasMessage flag.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.QuickFunctionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/***
 *
 * 快捷栏功能
 */

public class QuickFunctionAdapter extends CommonAdapter<QuickFunctionBean> {

	@SuppressWarnings("unused")
	private String TAG = QuickFunctionAdapter.class.getSimpleName();

	public QuickFunctionAdapter(Context context, List<QuickFunctionBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, QuickFunctionBean item) {

		helper.setImageResource(R.id.iv_quick_img, item.getResId());
		helper.setText(R.id.tv_quick_txt, item.getName());
		ImageView iv_message = (ImageView) helper.getView(R.id.iv_message);
		// Both branches set the visibility. A reused cell would otherwise keep the dot from the
		// function it showed before.
		if (item.isHasMessage()) {
			iv_message.setVisibility(View.VISIBLE);
		} else {
			iv_message.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(int rId, QuickFunctionBean data, int position) {
	}
}
