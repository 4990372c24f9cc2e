/*
 * Renders each class's weekly power-on and power-off schedule. A row shows the class name when
 * present and a holiday line. For each of the seven days it shows an on time and an off time,
 * split out of one day string by setWeekOnOffValues. Taps are not handled.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.DeviceOnOffBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class DeviceOnOffListAdapter extends CommonAdapter<DeviceOnOffBean> {

    public DeviceOnOffListAdapter(Context context, List<DeviceOnOffBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DeviceOnOffBean item) {
        TextView tv_class_name = (TextView) helper.getView(R.id.tv_class_name);
        TextView tv_holiday = (TextView) helper.getView(R.id.tv_holiday);
        TextView tv_on_mon = (TextView) helper.getView(R.id.tv_on_mon);
        TextView tv_on_tues = (TextView) helper.getView(R.id.tv_on_tues);
        TextView tv_on_wed = (TextView) helper.getView(R.id.tv_on_wed);
        TextView tv_on_thur = (TextView) helper.getView(R.id.tv_on_thur);
        TextView tv_on_fri = (TextView) helper.getView(R.id.tv_on_fri);
        TextView tv_on_sat = (TextView) helper.getView(R.id.tv_on_sat);
        TextView tv_on_sun = (TextView) helper.getView(R.id.tv_on_sun);
        TextView tv_off_mon = (TextView) helper.getView(R.id.tv_off_mon);
        TextView tv_off_tues = (TextView) helper.getView(R.id.tv_off_tues);
        TextView tv_off_wed = (TextView) helper.getView(R.id.tv_off_wed);
        TextView tv_off_thur = (TextView) helper.getView(R.id.tv_off_thur);
        TextView tv_off_fri = (TextView) helper.getView(R.id.tv_off_fri);
        TextView tv_off_sat = (TextView) helper.getView(R.id.tv_off_sat);
        TextView tv_off_sun = (TextView) helper.getView(R.id.tv_off_sun);

        // An empty or null name hides the name view instead of leaving a blank line.
        if (TextUtils.isEmpty(item.getName())) {
            tv_class_name.setVisibility(View.GONE);
        } else {
            tv_class_name.setVisibility(View.VISIBLE);
            tv_class_name.setText(item.getName());
        }

        // The holiday line needs the name, start and end all non-empty; if any one is missing, the
        // not-set label is shown. The format string receives the three values in that order.
        if (TextUtils.isEmpty(item.getHoliday_name()) || TextUtils.isEmpty(item.getHoliday_st()) || TextUtils.isEmpty(item.getHoliday_et())) {
            tv_holiday.setText("节假日：未设置");
        } else {
            String holiday = mContext.getResources().getString(R.string.holiday_setting_m,
                    item.getHoliday_name(), item.getHoliday_st(), item.getHoliday_et());
            tv_holiday.setText(holiday);
        }

        //星期一
        setWeekOnOffValues(item.getMonday(), tv_on_mon, tv_off_mon);

        //星期二
        setWeekOnOffValues(item.getTuesday(), tv_on_tues, tv_off_tues);

        //星期三
        setWeekOnOffValues(item.getWednesday(), tv_on_wed, tv_off_wed);

        //星期四
        setWeekOnOffValues(item.getThursday(), tv_on_thur, tv_off_thur);

        //星期五
        setWeekOnOffValues(item.getFriday(), tv_on_fri, tv_off_fri);

        //星期六
        setWeekOnOffValues(item.getSaturday(), tv_on_sat, tv_off_sat);

        //星期日
        setWeekOnOffValues(item.getSunday(), tv_on_sun, tv_off_sun);

    }

    /**
     * Splits a day string such as "07:30-18:00" into on "07:30" and off "18:00". A null or empty
     * string, one without a dash, or one that splits into anything other than two parts clears
     * both views, which also wipes values left over from a recycled row. Because split drops
     * trailing empty parts, "07:30-" gives one part and is cleared. "-18:00" gives two parts and
     * sets only the off time, while "07:30-12:00-18:00" gives three and is cleared.
     */
    private void setWeekOnOffValues(String onOffValues, TextView onView, TextView offView) {
        if (TextUtils.isEmpty(onOffValues) || !onOffValues.contains("-")) {
            onView.setText("");
            offView.setText("");
            return;
        }

        String[] onOffs = onOffValues.split("-");
        if (onOffs.length != 2) {
            onView.setText("");
            offView.setText("");
            return;
        }

        onView.setText(onOffs[0]);
        offView.setText(onOffs[1]);
    }

    @Override
    public void onItemClick(int rId, DeviceOnOffBean data, int position) {

    }
}
