/*
 * Binds a list of class entries, showing each class name and teacher name in two text views; item
 * clicks are ignored.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ClassInfoAdapter2 extends CommonAdapter<ClassTeamInfoBean> {

    private String TAG = ClassInfoAdapter2.class.getSimpleName();

    public ClassInfoAdapter2(Context context, List<ClassTeamInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassTeamInfoBean item) {
        // The item layout must supply tv_class_name and tv_teacher_name.
        TextView tv_class_name = helper.getView(R.id.tv_class_name);
        TextView tv_teacher_name = helper.getView(R.id.tv_teacher_name);
        // Null names are shown as empty strings rather than passed to setText.
        tv_class_name.setText(item.getCname() == null ? "" : item.getCname());
        tv_teacher_name.setText(item.getName() == null ? "" : item.getName());
    }

    @Override
    public void onItemClick(int rId, ClassTeamInfoBean data, int position) {

    }
}
