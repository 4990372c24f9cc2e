/*
 * Lists report reasons as text rows and marks at most one as chosen. The owner calls
 * setSelectPosition on each tap and the whole list rebinds.
 */
package com.teltaria.mt.circle.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * The report reasons of a circle post; the chosen one shows a check mark.
 */
public class GrowthDairyReportAdapter extends CommonAdapter<String> {
    /**
     * -1 means nothing is chosen, since no row position is negative.
     */
    private int selectPosition = -1;

    public GrowthDairyReportAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, String item) {
        helper.setText(R.id.tv_report_reason, item);
        // Visibility is set on every bind, so recycled rows lose a stale check mark.
        helper.setVisibility(R.id.iv_report_check, helper.getPosition() == selectPosition);
    }

    @Override
    public void onItemClick(int id, String item, int position) {
    }
}
