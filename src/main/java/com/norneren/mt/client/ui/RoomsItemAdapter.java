/*
 * List adapter for group rooms that shows each room's name, its id and a circular avatar. setRooms
 * replaces the list reference without notifying, so callers must call notifyDataSetChanged
 * afterwards, while add notifies by itself. Rows are recycled through a ViewHolder stored in each
 * row's tag.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.mt.client.service.RoomBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomsItemAdapter extends BaseAdapter {
	
	private Context context;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private  LayoutInflater inflater;
	private List<RoomBean> rooms=new ArrayList<RoomBean>();
	
	public RoomsItemAdapter(Context context){
		this.context=context;
		
		//初始化图片
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.v5_0_1_widget_default_head);
			
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<RoomBean> getRooms() {
		return rooms;
	}

	public void add(RoomBean roomBean){
		rooms.add(roomBean);
		this.notifyDataSetChanged();
	}

	public void setRooms(List<RoomBean> rooms) {
		this.rooms = rooms;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return rooms==null ? 0 : rooms.size();
	}
	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rooms_item, null);
			vh = new ViewHolder();
			
			vh.image = (ImageView) convertView.findViewById(R.id.iv_groupphoto);
			vh.groupname = (TextView) convertView.findViewById(R.id.tv_groupname);
			vh.groupid = (TextView) convertView.findViewById(R.id.tv_groupid);
			convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            // When a row is recycled, the image loader's memory cache is cleared before the row is
            // reused.
            imageLoader.clearMemoryCache();
        }
		
		vh.groupname.setText(rooms.get(position).getName());
		// The id line is the group id label string followed directly by the raw id.
		vh.groupid.setText(context.getString(R.string.group_id_m)+rooms.get(position).getId());
		
		String url=rooms.get(position).getPhotourl();
		// Only URLs longer than 10 characters are loaded. For any other value the image view
		// shows the default head.
		if(url!=null && url.length()>10){
			ImageLoader.getInstance().displayImage(url, vh.image, options);
		} else {
			// Cancels any load still pending for this reused image view, so a late image from the
			// row's previous room cannot replace the default head.
			ImageLoader.getInstance().cancelDisplayTask(vh.image);
			vh.image.setImageResource(R.drawable.v5_0_1_widget_default_head);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView image;
		public TextView groupname;
		public TextView groupid;
	}

}
