/*
 * Shows one statistics row per order, with its name and its booked count. On every bind it also
 * sets the text size, the text colour and the row background.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.PressOrderBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class PressOrderStatisticAdapter extends CommonAdapter<PressOrderBean> {


    public PressOrderStatisticAdapter(Context context, List<PressOrderBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PressOrderBean item) {
        LinearLayout ll_head = (LinearLayout) helper.getView(R.id.ll_head);
        TextView tv_head_0 = (TextView) helper.getView(R.id.tv_head_0);
        TextView tv_head_1 = (TextView) helper.getView(R.id.tv_head_1);
        // The size, colours and background selector are applied on each bind rather than in the
        // layout, so every row, including a reused one, gets the same 14sp look.
        tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        tv_head_0.setTextColor(mContext.getResources().getColor(R.color.listview_content_text_color));
        tv_head_1.setTextColor(mContext.getResources().getColor(R.color.listview_content_text_color));
        ll_head.setBackgroundResource(R.drawable.selector_common_press);

        tv_head_0.setText(item.getName() == null ? "" : item.getName());
        // A null name gives an empty cell and a null count gives "0". Any other count string is
        // shown unchanged.
        tv_head_1.setText(item.getNum() == null ? "0" : item.getNum());
    }

    @Override
    public void onItemClick(int rId, PressOrderBean data, int position) {

    }
}
