/*
 * Binds course-quality rows. The first line shows either the course name or the post time,
 * depending on queryType, and is followed by place, content, an optional photo grid, an optional
 * video thumbnail, the poster and the grade. queryType and left are shared by every row; both
 * setters change them and call notifyDataSetChanged, so all visible rows rebind with the new
 * setting. Only the video area is clickable, and a tap hands the item's id and URL to
 * WebResPlayManager.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.CourseQualityBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.util.WebResPlayManager;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程质量
 */
public class CourseQualityAdapter extends CommonAdapter<CourseQualityBean> {

    /**
     * Any value other than 1, including the default 2, puts the time in tv_name and leaves it out
     * of the poster line.
     */
    private int queryType = 2;//为1时显示课程名和发布时间
    /**
     * Passed to ImageView9Event for each photo grid. It starts at screenDip * 100 / 160 with
     * integer division, so 320 gives 200 and 240 gives 150; hideLabelMenu(true) sets it to 0.
     */
    private int left = 0;
    private DisplayImageOptions options = Util.getListviewDisplayImageOptions();

    public CourseQualityAdapter(Context context, List<CourseQualityBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        left = (Util.screenDip * 100 / 160);
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
        notifyDataSetChanged();
    }

    public void hideLabelMenu(boolean isHide) {
        if (isHide) {
            left = 0;
        } else {
            // Same formula as the constructor, so showing the menu again restores exactly the
            // starting value.
            left = (Util.screenDip * 100 / 160);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, CourseQualityBean item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_place = helper.getView(R.id.tv_place);
        TextView tv_content = helper.getView(R.id.tv_content);
        LinearLayout show_imageview_include = helper.getView(R.id.show_imageview_include);
        RelativeLayout rl_video = helper.getView(R.id.rl_video);
        ImageView iv_show_video = helper.getView(R.id.iv_show_video);
        TextView tv_oper = helper.getView(R.id.tv_oper);
        TextView tv_score = helper.getView(R.id.tv_score);

        // Formatted once per row and reused either in tv_name or in the poster line, depending on
        // queryType.
        String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss", true);
        if (queryType == 1) {
            tv_name.setText(item.getCourseName() == null ? "" : item.getCourseName());
        } else {
            tv_name.setText(time);
        }
        tv_place.setText(item.getClassPlace() == null ? "" : item.getClassPlace());
        tv_content.setText(item.getContent() == null ? "" : item.getContent());

        // 图片
        if (!TextUtils.isEmpty(item.getPhotourl())) {
            show_imageview_include.setVisibility(View.VISIBLE);
            ImageView9Event event = new ImageView9Event(mContext, show_imageview_include, item.getPhotourl(), left);
            event.init9ImageView();
        } else {
            show_imageview_include.setVisibility(View.GONE);
        }

        //视频
        if (!TextUtils.isEmpty(item.getVideoimg()) && !TextUtils.isEmpty(item.getVideourl())) {
            rl_video.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getVideoimg(), iv_show_video, options);
            // Clickability is registered only when the video block is visible; a hidden block
            // cannot be tapped anyway.
            helper.setViewClickable(R.id.rl_video);
        } else {
            rl_video.setVisibility(View.GONE);
        }

        //发布人
        if (!TextUtils.isEmpty(item.getName())) {
            tv_oper.setVisibility(View.VISIBLE);
            String text = "发布人：" + item.getName();
            // In mode 1 the time that moved out of tv_name is appended here, so it still appears
            // once. If the poster name is empty, the whole line is hidden and the row shows no
            // time.
            if (queryType == 1) {
                text = "发布人：" + item.getName() + "  时间：" + time;
            }
            tv_oper.setText(text);
        } else {
            tv_oper.setVisibility(View.GONE);
        }

        //等级
        if (!TextUtils.isEmpty(item.getScore())) {
            tv_score.setText("等级：" + item.getScore());
            tv_score.setVisibility(View.VISIBLE);
        } else {
            tv_score.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int vId, CourseQualityBean item, int pos) {
        switch (vId) {
            case R.id.rl_video:
                // Both id and URL must be non-empty, otherwise the tap is ignored; this adapter
                // makes no connectivity check before handing off.
                if (!TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getVideourl())) {
                    WebResPlayManager.playWebVideo(mContext, item.getId(), item.getVideourl());
                }
                break;
        }
    }
}
