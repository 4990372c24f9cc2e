/*
 * Lists teachers in one column with an avatar, name and selection mark. A letter header appears
 * only on the first row whose letter matches the current row's section. getSectionForPosition and
 * getPositionForSection together decide where headers appear. setSelected changes a bean's flag in
 * the caller's list and redraws.
 */
package com.norneren.school.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.school.bean.OTeacherInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectTeacherListAdapter extends BaseAdapter {
    private String TAG = SelectTeacherListAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<OTeacherInfoBean> data = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    private int width = 0;

    public SelectTeacherListAdapter(Context context, ArrayList<OTeacherInfoBean> data) {
        this.context = context;
        this.data = data;
        imageOptions = Util.getCircleOptionsForTeacher();
        int padding = (int) (Util.screenDip / 160 * 15 + 0.5f);
        width = (Util.screenWidth - padding * 5) / 4;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_teacher, null);
            holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_is_select = (ImageView) convertView.findViewById(R.id.iv_is_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OTeacherInfoBean item = data.get(position);
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.iv_head, imageOptions);
        String name = item.getName();
        // A null name shows a placeholder label.
        holder.tv_name.setText(name == null ? "未设置" : name);

        int section = getSectionForPosition(position);

        // A header shows only on the first row of its letter group. For letters "A", "A", "B",
        // rows 0 and 2 show headers. An empty letter gives section -1, which never matches, so
        // that row gets no header.
        if (position == getPositionForSection(section)) {
            holder.tv_letter.setVisibility(View.VISIBLE);
            holder.tv_letter.setText(data.get(position).getLetter());
        } else {
            holder.tv_letter.setVisibility(View.GONE);
        }

        if (item.isSelect()) {
            holder.iv_is_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_is_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Positions outside 0 to size - 1 are ignored without a refresh.
     */
    public void setSelected(int position, boolean b) {
        if (position >= 0 && position <= data.size() - 1) {
            data.get(position).setIsSelect(b);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the char code of the letter's first character, or -1 when the letter is null or
     * empty.
     */
    public int getSectionForPosition(int position) {
        String letter = data.get(position).getLetter() != null ? data.get(position).getLetter() : "";
        return letter.isEmpty() ? -1 : letter.charAt(0);
    }

    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = data.get(i).getLetter() != null ? data.get(i).getLetter() : "";
            if (sortStr.isEmpty()) {
                continue;
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Caches one row's child views across recycling.
     */
    class ViewHolder {
        public TextView tv_name;
        public TextView tv_letter;
        public ImageView iv_head;
        public ImageView iv_is_select;
    }
}
