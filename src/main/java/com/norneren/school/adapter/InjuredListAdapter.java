/*
 * Lists injury categories with a name and a count followed by the unit 人. A tap on a row's detail
 * link is reported to mCallBack with the row position, and the host decides what follows.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.InjureListBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 功能: 受伤列表
 *
 */

public class InjuredListAdapter extends CommonAdapter<InjureListBean> {
    public InjuredListAdapter(Context context, List<InjureListBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, InjureListBean item) {

    }

    @Override
    public void convert(ViewHolder helper, InjureListBean item, int position) {
        helper.setText(R.id.tv_injured_name, item.getName());
        // The count is joined to the unit, so 3 shows as 3人.
        helper.setText(R.id.tv_injured_count, item.getCount()+"人");
        helper.setViewClickable(R.id.tv_injured_detail);
    }

    @Override
    public void onItemClick(int rId, InjureListBean data, int position) {
        switch (rId) {
            case R.id.tv_injured_detail:
                // With no callback set, the tap does nothing.
                if(mCallBack != null) {
                    mCallBack.refresh(position);
                }
                break;
        }
    }
}
