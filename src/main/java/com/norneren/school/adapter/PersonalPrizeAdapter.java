/*
 * Binds prize records to rows showing the student name, a label, either the prize name or the
 * class name, a photo and a star rating. setType chooses which name fills the prize slot.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RatingBar;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.school.bean.ClassStartBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 个人奖项的适配器
 */
public class PersonalPrizeAdapter extends CommonAdapter<ClassStartBean> {
    /**
     * Null or empty shows the prize name; any other value shows the class name.
     */
    private String type;

    public PersonalPrizeAdapter(Context context, List<ClassStartBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassStartBean item) {
        helper.setText(R.id.tv_student_name, item.getStuName());
        helper.setText(R.id.tv_prize_time, item.getLabel());
        if (TextUtils.isEmpty(type)) {
            helper.setText(R.id.tv_prize_name, item.getPrizeName());
        } else {
            helper.setText(R.id.tv_prize_name, item.getClassName());
        }


        helper.setImageByParam(R.id.iv_prize_icon, item.getPhotourl(), 0, R.drawable.my_default_photo);
        RatingBar ratingBar = helper.getView(R.id.small_ratingbar);
        // startlevel must be a numeric string, since Float.valueOf throws on null or text. The
        // truncated level sets the number of stars and the full value sets the rating, so "3"
        // gives three stars, all filled.
        float level = Float.valueOf(item.getStartlevel());
        ratingBar.setNumStars((int) level);
        ratingBar.setRating(Float.valueOf(item.getStartlevel()));
    }

    @Override
    public void onItemClick(int rId, ClassStartBean data, int position) {

    }

    public void setType(String type) {
        this.type = type;
    }
}
