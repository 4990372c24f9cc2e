/*
 * Lists school years as one centered line that joins the year name and the semester number with no
 * separator, treating either null part as empty. A name "A" with semester "2" shows "A2", and a
 * null name shows only the semester value.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.mibase.bean.YearBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 学年
 */

public class MiBaseYearAdapter extends CommonAdapter<YearBean>{

    public MiBaseYearAdapter(Context context, List<YearBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, YearBean item) {
        TextView tv_content = (TextView) helper.getView(R.id.tv_content);
        tv_content.setGravity(Gravity.CENTER);
        String text = item.getYearName() == null ? "" : item.getYearName();
        text += item.getSemesterNo() == null ? "" : item.getSemesterNo();
        tv_content.setText(text);
    }

    @Override
    public void onItemClick(int rId, YearBean data, int position) {

    }
}
