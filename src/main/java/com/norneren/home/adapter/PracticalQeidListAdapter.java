/*
 * Renders a list of GradeQeidBean names in which one row is styled as selected. selectItem
 * rewrites every bean's select flag so only the chosen index is true, then triggers a redraw.
 * getView then styles each row from that flag and recycles rows through a ViewHolder kept in the
 * view tag. The adapter works on the caller's list and beans directly, so flag changes are visible
 * to anyone else holding them.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norneren.home.bean.GradeQeidBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 评价要素一级列表：选中的一项高亮，其余为普通样式。
 */
public class PracticalQeidListAdapter extends BaseAdapter {

	private Context context;
	private List<GradeQeidBean> data;

	public PracticalQeidListAdapter(Context context, List<GradeQeidBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Selects only the given group and redraws the list.
	 */
	public void selectItem(int position) {
		// An index outside 0..size-1 matches no row and leaves every item unselected; for example,
		// selectItem(-1) clears the highlight.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setIsSelect(i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_practical_qeid_list, parent, false);
			holder.tv_qename = (TextView) convertView.findViewById(R.id.tv_qename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GradeQeidBean bean = data.get(position);
		holder.tv_qename.setText(bean.getQename() == null ? "" : bean.getQename());
		// Both branches set the text color and the background, because a recycled row may still
		// carry the other state's styling.
		if (bean.isSelect()) {
			holder.tv_qename.setTextColor(Color.parseColor("#2f9bf2"));
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			holder.tv_qename.setTextColor(Color.parseColor("#666666"));
			convertView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_qename;
	}
}
