/*
 * Fills an OA application list row with the applicant, the kind of application, a status icon and
 * the reformatted operation time.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.OAListBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class OAListAdapter extends CommonAdapter<OAListBean> {

    public OAListAdapter(Context context, List<OAListBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, OAListBean item) {
        helper.setText(R.id.tv_oa_name, "申请人： " + item.getName());
        String kind = "";
        // Kind codes 1 to 5 and 10 map to leave, repair, funding, purchase, vehicle and printing;
        // any other code leaves the title empty.
        if ("1".equals(item.getKind()))
            kind = "请假申请";
        else if ("2".equals(item.getKind()))
            kind = "报修申请";
        else if ("3".equals(item.getKind()))
            kind = "经费申请";
        else if ("4".equals(item.getKind()))
            kind = "采购申请";
        else if ("5".equals(item.getKind()))
            kind = "用车申请";
        else if ("10".equals(item.getKind()))
            kind = "文印申请";
        helper.setText(R.id.tv_oa_title, kind);
        // Status "0" to "3" pick the waiting, agreed, refused and yellow hand-over icons; any
        // other value leaves the icon the recycled row last had.
        if (item.getStatus().equals("0")) {
            helper.setImageResource(R.id.tv_oa_state, R.drawable.ico_wait_deal);
        } else if (item.getStatus().equals("1")) {
            helper.setImageResource(R.id.tv_oa_state, R.drawable.ico_agree);
        } else if (item.getStatus().equals("2")) {
            helper.setImageResource(R.id.tv_oa_state, R.drawable.ico_refuse);
        } else if (item.getStatus().equals("3")) {
            helper.setImageResource(R.id.tv_oa_state, R.drawable.ico_deliver_yellow);
        }

        // The operation time is parsed with the "yyyy-MM-dd HH:mm:ss" pattern before display.
        helper.setText(R.id.tv_oa_time, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onItemClick(int rId, OAListBean data, int position) {

    }
}
