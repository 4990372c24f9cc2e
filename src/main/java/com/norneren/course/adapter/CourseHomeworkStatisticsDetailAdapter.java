/*
 * Fills one table row per course with the course name and three count columns, each at 14sp, using
 * an empty string for any null field. Each row's container gets the press-state selector
 * background, but taps do nothing because onItemClick is empty.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.HomeworkStatisticBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseHomeworkStatisticsDetailAdapter extends CommonAdapter<HomeworkStatisticBean> {
    private String TAG = CourseHomeworkStatisticsDetailAdapter.class.getSimpleName();

    public CourseHomeworkStatisticsDetailAdapter(Context context, List<HomeworkStatisticBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HomeworkStatisticBean item) {
        TextView tv_head_0 = (TextView) helper.getView(R.id.tv_head_0);
        TextView tv_head_1 = (TextView) helper.getView(R.id.tv_head_1);
        TextView tv_head_2 = (TextView) helper.getView(R.id.tv_head_2);
        TextView tv_head_3 = (TextView) helper.getView(R.id.tv_head_3);

        String name = item.getName() == null ? "" : item.getName();
        tv_head_0.setText(name);
        // The text size is set in code on every bind, so it overrides any size the item layout
        // declares for these views.
        tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        String ehCount = item.getEhCount() == null ? "" : item.getEhCount();
        tv_head_1.setText(ehCount);
        tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        String ehkCount = item.getEhkCount() == null ? "" : item.getEhkCount();
        tv_head_2.setText(ehkCount);
        tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        String praiseCountStr = item.getPraiseCount() == null ? "" : item.getPraiseCount();
        tv_head_3.setText(praiseCountStr);
        tv_head_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // The selector background is reapplied on every bind, so each row gives pressed-state
        // feedback whatever view it was bound to before.
        LinearLayout ll = (LinearLayout) helper.getView(R.id.ll_parent);
        ll.setBackgroundResource(R.drawable.selector_common_press);
    }

    @Override
    public void onItemClick(int rId, HomeworkStatisticBean data, int position) {

    }
}
