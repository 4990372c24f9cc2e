/*
 * Fills each manager-list row with the teacher's name, group name and mobile. The two-argument
 * convert does nothing; binding happens in the overload that also receives the position, which
 * here needs only the item.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.TeacherInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class TeacherManagerListAdapter extends CommonAdapter<TeacherInfoBean> {

    public TeacherManagerListAdapter(Context context, List<TeacherInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, TeacherInfoBean item) {

    }

    @Override
    public void convert(ViewHolder helper, TeacherInfoBean item, int position) {
        helper.setText(R.id.tv_teacher_name, item.getName());
        helper.setText(R.id.tv_teacher_department, item.getGroupname());
        helper.setText(R.id.tv_teacher_mobile, item.getMobile());
    }

    @Override
    public void onItemClick(int rId, TeacherInfoBean data, int position) {

    }
}
