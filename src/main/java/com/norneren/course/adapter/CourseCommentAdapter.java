/*
 * Binds course comment rows: teacher avatar and name, course and student names, comment text,
 * time, an optional picture strip and a star count. Each time a row is bound, a new
 * ImageView9Event lays out its pictures, using a size worked out once in the constructor.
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
import com.norneren.course.bean.CourseCommentBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CourseCommentAdapter extends CommonAdapter<CourseCommentBean> {

    /**
     * Computed once from the screen width and passed to ImageView9Event for every row.
     */
    private int left = 0;

    public CourseCommentAdapter(Context context, List<CourseCommentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Screen width minus 67dp, divided by three; e.g. 1080px with 67dp at 201px gives 293.
        left = (Util.screenWidth - Util.dip2px(context, 67)) / 3;
    }

    @Override
    public void convert(ViewHolder helper, CourseCommentBean item) {
        helper.setText(R.id.tv_teacher_name, item.getNickname());
        helper.setImageByParam(R.id.iv_teacher_head, item.getIcon(), 0, R.drawable.my_default_photo);

        helper.setText(R.id.tv_course_name, item.getEname());
        helper.setText(R.id.tv_student_name, item.getName());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true));

        LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
        // An empty picture string hides the strip instead of building image views.
        if (!TextUtils.isEmpty(item.getPicture())) {
            ll_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.getPicture(), left);
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }

        TextView tv_star_count = (TextView) helper.getView(R.id.tv_star_count);
        // The star label is shown only for a non-empty value other than "0", followed by the star
        // suffix.
        if (!TextUtils.isEmpty(item.getStarValue()) && !"0".equals(item.getStarValue())) {
            tv_star_count.setText(item.getStarValue() + "星");
            tv_star_count.setVisibility(View.VISIBLE);
        } else {
            tv_star_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int rId, CourseCommentBean data, int position) {
    }

}
