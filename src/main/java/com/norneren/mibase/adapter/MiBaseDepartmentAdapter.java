/*
 * Shows each department as one centered line of text, with a null department name shown as an
 * empty string; item clicks are left unhandled.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.mibase.bean.DepartmentBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 部门
 */

public class MiBaseDepartmentAdapter extends CommonAdapter<DepartmentBean> {

    public MiBaseDepartmentAdapter(Context context, List<DepartmentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DepartmentBean item) {
        TextView tv_content = (TextView) helper.getView(R.id.tv_content);
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(item.getDepartmentName() == null ? "" : item.getDepartmentName());
    }

    @Override
    public void onItemClick(int rId, DepartmentBean data, int position) {

    }
}
