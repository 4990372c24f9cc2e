/*
 * Shows one row per class with its name and homework counts in six header-style columns, all set
 * to 14sp on each bind. The second column is hidden, so although getCount0 is written into it,
 * only the class name and counts 1 to 4 are visible. Each null value becomes an empty string so
 * recycled rows never keep stale numbers.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.ClassHomeworkBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 班级作业管理适配器
 */
public class HomeworkSubmitClassAdapter extends CommonAdapter<ClassHomeworkBean>
{
	public HomeworkSubmitClassAdapter(Context context, List<ClassHomeworkBean> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, ClassHomeworkBean item)
	{
		TextView tv_head_0 = helper.getView(R.id.tv_head_0);
		TextView tv_head_1 = helper.getView(R.id.tv_head_1);
		TextView tv_head_2 = helper.getView(R.id.tv_head_2);
		TextView tv_head_3 = helper.getView(R.id.tv_head_3);
		TextView tv_head_4 = helper.getView(R.id.tv_head_4);
		TextView tv_head_5 = helper.getView(R.id.tv_head_5);

		// Hidden on every bind, so no row ever shows the second column even after recycling.
		tv_head_1.setVisibility(View.GONE);
		tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		tv_head_0.setText(item.getClassName() == null?"":item.getClassName());
		tv_head_1.setText(item.getCount0() == null?"":item.getCount0());
		tv_head_2.setText(item.getCount1() == null?"":item.getCount1());
		tv_head_3.setText(item.getCount2() == null?"":item.getCount2());
		tv_head_4.setText(item.getCount3() == null?"":item.getCount3());
		tv_head_5.setText(item.getCount4() == null?"":item.getCount4());
	}

	@Override
	public void onItemClick(int rId, ClassHomeworkBean data, int position)
	{

	}
}
