/*
 * Shows friend search results held as string maps, each row giving a name, circular photo, a flag
 * chosen by "type", and either an already-friend label or an add button chosen by "status". The
 * add button opens JoinFriendActivity for a result, passing the row's fields, so the constructor's
 * context must be an Activity. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.norneren.mt.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.activity.JoinFriendActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendResultAdapter extends BaseAdapter {
	/**
	 * Each map is read by the keys "name", "photourl", "type", "status", "id", "mobile" and
	 * "address"; a missing key reads as null.
	 */
	private ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	private Context context;
	private DisplayImageOptions options;
	public SearchFriendResultAdapter(Context context, ArrayList<HashMap<String, String>> result) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_friend_result, null);
			vh = new ViewHolder();
			vh.image = (ImageView) convertView.findViewById(R.id.iv_friend);
			vh.friendname = (TextView) convertView.findViewById(R.id.tv_friend);
			vh.tvIsFriend = (TextView) convertView.findViewById(R.id.item_tv_isfriend);
			vh.teacher_flag = (ImageView)convertView.findViewById(R.id.iv_teacher);
			vh.btnAdd = (Button) convertView.findViewById(R.id.item_btn_add);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// Each time a row is reused, the image loader's memory cache is emptied before
			// rebinding.
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		final HashMap<String, String> itemMap = result.get(position);
		vh.friendname.setText(itemMap.get("name") != null ? itemMap.get("name") : "");
		String url = itemMap.get("photourl");
		// A URL of 10 characters or fewer is treated as no photo.
		if (url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, vh.image, options);
		} else {
			// Cancels any pending load for this view and shows the empty-URI image or none.
			ImageLoader.getInstance().displayImage(null, vh.image, options);
		}
		// Written as "2".equals(...) so a missing type hides the flag instead of throwing.
		if("2".equals(itemMap.get("type"))){
			vh.teacher_flag.setVisibility(View.VISIBLE);
		}else{
			vh.teacher_flag.setVisibility(View.GONE);
		}
		// Status "1" shows the label and hides the button; any other value, null included, shows
		// the button.
		if("1".equals(itemMap.get("status"))){
			vh.btnAdd.setVisibility(View.GONE);
			vh.tvIsFriend.setVisibility(View.VISIBLE);
		}else{
			vh.btnAdd.setVisibility(View.VISIBLE);
			vh.tvIsFriend.setVisibility(View.GONE);
			// A new listener is set on each bind, capturing this row's map, so a recycled button
			// opens the right user.
			vh.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The cast to Activity throws ClassCastException for any other context;
					// request code 300 is what the host activity's onActivityResult receives.
					Intent intent = new Intent(context, JoinFriendActivity.class);
					intent.putExtra("id", itemMap.get("id"));
					// The "friendid" extra is filled from the "mobile" key, not from "id".
					intent.putExtra("friendid", itemMap.get("mobile"));
					intent.putExtra("friendName", itemMap.get("name"));
					intent.putExtra("mPhotourl", itemMap.get("photourl"));
					intent.putExtra("type", itemMap.get("type"));
					intent.putExtra("address", itemMap.get("address"));
					((Activity) context).startActivityForResult(intent, 300);
					((Activity) context).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView friendname;
		public ImageView teacher_flag;
		public TextView tvIsFriend;
		public Button btnAdd;
	}


}
