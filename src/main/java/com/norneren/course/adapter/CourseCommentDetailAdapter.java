/*
 * Binds comment detail rows: time, content, teacher name and avatar, an optional picture strip and
 * a star count. It follows the same rules as the course comment list, but reads the avatar from
 * cphotourl and the pictures from photourl.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseCommentDetailBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseCommentDetailAdapter extends CommonAdapter<CourseCommentDetailBean> {

    private int left = 0;

    public CourseCommentDetailAdapter(Context context, List<CourseCommentDetailBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);

        // Screen width minus 67dp, divided by three and passed to each ImageView9Event; e.g.
        // 1080px with 67dp at 201px gives 293.
        left = (Util.screenWidth - Util.dip2px(context, 67)) / 3;
    }

    @Override
    public void convert(ViewHolder helper, CourseCommentDetailBean item) {
        helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true));
        helper.setText(R.id.tv_announce_title, item.getContent());
        helper.setText(R.id.tv_teacher_name, item.getNickname());
        helper.setImageByParam(R.id.iv_announce_icon, item.getCphotourl(), 0, R.drawable.my_default_photo);

        LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
        // Without photourl the strip is hidden and no ImageView9Event is made.
        if (!TextUtils.isEmpty(item.getPhotourl())) {
            ll_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.getPhotourl(), left);
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }

        TextView tv_star_count = (TextView) helper.getView(R.id.tv_star_count);
        // A star value of null, "" or "0" hides the label; any other value is shown with the star
        // suffix.
        if (!TextUtils.isEmpty(item.getStarValue()) && !"0".equals(item.getStarValue())) {
            tv_star_count.setText(item.getStarValue() + "星");
            tv_star_count.setVisibility(View.VISIBLE);
        } else {
            tv_star_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int rId, CourseCommentDetailBean data, int position) {
    }
}
