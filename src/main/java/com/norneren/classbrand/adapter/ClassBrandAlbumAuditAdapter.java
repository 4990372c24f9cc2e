/*
 * Backs a grid of photo URLs in which each cell shows an image, a toggle laid over it and a chosen
 * button. The toggle and chosen button only take effect when auditing is allowed. initData picks a
 * column count from the list size and derives one cell height from the screen width divided by
 * that count, and getView applies that height to every cell. A tap on a toggle is passed, with the
 * position stored in its tag, its checked state and its cell's chosen button, to the listener
 * given to setOnItemClickListener. setCanAudit, setCheck and bindData change shared state and
 * redraw every cell.
 */
package com.norneren.classbrand.adapter;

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

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassBrandAlbumAuditAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();

    /**
     * Set only in initData, so bindData keeps the column count and cell height worked out for the
     * first list.
     */
    private int numColumns = 1;
    private Context mContext;
    List<String> data = new ArrayList<>();
    private boolean canAudit = false;
    /**
     * When auditing, every toggle is set to this value and the chosen button shows only while it
     * is true; it applies to all cells alike, not per position.
     */
    private boolean setCheck = true;

    public ClassBrandAlbumAuditAdapter(Context context, List<String> list, boolean canAudit) {
        this.initData(context, list, canAudit);
    }

    public ClassBrandAlbumAuditAdapter(Context context, List<String> list, boolean canAudit, boolean isCheck) {
        this.setCheck = isCheck;
        this.initData(context, list, canAudit);
    }
    
    public void setCanAudit(boolean canAudit) {
        this.canAudit = canAudit;
        this.notifyDataSetChanged();
    }

    public void setCheck(boolean isCheck) {
        this.setCheck = isCheck;
        this.notifyDataSetChanged();
    }

    /**
     * The list must not be null, since its size is read at once. Columns are 1 for an empty list,
     * the size itself for 1 to 3 items, 2 for exactly 4 (two rows of two) and 3 for 5 or more; for
     * example 7 photos give 3 columns.
     */
    private void initData(Context context, List<String> list, boolean canAudit) {
        mContext = context;
        this.data = list;
        this.canAudit = canAudit;
        if(data.size() == 0) {
            numColumns = 1;
        } else if (data.size() <= 3) {
            numColumns = data.size();
        } else if(data.size() == 4) { // 4个的时候上下各2个显示
            numColumns = 2;
        } else {
            numColumns = 3;
        }
        // Integer arithmetic: with screenWidth 1080 and screenDip 480, 480*50/160 = 150 and
        // (1080-150)/3 = 310 pixels per cell for three columns.
        width = (Util.screenWidth - Util.screenDip * 50 / 160) / numColumns;
    }

    /**
     * Subtracts a wider margin (90 instead of 50) and does not call notifyDataSetChanged, so only
     * cells bound after the call get the new height; with the numbers above, (1080-270)/3 = 270.
     */
    public void setViewHight() {
        if(numColumns > 0 ) {
            width = (Util.screenWidth - Util.screenDip * 90 / 160) / numColumns;
        }
    }

    /**
     * Used as the height of both the image and the toggle, which fill the cell's width.
     */
    private int width;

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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_classbrand_album_audit, parent, false);
            holder.imageView = (ImageView)view.findViewById(R.id.iv_show_photo);
            holder.toggleButton = (ToggleButton)view.findViewById(R.id.toggle_button);
            holder.choosetoggle = (Button)view.findViewById(R.id.btn_choosed);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Both views get the same full-width box of height width, so the toggle covers the whole
        // image; the layout params are replaced on each bind so recycled views pick up the current
        // height.
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
        holder.toggleButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
        // Builds the display URL from the stored path with a fixed suffix; the stored path itself
        // stays unchanged in data.
        String url = Util.getSmallPath(data.get(position), "@900w_506h_0e_100sh.jpg");
        ImageLoader.getInstance().displayImage(url, holder.imageView, Util.getListviewDisplayImageOptions());
        holder.imageView.setTag(url);
        // The positions are stored as tags because a recycled view may now show a different row,
        // and the click listener reads the current position from the tag.
        holder.toggleButton.setTag(position);
        holder.choosetoggle.setTag(position);
        
        // With auditing off, the toggle is shown transparent and unchecked and the chosen button
        // is hidden, whatever setCheck holds.
        if(canAudit){
            holder.toggleButton.setBackgroundResource(R.drawable.plugin_camera_pic_choose_selector);
            holder.toggleButton.setChecked(setCheck);
            holder.choosetoggle.setVisibility(setCheck ? View.VISIBLE : View.GONE);
        } else {
            holder.toggleButton.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            holder.toggleButton.setChecked(false);
            holder.choosetoggle.setVisibility(View.GONE);
        }
        // A new listener is made on every bind so that it holds this cell's chosen button.
        holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));
        return view;
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws, but leaves the column count
     * and cell height unchanged.
     */
    public void bindData(List<String> list) {
        this.data = list;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the list the adapter holds, so changes made through it show up in the adapter.
     */
    public List<String> getData() {
        return data;
    }
    
    private class ViewHolder{
        public ImageView imageView;
        public TextView textView;
        public ToggleButton toggleButton;
        public Button choosetoggle;
    }

    // 监听事件
    private class ToggleClickListener implements View.OnClickListener {
        Button chooseBt;
        public ToggleClickListener(Button choosebt)
        {
        	chooseBt = choosebt;
        }
        /**
         * ToggleButton flips its checked state before calling click listeners, so isChecked() here
         * is the new state. The click is dropped when no listener is set or the stored position is
         * past the end of a list that has since shrunk.
         */
        public void onClick(View view) {
            if(view instanceof ToggleButton){
                ToggleButton tb = (ToggleButton)view;
                int position = (Integer) tb.getTag();
                if(data != null && mOnItemClickListener != null && position < data.size()) {
                    mOnItemClickListener.onItemClick(tb, position, tb.isChecked(), chooseBt);
                }
            }
        }
    }

    /**
     * Optional; while it is null, taps on toggles do nothing outside the toggle itself.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * ListView Item点击监听
     */
    public interface OnItemClickListener {
        /**
         * isChecked is the toggle's state after the tap; chooseBt is the chosen button of the same
         * cell.
         */
        public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
    }
}
