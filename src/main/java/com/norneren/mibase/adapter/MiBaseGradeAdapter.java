/*
 * Lists grades as single centered text lines, with a null grade name shown as an empty string;
 * item clicks are left unhandled.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.mibase.bean.GradeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 年级
 */

public class MiBaseGradeAdapter extends CommonAdapter<GradeBean> {

    public MiBaseGradeAdapter(Context context, List<GradeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, GradeBean item) {
        TextView tv_content = (TextView) helper.getView(R.id.tv_content);
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(item.getGradeName() == null ? "" : item.getGradeName());
    }

    @Override
    public void onItemClick(int rId, GradeBean data, int position) {

    }
}
