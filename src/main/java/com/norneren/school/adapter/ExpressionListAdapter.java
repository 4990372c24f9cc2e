/*
 * Shows a ranked list of praise counts and lets the user add a praise to a row. A tap on the
 * praise area goes through onItemClick to the inherited praise request. On success,
 * onPraiseComplete marks the item, raises its count, redraws the list and notifies the optional
 * Callback. convert then draws each row, plays a rising animation once for a just-praised item and
 * marks the first three places with images. The isClickUp flag links the two: onPraiseComplete
 * sets it and the next bind clears it.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.ExpressionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ExpressionListAdapter extends ExpressionBaseAdapter {
    /**
     * Optional listener; when null, a successful praise only redraws the list.
     */
    private Callback callback;
    public ExpressionListAdapter(Context context, List<ExpressionBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPraiseComplete(ExpressionBean data, int position, boolean isSuccess) {
        if (isSuccess) {
            data.isClickUp = true;
            data.state = "1";
            // The count is stored as text and must parse as an integer, so "7" becomes "8"; a
            // non-numeric value makes parseInt throw.
            data.praise = (Integer.parseInt(data.praise) + 1) + "";
            notifyDataSetChanged();
            if (callback != null) {
                callback.onPraiseComplete();
            }
        } else {
            Util.toast(mContext.getString(R.string.praise_failed));
        }
    }

    @Override
    public void convert(ViewHolder helper, ExpressionBean item) {

    }

    @Override
    protected void convert(ViewHolder helper, ExpressionBean item, int position) {

        helper.setImageByUrl(R.id.iv_avatar, Util.getSmallPath(item.photourl, "@300w_300h_0e_100sh.jpg"), R.drawable.my_default_photo);
        helper.setText(R.id.tv_name, item.nickname);
        // Rank is one-based: row 0 shows 1.
        helper.setText(R.id.tv_position, String.valueOf(position + 1));
        helper.setText(R.id.tv_num_praise, item.praise);
        helper.setViewClickable(R.id.fl_praise);
        final View tv_praise_up = helper.getView(R.id.tv_praise_up);

        final ImageView iv_praise = (ImageView) helper.getView(R.id.iv_praise);
        if (item.isClickUp) {
            iv_praise.setImageResource(R.drawable.ico_thumbsup_h);
            // Clearing the flag here makes the animation play only on the first bind after the
            // praise, not on every later redraw of the row.
            item.isClickUp = false;
            showAnimation(tv_praise_up);
        } else {
            iv_praise.setImageResource(R.drawable.ico_thumbsup_n);
        }

        // Set to true on every bind and switched to false only for rows past index 2, which get no
        // place image.
        helper.setGone(R.id.iv_place, true);
        if (position == 0) {
            helper.setImageResource(R.id.iv_place, R.drawable.img_first);
        } else if (position == 1) {
            helper.setImageResource(R.id.iv_place, R.drawable.img_second);
        } else if (position == 2) {
            helper.setImageResource(R.id.iv_place, R.drawable.img_third);
        } else {
            helper.setGone(R.id.iv_place, false);
        }
        // This last call decides the icon that stays shown: it follows the state text, so the row
        // is highlighted whenever state is "1", including after a successful praise.
        iv_praise.setImageResource(TextUtils.equals(item.state, "1") ? R.drawable.ico_thumbsup_h : R.drawable.ico_thumbsup_n);
    }

    /**
     * Moves the view upward by twice its own height over 400 ms, making it visible at the start
     * and gone at the end.
     */
    private void showAnimation(final View tv_praise_up) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -2.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_praise_up.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_praise_up.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tv_praise_up.startAnimation(animation);
    }

    @Override
    public void onItemClick(int rId, final ExpressionBean data, final int position) {
        // Only the praise area is handled; clicks on other views do nothing.
        switch (rId) {
            case R.id.fl_praise:
                praise(data, position);
                break;
        }
    }

    /**
     * Called only after a successful praise, once the list has been redrawn.
     */
    public interface Callback {
        void onPraiseComplete();
    }
}
