/*
 * Renders device log entries: the class name is shown or hidden according to isShowAll, the
 * description appears only when non-empty, and the operator name is followed by the formatted
 * operation time. Taps are not handled.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.DeviceLogBean;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class DeviceLogAdapter extends CommonAdapter<DeviceLogBean> {

    private boolean isShowAll = true;

    public DeviceLogAdapter(Context context, List<DeviceLogBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DeviceLogBean item) {
        TextView tv_class_name = (TextView) helper.getView(R.id.tv_class_name);
        TextView tv_describe = (TextView) helper.getView(R.id.tv_describe);
        TextView tv_oper = (TextView) helper.getView(R.id.tv_oper);

        // Visibility is set in both branches, so recycled rows follow the current mode.
        if (isShowAll) {
            tv_class_name.setVisibility(View.VISIBLE);
            tv_class_name.setText(item.getClassName() == null ? "" : item.getClassName());
        } else {
            tv_class_name.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getDescribe())) {
            tv_describe.setVisibility(View.VISIBLE);
            tv_describe.setText(item.getDescribe());
        } else {
            tv_describe.setVisibility(View.GONE);
        }

        // A null operator name becomes empty. The time, without seconds, is appended after a
        // carriage return only when opertime is non-null; for example, "admin" becomes "admin\r"
        // followed by the formatted time.
        String operInfo = item.getOperName() == null ? "" : item.getOperName();
        if (item.getOpertime() != null) {
            operInfo += "\r" + Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true);
        }
        tv_oper.setText(operInfo);
    }

    /**
     * Changing the mode redraws every visible row through notifyDataSetChanged.
     */
    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int rId, DeviceLogBean data, int position) {

    }
}
