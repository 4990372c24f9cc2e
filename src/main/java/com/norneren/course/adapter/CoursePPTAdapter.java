/*
 * Binds one course-material row: course name, manager, formatted time, an optional photo grid, an
 * optional video thumbnail and an optional file link, each shown only when its data is present.
 * Taps on the video area and the file link come back through onItemClick, keyed by view id. A
 * video tap checks connectivity first: on Wi-Fi it opens the player directly, on another network
 * it asks for confirmation through showTipDialog, and with no network it only shows a toast. A
 * file tap asks for confirmation and then hands the URL to whatever app handles ACTION_VIEW.
 */
package com.norneren.course.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CoursePPTBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程PPT列表Adapter
 */
public class CoursePPTAdapter extends CommonAdapter<CoursePPTBean> {

    /**
     * One option set from Util, shared by every row of this adapter when loading video thumbnails.
     */
    private DisplayImageOptions options = Util.getListviewDisplayImageOptions();

    public CoursePPTAdapter(Context context, List<CoursePPTBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder h, CoursePPTBean bean) {
        h.setText(R.id.tv_course_name, bean.getEcName());
        h.setText(R.id.tv_teacher_name, bean.getManagerName());
        h.setText(R.id.tv_opertime, Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm", true));

        RelativeLayout rl_video = h.getView(R.id.rl_video);
        ImageView iv_show_video = h.getView(R.id.iv_show_video);
        LinearLayout ll_photos = h.getView(R.id.show_imageview_include);
        // Every optional block sets its visibility in both branches, because a reused row view
        // would otherwise keep the previous item's photos, video or file.
        if (!TextUtils.isEmpty(bean.getPhotourl())) {
            ll_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, bean.getPhotourl());
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }
        // The video block needs both the video URL and the thumbnail URL; with only one of them
        // the block stays hidden.
        if (!TextUtils.isEmpty(bean.getVideourl()) && !TextUtils.isEmpty(bean.getVideoimg())) {
            rl_video.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getVideoimg(), iv_show_video, options);
        } else {
            rl_video.setVisibility(View.GONE);
        }

        //文件
        TextView tv_file = h.getView(R.id.tv_file);
        // The file link is shown only when there is both a URL and a display name. A view set to
        // GONE cannot be tapped, so the click handler only ever sees rows that have a file URL.
        if (!TextUtils.isEmpty(bean.getFileurl()) && !TextUtils.isEmpty(bean.getFileName())) {
            tv_file.setVisibility(View.VISIBLE);
            tv_file.setText(bean.getFileName());
        } else {
            tv_file.setVisibility(View.GONE);
        }

        // Both views are registered on every bind, even when hidden; onItemClick below dispatches
        // on these two ids.
        h.setViewClickable(R.id.tv_file);
        h.setViewClickable(R.id.rl_video);
    }

    @Override
    public void onItemClick(int vId, CoursePPTBean item, int pos) {
        switch (vId) {
            case R.id.rl_video:
                if (Util.isNetWorkAvailable(mContext)) {
                    // Wi-Fi plays at once. Any other connection goes through the confirmation
                    // dialog, whose positive button calls the same playVideo.
                    if (Util.isWIFIConnect(mContext)) {
                        playVideo(item.getVideourl(), item.getId());
                    } else {
                        showTipDialog(item.getVideourl(), item.getId());
                    }
                } else {
                    Util.toast("当前网络不可用!");
                }
                break;
            case R.id.tv_file:
                initTipDialog(item.getFileurl());
                break;
        }
    }

    private void initTipDialog(String fileUrl) {
        DeleteDialog tipDialog = new DeleteDialog(mContext);
        tipDialog.showOneButtonSetText(mContext.getString(R.string.sure), mContext.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // ACTION_VIEW lets the system pick an app for the URL. When no app can open it,
                // startActivity throws ActivityNotFoundException, which is turned into a toast
                // instead of a crash.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                try {
                    mContext.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Util.toast("没有可以打开该文件的应用");
                }
            }
        });
        tipDialog.show();
    }

    private void showTipDialog(final String url, final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The negative button only dismisses the dialog. Because the dialog is cancelable, back or
        // an outside touch also closes it without playing.
        builder.setTitle("友情提示").setMessage("您正在使用非wifi网络，播放将产生流量费用").setCancelable(true).setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(url, id);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void playVideo(String url, String id) {
        // Single launch point shared by the Wi-Fi path and the dialog's positive button; the item
        // id is passed along with the URL.
        MixinVideoPlayerActivity.go2MixinVideoPlayer(mContext, false, url, id);
    }
}
