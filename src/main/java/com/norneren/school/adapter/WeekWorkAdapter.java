/*
 * Shows week-plan entries: location as the title, the content, a start–end line, the author with
 * the operation time, and a time block built from the entry date, its weekday and the same start
 * and end. Null text fields become empty strings first, so no null is printed.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.WeekWorkBean;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 一周工作
 */

public class WeekWorkAdapter extends CommonAdapter<WeekWorkBean> {

    public WeekWorkAdapter(Context context, List<WeekWorkBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, WeekWorkBean item) {
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView tv_start_and_end = helper.getView(R.id.tv_start_and_end);
        TextView tv_oper = helper.getView(R.id.tv_oper);
        TextView tv_time = helper.getView(R.id.tv_time);

        tv_title.setText(item.getLocation() == null ? "" : item.getLocation());
        tv_content.setText(item.getContent() == null ? "" : item.getContent());
        String start = item.getStartime() == null ? "" : item.getStartime();
        String end = item.getEndtime() == null ? "" : item.getEndtime();
        tv_start_and_end.setText("起止时间：" + start + "至" + end);
        String oper = item.getTeachername() == null ? "" : item.getTeachername();
        String time = Util.strToDate(0, item.getOpertime(), null);
        // A \r separates the author from the time within one text.
        tv_oper.setText("发布人：" + oper + "\r" + time);

        // With no datetime the block starts with a bare \r and holds only start-end. With both
        // times also null it reads \r-.
        String top = "";
        if (item.getDatetime() != null) {
            // The weekday text comes from TimeUtil reading datetime with the yyyy-MM-dd pattern.
            String r = TimeUtil.getWeekStr("yyyy-MM-dd", item.getDatetime(), true);
            top = r + "\r" + item.getDatetime();
        }
        top = top + "\r" + start + "-" + end;
        tv_time.setText(top);

    }

    @Override
    public void onItemClick(int rId, WeekWorkBean data, int position) {

    }
}
