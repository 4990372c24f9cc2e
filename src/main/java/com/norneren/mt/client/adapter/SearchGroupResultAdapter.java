/*
 * Shows group search results from string maps, each row giving a circular photo plus the
 * "groupname" and "introduction" texts. Rows are recycled through a ViewHolder kept in the view
 * tag, and every bind overwrites each field so no value carries over from the row's previous item.
 */
package com.norneren.mt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGroupResultAdapter extends BaseAdapter{
	/**
	 * Replaced by the constructor's list, which is kept by reference and never changed here.
	 */
	private ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	private Context context;
	private DisplayImageOptions options;
	public SearchGroupResultAdapter(Context context, ArrayList<HashMap<String, String>> result) {
		super();
		this.context = context;
		this.result = result;
		this.options=ImageUtil.initImageOptions(new CircleBitmapDisplayer(),0);
	}
	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_search_result, null);
			vh = new ViewHolder();
			vh.image = (ImageView) convertView.findViewById(R.id.iv_photo);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.intro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// Each time a row is reused, the image loader's memory cache is emptied before
			// rebinding.
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		HashMap<String, String> itemMap = result.get(position);
		// A missing name or introduction becomes an empty string, so text from a recycled row is
		// always overwritten.
		vh.name.setText(itemMap.get("groupname") != null ? itemMap.get("groupname") : "");
		vh.intro.setText(itemMap.get("introduction") != null ? itemMap.get("introduction") : "");
		String url = itemMap.get("photourl");
		// A null URL, or one of 10 characters or fewer, cancels any pending load and clears the
		// image, so the previous group's photo does not remain.
		if (url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, vh.image, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(vh.image);
			vh.image.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView intro;
	}
}
