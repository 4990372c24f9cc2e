/*
 * Binds OrderNameBean rows for the course attendance summary: an optional class time, the
 * left-aligned name and five per-category counts. Each count getter feeds a fixed column: count4
 * to late, count2 to personal leave, count1 to sick leave, count5 to leaving early and count6 to
 * absence. These follow the same numbering as the attendance state codes used elsewhere in this
 * package.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.course.bean.OrderNameBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 课程考勤考核适配器
 *
 */
public class CourseOrderManagerAdapter extends CommonAdapter<OrderNameBean>{

    public CourseOrderManagerAdapter(Context context, List<OrderNameBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Left empty; rows are bound by the overload below that also takes the position.
     */
    @Override
    public void convert(ViewHolder helper, OrderNameBean item) {

    }

    @Override
    public void convert(ViewHolder helper, OrderNameBean item,int position) {
        ((TextView)(helper.getView(R.id.tv_course_name))).setGravity(Gravity.LEFT);
        TextView tv_course_time = ((TextView)(helper.getView(R.id.tv_course_time)));
        if(!TextUtils.isEmpty(item.getClassTime())){
            tv_course_time.setVisibility(View.VISIBLE);
            tv_course_time.setText(item.getClassTime());
        }else{
            tv_course_time.setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_course_name, item.getName());
        helper.setText(R.id.tv_late, item.getCount4());
        helper.setText(R.id.tv_compassionate_leave, item.getCount2());
        helper.setText(R.id.tv_sick_leave, item.getCount1());
        helper.setText(R.id.tv_leave_early, item.getCount5());
        helper.setText(R.id.tv_absenteeism, item.getCount6());     //旷课
    }

    @Override
    public void onItemClick(int rId, OrderNameBean data, int position) {

    }
}
