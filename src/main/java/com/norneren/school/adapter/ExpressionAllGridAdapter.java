/*
 * Shows each person's avatar and nickname in a grid and selects the name view once that person has
 * been liked. onPraiseComplete, overridden from ExpressionBaseAdapter, receives the outcome of a
 * like. On success it updates the item so the next convert pass shows the new state.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.ExpressionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ExpressionAllGridAdapter extends ExpressionBaseAdapter {
    public ExpressionAllGridAdapter(Context context, List<ExpressionBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    protected void onPraiseComplete(ExpressionBean data, int position, boolean isSuccess) {
        // On success the item gets isClickUp true and state "1", and notifyDataSetChanged redraws
        // so convert selects tv_name. Either way a toast names the nickname with 点赞成功 (liked) or
        // 点赞失败 (like failed).
        if (isSuccess) {
            data.isClickUp = true;
            data.state="1";
            notifyDataSetChanged();
            Util.toastSingle(mContext, "为 " + data.nickname + " 点赞成功");
        } else {
            Util.toastSingle(mContext, "为 " + data.nickname + " 点赞失败");
        }
    }

    @Override
    public void convert(ViewHolder helper, ExpressionBean item) {
        helper.setImageByUrl(R.id.iv_avatar, Util.getSmallPath(item.photourl, "@300w_300h_0e_100sh.jpg"), R.drawable.my_default_photo2);
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        tv_name.setText(item.nickname);
        // The selected state follows isClickUp, so it changes only after the data is updated and
        // redrawn.
        tv_name.setSelected(item.isClickUp);
    }

    @Override
    public void onItemClick(int vId, ExpressionBean data, int position) {

    }
}
