/*
 * Lists local videos in a plain BaseAdapter using the view-holder pattern. Each row shows the
 * path, size and type text and loads a thumbnail from a local file through the shared Universal
 * Image Loader instance.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.school.bean.LocalVideoEntity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowLocalVideoAdapter extends BaseAdapter {

    private Context context;
    private List<LocalVideoEntity> data;
    private int resourceId;
    private ImageLoader imageLoader;
    /**
     * Display options come from Util and are used for every thumbnail load.
     */
    private DisplayImageOptions options;
    public ShowLocalVideoAdapter(Context context, List<LocalVideoEntity> list, int resId) {
        this.context = context;
        this.data = list;
        this.resourceId = resId;
        imageLoader = ImageLoader.getInstance();
        options = com.norneren.client.util.Util.getListviewDisplayImageOptions();
    }

    /**
     * Row count follows the list given to the constructor, which the adapter keeps without
     * copying.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Gives null for every position, so callers must get entities from the list they passed in.
     */
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the four views only for a new row; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.show_video_path = (TextView) convertView.findViewById(R.id.tv_video_path);
            viewHolder.video_thumbnail_im = (ImageView) convertView.findViewById(R.id.iv_video_thumbnail);
            viewHolder.show_video_size = (TextView) convertView.findViewById(R.id.tv_video_size);
            viewHolder.show_video_type = (TextView) convertView.findViewById(R.id.tv_video_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LocalVideoEntity localVideoEntity = data.get(position);
        // Null or empty fields become "" so that setText and the image URI never see null.
        String videoPath = TextUtils.isEmpty(localVideoEntity.getVideoPath())?"":localVideoEntity.getVideoPath();
        String type = TextUtils.isEmpty(localVideoEntity.getType())?"":localVideoEntity.getType();
        String videoSize = TextUtils.isEmpty(localVideoEntity.getVideoSize())?"":localVideoEntity.getVideoSize();
        String thumb_str = TextUtils.isEmpty(localVideoEntity.getVideoThumbnail())?"":localVideoEntity.getVideoThumbnail();
        imageLoader.displayImage("file://"+thumb_str,viewHolder.video_thumbnail_im,options);
        viewHolder.show_video_path.setText(videoPath);
        viewHolder.show_video_size.setText(videoSize);
        viewHolder.show_video_type.setText(type);
        return convertView;
    }

    /**
     * Caches the row's child views so getView does not search for them on every bind.
     */
    class ViewHolder {
        TextView show_video_path;//本地视频路径
        ImageView video_thumbnail_im;
        TextView show_video_type;
        TextView show_video_size;
    }
}
