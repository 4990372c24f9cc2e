/*
 * Binds a list of GroupAlbum records to album tiles, each showing the album's photo through the
 * shared ImageLoader with the album name beneath it. The list passed to the constructor is kept by
 * reference, so clear, add, both remove overloads and addAll change the caller's list as well, and
 * each of them calls notifyDataSetChanged so the attached view redraws.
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

import cc.leme.jf.client.model.GroupAlbum;

import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	private List<GroupAlbum> groupAlbums = new ArrayList<GroupAlbum>();
	private Context context;
	/**
	 * Read from Util.screenWidth once, in the constructor; later changes to that value do not
	 * reach this adapter.
	 */
	private int screenWight = 0;
	private DisplayImageOptions options;
	
	public AlbumAdapter(Context context,List<GroupAlbum> groupAlbums){
		this.groupAlbums = groupAlbums;
		this.context = context;
		this.screenWight = Util.screenWidth;
		// Built once and shared by every row, with no custom displayer and the rc_default_img_text
		// drawable.
		options = ImageUtil.initImageOptions(
				null,R.drawable.rc_default_img_text);
	}	
	@Override
	public int getCount() {
		return groupAlbums.size();
	}

	@Override
	public Object getItem(int position) {
		return groupAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates item_album only when no recycled row is supplied; otherwise the holder kept in
		// the tag gives the same two child views without another findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_album,null);
			holder.iv=(ImageView)convertView.findViewById(R.id.iv_photo);
			holder.tv=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Image height is half the screen width less 45 pixels, e.g. 1080 / 2 - 45 = 495, while
		// the width fills the row.
		int width = screenWight/2 - 45;

		holder.iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width));
		
		String url = groupAlbums.get(position).getPhotourl();
		ImageLoader.getInstance().displayImage(url, holder.iv, options);
		String titleString = groupAlbums.get(position).getAlbumname();
		holder.tv.setText(titleString);
		
		return convertView;
	}
	
	public void clear() {
		groupAlbums.clear();
		notifyDataSetChanged();
	}
	public void add(GroupAlbum groupalbums) {
		groupAlbums.add(groupalbums);
		notifyDataSetChanged();
	}

	public void remove(GroupAlbum groupalbums) {
		groupAlbums.remove(groupalbums);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index, unlike remove(GroupAlbum), which removes the first equal element; an index
	 * outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		groupAlbums.remove(position);
		notifyDataSetChanged();
	}

	public void addAll(List<GroupAlbum> groupalbums) {
		groupAlbums.addAll(groupalbums);
		notifyDataSetChanged();
	}
	class ViewHolder{
		ImageView iv ;
		TextView tv ;
	}

}
