/*
 * Binds class award records to rows with the class name, a label, the class photo and a star
 * rating. onItemClick opens the prize image in ImagePagerActivity.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.ClassStartBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class PrizeClassAdapter extends CommonAdapter<ClassStartBean> {

    public PrizeClassAdapter(Context context, List<ClassStartBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassStartBean item) {
        helper.setText(R.id.tv_prize_name, item.getCname()); //班级名称
        helper.setText(R.id.tv_prize_time, item.getLabel());
        helper.setImageByParam(R.id.iv_prize_icon, item.getPhotourl(), 0, R.drawable.my_default_photo); //班级头像
        RatingBar ratingBar = helper.getView(R.id.small_ratingbar);
        // startlevel must parse as a float. The truncated value sets the star count and the full
        // value the rating, e.g. "4" gives four filled stars.
        float level = Float.valueOf(item.getStartlevel());
        ratingBar.setNumStars((int) level);
        ratingBar.setRating(Float.valueOf(item.getStartlevel()));

        // The prize image view is hidden in every row of this list; PrizeListAdapter uses the same
        // setGone call with false for a missing icon.
        helper.setGone(R.id.iv_prize_url, false);
    }

    @Override
    public void onItemClick(int rId, ClassStartBean data, int position) {
        // Builds a one-element list holding the prize icon URL and opens the pager at index 0.
        switch (rId) {
            case R.id.iv_prize_url:
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                List<String> urlList = new ArrayList<>();
                urlList.add(data.getPrizeIcon());
                intent.putExtra("image_urls", (ArrayList<String>) urlList);
                intent.putExtra("image_index", 0);
                mContext.startActivity(intent);
                break;
        }
    }
}
