/*
 * Binds prize records to rows with name, label, icon, star rating and an optional prize image,
 * which opens full screen when tapped. convert decides whether the prize image is shown and
 * clickable, and onItemClick handles its tap under R.id.iv_prize_url.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RatingBar;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.PrizeStartBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class PrizeListAdapter extends CommonAdapter<PrizeStartBean> {

    public PrizeListAdapter(Context context, List<PrizeStartBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PrizeStartBean item) {
        helper.setText(R.id.tv_prize_name, item.getName());
        helper.setText(R.id.tv_prize_time, item.getLabel());
        helper.setImageByParam(R.id.iv_prize_icon, item.getIcon(), 2, R.drawable.img_loading_bg);
        RatingBar ratingBar = helper.getView(R.id.small_ratingbar);
        // startlevel must be a numeric string. The star count is its truncated value and the
        // rating its full value, so "2" gives two filled stars.
        float level = Float.valueOf(item.getStartlevel());
        ratingBar.setNumStars((int) level);
        ratingBar.setRating(Float.valueOf(item.getStartlevel()));

        // An empty URL hides the prize image. Otherwise it is shown, loaded and marked clickable
        // so that its taps reach onItemClick.
        if (TextUtils.isEmpty(item.getPrizeIcon())){
            helper.setGone(R.id.iv_prize_url, false);
        }else {
            helper.setGone(R.id.iv_prize_url, true);
            helper.setImageByParam(R.id.iv_prize_url, item.getPrizeIcon(), 2, R.drawable.img_loading_bg);
            helper.setViewClickable(R.id.iv_prize_url);
        }
    }

    @Override
    public void onItemClick(int rId, PrizeStartBean data, int position) {
        switch (rId) {
            case R.id.iv_prize_url:
                // The pager starts on the only image in the one-element list; the cast to
                // ArrayList succeeds because the list is created as one.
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
