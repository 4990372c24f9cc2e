/*
 * Fills an order row with a name, a price in 元, a description and a booked count of the form
 * "已预订：N人". Any null field is shown with a fixed default, so no row prints "null".
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.PressOrderBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/***
 *
 * 帮订单界面listview 适配器
 */

public class PressOrderAdapter extends CommonAdapter<PressOrderBean> {

    public PressOrderAdapter(Context context, List<PressOrderBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PressOrderBean item) {

        TextView tv_press_name = (TextView) helper.getView(R.id.tv_press_name);
        String name = item.getName();
        tv_press_name.setText(name == null ? "" : name);
        TextView tv_price = (TextView) helper.getView(R.id.tv_price);
        String price = item.getAmount();
        // The amount is shown as a string with 元 appended, so "25" becomes "25元" and null becomes
        // "0元".
        tv_price.setText(price == null ? "0元" : (price + "元"));
        TextView tv_press_des = (TextView) helper.getView(R.id.tv_press_des);
        String describe = item.getDescribe();
        tv_press_des.setText(describe == null ? "" : describe);
        TextView tv_press_count = (TextView) helper.getView(R.id.tv_press_count);
        String num = item.getNum();
        // A null num shows as "已预订：0人". Otherwise the string is placed between the prefix and 人 as
        // it is, for example "12" gives "已预订：12人".
        tv_press_count.setText(num == null ? "已预订：0人" : ("已预订：" + num + "人"));

    }
    @Override
    public void onItemClick(int rId, PressOrderBean data, int position) {

    }
}
