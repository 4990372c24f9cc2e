/*
 * Binds per-class statistics beans to four text views of a row and does nothing on taps.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.DeviceStatisticsBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ClassbrandstatsticsAdapter extends CommonAdapter<DeviceStatisticsBean> {
    public ClassbrandstatsticsAdapter(Context context, List<DeviceStatisticsBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DeviceStatisticsBean item) {

    }

    @Override
    public void convert(ViewHolder helper, DeviceStatisticsBean item, int position) {
        // Each text is set straight from the bean with no null guard, so a null field is passed to
        // setText as it is.
        helper.setText(R.id.tv_class_name, item.getCname());

        helper.setText(R.id.tv_state, item.getNotice());

        // Values are placed by view id, not by getter name: getPicture fills tv_mode and getVideo
        // fills tv_update_time.
        helper.setText(R.id.tv_mode, item.getPicture());

        helper.setText(R.id.tv_update_time, item.getVideo());
    }

    @Override
    public void onItemClick(int rId, DeviceStatisticsBean data, int position) {

    }
}
