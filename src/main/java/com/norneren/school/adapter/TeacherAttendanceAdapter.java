/*
 * Fills each attendance row with three columns: the teacher name, the brush time and the fixed
 * label 指纹. Null values are shown as empty text.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.TeacherAttendanceBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 指纹列表适配器
 */
public class TeacherAttendanceAdapter extends CommonAdapter<TeacherAttendanceBean> {

    public TeacherAttendanceAdapter(Context context, List<TeacherAttendanceBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, TeacherAttendanceBean item) {
        LinearLayout ll_head = helper.getView(R.id.ll_head);
        TextView tv_head_0 = helper.getView(R.id.tv_head_0);
        TextView tv_head_1 = helper.getView(R.id.tv_head_1);
        TextView tv_head_2 = helper.getView(R.id.tv_head_2);
        // Text size, background and the middle column's weight are set again on every bind rather
        // than taken from the layout, so each row comes out the same whatever state its views were
        // in.
        tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ll_head.setBackgroundResource(R.drawable.selector_common_press);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_head_1.getLayoutParams();
        // Weight 2 gives the time column twice the share of spare width that a sibling with weight
        // 1 would get.
        params.weight = 2;
        tv_head_1.setLayoutParams(params);

        tv_head_0.setText(item.getTeacherName() == null ? "" : item.getTeacherName());
        tv_head_1.setText(item.getDateTimeBrush() == null ? "" : item.getDateTimeBrush());
        tv_head_2.setText("指纹");

    }

    @Override
    public void onItemClick(int rId, TeacherAttendanceBean data, int position) {

    }
}
