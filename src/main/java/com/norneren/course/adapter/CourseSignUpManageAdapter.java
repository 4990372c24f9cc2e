/*
 * Shares one row layout between two management lists chosen by type. It binds student and course
 * names and picks which of the change, cancel, quit and closed labels are visible. Each bind first
 * resets the quit and closed labels to hidden and the change button to visible, then applies the
 * type rules, and finally a closed course hides both action buttons. Taps on the change and cancel
 * buttons go to the Callback. The change button means add when type is 1 and update otherwise.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.course.bean.CourseStudentInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 报名管理和退学管理公共Adapter
 */
public class CourseSignUpManageAdapter extends CommonAdapter<CourseStudentInfoBean> {

    /**
     * setType does not call notifyDataSetChanged, so it must be set before rows are bound or be
     * followed by a manual refresh.
     */
    private int type = 0;//0为报名管理 1为退学管理
    private Callback callback;

    public CourseSignUpManageAdapter(Context context, List<CourseStudentInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder helper, CourseStudentInfoBean item) {
        TextView tv_student_name = helper.getView(R.id.tv_student_name);
        TextView tv_course_name = helper.getView(R.id.tv_course_name);
        TextView tv_update = helper.getView(R.id.tv_update);
        TextView tv_cancel = helper.getView(R.id.tv_cancel);
        TextView tv_quit_course = helper.getView(R.id.tv_quit_course);
        TextView tv_close_course = helper.getView(R.id.tv_close_course);

        tv_student_name.setText(item.getNickname() == null ? "" : item.getNickname());
        tv_course_name.setText(item.getCourseName() == null ? "" : item.getCourseName());
        tv_quit_course.setVisibility(View.GONE);
        tv_close_course.setVisibility(View.GONE);
        tv_update.setVisibility(View.VISIBLE);
        if (type == 1) {
            tv_update.setText(R.string.add);
            tv_cancel.setVisibility(View.GONE);
            // A leftOff of "1" replaces the add button with the quit label; any other value,
            // including null, keeps the add button.
            if ("1".equals(item.getLeftOff())) {
                tv_update.setVisibility(View.GONE);
                tv_quit_course.setVisibility(View.VISIBLE);
            }
        } else {
            tv_update.setText("调课");
            tv_cancel.setVisibility(View.VISIBLE);
        }
        // Checked last, so it overrides both types: courseOpen "0" hides both action buttons and
        // shows the closed label. A quit label set above stays visible, so a type-1 row with
        // leftOff "1" shows both the quit and the closed labels.
        if ("0".equals(item.getCourseOpen())) {
            tv_close_course.setVisibility(View.VISIBLE);
            tv_update.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }
        helper.setViewClickable(R.id.tv_update);
        helper.setViewClickable(R.id.tv_cancel);
    }

    @Override
    public void onItemClick(int vId, CourseStudentInfoBean item, int pos) {
        switch (vId) {
            case R.id.tv_update:
                // The same button drives both actions, so the handler checks type rather than the
                // label text.
                if (type == 1) {
                    if (callback != null) {
                        callback.onAdd(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onUpdate(item);
                    }
                }
                break;
            case R.id.tv_cancel:
                if (callback != null) {
                    callback.onCancel(item);
                }
                break;
        }
    }

    /**
     * Each method receives the tapped item. While no callback is set through setCallback, taps on
     * these buttons do nothing.
     */
    public interface Callback {
        //取消
        void onCancel(CourseStudentInfoBean item);

        //调课
        void onUpdate(CourseStudentInfoBean item);

        //新增
        void onAdd(CourseStudentInfoBean item);
    }
}
