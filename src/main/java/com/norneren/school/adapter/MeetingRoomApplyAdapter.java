/*
 * Fills a meeting-room booking row with title, review status, content, room, start and end time,
 * person in charge, reviewer, and one combined date line. Each nullable field is replaced by an
 * empty string or by its bare label before display.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.MeetingRoomApplyBean;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class MeetingRoomApplyAdapter extends CommonAdapter<MeetingRoomApplyBean> {

    public MeetingRoomApplyAdapter(Context context, List<MeetingRoomApplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MeetingRoomApplyBean item) {
        TextView tv_theme = (TextView) helper.getView(R.id.tv_theme);
        TextView tv_state = (TextView) helper.getView(R.id.tv_state);
        TextView tv_content = (TextView) helper.getView(R.id.tv_content);

        TextView tv_room_name = (TextView) helper.getView(R.id.tv_room_name);
        TextView tv_start_time = (TextView) helper.getView(R.id.tv_start_time);
        TextView tv_end_time = (TextView) helper.getView(R.id.tv_end_time);

        TextView tv_teacher_name = (TextView) helper.getView(R.id.tv_teacher_name);
        TextView tv_manage_name = (TextView) helper.getView(R.id.tv_manage_name);
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);


        tv_theme.setText(item.getTitle() == null ? "" : item.getTitle());
        // Status "0" to "3" map to unreviewed, approved, refused and ended; any other value leaves
        // the recycled row's previous text.
        if ("0".equals(item.getStatus())) {
            tv_state.setText("未审核");
        } else if ("1".equals(item.getStatus())) {
            tv_state.setText("已通过");
        } else if ("2".equals(item.getStatus())) {
            tv_state.setText("拒绝");
        } else if ("3".equals(item.getStatus())) {
            tv_state.setText("已结束");
        }
        tv_content.setText(item.getContent() == null ? "" : item.getContent());
        tv_room_name.setText(item.getRoomname() == null ? "会议室：" : "会议室：" + item.getRoomname());
        tv_start_time.setText(item.getStartime() == null ? "开始时间：" : "开始时间：" + item.getStartime());
        tv_end_time.setText(item.getEndtime() == null ? "结束时间：" : "结束时间：" + item.getEndtime());
        tv_teacher_name.setText(item.getTeachername() == null ? "负责人：" : "负责人：" + item.getTeachername());
        tv_manage_name.setText(item.getManagername() == null ? "审核人：" : "审核人：" + item.getManagername());

        // The combined line is date, weekday, then start-end: date "D", weekday "W", start "S" and
        // end "E" give "D  W  S-E", and null times leave just "-".
        String datetime = item.getDatetime() == null ? "" : item.getDatetime();
        String startime = item.getStartime() == null ? "" : item.getStartime();
        String endtime = item.getEndtime() == null ? "" : item.getEndtime();
        // The weekday comes from TimeUtil.getWeekStr reading the raw date with the "yyyy-MM-dd"
        // pattern, so the date must be in that form.
        String weekIndex = TimeUtil.getWeekStr("yyyy-MM-dd", item.getDatetime(), true);
        tv_time.setText(datetime + "  " + weekIndex + "  " + startime + "-" + endtime);
    }

    @Override
    public void onItemClick(int rId, MeetingRoomApplyBean data, int position) {
    }
}
