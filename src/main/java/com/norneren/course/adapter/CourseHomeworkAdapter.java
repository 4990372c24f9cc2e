/*
 * Binds each published homework entry to a list row: title, formatted time, content, a
 * course-and-teacher line, view and reply counters, an optional photo grid and an optional video
 * thumbnail. Empty fields hide their views with GONE instead of showing blank text. Taps on the
 * view link and the video area arrive in onItemClick. The view link forwards the homework id,
 * title and course id to the registered HomeworkCallback, and the video area starts web video
 * playback.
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
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.norneren.util.WebResPlayManager;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseHomeworkAdapter extends CommonAdapter<PublishHomeWorkBean> {
    private String TAG = CourseHomeworkAdapter.class.getSimpleName();
    /**
     * Image options for the video thumbnail, built once in the constructor and reused for every
     * row.
     */
    private DisplayImageOptions options;

    /**
     * Set through setCallback and may stay null; while it is null, taps on the view link do
     * nothing.
     */
    private HomeworkCallback callback;

    public CourseHomeworkAdapter(Context context, List<PublishHomeWorkBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        options = Util.getListviewDisplayImageOptions();
    }

    @Override
    public void convert(ViewHolder helper, PublishHomeWorkBean item) {
        TextView tv_notice_title = helper.getView(R.id.tv_notice_title);
        TextView tv_notice_time = helper.getView(R.id.tv_notice_time);
        TextView show_content_tv = helper.getView(R.id.show_content_tv);
        TextView tv_oper = helper.getView(R.id.tv_oper);
        TextView show_comment_tv = helper.getView(R.id.show_comment_tv);
        ImageView comment_iv = helper.getView(R.id.comment_iv);
        TextView viewtotal_tv = helper.getView(R.id.viewtotal_tv);
        ImageView show_count_iv = helper.getView(R.id.show_count_iv);
        LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
        RelativeLayout rl_video = (RelativeLayout) helper.getView(R.id.rl_video);
        ImageView iv_show_video = (ImageView) helper.getView(R.id.iv_show_video);

        String time = Util.strToDate(0, item.opertime, "yyyy-MM-dd HH:mm");
        String operName;
        if (TextUtils.isEmpty(item.opername)) {
            operName = "";
        } else {
            operName = "老师：" + item.opername;
        }
        String course;
        if (TextUtils.isEmpty(item.name)) {
            course = "";
        } else {
            course = "课程：" + item.name;
        }

        // Each counter and its icon are shown or hidden together. Both branches set visibility, so
        // the result never depends on what the view showed before this bind.
        if(TextUtils.isEmpty(item.viewtotal)){
            viewtotal_tv.setVisibility(View.GONE);
            show_count_iv.setVisibility(View.GONE);
        }else{
            viewtotal_tv.setVisibility(View.VISIBLE);
            show_count_iv.setVisibility(View.VISIBLE);
            viewtotal_tv.setText(item.viewtotal);
        }

        if(TextUtils.isEmpty(item.replytotal)){
            show_comment_tv.setVisibility(View.GONE);
            comment_iv.setVisibility(View.GONE);
        }else{
            show_comment_tv.setVisibility(View.VISIBLE);
            comment_iv.setVisibility(View.VISIBLE);
            show_comment_tv.setText(item.replytotal);
        }

        setTextView(tv_notice_title, item.title);
        setTextView(tv_notice_time, time);
        setTextView(show_content_tv, item.content);
        setTextView(tv_oper, course + "  " + operName);

        // A non-empty photourl is handed whole to ImageView9Event, which fills the photo
        // container; otherwise the container is hidden.
        if (!TextUtils.isEmpty(item.photourl)) {
            ll_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.photourl);
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }

        // The video block needs both the playback URL and the thumbnail. If either is empty, the
        // block is hidden, and setViewClickable is only called in the visible branch.
        if(TextUtils.isEmpty(item.videourl) || TextUtils.isEmpty(item.videoimg)){
            rl_video.setVisibility(View.GONE);
        }else{
            rl_video.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.videoimg, iv_show_video, options);
            helper.setViewClickable(R.id.rl_video);
        }


        // The view link is registered on every row and matches the tv_view case in onItemClick.
        helper.setViewClickable(R.id.tv_view);
    }

    public void setCallback(HomeworkCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the text when it is non-empty; otherwise the view is set to GONE so it takes no layout
     * space.
     */
    private void setTextView(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * rId is the id of the tapped view. Only the two ids registered in convert have cases here;
     * any other id falls to the empty default.
     */
    @Override
    public void onItemClick(int rId, PublishHomeWorkBean data, int position) {
        switch (rId) {
            case R.id.tv_view:
                if (callback != null) {
                    callback.onViewHomework(data.getId(), data.getTitle(), data.getCourse_id());
                }
                break;

            case R.id.rl_video:
                // Playback also requires a non-empty homework id, which convert did not check
                // before showing the thumbnail.
                if(!TextUtils.isEmpty(data.id) && !TextUtils.isEmpty(data.videourl)) {
                    WebResPlayManager.playWebVideo(mContext, data.id, data.videourl);
                }
                break;
            default:
        }
    }

    /**
     * Receives the id, title and course id of the row whose view link was tapped.
     */
    public interface HomeworkCallback {
        void onViewHomework(String id, String title, String courseId);
    }
}
