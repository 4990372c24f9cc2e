/*
 * Feeds a photo grid from the shared Bimp.tempSelectBitmapList, so the list and Bimp.max are
 * global state read here and changed elsewhere. Cells 0 to size-1 show photos and cell size shows
 * the add button; with 9 photos there is no add cell. update runs a background counter that posts
 * refresh messages to a main-thread handler, because notifyDataSetChanged must run on the UI
 * thread.
 */
package com.teltaria.mt.circle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaria.mxteacher.gardener.R;

import cc.leme.jf.photo.util.Bimp;

/**
 * The grid of photos chosen for upload (Bimp.tempSelectBitmapList), with a trailing add cell while
 * fewer than 9 are chosen. Photos of pathType "0" are bitmaps in memory, of "1" URLs.
 */
public class GridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    public GridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        options = Util.getListviewDisplayImageOptions();
    }

    /** Brings Bimp.max up to the number of chosen photos, refreshing the grid on the way. */
    public void update() {
        new Thread(new Runnable() {
            public void run() {
                // Each step of Bimp.max posts a refresh. A last message is sent after the loop so
                // the grid refreshes even when no step was needed.
                while (Bimp.max != Bimp.tempSelectBitmapList.size()) {
                    Bimp.max += 1;
                    handler.sendEmptyMessage(1);
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };

    public int getCount() {
        // Example: 3 photos give 4 cells (three photos plus the add cell), while 9 photos give 9
        // cells.
        if (Bimp.tempSelectBitmapList.size() == 9) {
            return 9;
        }
        return Bimp.tempSelectBitmapList.size() + 1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
        }
        image = (ImageView) convertView.findViewById(R.id.item_grida_image);
        Util.setImageViewWight(image, 4, 1.0f);
        // Only reachable with fewer than 9 photos, because only then does getCount add one cell
        // past the list.
        if (position == Bimp.tempSelectBitmapList.size()) {
            image.setImageResource(R.drawable.addphoto);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String type = Bimp.tempSelectBitmapList.get(position).pathType;
            // pathType is compared as text: "0" draws the in-memory bitmap, and "1" loads the path
            // through ImageLoader with the shared options.
            if ("0".equals(type)) {
                image.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
            } else if ("1".equals(type)) {
                ImageLoader.getInstance().displayImage(Bimp.tempSelectBitmapList.get(position).getImagePath(), image, options);
            }
        }
        return convertView;
    }
}
