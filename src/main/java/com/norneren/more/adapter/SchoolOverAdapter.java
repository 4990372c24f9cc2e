/*
 * Shows students as square, circle-cropped photos with names, with cells sized for four columns;
 * each cell carries a toggle and a small chosen marker. getView sets each cell's size from the
 * width computed once in the constructor and shows each StudentBean's isSelect state. It also
 * attaches a listener that passes toggle clicks, with the position and the marker button, to the
 * registered OnItemClickListener. The adapter never changes isSelect itself; bindData and clear
 * replace or empty the list it shows.
 */
package com.norneren.more.adapter;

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

import cc.leme.jf.client.model.StudentBean;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.PixelUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SchoolOverAdapter extends BaseAdapter {

    private List<StudentBean> data = new ArrayList<StudentBean>();

    private int width = 0;
    private DisplayImageOptions options;

    /**
     * With screenWidth 1080 and screenDip 480 each gap is (int)(45 + 0.5) = 45 pixels, so the
     * width is (1080 - 225) / 4 = 213.
     */
    public SchoolOverAdapter(Context context,List<StudentBean> data) {
        this.data = data;

        this.context = context;
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.iv_default_student_circle);

        // four columns with five 15dp gaps
        width = (Util.screenWidth - (int) (Util.screenDip / 160 * 15 + 0.5F) * 5) / 4;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;

        // Views are inflated once per cell and cached in a ViewHolder tag. Everything below is
        // bound again on every call.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student, null);

            holder.iv = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            holder.choosetoggle = (Button) convertView.findViewById(R.id.btn_choosed);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int leftMargin = PixelUtil.dp2px(20, context);
        // The photo and the toggle both get this width-by-width size, centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        holder.iv.setLayoutParams(params);
        StudentBean bean = data.get(position);
        String url = bean.getPhotourl();
        ImageLoader.getInstance().displayImage(Util.getSmallPath(url,null), holder.iv, options);
        holder.tv.setText(bean.getNickname());

        holder.toggleButton.setLayoutParams(params);
        // The position goes into the tag so the click listener can read which row was tapped.
        holder.toggleButton.setTag(position);
        holder.choosetoggle.setTag(position);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.choosetoggle.getLayoutParams();
        // The chosen marker is a fifth of the cell, 42 pixels for a 213-pixel cell.
        params2.width = width / 5;
        params2.height = width / 5;
        holder.choosetoggle.setLayoutParams(params2);
        // A new listener on each bind carries this row's marker button to the callback.
        holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));

        // The checked state and the marker's visibility follow isSelect, so a recycled cell never
        // keeps a previous student's selection.
        if(bean.isSelect()){
            holder.toggleButton.setChecked(true);
            holder.choosetoggle.setVisibility(View.VISIBLE);
        }else{
            holder.toggleButton.setChecked(false);
            holder.choosetoggle.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static interface OnItemClickListener {
        void onItemClick(ToggleButton view, int position, boolean isChecked,Button choosetoggle);
    }

    private OnItemClickListener mOnItemClickListener;
    private Context context;

    /**
     * Empties the list object itself, which is the list the caller passed in.
     */
    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference instead of a copy, so later changes to that list show
     * after the next notify.
     */
    public void bindData(List<StudentBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    private class ToggleClickListener implements View.OnClickListener {

          Button  chooseBt;

        public ToggleClickListener(Button choosebt){
            chooseBt=choosebt;
        }

        @Override
        public void onClick(View view) {


            if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                int position = (Integer) toggleButton.getTag();
                // Clicks are dropped when no listener is set or the stored position is past the
                // current data size.
                if (data != null && mOnItemClickListener != null && position < data.size()) {
                    mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(),chooseBt);
                }
            }
        }
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
        ToggleButton toggleButton;
        Button choosetoggle;
    }
}
