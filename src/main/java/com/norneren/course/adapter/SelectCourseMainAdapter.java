/*
 * Adapter that shows each QuickFunctionBean as a row with its image resource and name. Recycled
 * rows keep their looked-up views in a ViewHolder tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.home.bean.QuickFunctionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 功能菜单列表：每行一个图标和名称
 */
public class SelectCourseMainAdapter extends BaseAdapter {
    private Context context;
    private List<QuickFunctionBean> data;

    public SelectCourseMainAdapter(Context context, List<QuickFunctionBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor directly, so changes to that list appear after
        // notifyDataSetChanged.
        return data.size();
    }

    @Override
    public QuickFunctionBean getItem(int position) {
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
            // With a null parent, the row root's layout_width and layout_height attributes are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_course_main, null);
            holder.iv_quick_img = (ImageView) convertView.findViewById(R.id.iv_quick_img);
            holder.tv_quick_txt = (TextView) convertView.findViewById(R.id.tv_quick_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuickFunctionBean bean = data.get(position);
        // Both views are set every time, because a recycled row still shows the previous bean.
        holder.iv_quick_img.setImageResource(bean.getResId());
        holder.tv_quick_txt.setText(bean.getName());
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_quick_img;
        TextView tv_quick_txt;
    }
}
