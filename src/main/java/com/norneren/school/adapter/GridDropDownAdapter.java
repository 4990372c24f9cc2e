/*
 * Reuses the list drop-down adapter with a grid cell layout and drawable backgrounds instead of
 * colors, so marking and highlighting work the same.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 下拉筛选菜单中的网格（如班级），选中的一格高亮。
 */
public class GridDropDownAdapter extends ListDropDownAdapter {

    public GridDropDownAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_grid_drop_down, R.drawable.drop_down_grid_check_bg,
                R.drawable.drop_down_grid_normal_bg);
    }
}
