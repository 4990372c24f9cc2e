/*
 * Lists LabelBean colors, each row showing a swatch painted from the bean's id, the bean's label
 * name, and a check mark for the selected entry. setSelectItem sets the public isSelect field so
 * only the given index is true and requests a redraw. getView reads that field on every bind and
 * recycles rows through a tag-held ViewHolder.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.home.bean.LabelBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 颜色选择列表：每项显示色块（id 为颜色值）和颜色名称，选中的一项打勾。
 */
public class SelectColorAdapter extends BaseAdapter {

	private Context context;
	private List<LabelBean> data;

	public SelectColorAdapter(Context context, List<LabelBean> data) {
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
	 * Marks only the given color as selected and redraws the list.
	 */
	public void setSelectItem(int position) {
		// A position outside the list matches no index, so every check mark is cleared.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).isSelect = (i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_color, parent, false);
			holder.v_color = convertView.findViewById(R.id.v_color);
			holder.tv_color_name = (TextView) convertView.findViewById(R.id.tv_color_name);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LabelBean bean = data.get(position);
		// Color.parseColor throws IllegalArgumentException when id is not a parseable color
		// string, so every bean's id must hold one.
		holder.v_color.setBackgroundColor(Color.parseColor(bean.id));
		holder.tv_color_name.setText(bean.labelname);
		// INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
		// shift when the selection moves.
		holder.iv_select.setVisibility(bean.isSelect ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		View v_color;
		TextView tv_color_name;
		ImageView iv_select;
	}
}
