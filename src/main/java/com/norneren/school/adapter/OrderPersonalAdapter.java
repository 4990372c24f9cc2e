/*
 * Binds each attendance record of one student into a list row showing the course name, a label
 * derived from the state code and a formatted operation time. CommonAdapter calls convert once per
 * row with the ViewHolder and the item, and convert relies on getStateText, which holds the table
 * from code to label.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.OrderNameBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 学生个人点名记录：每行一次点名的课程、考勤状态和时间。
 */
public class OrderPersonalAdapter extends CommonAdapter<OrderNameBean> {

    public OrderPersonalAdapter(Context context, List<OrderNameBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, OrderNameBean item) {
        // A null course name is shown as an empty string instead of being passed to setText.
        helper.setText(R.id.tv_course, item.getName() == null ? "" : item.getName());
        helper.setText(R.id.tv_type, getStateText(item.getState()));
        // The raw opertime string goes through Util.strToDate with the pattern "yyyy-MM-dd
        // HH:mm:ss" before it is displayed.
        helper.setText(R.id.tv_time, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 与点名回复页的状态文字一致：1 迟到，2 事假，4 病假，5 早退，6 未到，其余为正常。
     */
    private String getStateText(String state) {
        // The constant comes first in each equals call, so a null state fails every branch without
        // throwing.
        if ("1".equals(state)) {
            return "迟到";
        } else if ("2".equals(state)) {
            return "事假";
        } else if ("4".equals(state)) {
            return "病假";
        } else if ("5".equals(state)) {
            return "早退";
        } else if ("6".equals(state)) {
            return "未到";
        }
        // Any code not listed ends here. For example, "3", null and "" all show 正常.
        return "正常";
    }

    @Override
    public void onItemClick(int id, OrderNameBean item, int position) {

    }
}
