/*
 * Fills a score row with the student name, subject, formatted score and test time, and toggles the
 * first and last divider views by position. A score ending in ".0" is shown without its fraction
 * through the _score string resource.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.jf.CommonBeanAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.ScoreBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 考试成绩适配器
 */

public class ScoreAdapter extends CommonBeanAdapter<ScoreBean> {

    public ScoreAdapter(Context context, List<? extends BaseEntity> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ScoreBean item, int position) {
        helper.setText(R.id.tv_student_name, item.getStudentName());
        helper.setText(R.id.tv_score_subject, item.getSubject());
        helper.setText(R.id.tv_score_score, item.getScore());
        helper.setText(R.id.tv_score_time, item.getTestTime());
        // For example, "95.0" splits on the literal dot (escaped because split takes a regex) into
        // "95", which is formatted. "95.5" is formatted unchanged.
        if (item.getScore().endsWith(".0")) {
            String[] split = item.getScore().split("\\.");
            helper.setText(R.id.tv_score_score, mContext.getString(R.string._score, split[0]));
        } else {
            helper.setText(R.id.tv_score_score, mContext.getString(R.string._score, item.getScore()));
        }

        // Position 0 passes true for v_first_driver and false for v_last_driver. The last row
        // passes true for v_last_driver, and middle rows pass false for both. A single-item list
        // takes only the first branch.
        if (position == 0) {
            helper.setGone(R.id.v_first_driver, true);
            helper.setGone(R.id.v_last_driver, false);
        } else {
            helper.setGone(R.id.v_first_driver, false);
            final int count = getCount();
            if (position == count - 1) {
                helper.setGone(R.id.v_last_driver, true);
            } else {
                helper.setGone(R.id.v_last_driver, false);
            }
        }
    }

    @Override
    public void onItemClick(int rId, ScoreBean data, int position) {

    }
}
