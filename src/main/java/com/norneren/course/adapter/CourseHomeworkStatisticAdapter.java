/*
 * Draws one horizontal bar per course, with the bar's length proportional to its count. The scale
 * is set so the first row's count spans 200dp. The scale factor is stored in a field when row 0 is
 * bound and reused for every later row, so a row bound before row 0 uses the factor left by the
 * previous binding.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HomeworkStatisticBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseHomeworkStatisticAdapter extends CommonAdapter<HomeworkStatisticBean> {
    /**
     * Full bar width in pixels, which is 200dp converted for this context's screen density.
     */
    private int width = 0;
    /**
     * Count per pixel, taken from row 0's count divided by width.
     */
    private float dpValue = 0;

    public CourseHomeworkStatisticAdapter(Context context, List<HomeworkStatisticBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);

        width = Util.dip2px(context, 200);
    }

    @Override
    public void convert(ViewHolder helper, HomeworkStatisticBean item) {
        TextView tv_course_name = (TextView) helper.getView(R.id.tv_course_name);
        TextView tv_course_bar = (TextView) helper.getView(R.id.tv_course_bar);
        TextView tv_course_value = (TextView) helper.getView(R.id.tv_course_value);

        String name = item.getName() == null ? "" : item.getName();
        tv_course_name.setText(name);

        int value = 0;
        String finishStr = item.getEhCount();
        // A null or non-numeric count is drawn as 0, but its raw text is still shown beside the
        // bar.
        if(Util.isNumberString(finishStr)) {
            value = Integer.parseInt(finishStr);
        }

        // the first item's value fills the full bar width
        if(helper.getPosition() == 0) {
            dpValue = (float) value / width;
            LogUtil.i("CourseHomeworkStatisticAdapter", "dpValue=" + dpValue);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_course_bar.getLayoutParams();
        // The width works out to value * width / firstValue. With width 400px and a first count of
        // 20, dpValue is 0.05, so a count of 10 gives 200px, and a count above 20 extends past
        // 400px. If row 0's count is 0, every bar is 1px.
        if(dpValue > 0) {
            params.width = (int)(value/dpValue);
        } else {
            params.width = 1;
        }

        tv_course_bar.setLayoutParams(params);

        tv_course_value.setText(finishStr);
    }


    @Override
    public void onItemClick(int rId, HomeworkStatisticBean data, int position) {

    }
}
