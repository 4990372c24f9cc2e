/*
 * Fills a four-column table row for each JoinTestBean: class name, then total, canping and quekao,
 * shown as the bean returns them.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.JoinTestBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SingleSubjectPeopleAdapter extends CommonAdapter<JoinTestBean> {
    public SingleSubjectPeopleAdapter(Context context, List<JoinTestBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void onItemClick(int rId, JoinTestBean data, int position) {

    }

    @Override
    public void convert(ViewHolder helper, JoinTestBean item) {
        helper.setText(R.id.tv_row_one, item.getClassname());
        helper.setText(R.id.tv_row_two, item.getTotal());
        helper.setText(R.id.tv_row_three, item.getCanping());
        helper.setText(R.id.tv_row_four, item.getQuekao());
    }
}
