/*
 * Shows one evaluation per row with its category and item, the teacher's name, the formatted time,
 * the level on one of two star bars, and any attached photos. The sign of the level picks the bar,
 * and a photo grid is built only when a photo URL string is present. Row taps do nothing.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.StudentEvaluationBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class StudentEvaluationDetailAdapter3 extends CommonAdapter<StudentEvaluationBean> {
    private String TAG = StudentEvaluationDetailAdapter3.class.getSimpleName();

    public StudentEvaluationDetailAdapter3(Context context, List<StudentEvaluationBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, StudentEvaluationBean item) {
        TextView tv_type = helper.getView(R.id.tv_type);
        TextView tv_small_type = helper.getView(R.id.tv_small_type);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_time = helper.getView(R.id.tv_time);
        RatingBar rbar_score = helper.getView(R.id.rbar_score);
        RatingBar rbar_score_blue = helper.getView(R.id.rbar_score_blue);

        // Empty category and item names are shown as empty text.
        tv_type.setText(TextUtils.isEmpty(item.getPname()) ? "" : item.getPname());
        tv_small_type.setText(TextUtils.isEmpty(item.getMname()) ? "" : item.getMname());

        String name = TextUtils.isEmpty(item.getTeacherName()) ? "" : (item.getTeacherName() + "老师");
        tv_name.setText(name);

        String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true);
        tv_time.setText(time);

        String score = TextUtils.isEmpty(item.getLevel()) ? "0" : item.getLevel();
        // level must parse as an integer; an empty level becomes 0, but any other non-numeric text
        // makes parseInt throw out of convert.
        int level = Integer.parseInt(score);
        // negative levels are shown with the blue rating bar
        if (level < 0) {
            // For level -3 the blue bar shows 3 stars; a level of 0 or more uses the normal bar,
            // so 2 shows 2 stars.
            rbar_score.setVisibility(View.GONE);
            rbar_score_blue.setVisibility(View.VISIBLE);
            rbar_score_blue.setRating(Math.abs(level));
            // Indicator mode keeps the bar display-only, so touches cannot change the rating.
            rbar_score_blue.setIsIndicator(true);
        } else {
            // Each branch sets both bars' visibility, so what the row shows depends only on this
            // item even when its views last showed another one.
            rbar_score.setVisibility(View.VISIBLE);
            rbar_score_blue.setVisibility(View.GONE);
            rbar_score.setRating(level);
            rbar_score.setIsIndicator(true);
        }

        LinearLayout include_photos = helper.getView(R.id.include_photos);
        // The photo area is shown and a new ImageView9Event is built on every bind from the whole
        // photourl string; with no URL the area is hidden.
        if (!TextUtils.isEmpty(item.getPhotourl())) {
            include_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, include_photos, item.getPhotourl());
            imageView9Event.init9ImageView();
        } else {
            include_photos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int rId, StudentEvaluationBean data, int position) {

    }

}
