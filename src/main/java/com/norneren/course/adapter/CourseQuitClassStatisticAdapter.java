/*
 * Binds each quit record as a two-column row, with the student's nickname in the first header cell
 * and the formatted operation time in the second; rows take no clicks.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseQuitBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 退出学生和时间统计列表Adapter
 */
public class CourseQuitClassStatisticAdapter extends CommonAdapter<CourseQuitBean> {

    public CourseQuitClassStatisticAdapter(Context context, List<CourseQuitBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder h, CourseQuitBean bean) {
        LinearLayout ll_head = h.getView(R.id.ll_head);
        TextView tv_head_0 = h.getView(R.id.tv_head_0);
        TextView tv_head_1 = h.getView(R.id.tv_head_1);

        // Text size and pressed-state background are set on every bind rather than left to the
        // layout, so these header-style views look the same in every row.
        tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ll_head.setBackgroundResource(R.drawable.selector_common_press);

        // A null nickname becomes an empty string, so a reused row never keeps the previous name.
        tv_head_0.setText(bean.getNickname() == null ? "" : bean.getNickname());
        String time = Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm");
        tv_head_1.setText(time);
    }

    @Override
    public void onItemClick(int vId, CourseQuitBean item, int pos) {

    }
}
