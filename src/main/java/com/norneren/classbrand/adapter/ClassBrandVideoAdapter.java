/*
 * Binds video entries with reply and praise counts, uploader name, time, avatar, video name, a
 * cover image a third of the screen high and an optional type label. The praise icon and text
 * colour follow praisestate, and a repeat icon follows status. Taps on the image, delete and
 * praise areas are registered in convert and passed by onItemClick to mCallBack with the view id
 * and row position.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.ClassBrandVideoBean;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ClassBrandVideoAdapter extends CommonAdapter<ClassBrandVideoBean> {

    public ClassBrandVideoAdapter(Context context, List<ClassBrandVideoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassBrandVideoBean item) {
        // Empty counts are written back into the bean as "0", so the item itself changes and later
        // reads see "0".
        if(android.text.TextUtils.isEmpty(item.getPraisecount())){
            item.setPraisecount("0");
        }
        if(android.text.TextUtils.isEmpty(item.getReplytotal())){
            item.setReplytotal("0");
        }

        String replyTotal = "";
        // A count of "0" shows the comment word instead of the number; "3" shows "3".
        if("0".equals(item.getReplytotal())){
            replyTotal = mContext.getString(R.string.comment);
        } else {
            replyTotal = item.getReplytotal();
        }
        helper.setText(R.id.tv_album_reply, replyTotal);

        String praisecount = "";
        if("0".equals(item.getPraisecount())){
            praisecount = mContext.getString(R.string.praise);
        } else {
            praisecount = item.getPraisecount();
        }
        helper.setText(R.id.tv_album_praise, praisecount);

        helper.setText(R.id.tv_student_name, item.getOpername());
        helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        // A null icon or one of at most 10 characters gets the default avatar.
        if(item.getIcon() == null || item.getIcon().length() <= 10) {
            helper.setImageResource(R.id.iv_student_head_icon, R.drawable.my_default_photo2);
        } else {
            helper.setImageByParam(R.id.iv_student_head_icon, item.getIcon(),
                    1, R.drawable.my_default_photo2);
        }
        
        // The video name goes into the view named show_time_tv.
        helper.setText(R.id.show_time_tv, item.getVideoname());
        // 设置图片
        helper.getView(R.id.show_imageview).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.screenHight / 3));
        // Without a photo URL a loading placeholder drawable is shown.
        if (!TextUtils.isEmpty(item.getPhotourl())) {
            helper.setImageByUrl2(R.id.show_imageview, item.getPhotourl());
        } else {
            helper.setImageResource(R.id.show_imageview, R.drawable.img_loading_bg);
        }

        // 设置标题 标签
        if (TextUtils.isEmpty(item.getTypename())) {
            helper.setGone(R.id.tv_label, false);
        } else {
            helper.setGone(R.id.tv_label, true);
            helper.setText(R.id.tv_label, item.getTypename());
        }

        helper.setViewClickable(R.id.delete_linear);
        helper.setViewClickable(R.id.praise_linear);
        helper.setViewClickable(R.id.show_imageview);
        // Every row hides the bottom layout and shows the delete area.
        helper.setGone(R.id.ly_bottom_layout, false);
        helper.setGone(R.id.delete_linear, true);
        
        // "1" shows the highlighted icon with red text; any other value shows the plain icon with
        // grey text.
        if (item.getPraisestate().equals("1")) {
            helper.setImageResource(R.id.iv_album_praise, R.drawable.img_praise_h);
            ((TextView) helper.getView(R.id.tv_album_praise)).setTextColor(
                    mContext.getResources().getColor(R.color.red_light));
        } else {
            helper.setImageResource(R.id.iv_album_praise, R.drawable.img_praise);
            ((TextView) helper.getView(R.id.tv_album_praise)).setTextColor(
                    mContext.getResources().getColor(R.color.common_gray_title));
        }
        // 周期循环标志
        helper.setGone(R.id.iv_is_cycle, "1".equals(item.getStatus()));
    }
    @Override
    public void onItemClick(int rId, ClassBrandVideoBean data, int position) {
        // Only these three ids are forwarded; others are ignored, and nothing happens while
        // mCallBack is null.
        switch (rId) {
            case R.id.show_imageview:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.show_imageview, position);
                }
                break;
            case R.id.delete_linear:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.delete_linear, position);
                }
                break;
            case R.id.praise_linear:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.praise_linear, position);
                }
                break;
            default:
                break;
        }
    }
}
