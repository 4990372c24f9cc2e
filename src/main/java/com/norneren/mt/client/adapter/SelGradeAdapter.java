/*
 * Supplies grade rows to a list view. Each row shows the grade name and a check image that is
 * visible only when that grade's isSelect is true. getView inflates a row once, caches its two
 * views in a ViewHolder stored as the row's tag, and rebinds recycled rows from the current list.
 * Selection state lives in the GradeBean objects, so callers change it there and then refresh the
 * adapter.
 */
package com.norneren.mt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.mibase.bean.GradeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级：年级名称，选中的行显示勾
 */
public class SelGradeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GradeBean> data = new ArrayList<GradeBean>();

	public SelGradeAdapter(Context context, List<GradeBean> data) {
		this.mInflater = LayoutInflater.from(context);
		if (data != null) {
			// Keeps the caller's list itself, not a copy. A null argument leaves the empty default
			// in place, so getCount never sees null.
			this.data = data;
		}
	}

	public void bindData(List<GradeBean> data) {
		// A null list becomes empty, so the list shows no rows instead of throwing.
		this.data = data == null ? new ArrayList<GradeBean>() : data;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sel_grade, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_grade_name);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_grade_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GradeBean bean = data.get(position);
		holder.tv_name.setText(bean.getGradeName() == null ? "" : bean.getGradeName());
		// Both visibilities must be set because a recycled row may still show the check from the
		// grade it displayed before.
		holder.iv_select.setVisibility(bean.isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		ImageView iv_select;
	}
}
