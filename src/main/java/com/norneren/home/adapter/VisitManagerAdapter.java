/*
 * Binds each VisitBean to one visitor row: convert fills the text fields, then reads the state
 * string to pick which bottom bar and status icon show. State "0" shows ly_bottom_layout, "1"
 * shows ly_bottom_share, and "2" or "3" hide both. onItemClick passes the agree, refuse and share
 * ids with the row position to the inherited mCallBack.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.VisitBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class VisitManagerAdapter extends CommonAdapter<VisitBean> {
    public VisitManagerAdapter(Context context, List<VisitBean> mDatas, int itemLayoutIds) {
        super(context, mDatas, itemLayoutIds);

    }

    @Override
    public void convert(ViewHolder helper, VisitBean item) {
        helper.setText(R.id.tv_visit_name, item.getName());
        // Sex is matched against the string "1" for 男; every other value, including an empty
        // string, shows 女.
        if (item.getSex().equals("1")) {
            helper.setText(R.id.tv_visit_sex, "男");
        } else {
            helper.setText(R.id.tv_visit_sex, "女");
        }
        helper.setText(R.id.tv_visit_phone, item.getMobile());
        helper.setText(R.id.tv_visit_id_card, "身份证号：" + item.getIdcard());
        helper.setText(R.id.tv_visit_reason, "来访理由：" + item.getReason());
        helper.setText(R.id.tv_visit_time, "来访时间：" + item.getVisitstarttime() + "--" + item.getVisitendtime());
        // TextUtils.isEmpty counts null and "" alike, so either one hides the remark row, and the
        // 备注 label is set only when a remark exists.
        if (TextUtils.isEmpty(item.getRemark())) {
            helper.setGone(R.id.tv_visit_remark, false);
        } else {
            helper.setGone(R.id.tv_visit_remark, true);
            helper.setText(R.id.tv_visit_remark, "备注：" + item.getRemark());
        }

        if (item.getState().equals("0")) {
            //等待对方处理
            //显示两个按钮：拒绝，同意的按钮
            helper.setGone(R.id.ly_bottom_layout, true);
            helper.setGone(R.id.ly_bottom_share, false);
        } else {
            //已经处理
            //隐藏两个按钮
            helper.setGone(R.id.ly_bottom_layout, false);
            //判断是拒绝，还是同意
            if (item.getState().equals("2") || item.getState().equals("3")) {
                //拒绝，或者已经来访
                helper.setGone(R.id.ly_bottom_share, false);
            } else {
                // Reached for "1" and also for any state outside 0–3, so an unknown state still
                // shows the share bar.
                helper.setGone(R.id.ly_bottom_share, true);
            }
        }

        //根据状态显示对应的值的图片
        if (item.getState().equals("0")) {
            // Each of the four known states picks its own icon; any other state sets none, so the
            // view keeps whatever image it already holds.
            helper.setImageResource(R.id.tv_visit_state, R.drawable.ico_wait_deal);
        } else if (item.getState().equals("1")) {
            helper.setImageResource(R.id.tv_visit_state, R.drawable.ico_agree);
        } else if (item.getState().equals("2")) {
            helper.setImageResource(R.id.tv_visit_state, R.drawable.ico_refuse);
        } else if (item.getState().equals("3")) {
            helper.setImageResource(R.id.tv_visit_state, R.drawable.ico_visit);
        }

        helper.setViewClickable(R.id.tv_agree);
        helper.setViewClickable(R.id.tv_refuse);
        helper.setViewClickable(R.id.tv_share_erwei);
    }

    @Override
    public void onItemClick(int rId, VisitBean data, int position) {
        // Each case forwards its own id unchanged, so the listener tells refuse, agree and share
        // apart by id; with no mCallBack the tap is dropped, and other ids match no case.
        switch (rId) {
            case R.id.tv_refuse:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_refuse, position);
                }
                break;
            case R.id.tv_agree:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_agree, position);
                }
                break;
            case R.id.tv_share_erwei:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_share_erwei, position);
                }
                break;
        }
    }
}
