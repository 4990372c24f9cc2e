/*
 * Shows each physical-exercise project as one text row, hiding the state view and falling back to
 * "未设置" (not set) when the name is null.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.LiteracyProjectBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 体育锻炼适配器
 */
public class ExerciseConstitutionAdapter extends CommonAdapter<LiteracyProjectBean>
{
	public ExerciseConstitutionAdapter(Context context, List<LiteracyProjectBean> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, LiteracyProjectBean item)
	{
		TextView tv_state   = helper.getView(R.id.tv_state);
		TextView tv_content = helper.getView(R.id.tv_content);

		tv_state.setVisibility(View.GONE);
		// Only null triggers the fallback; an empty name is shown as an empty row.
		tv_content.setText(item.getName() == null ? "未设置" : item.getName());
	}

	@Override
	public void onItemClick(int rId, LiteracyProjectBean data, int position)
	{

	}
}
