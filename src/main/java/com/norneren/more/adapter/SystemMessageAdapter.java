/*
 * Fills system message rows with the opertime string shown as it stands and the content text of
 * each SystemMessageBean. Unlike the other adapters the time is not formatted, and item clicks do
 * nothing.
 */
package com.norneren.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.more.bean.SystemMessageBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SystemMessageAdapter extends CommonAdapter<SystemMessageBean> {
    public SystemMessageAdapter(Context context, List<SystemMessageBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, SystemMessageBean item) {
        helper.setText(R.id.tv_opertime,item.getOpertime());
        helper.setText(R.id.tv_content,item.getContent());
    }

    @Override
    public void onItemClick(int rId, SystemMessageBean data, int position) {

    }
}
