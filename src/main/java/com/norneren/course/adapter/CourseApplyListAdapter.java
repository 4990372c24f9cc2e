/*
 * Binds course-application rows: name, a coloured status label, the applying teacher, the
 * institution and the application time. Missing data gets fallback text or a hidden view. No click
 * handling.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseApplyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseApplyListAdapter extends CommonAdapter<CourseApplyBean> {

    public CourseApplyListAdapter(Context context, List<CourseApplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CourseApplyBean item) {
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        TextView tv_state = (TextView) helper.getView(R.id.tv_state);
        TextView tv_teacher_name = (TextView) helper.getView(R.id.tv_teacher_name);
        TextView tv_groupname = (TextView) helper.getView(R.id.tv_groupname);
        TextView tv_oper_time = (TextView) helper.getView(R.id.tv_oper_time);

        String name;
        // Only null falls back to the placeholder; an empty name is shown as empty text.
        if (item.getName() == null) {
            name = "未设置";
        } else {
            name = item.getName();
        }
        tv_name.setText(name);

        String state = item.getStatus();
        // Yellow is the default, so status "0" and any unlisted non-null status keep it.
        int color = mContext.getResources().getColor(R.color.common_yellow);
        // Codes "0", "1" and "2" map to fixed labels in yellow, green and red. Any other non-null
        // code is shown as its raw text in yellow.
        if ("0".equals(state)) {
            state = "待审核";
        } else if ("1".equals(state)) {
            state = "已通过";
            color = mContext.getResources().getColor(R.color.green_sign);
        } else if ("2".equals(state)) {
            state = "已拒绝";
            color = mContext.getResources().getColor(R.color.red_light);
        }
        // A null status hides the label entirely.
        if (state != null) {
            tv_state.setVisibility(View.VISIBLE);
            tv_state.setText(state);
            tv_state.setTextColor(color);
        } else {
            tv_state.setVisibility(View.GONE);
        }

        String teacherName;
        if (item.getOperName() == null) {
            // A null teacher name still shows the prefix, followed by the placeholder.
            teacherName = "申请老师：未设置";
        } else {
            teacherName = "申请老师：" + item.getOperName();
        }
        tv_teacher_name.setText(teacherName);

        // Unlike the name, the institution is hidden for both null and empty values.
        if (!TextUtils.isEmpty(item.getMechanism())) {
            tv_groupname.setVisibility(View.VISIBLE);
            tv_groupname.setText("授课机构：" + item.getMechanism());
        } else {
            tv_groupname.setVisibility(View.GONE);
        }
        // The time is converted through Util.strToDate with a null pattern and the flag set, then
        // shown after the application-time prefix.
        String operTime = Util.strToDate(0, item.getOpertime(), null, true);
        tv_oper_time.setText("申请时间：" + operTime);
    }

    @Override
    public void onItemClick(int rId, CourseApplyBean data, int position) {

    }
}
