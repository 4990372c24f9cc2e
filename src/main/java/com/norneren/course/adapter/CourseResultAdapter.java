/*
 * Binds course-result rows: an optional course name, the author, time, content, photo grid, video
 * thumbnail and creator list, plus comment and praise counts and a delete icon. Three fields are
 * shared by all rows. isShowCourse comes from its setter, while the manager flag and the current
 * user id are read from LemiApp once, when the adapter is built. Video taps are handled here with
 * a network check and a confirmation dialog. Praise and delete taps are forwarded with the view id
 * and position to mCallBack, so the host performs the action.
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

import cc.leme.jf.client.model.StudentBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseResultBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程成果列表Adapter
 */
public class CourseResultAdapter extends CommonAdapter<CourseResultBean> {

    /**
     * Changed through setIsShowCourse, which rebinds all rows; true shows the course name line.
     */
    private boolean isShowCourse = true;
    private boolean isManageRoles = false;
    private DisplayImageOptions options = Util.getListviewDisplayImageOptions();
    /**
     * Captured once when the adapter is created, then compared with each item's operator id to
     * decide whether the delete icon appears.
     */
    private String userId = LemiApp.getInstance().getMy().getId();

    public CourseResultAdapter(Context context, List<CourseResultBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Field initializers run before this body, so userId is already set here; the manager flag
        // is likewise read only once.
        isManageRoles = LemiApp.getInstance().isManageRoles();
    }

    public void setIsShowCourse(boolean isShowCourse) {
        this.isShowCourse = isShowCourse;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder h, CourseResultBean bean) {
        TextView tv_course_name = h.getView(R.id.tv_course_name);
        if (isShowCourse) {
            tv_course_name.setVisibility(View.VISIBLE);
            tv_course_name.setText(bean.getCourseName() == null ? "" : bean.getCourseName());
        } else {
            tv_course_name.setVisibility(View.GONE);
        }
        h.setText(R.id.tv_teacher_name, bean.getOperName());
        h.setText(R.id.tv_opertime, Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm", true));
        h.setText(R.id.tv_content, bean.getContent());

        RelativeLayout rl_video = h.getView(R.id.rl_video);
        ImageView iv_show_video = h.getView(R.id.iv_show_video);
        LinearLayout ll_photos = h.getView(R.id.show_imageview_include);
        if (!TextUtils.isEmpty(bean.getPhotourl())) {
            ll_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, bean.getPhotourl());
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }
        // Both the video URL and the thumbnail URL are needed, otherwise the video block is
        // hidden.
        if (!TextUtils.isEmpty(bean.getVideourl()) && !TextUtils.isEmpty(bean.getVideoimg())) {
            rl_video.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getVideoimg(), iv_show_video, options);
        } else {
            rl_video.setVisibility(View.GONE);
        }

        //创作学生
        TextView tv_student_list = h.getView(R.id.tv_student_list);
        // The creators string is displayed as given after a fixed prefix; an empty or null value
        // hides the line.
        if (!TextUtils.isEmpty(bean.getCreators())) {
            tv_student_list.setVisibility(View.VISIBLE);
            tv_student_list.setText("创作学生：" + bean.getCreators());
        } else {
            tv_student_list.setVisibility(View.GONE);
        }
        // The comment, praise and delete bar is forced visible on every row.
        h.setVisibility(R.id.ll_comment_praise_del, true);
        TextView tv_comment_count = h.getView(R.id.tv_comment_count);
        TextView tv_praise_count = h.getView(R.id.tv_praise_count);
        ImageView iv_delete = h.getView(R.id.iv_delete);
        // Null counts show as 0 rather than as an empty cell.
        tv_comment_count.setText(bean.getCommentCount() == null ? "0" : bean.getCommentCount());
        tv_praise_count.setText(bean.getPraiseCount() == null ? "0" : bean.getPraiseCount());
        h.setViewClickable(R.id.rl_video);
        h.setViewClickable(R.id.ll_praise);
        // The delete icon appears for managers and for the row's own author. The null check keeps
        // equals from being called on a missing id. Clickability is registered only in this
        // branch, so on other users' rows the hidden icon sends no iv_delete tap.
        if (isManageRoles || (userId != null && userId.equals(bean.getOperId()))) {
            h.setViewClickable(R.id.iv_delete);
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
    }

    private String getStudentNames(List<StudentBean> studentList) {
        String names = "";
        for (StudentBean bean : studentList) {
            names += (bean.getNickname() + ",");
        }
        if (names.endsWith(",")) {
            names = names.substring(0, names.length() - 1);
        }
        return names;
    }

    @Override
    public void onItemClick(int vId, CourseResultBean item, int pos) {
        switch (vId) {
            case R.id.rl_video:
                if (Util.isNetWorkAvailable(mContext)) {
                    // Wi-Fi plays immediately, another connection asks first through
                    // showTipDialog, and no connection only shows a toast.
                    if (Util.isWIFIConnect(mContext)) {
                        playVideo(item.getVideourl(), item.getId());
                    } else {
                        showTipDialog(item.getVideourl(), item.getId());
                    }
                } else {
                    Util.toast("当前网络不可用!");
                }
                break;
            case R.id.ll_praise:
            // Praise and delete fall through to the same call; the host tells them apart by vId
            // and finds the item by pos. Nothing happens when no callback has been set.
            case R.id.iv_delete:
                if (mCallBack != null) {
                    mCallBack.refresh(vId, pos);
                }
                break;
        }
    }

    private void initTipDialog(String fileUrl) {
        DeleteDialog tipDialog = new DeleteDialog(mContext);
        tipDialog.showOneButtonSetText(mContext.getString(R.string.sure), mContext.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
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
        // The positive button starts the same playVideo as the Wi-Fi path. The negative button,
        // back or an outside touch closes the dialog without playing.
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
        // Same player launch used by both the direct Wi-Fi path and the dialog, with the item id
        // passed along.
        MixinVideoPlayerActivity.go2MixinVideoPlayer(mContext, false, url, id);
    }
}
