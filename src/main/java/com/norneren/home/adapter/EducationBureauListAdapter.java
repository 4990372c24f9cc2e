/*
 * Binds research-study items to list rows with a cover image, a title and a publish date. When the
 * cover URL is empty the image view is hidden; otherwise ImageLoader loads the cover with the
 * shared list display options.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.EducationBureauBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 教研需要学习的内容的适配
 */
public class EducationBureauListAdapter extends CommonAdapter<EducationBureauBean>
{
	public EducationBureauListAdapter(Context context, List<EducationBureauBean> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, EducationBureauBean item)
	{
		ImageView iv_photo = helper.getView(R.id.iv_photo);
		TextView  tv_title = helper.getView(R.id.tv_title);
		TextView  tv_time  = helper.getView(R.id.tv_time);

		if (TextUtils.isEmpty(item.getCover())){
			iv_photo.setVisibility(View.GONE);
		}else{
			// Visibility is set in both branches so that a recycled row that hid its image for an
			// item without a cover shows it again.
			iv_photo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getCover(), iv_photo, Util.getListviewDisplayImageOptions());
		}

		// A null or empty title or date becomes an empty string, which also clears text left over
		// from a recycled row.
		tv_title.setText(TextUtils.isEmpty(item.getShowtitle())?"":item.getShowtitle());
		tv_time.setText(TextUtils.isEmpty(item.getPubdate())?"":item.getPubdate());
	}

	@Override
	public void onItemClick(int rId, EducationBureauBean data, int position)
	{

	}
}
