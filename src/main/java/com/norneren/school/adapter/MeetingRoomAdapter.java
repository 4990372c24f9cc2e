/*
 * Fills a meeting-room list row with the room's name, state, description, capacity, managing
 * teacher and device status. Null fields become an empty string or a bare label, so a row never
 * shows the text "null".
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.MeetingRoomBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class MeetingRoomAdapter extends CommonAdapter<MeetingRoomBean> {

    public MeetingRoomAdapter(Context context, List<MeetingRoomBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MeetingRoomBean item) {

        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        TextView tv_state = (TextView) helper.getView(R.id.tv_state);
        TextView tv_desc = (TextView) helper.getView(R.id.tv_desc);

        TextView tv_max_num = (TextView) helper.getView(R.id.tv_max_num);
        TextView tv_oper = (TextView) helper.getView(R.id.tv_oper);
        TextView tv_device_state = (TextView) helper.getView(R.id.tv_device_state);

        tv_name.setText(item.getRoomname() == null ? "" : item.getRoomname());
        // fstate "0" to "3" map to free, reserved, in use and under repair; any other value leaves
        // whatever text the recycled row last had.
        if ("0".equals(item.getFstate())) {
            tv_state.setText("空闲");
        } else if ("1".equals(item.getFstate())) {
            tv_state.setText("已被预约");
        } else if ("2".equals(item.getFstate())) {
            tv_state.setText("正在使用");
        } else if ("3".equals(item.getFstate())) {
            tv_state.setText("维修");
        }
        tv_desc.setText(item.getDescribe() == null ? "" : item.getDescribe());

        // A null value keeps only the label instead of appending "null".
        tv_max_num.setText(item.getNumber() == null ? "容纳人数：" : "容纳人数：" + item.getNumber());
        tv_oper.setText(item.getTeachername() == null ? "管理老师：" : "管理老师：" + item.getTeachername());
        tv_device_state.setText(item.getStatus() == null ? "设备情况：" : "设备情况：" + item.getStatus());
    }

    @Override
    public void onItemClick(int rId, MeetingRoomBean data, int position) {
    }
}
