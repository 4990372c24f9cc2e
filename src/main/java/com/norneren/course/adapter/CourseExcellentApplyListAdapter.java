/*
 * Binds one course application record to each list row, turning each bean field into a labelled
 * line of text. Any null field shows the not-set label "未设置". Tapping a row does nothing, because
 * onItemClick is empty.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.course.bean.CourseExcellentBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseExcellentApplyListAdapter extends CommonAdapter<CourseExcellentBean> {

    public CourseExcellentApplyListAdapter(Context context, List<CourseExcellentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CourseExcellentBean item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_subject = helper.getView(R.id.tv_subject);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_period = helper.getView(R.id.tv_period);
        TextView tv_teach_object = helper.getView(R.id.tv_teach_object);
        TextView tv_oper_time = helper.getView(R.id.tv_oper_time);
        // A null name shows as "未设置". The manager name is added after " -- " only when it is
        // non-null, so name "A" with manager "B" gives "A -- B", and a null manager leaves just
        // "A".
        String _name = item.getName() == null ? "未设置" : item.getName();
        _name += item.getManagerName() == null ? "" : " -- " + item.getManagerName();
        tv_name.setText(_name);
        // Each remaining field keeps its label prefix even when null; only the value part becomes
        // the not-set text. An empty string is not null, so it shows the bare label with nothing
        // after it.
        String _subject = item.getCourse() == null ? "所属学科：未设置" : "所属学科：" + item.getCourse();
        tv_subject.setText(_subject);
        String _time = item.getTime() == null ? "开发时间：未设置" : "开发时间：" + item.getTime();
        tv_time.setText(_time);
        String _period = item.getHour() == null ? "授课课时：未设置" : "授课课时：" + item.getHour();
        tv_period.setText(_period);
        String _teach_object = item.getTeachingObject() == null ? "授课对象：未设置" : "授课对象：" + item.getTeachingObject();
        tv_teach_object.setText(_teach_object);
        String _oper_time = item.getOpertime() == null ? "申请时间：未设置": "申请时间：" + item.getOpertime();
        tv_oper_time.setText(_oper_time);
    }

    @Override
    public void onItemClick(int rId, CourseExcellentBean data, int position) {

    }
}
