/*
 * Feeds a list view of per-person cells: each row shows a circular photo loaded asynchronously
 * through the shared image loader and a name label whose background colour is picked from a state
 * code. Rows are read from the caller's list by position. Each inflated row caches its two child
 * views in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.leme.jf.view.CircleImageView;

import com.norneren.client.util.Util;
import com.norneren.home.bean.AttendanceDetailsBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttendanceDetailsAdapter extends BaseAdapter {

	private List<AttendanceDetailsBean> data;
	private Context context;
	private int resourceId;
	/**
	 * The loader instance and display options are fetched once in the constructor and reused by
	 * every getView call.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AttendanceDetailsAdapter(Context context, List<AttendanceDetailsBean> data, int resourceId) {
		this.context = context;
		this.resourceId = resourceId;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A null convertView means a fresh row; otherwise the holder attached at inflation is
		// reused, so the layout given as resourceId must contain both iv_photo and tv_show_name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.tv_show_name = (TextView) convertView.findViewById(R.id.tv_show_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendanceDetailsBean attendanceDetailsBean = data.get(position);
		String photourl = attendanceDetailsBean.getPhotourl();
		String name = TextUtils.isEmpty(attendanceDetailsBean.getName()) ? "" : attendanceDetailsBean.getName();
		// An empty or null state falls back to "3", so such a row gets the same background as
		// state 3; a code outside 1 to 6 sets no background here.
		String state = TextUtils.isEmpty(attendanceDetailsBean.getState()) ? "3" : attendanceDetailsBean.getState();
		// The photo URL is rewritten by Util.getSmallPath with a fixed suffix before it is handed
		// to the loader.
		photourl = Util.getSmallPath(photourl, "@300w_300h_0e_100sh.jpg");
		viewHolder.tv_show_name.setText(name);
		if (state.equals("1")) {
			viewHolder.tv_show_name.setBackgroundColor(Color.parseColor("#d53e3e"));
		} else if (state.equals("2")) {
			viewHolder.tv_show_name.setBackgroundColor(Color.parseColor("#c851c9"));
		} else if (state.equals("3")) {
			viewHolder.tv_show_name.setBackgroundColor(Color.parseColor("#32aaf6"));
		} else if (state.equals("4")) {
			viewHolder.tv_show_name.setBackgroundColor(Color.parseColor("#d5b33e"));
		} else if (state.equals("5")) {
			viewHolder.tv_show_name.setBackgroundColor(Color.parseColor("#c1c1c1"));
		} else if (state.equals("6")) {
			viewHolder.tv_show_name.setBackgroundColor(Color.parseColor("#ff7600"));
		}

		imageLoader.displayImage(photourl, viewHolder.iv_photo, options);
		return convertView;
	}

	final static class ViewHolder {
		CircleImageView iv_photo;
		TextView tv_show_name;
	}
}
