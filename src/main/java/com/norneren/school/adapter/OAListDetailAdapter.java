/*
 * Renders each step of an OA approval flow: who acted, a state label and colour, a timestamp with
 * a state-specific prefix, an avatar, a message to the applicant, and a notice when notified
 * people have content. All binding happens in the convert overload that also receives the
 * position; the two-argument overload is empty. getContentCount decides whether the notifier
 * notice appears by counting notifiers that have non-empty text.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.NotifierBean;
import com.norneren.school.bean.OADetailBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class OAListDetailAdapter extends CommonAdapter<OADetailBean> {

    private int bottom = 0;

    public OAListDetailAdapter(Context context, List<OADetailBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        bottom = Util.getViewPXWidth(context, 10);
    }

    @Override
    public void convert(ViewHolder helper, OADetailBean item) {
    }

    @Override
    public void convert(ViewHolder helper, OADetailBean item, int position) {
        helper.setText(R.id.tv_oa_detail_name, item.getName());
        String kind = "发起";
        // These defaults, the label "发起" and red, apply when status is not "0" to "4"; status "0"
        // changes the label but keeps red.
        int color = mContext.getResources().getColor(R.color.red_light);

        // Each status sets both the time prefix and the label, e.g. "3" gives "转交时间：" with the
        // formatted time, "已转交" and the yellow colour.
        if ("0".equals(item.getStatus())) {
            helper.setText(R.id.tv_oa_detail_time, "审批时间：待处理");
            kind = "待处理 ";
        } else if ("1".equals(item.getStatus())) {
            helper.setText(R.id.tv_oa_detail_time, "审批时间：" + Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
            kind = "已同意";
            color = mContext.getResources().getColor(R.color.green_sign);
        } else if ("2".equals(item.getStatus())) {
            helper.setText(R.id.tv_oa_detail_time, "审批时间：" + Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
            kind = "已拒绝";
            color = mContext.getResources().getColor(R.color.gray_969696);
        } else if ("3".equals(item.getStatus())) {
            helper.setText(R.id.tv_oa_detail_time, "转交时间：" + Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
            kind = "已转交";
            color = mContext.getResources().getColor(R.color.home_school_yellow);
        } else if ("4".equals(item.getStatus())) {
            helper.setText(R.id.tv_oa_detail_time, "操作时间：" + Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
            kind = "维修结束";
            color = mContext.getResources().getColor(R.color.green_sign);
        } else {
            helper.setText(R.id.tv_oa_detail_time, "申请时间：" + Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        }

        TextView tv_oa_detail_state = (TextView) helper.getView(R.id.tv_oa_detail_state);
        tv_oa_detail_state.setText(kind);
        tv_oa_detail_state.setTextColor(color);
        helper.setImageByParam(R.id.iv_oa_detail_icon, item.getIcon(), 0, R.drawable.my_default_photo);

        // Feedback content takes priority; the plain content is used only when feedback is null or
        // empty.
        String content = item.getFbcontent() == null ? "" : item.getFbcontent();

        if (content.isEmpty()) {
            content = item.getContent() == null ? "" : item.getContent();
        }
        // The suggestion line is toggled with setGone, passing true when there is text to show and
        // false when there is none.
        if (!content.isEmpty()) {
            helper.setGone(R.id.tv_oa_detail_suggest, true);
            helper.setText(R.id.tv_oa_detail_suggest, "致申请人：" + content);
        } else {
            helper.setGone(R.id.tv_oa_detail_suggest, false);
        }

        // Only whether the count is positive matters: one notifier with text is enough to show the
        // fixed notice.
        int count = getContentCount(item.getNotifierList());
        if (count > 0) {
            helper.setGone(R.id.tv_oa_detail_tn, true);
            helper.setText(R.id.tv_oa_detail_tn, "致通知人：具体内容点击查看详情");
        } else {
            helper.setGone(R.id.tv_oa_detail_tn, false);
        }
    }



    /**
     * Counts notifiers whose tncontent is neither null nor empty; an empty list gives 0.
     */
    private int getContentCount(List<NotifierBean> list) {
        int count = 0;
        for (NotifierBean tem: list) {
            if (!TextUtils.isEmpty(tem.getTncontent()))
                count ++;
        }
        return count;
    }

    @Override
    public void onItemClick(int rId, OADetailBean data, int position) {

    }
}
