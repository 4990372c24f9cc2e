/*
 * Backs a grid of quick-function entries, each an icon and a label, and supports drag reordering.
 * During a drag the caller uses hideView or swapView so the dragged item's slot is drawn invisible
 * but keeps its space, then calls showHideView when the drag ends. Every mutator calls
 * notifyDataSetChanged. The list is held by reference, so getData, removeView and swapView all act
 * on the list that was passed in or set with bindData.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.home.bean.QuickFunctionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 功能
 */

public class MiBaseFunctionAdapter extends BaseAdapter {
    private Context context;
    private List<QuickFunctionBean> data;
    /**
     * Index of the item drawn invisible; -1 means no item is hidden.
     */
    private int hidePosition = -1;
    int padding = 0;

    public MiBaseFunctionAdapter(Context context, List<QuickFunctionBean> data) {
        this.context = context;
        this.data = data;
        padding = Util.dip2px(context, 10);
    }

    @Override
    public int getCount() {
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
        // A recycled view keeps its holder in the tag, which skips repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_model, null);
            holder.iv_quick_img = (ImageView) convertView.findViewById(R.id.iv_quick_img);
            holder.tv_quick_txt = (TextView) convertView.findViewById(R.id.tv_quick_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuickFunctionBean bean = data.get(position);

        holder.iv_quick_img.setImageResource(bean.getResId());
        holder.tv_quick_txt.setText(bean.getName());
        // INVISIBLE rather than GONE keeps the cell's slot in the grid while its item is dragged.
        if (position != hidePosition) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_quick_img;
        TextView tv_quick_txt;
    }

    /**
     * 绑定数据
     */
    public void bindData(List<QuickFunctionBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    //拖动变化
    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }

    //停止拖拽
    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }

    //移除
    public void removeView(int pos) {
        data.remove(pos);
        notifyDataSetChanged();
    }

    public List<QuickFunctionBean> getData() {
        return data;
    }

    //拖动交换
    public void swapView(int draggedPos, int destPos) {
        // Moves the item by inserting a copy first and then removing the old entry. Dragging 1 to
        // 3 in [A,B,C,D,E] inserts B at 4, then removes index 1, giving [A,C,D,B,E]. Dragging 3 to
        // 1 inserts D at 1, then removes index 4, giving [A,D,B,C,E].
        if (draggedPos < destPos) {
            data.add(destPos + 1, getItem(draggedPos));
            data.remove(draggedPos);
        } else if (draggedPos > destPos) {
            data.add(destPos, getItem(draggedPos));
            data.remove(draggedPos + 1);
        }
        // The moved item stays hidden at its new slot until showHideView is called, even when the
        // two positions were equal.
        hidePosition = destPos;
        notifyDataSetChanged();
    }
}
