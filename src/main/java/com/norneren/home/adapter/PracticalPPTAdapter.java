/*
 * Lists practical-training posts with title, manager name and time, plus an optional photo grid,
 * video thumbnail and file link, and handles taps on the video, file and delete views. The manager
 * flag and the current user id are read once from LemiApp when the adapter is built. Video taps
 * check connectivity: with no network a toast is shown, Wi-Fi plays at once, and any other
 * connection asks first in a dialog. File taps open a confirmation dialog that hands the URL to
 * the system viewer, and delete taps go to mCallBack with the row position.
 */
package com.norneren.home.adapter;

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
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.PracticalPPTBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PracticalPPTAdapter extends CommonAdapter<PracticalPPTBean> {

    private boolean isManageRoles = false;//是否是管理者
    private String myId = "";//当前用户ID
	private DisplayImageOptions options = null;


	public PracticalPPTAdapter(Context context, List<PracticalPPTBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
        isManageRoles = LemiApp.getInstance().isManageRoles();
        myId = LemiApp.getInstance().getMy().getId();
		options = Util.getListviewDisplayImageOptions();

	}

	@Override
	public void convert(ViewHolder helper, PracticalPPTBean item) {
		helper.setText(R.id.tv_course_name, item.getPracticeTitle());
		helper.setText(R.id.tv_teacher_name, item.getManagerName());
		helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true));

		RelativeLayout rl_video = (RelativeLayout) helper.getView(R.id.rl_video);
		ImageView iv_show_video = (ImageView) helper.getView(R.id.iv_show_video);

		LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
		// ImageView9Event rebuilds the photo block from the photo URL string on each bind. The
		// block is hidden when that string is null or empty.
		if (!TextUtils.isEmpty(item.getPhotourl())) {
			ll_photos.setVisibility(View.VISIBLE);
			ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos,item.getPhotourl());
			imageView9Event.init9ImageView();
		} else {
			ll_photos.setVisibility(View.GONE);
		}
		// The video area needs both a video URL and a thumbnail URL; if either is missing it is
		// hidden.
		if (!TextUtils.isEmpty(item.getVideourl()) && !TextUtils.isEmpty(item.getVideoimg())) {
			rl_video.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getVideoimg(), iv_show_video, options);
		} else {
			rl_video.setVisibility(View.GONE);
		}
		TextView tv_file = (TextView) helper.getView(R.id.tv_file);
		// The file link needs both a file URL and a file name; the name is what the user sees.
		if (!TextUtils.isEmpty(item.getFileurl()) && !TextUtils.isEmpty(item.getFileName())) {
			tv_file.setVisibility(View.VISIBLE);
			tv_file.setText(item.getFileName());
		} else {
			tv_file.setVisibility(View.GONE);
		}
		LinearLayout ll_comment_praise_del = (LinearLayout) helper.getView(R.id.ll_comment_praise_del);
		// The control bar shows only for managers or for the user whose id matches the item's
		// manager id; everyone else sees it hidden.
		if (!isManageRoles && !myId.equals(item.getManagerId())) {
			ll_comment_praise_del.setVisibility(View.GONE);//不是管理者，不显示
		} else {
			ll_comment_praise_del.setVisibility(View.VISIBLE);
			helper.setGone(R.id.ll_comment, false);
			helper.setGone(R.id.ll_praise, false);
		}
		// These are the three view ids that onItemClick handles.
		helper.setViewClickable(R.id.tv_file);
		helper.setViewClickable(R.id.rl_video);
		helper.setViewClickable(R.id.iv_delete);
	}

	@Override
	public void onItemClick(int rId, PracticalPPTBean data, int position) {
		switch (rId){
			case R.id.rl_video:
				// Network availability is checked before Wi-Fi, so an offline device gets a toast
				// instead of the data-cost prompt.
				if(!Util.isNetWorkAvailable(mContext)){//网络不可用
					Util.toast("当前网络不可用!");
				}else if(Util.isWIFIConnect(mContext)){//WiFi网络，直接播放
					playVideo(data.getVideourl(), data.getId());
				}else{//移动网络，提示用户
					showTipDialog(data.getVideourl(), data.getId());
				}
				break;
			case R.id.tv_file:
				initTipDialog(data.getFileurl());
				break;
			case R.id.iv_delete:
				// With no callback set, a delete tap does nothing; the adapter itself removes no
				// data.
				if (mCallBack != null) {
					mCallBack.refresh(rId, position);
				}
				break;
		}
	}

	/**
	 * 下载文件
	 * @param fileUrl
	 */
	private void initTipDialog(final String fileUrl) {
		// The listener's position argument is ignored. The captured URL is opened with an
		// ACTION_VIEW intent.
		DeleteDialog tipDialog = new DeleteDialog(mContext);
		tipDialog.showOneButtonSetText(mContext.getString(R.string.sure),mContext.getString(R.string.are_you_sure_download_file));
		tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
				// If no installed app handles the URL, the exception is caught and a toast is
				// shown.
				try {
					mContext.startActivity(it);
				} catch (ActivityNotFoundException e) {
					Util.toast("没有可以打开该文件的应用");
				}
			}
		});
		tipDialog.show();
	}

	/**
	 * The dialog is cancelable, so backing out of it skips playback just like the cancel button
	 * does.
	 */
	private void showTipDialog(final String url, final String id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("友情提示").setMessage("您正在使用非wifi网络，播放将产生流量费用").setCancelable(true)
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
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

	/**
	 * The Wi-Fi path and the dialog's continue button both end here, passing false, the URL and
	 * the id to the player activity.
	 */
	private void playVideo(final String url, String id) {
		MixinVideoPlayerActivity.go2MixinVideoPlayer(mContext, false, url, id);
	}



}
