/*
 * Renders one row per device with its dormancy state, start and end times, and a button that
 * toggles the state. The isShowAll flag picks the layout. With it on, the class name row is shown
 * and the state goes into tv_state; with it off, the name row is hidden and the state goes into
 * tv_state_2. Only taps on the toggle button are forwarded to mCallBack, with the row position.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.DeviceDormancyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class DeviceDormancyAdapter extends CommonAdapter<DeviceDormancyBean> {

    /**
     * Starts true; setIsShowAll changes it and redraws all rows.
     */
    private boolean isShowAll = true;

    public DeviceDormancyAdapter(Context context, List<DeviceDormancyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DeviceDormancyBean item) {
        TextView tv_class_name = (TextView) helper.getView(R.id.tv_class_name);
        TextView tv_dormancy_time = (TextView) helper.getView(R.id.tv_dormancy_time);
        TextView tv_remind_time = (TextView) helper.getView(R.id.tv_remind_time);
        TextView tv_state = (TextView) helper.getView(R.id.tv_state);
        TextView tv_device_id = (TextView) helper.getView(R.id.tv_device_id);
        TextView tv_function = (TextView) helper.getView(R.id.tv_function);
        LinearLayout ll_name = (LinearLayout) helper.getView(R.id.ll_name);
        TextView tv_state_2 = (TextView) helper.getView(R.id.tv_state_2);

        // Both branches set the visibility of tv_state_2 and ll_name, because a recycled row may
        // still carry the other mode's settings.
        if (isShowAll) {
            tv_state_2.setVisibility(View.GONE);
            ll_name.setVisibility(View.VISIBLE);
            tv_class_name.setText(item.getClassName() == null ? "" : item.getClassName());
        } else {
            // Pointing the local tv_state at tv_state_2 sends the state text and color written
            // below to that view instead.
            tv_state = tv_state_2;
            tv_state_2.setVisibility(View.VISIBLE);
            ll_name.setVisibility(View.GONE);
        }

        String deviceId = "设备编号：" + (item.getDeviceid() == null ? "" : item.getDeviceid());
        tv_device_id.setText(deviceId);

        // State "0" shows released, in the content color, with a red-styled button to start
        // dormancy. Any other value, null included, shows on in red with a blue button to release
        // it.
        if ("0".equals(item.getState())) {
            tv_state.setText("已解除");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.listview_content_text_color));
            tv_function.setText("开启休眠");
            tv_function.setBackgroundResource(R.drawable.selector_red_corners_button2);
        } else {
            tv_state.setText("已开启");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.red_light));
            tv_function.setText("解除休眠");
            tv_function.setBackgroundResource(R.drawable.selector_blue_corners_button);
        }

        String dormancyTime = "休眠时间：" + (item.getBeginTime() == null ? "" : item.getBeginTime());
        tv_dormancy_time.setText(dormancyTime);

        String remindTime = "唤醒时间：" + (item.getEndTime() == null ? "" : item.getEndTime());
        tv_remind_time.setText(remindTime);

        // The toggle is registered on every bind, and its taps reach onItemClick as
        // R.id.tv_function.
        helper.setViewClickable(R.id.tv_function);
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int rId, DeviceDormancyBean data, int position) {
        // Only tv_function is handled; any other view id falls through the switch and is ignored.
        switch (rId) {
            case R.id.tv_function:
                if (mCallBack != null) {
                    mCallBack.refresh(rId, position);
                }
                break;
        }
    }

}
