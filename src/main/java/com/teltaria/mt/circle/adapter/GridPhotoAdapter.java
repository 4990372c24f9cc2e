/*
 * Shows a grid of photo URLs in which each cell's image has a height equal to the computed column
 * width, overlaid by a toggle for picking photos. getView reuses cells through a ViewHolder tag,
 * loads a resized image with ImageLoader and tags the toggle and choose button with the position.
 * In audit mode every toggle takes its checked state from setCheck. Toggle taps are passed to the
 * OnItemClickListener along with the cell's choose button. setCanAudit, setCheck and bindData each
 * trigger a redraw.
 */
package com.teltaria.mt.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册adapter
 */
public class GridPhotoAdapter extends BaseAdapter {

    final String TAG = GridPhotoAdapter.class.getSimpleName();
    /**
     * The displayed list. The constructor and bindData replace it by reference, and getData
     * returns this same list.
     */
    ArrayList<String> data = new ArrayList<String>();
    private Context mContext;
    private boolean canAudit = false;
    /**
     * Applied to every toggle at once in audit mode, not per photo.
     */
    private boolean setCheck = true;
    private OnItemClickListener mOnItemClickListener;
    private int width;

    public GridPhotoAdapter(Context context, ArrayList<String> data, boolean canAudit, int columns) {
        mContext = context;
        this.data = data;
        this.canAudit = canAudit;
        // Column width in px is the screen width minus a 10 dp gap between columns, split evenly.
        // For example, with 1080 px width, screenDip 480 and 3 columns, the gaps are 2*10*480/160
        // = 60 and the width is (1080 - 60) / 3 = 340.
        this.width = (Util.screenWidth - (columns - 1) * 10 * Util.screenDip / 160) / columns;
        LogUtil.i(TAG, "numColumns=" + columns + ",width=" + width);
    }

    public void setCanAudit(boolean canAudit) {
        this.canAudit = canAudit;
        notifyDataSetChanged();
    }

    public void setCheck(boolean setCheck) {
        this.setCheck = setCheck;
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

    public ArrayList<String> getData() {
        return data;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classbrand_album_audit, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_show_photo);
            viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            viewHolder.choosetoggle = (Button) convertView.findViewById(R.id.btn_choosed);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image and the toggle both get a height equal to width, so the toggle covers the
        // whole image.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = width;
        viewHolder.imageView.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewHolder.toggleButton.getLayoutParams();
        params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params1.height = width;
        viewHolder.toggleButton.setLayoutParams(params1);

        // The URL is resized by Util.getSmallPath with this suffix and is also stored as the
        // image's tag.
        String url = Util.getSmallPath(data.get(position), "@900w_506h_0e_100sh.jpg");
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView,
                Util.getListviewDisplayImageOptions());
        viewHolder.imageView.setTag(url);
        // The position tags let the shared listener find the row. They are rewritten on every bind
        // because a reused cell may now show another position.
        viewHolder.toggleButton.setTag(position);
        viewHolder.choosetoggle.setTag(position);
        // Outside audit mode the toggle only turns transparent, and the choose button's visibility
        // is left as it was.
        if (canAudit) {
            viewHolder.toggleButton.setBackgroundResource(R.drawable.plugin_camera_pic_choose_selector);
            viewHolder.toggleButton.setChecked(setCheck);
            viewHolder.choosetoggle.setVisibility(setCheck ? View.VISIBLE : View.GONE);
        } else
            viewHolder.toggleButton.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        // A new listener on each bind ties the tap to this cell's choose button.
        viewHolder.toggleButton.setOnClickListener(new ToggleClickListener(viewHolder.choosetoggle));
        return convertView;
    }

    // 绑定数据
    public void bindData(ArrayList<String> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        public ImageView imageView;
        public Button choosetoggle;
        public TextView textView;
        public ToggleButton toggleButton;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }


    public interface OnItemClickListener {
        public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
    }

    private class ToggleClickListener implements View.OnClickListener {
        Button chooseBt;

        public ToggleClickListener(Button bt) {
            chooseBt = bt;
        }

        public void onClick(View view) {
            if (view instanceof ToggleButton) {
                ToggleButton v = (ToggleButton) view;
                // The position comes from the tag set in getView. The size check guards against a
                // shorter list swapped in by bindData since that bind.
                int position = (Integer) v.getTag();
                if (data != null && mOnItemClickListener != null && position < data.size()) {
                    // isChecked is read after the ToggleButton's own click handling has already
                    // flipped it.
                    mOnItemClickListener.onItemClick(v, position, v.isChecked(), chooseBt);
                }
            }
        }
    }
}
