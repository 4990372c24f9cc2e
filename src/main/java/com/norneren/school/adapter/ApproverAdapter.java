/*
 * Binds each approver item to a list row, with the name in a text view and the icon loaded into an
 * image view. Row clicks are received but ignored.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.ApproverBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ApproverAdapter extends CommonAdapter<ApproverBean> {

    public ApproverAdapter(Context context, List<ApproverBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ApproverBean item) {
        helper.setText(R.id.tv_approver_name,item.getName());
        // The icon URL goes through setImageByParam with my_default_photo passed as the drawable
        // argument.
        helper.setImageByParam(R.id.iv_approver_icon, item.getIcon(), 0, R.drawable.my_default_photo);
    }

    @Override
    public void onItemClick(int vId, ApproverBean data, int position) {

    }

}
