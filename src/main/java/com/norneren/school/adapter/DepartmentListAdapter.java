/*
 * Adapts a list of OrganizationBean to rows that each hold a name and a checkbox, reusing recycled
 * rows through a ViewHolder stored as the row's tag. The adapter keeps a reference to the caller's
 * list, so a toggled isSelect shows once notifyDataSetChanged runs.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

/**
 * 选择部门列表：每行一个部门名称和勾选框。勾选状态取自 bean 的 isSelect，由列表的点击切换。
 */
public class DepartmentListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrganizationBean> data;

    public DepartmentListAdapter(Context context, ArrayList<OrganizationBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference and redraws.
     */
    public void bindData(ArrayList<OrganizationBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never asks getView or getItem for one.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_department, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the views in its holder instead of looking them up again.
            holder = (ViewHolder) convertView.getTag();
        }
        OrganizationBean bean = data.get(position);
        // Both views are set on every call because a recycled row still shows its last bean's name
        // and check state. A null name shows as empty.
        holder.tv_name.setText(bean.getName() == null ? "" : bean.getName());
        holder.cb_select.setChecked(bean.isSelect());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        CheckBox cb_select;
    }
}
