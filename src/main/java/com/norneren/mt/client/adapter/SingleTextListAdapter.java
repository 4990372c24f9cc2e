/*
 * Adapter for plain one-line lists: each string in data becomes one row whose only TextView shows
 * it. Rows are inflated once and reused through a ViewHolder kept in the view tag. bindData swaps
 * the list and refreshes, and getData returns that same list so a click position can be mapped
 * back to its text.
 */
package com.norneren.mt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 只有一行文字的列表（下拉选择学年、状态、年级等）
 */
public class SingleTextListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> data = new ArrayList<String>();

	public SingleTextListAdapter(Context context, List<String> data) {
		this.mInflater = LayoutInflater.from(context);
		if (data != null) {
			this.data = data;
		}
	}

	public void bindData(List<String> data) {
		// Null is replaced by an empty list, so getCount returns 0 instead of throwing.
		this.data = data == null ? new ArrayList<String>() : data;
		notifyDataSetChanged();
	}

	public List<String> getData() {
		return data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated. A recycled row reuses the TextView found the first time,
		// which avoids a lookup on every scroll.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_single_text_list, parent, false);
			holder = new ViewHolder();
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_single_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_text.setText(data.get(position));
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_text;
	}
}
