/*
 * Shows GroupAlbumPhoto entries as photo tiles, reusing the item_album layout but hiding its name
 * text so only the image appears. The image is fetched by URL through the shared ImageLoader with
 * options built once in the constructor. The list given to the constructor is kept by reference,
 * so the add, remove, clear and addAll helpers change the caller's list, and each one calls
 * notifyDataSetChanged so the view redraws.
 */
package com.norneren.mt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.GroupAlbumPhoto;

import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoAdapter extends BaseAdapter {
	private List<GroupAlbumPhoto> groupAlbumPhotoList = new ArrayList<GroupAlbumPhoto>();
	private Context context;
	/**
	 * Captured from Util.screenWidth at construction only.
	 */
	private int screenWight = 0;
	private DisplayImageOptions options;
	
	public AlbumPhotoAdapter(Context context,List<GroupAlbumPhoto> groupAlbumPhotosList){
		this.groupAlbumPhotoList = groupAlbumPhotosList;
		this.context = context;
		this.screenWight = Util.screenWidth;
		options = ImageUtil.initImageOptions(
				null,R.drawable.rc_default_img_text);
	}	
	@Override
	public int getCount() {
		return groupAlbumPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupAlbumPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in the tag, so inflation and lookups happen
		// only for new rows.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_album,null);
			holder.iv=(ImageView)convertView.findViewById(R.id.iv_photo);
			holder.tv=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Tiles are shorter than album tiles: a third of the screen width less 60 pixels, e.g.
		// 1080 / 3 - 60 = 300.
		int width = screenWight/3 - 60;
		holder.iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width));
		
		String url = groupAlbumPhotoList.get(position).getPhotourl();
		ImageLoader.getInstance().displayImage(url, holder.iv, options);
		// The shared layout's name text is hidden on every bind, because this adapter has no
		// caption to put there.
		holder.tv.setVisibility(View.GONE);
		
		return convertView;
	}
	
	public void clear() {
		groupAlbumPhotoList.clear();
		notifyDataSetChanged();
	}
	public void add(GroupAlbumPhoto groupAlbumPhoto) {
		groupAlbumPhotoList.add(groupAlbumPhoto);
		notifyDataSetChanged();
	}

	public void remove(GroupAlbumPhoto groupAlbumPhoto) {
		groupAlbumPhotoList.remove(groupAlbumPhoto);
		notifyDataSetChanged();
	}

	/**
	 * Index-based removal; an index outside 0..size-1 throws IndexOutOfBoundsException, whereas
	 * remove(GroupAlbumPhoto) simply does nothing when no equal element exists.
	 */
	public void remove(int position) {
		groupAlbumPhotoList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Appends the given photos in their order after the current ones; a null list throws
	 * NullPointerException.
	 */
	public void addAll(List<GroupAlbumPhoto> groupAlbumPhoto) {
		groupAlbumPhotoList.addAll(groupAlbumPhoto);
		notifyDataSetChanged();
	}
	class ViewHolder{
		ImageView iv ;
		TextView tv ;
	}

}
