/*
 * Shows a list of strings in a fixed row layout and marks the row at one position with the
 * selected text color and the checked background; every other row gets the unselected color and
 * the normal background. Callers move the mark with setCheckItem and read it with
 * getCheckItemPosition. The layout and both backgrounds are fixed at construction, which is how
 * subclasses change the look.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 下拉筛选菜单中的单列列表，选中的一项高亮。
 */
public class ListDropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * Starts at 0, so the first row is marked until setCheckItem moves the mark. A position
     * outside the list, such as -1, marks no row.
     */
    private int checkItemPosition = 0;
    private final int itemLayout;
    private final int checkedBackground;
    private final int normalBackground;

    public ListDropDownAdapter(Context context, List<String> list) {
        // The default look uses color resources as backgrounds; setBackgroundResource accepts
        // colors as well as drawables.
        this(context, list, R.layout.item_list_drop_down, R.color.drop_down_check_bg, R.color.drop_down_normal_bg);
    }

    /** A menu of another shape: its row layout (holding R.id.text) and the backgrounds of the chosen and other rows. */
    protected ListDropDownAdapter(Context context, List<String> list, int itemLayout, int checkedBackground,
            int normalBackground) {
        this.context = context;
        this.list = list;
        this.itemLayout = itemLayout;
        this.checkedBackground = checkedBackground;
        this.normalBackground = normalBackground;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    public int getCheckItemPosition() {
        return checkItemPosition;
    }

    /**
     * Replaces the list reference (callers pass fixed-size Arrays.asList lists) and redraws.
     */
    public void setDatasAndNotify(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getView is never asked to read it.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        // Looked up on every call because no holder is kept.
        textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(list.get(position));
        // Both branches set color and background because a recycled view keeps the look of the row
        // it last showed. For example, after setCheckItem(2), a view that showed row 0 must lose
        // its highlight.
        if (checkItemPosition == position) {
            textView.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
            textView.setBackgroundResource(checkedBackground);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
            textView.setBackgroundResource(normalBackground);
        }
        return convertView;
    }
}
