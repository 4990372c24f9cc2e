/*
 * Shows a timetable row for each SyllabusBean: a 1-based row number, then five class fields. Two
 * divider views are switched by position so that the first and last rows differ from those in
 * between.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonBeanAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.SyllabusBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SyllabusAdapter extends CommonBeanAdapter<SyllabusBean> {

    public SyllabusAdapter(Context context, List<? extends BaseEntity> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void onItemClick(int rId, SyllabusBean data, int position) {

    }

    @Override
    public void convert(ViewHolder helper, SyllabusBean item, int position) {
        // The row number comes from helper.getPosition(), while the divider logic below uses the
        // position argument.
        helper.setText(R.id.tv_syllabus_name, "" + (helper.getPosition() + 1));
        helper.setText(R.id.tv_syllabus_first, item.getFirstClass());
        helper.setText(R.id.tv_syllabus_second, item.getSecondClass());
        helper.setText(R.id.tv_syllabus_third, item.getThirdClass());
        helper.setText(R.id.tv_syllabus_fourth, item.getFourthClass());
        helper.setText(R.id.tv_syllabus_fivth, item.getFivthClass());
        // Row 0 always passes false for the last divider, so a single-row list never gets true for
        // it. With five rows, row 0 passes true for the first divider, row 4 passes true for the
        // last, and rows 1 to 3 pass false for both.
        if (position == 0){
            helper.setGone(R.id.v_first_driver,true);
            helper.setGone(R.id.v_last_driver,false);
        }else{
            helper.setGone(R.id.v_first_driver,false);
            int count = getCount();
            if (position == count -1){
                helper.setGone(R.id.v_last_driver,true);
            }else{
                helper.setGone(R.id.v_last_driver,false);
            }

        }
    }


}
