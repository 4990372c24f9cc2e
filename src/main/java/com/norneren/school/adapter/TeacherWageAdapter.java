/*
 * Shows each WageBean as a single centered line holding its years value, with null shown as empty
 * text.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.WageBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class TeacherWageAdapter extends CommonAdapter<WageBean> {

    public TeacherWageAdapter(Context context, List<WageBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, WageBean item) {
        TextView tv_content= helper.getView(R.id.tv_content);
        // Gravity is set on every bind, so the text is centered whatever the layout declares.
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(item.getYears() == null ? "" : item.getYears());
    }

    @Override
    public void onItemClick(int rId, WageBean data, int position) {

    }
}
