/*
 * Lets the user pick, preview and upload one video inside a host LinearLayout. A click on the
 * select icon opens a dialog whose two choices hand an Intent to the Callback, and the host passes
 * the result back through onActivityResult. That method stores the video path, loads or builds a
 * thumbnail and shows it. uploadVideo then sends the video through MyOSSUtil on a background task;
 * on success it uploads the thumbnail, and only then calls Callback.onSuccess. Background tasks
 * and upload callbacks report only by sending Handler message codes, so all view and dialog
 * changes run in handleMessage, while the "0"/"1" string flags carry state between steps.
 */
package com.norneren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.leme.jf.view.SelectPictureDialog;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.ShowProgressDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.norneren.school.activity.MixinVideoRecordActivity;
import com.norneren.school.activity.SelectLocalVideoActivity;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class UploadVideoProvider implements View.OnClickListener{
	
	private String TAG = UploadVideoProvider.class.getSimpleName();
	
	private SelectPictureDialog selectVideoDialog;
	
	private ShowProgressDialog showProgressDialog;
	
	private RelativeLayout rl_video; //视频展示
	private ImageView iv_show_video; //展示选中的视频
	private ImageView iv_cancel_select; //取消按钮
	private ImageView iv_play; //播放按钮
	private ImageView iv_select_video; //选择视频（录制视频和上传本地视频）
	
	/**
	 * Set to "1" by onActivityResult when a new video is accepted, which forces a fresh object
	 * name in UploadVideoFileTask; reset to "0" when the video upload fails.
	 */
	private String isSelectVideoAgain = "0"; //是否重新选择了视频
	/**
	 * Becomes "1" once the video itself is uploaded, so a later uploadVideo call skips straight to
	 * the thumbnail; a newly chosen video sets it back to "0".
	 */
	private String isUploadVideoSucess = "0"; //是否已经上传视频成功
	
	private Context context; 
	
	private LinearLayout ll_video;
	
	/**
	 * Written by GetThumbnailTask on a background thread or by onActivityResult, then shown by
	 * updateView on the Handler's thread.
	 */
	private Bitmap bitmap = null;
	private String videoPath = "";//录制视频本地地址
	private String thumbnailPath = ""; //视频缩略图的本地地址
	private String video_url = ""; //视频的云端地址
	private String thumbnailUrl = ""; //视频缩略图的云端地址
	/**
	 * Object name of the uploaded video, kept between calls so that a retry of the same video
	 * reuses the same key.
	 */
	private String captureFilename;
	
	/**
	 * Progress counters written by the upload callbacks and read in handleMessage; the long sizes
	 * are cast to int.
	 */
	private int currentProcress = 0;
	private int countProcress = 0;

	private MyOSSUtil myOSSUtil;

	private int maxFileSize = -1;
	
	/**
	 * The host must start its activities with these request codes and forward the results to
	 * onActivityResult.
	 */
	public static final int RECORD_SUCCESS_REQUEST_CODE = 4129;  //录制成功
	public static final int SELECT_LOCAL_VIDEO_CODE = 4130;  //选择本地视频
	/**
	 * Private message codes, used only inside this class to move work onto the Handler's thread.
	 */
	private static final int SHOE_THUMBNAIL_CODE = 4131; 
	private static final int CLOSE_PROGRESS_CODE = 4132;
	private static final int UPLOAD_FAIL_CODE = 4133;
	private static final int UPDATE_VIEW_THUMBNAIL = 4134;
	private static final int UPDATE_PROCRESS = 4135;
	private static final int UPDATE_VIDEO_IMAGE_CODE = 4136;
	private static final int VIDEO_UPLOAD_SUCCESS = 4137;
	private static final int OPEN_RECODER_ACTIVITY = 4144;
	
	private String urlPathKey = "video/"; //视频再OSS存储的路径
	
	private String cid;

	private Callback callback;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * provider must be created on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SHOE_THUMBNAIL_CODE://回收缩略图
					recycledThumbnail();
					break;
				case CLOSE_PROGRESS_CODE:
					// Arrives only after the thumbnail upload succeeds, the last step of the whole
					// upload.
					showProgressDialog.cancel();
					if(callback != null){
						callback.onSuccess();
					}
					break;
				case  UPLOAD_FAIL_CODE:
					showProgressDialog.cancel();
					Util.toast("上传失败!");
					break;
				case  UPDATE_VIEW_THUMBNAIL:
	                updateView();
	                break;
				case  UPDATE_VIDEO_IMAGE_CODE:
					showProgressDialog.setImageProcress(countProcress, currentProcress);
					break;
				case UPDATE_PROCRESS:
					showVideoProcess();
					break;
				case VIDEO_UPLOAD_SUCCESS:
					// Recorded before the thumbnail upload starts, so if that step fails a retry
					// does not send the video again.
					isUploadVideoSucess = "1";
					uploadVideoPhoto();// 将所截取的图片上传到云端
					break;
				case OPEN_RECODER_ACTIVITY:
					Intent RecordIntent = new Intent(context,MixinVideoRecordActivity.class);
					if(callback != null){
						callback.onRecordVideo(RecordIntent);
					}
					break;
				default :
					break;
			}
			
		}
		
	};
	
	/**
	 * 构造函数
	 * @param context
	 * @param ll_video
	 */
	public UploadVideoProvider(Context context, LinearLayout ll_video){
		this.context = context;
		this.ll_video = ll_video;
		myOSSUtil = new MyOSSUtil(context);
		cid = LemiApp.getInstance().getCid();
		//加载视频布局
		initView();
		initVideoDialog();
	}
	
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.child_video, null);
		// Clearing the container first means it holds exactly one copy of the video layout.
		ll_video.removeAllViews();
		ll_video.addView(view);
		
		rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
		iv_show_video = (ImageView) view.findViewById(R.id.iv_show_video);
		iv_cancel_select = (ImageView) view.findViewById(R.id.iv_cancel_select);
		iv_select_video = (ImageView) view.findViewById(R.id.iv_select_video);
		iv_play = (ImageView) view.findViewById(R.id.iv_play);
		
		// iv_play gets no listener; tapping the preview image is what plays the video.
		iv_show_video.setOnClickListener(this);
		iv_cancel_select.setOnClickListener(this);
		iv_select_video.setOnClickListener(this);
		
	}
	
	private void initVideoDialog(){
		selectVideoDialog = new SelectPictureDialog(context);
		// selectPhotoCallback leads to local video selection and photographCallback leads to
		// recording; in both cases the host starts the Intent.
		selectVideoDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			
			@Override
			public void selectPhotoCallback() {
				Intent intent = new Intent(context,SelectLocalVideoActivity.class);
				if(callback != null){
					callback.onSelectLocalVideo(intent);
				}
			}
			
			@Override
			public void photographCallback() {
				// Posted with a 20 ms delay, so the record Intent reaches onRecordVideo from
				// handleMessage after this callback returns.
				handler.sendEmptyMessageDelayed(OPEN_RECODER_ACTIVITY, 20);
			}
		});
		selectVideoDialog.setButtonText("录制视频", "本地上传");
		showProgressDialog = new ShowProgressDialog(context);
	}
	
	
	/**
	 *  设置视频的oss保存的文件夹
	 * @param urlPathKey
	 */
	public void setUrlPathKey(String urlPathKey) {
		this.urlPathKey = urlPathKey;
	}


	public void setCallback(Callback callback) {
		this.callback = callback;
	}


	public String getVideoPath() {
		return videoPath;
	}


	public String getVideo_url() {
		return video_url;
	}


	public String getThumbnailUrl() {
		return thumbnailUrl;
	}


	/**
     * 将所截取的图片上传到云端
     */
    private void uploadVideoPhoto() {
    	// Resets the counters so the thumbnail progress starts from zero and not from the video's
    	// final sizes.
    	currentProcress = 0;
		countProcress = 0;
		// A local name that hides the field; it is the cid, then the 17-digit yyyyMMddHHmmssSSS
		// timestamp, then ".jpg".
		String captureFilename = LemiApp.getInstance().getCid() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
		
		final String url =  "http://img.upload-host.example/classvideo/smallimage/" + captureFilename;
		
		LogUtil.d(TAG, "图片路径=="+ thumbnailUrl);
		// setCallBack replaces the callback on the shared MyOSSUtil, which is why the thumbnail
		// upload starts only after the video upload reports success.
		myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
			
			@Override
			public void onSuccess(String url) {
				thumbnailUrl = url;
				handler.sendEmptyMessage(CLOSE_PROGRESS_CODE);
			}
			
			@Override
			public void onProgress(long currentSize, long totalSize) {
				currentProcress = (int)currentSize;
				countProcress = (int)totalSize;
				handler.sendEmptyMessage(UPDATE_VIDEO_IMAGE_CODE);
			}
			
			@Override
			public void onFailure() {
				handler.sendEmptyMessage(UPLOAD_FAIL_CODE);
			}
		});
		// Uploads the small-image copy of thumbnailPath; the object key matches the path at the
		// end of url.
		myOSSUtil.uploadToOSS("classvideo/smallimage/"+captureFilename, url, FileManagerUtil.getSmallImagePath(thumbnailPath));
	}
	
	
	/**
	 * 更新视频界面
	 */
	private void updateView(){
		// Closes the progress shown by showVideoThumbnail before the preview appears.
		Util.hideProgress();
		rl_video.setVisibility(View.VISIBLE); //显示视频缩略图 
		iv_show_video.setImageBitmap(bitmap);
		// Queued after setImageBitmap, so it is handled only after the image is set.
		handler.sendEmptyMessage(SHOE_THUMBNAIL_CODE);//回收bitmap
	}
	
	/**
	 * 回收缩略图
	 */
	private void recycledThumbnail(){
		if(bitmap != null){
			if(bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * 显示上传视频的进度
	 */
	private void showVideoProcess(){
		showProgressDialog.setProgress(countProcress, currentProcress);
	}
	
	/**
	 * 取消选择的视频
	 */
	private void cancelSelectVideo(){
		// Hides the preview and clears both local paths and both URLs; the two flags are left as
		// they are.
		rl_video.setVisibility(View.GONE);
		video_url = "";
		thumbnailUrl = "";
		videoPath = "";
		thumbnailPath = "";
	}
	
	/**
	 * 上传视频图片
	 */
	public void uploadVideo(){
		// The video is already stored, so only the thumbnail step is repeated.
		if(isUploadVideoSucess.equals("1")){
			handler.sendEmptyMessage(VIDEO_UPLOAD_SUCCESS);
		}else{
			// Cleared so that getVideo_url returns "" until the new upload succeeds.
			video_url = "";
			showProgressDialog.setProgressText(context.getResources().getString(R.string.uploading_video));
			showProgressDialog.show();
			File file = new File(videoPath);
			LogUtil.d(TAG, "文件地址="+videoPath+",exists="+file.exists());
			// When no video is selected, videoPath is "", that file never exists, and the dialog
			// closes with a toast.
			if(file.exists() == false){
				showProgressDialog.cancel();
				Util.toast("视频文件不存在");
			}else{
				new UploadVideoFileTask(null).execute(videoPath);
			}
		}
	}
	
	/**
	 * 耗时的任务--上传视频
	 */
	private class UploadVideoFileTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> path;
		
		public UploadVideoFileTask(ArrayList<String> path) {
			super();
			this.path = path;
		}

		@Override
		protected String doInBackground(String... strs) {
			String path = strs[0];
			LogUtil.d(TAG, "图片地址path="+path);
			File file = new File(path);
			LogUtil.d(TAG, "文件地址="+file.getName()+",文件大小="+ file.length()/1024);
			// A new name is made for a newly chosen video; otherwise the previous name is reused,
			// so a retry writes to the same object key.
			if(isSelectVideoAgain.equals("1") || captureFilename.isEmpty()){
				captureFilename = LemiApp.getInstance().getCid() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".mp4";
			}
			String url = "http://img.upload-host.example/homework/video/" + captureFilename;
			LogUtil.d(TAG, "视频路径====" + url);
			
			// Upload callbacks only store values and send messages; the Handler does the UI work.
			myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
				
				@Override
				public void onSuccess(String url) {	
					video_url = url;
					handler.sendEmptyMessage(VIDEO_UPLOAD_SUCCESS);
				}
				
				@Override
				public void onProgress(long currentSize, long totalSize) {
					//这里能获取视频文件的上传进度
					currentProcress = (int)currentSize;
					countProcress = (int)totalSize;
					handler.sendEmptyMessage(UPDATE_PROCRESS);
				}
				
				@Override
				public void onFailure() {
					// Keeps the current captureFilename for the next attempt after a failure.
					isSelectVideoAgain = "0";
					handler.sendEmptyMessage(UPLOAD_FAIL_CODE);
				}
			});
			// The object key "homework/video/" plus the name matches the end of url.
			myOSSUtil.uploadLargeFile("homework/video/"+captureFilename, url, path);
			
			return video_url;
		}
		
		@Override
		protected void onPostExecute(String result) {
		}
		
	}
	
	/**
	 * 展示选择视频的缩略图
	 * @param filePath
	 */
	private void showVideoThumbnail(String filePath){
		// Casts context to Activity, so the provider must be built with an Activity or this throws
		// ClassCastException.
		Util.showProgress((Activity) context, "正在生成缩略图，请稍候~", false);
		new GetThumbnailTask().execute(filePath);
    }
	
	/**
	 * 获取选择视频的缩略图
	 * @param filePath
	 * @return
	 */
	public Bitmap getVideoThumbnail(String filePath) {
	    Bitmap bitmap = null;
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        // Any exception from reading the file leaves bitmap null, and the fallback further
	        // down takes over.
	        retriever.setDataSource(filePath);
	        bitmap = retriever.getFrameAtTime();
	    }
	    catch (IllegalArgumentException ex) {
	        // Assume this is a corrupt video file
	    	ex.printStackTrace();
	    }
	    catch (RuntimeException ex) {
	        // Assume this is a corrupt video file.
	    	ex.printStackTrace();
	    }
	    finally {
	        try {
	            // Released in finally whether or not a frame was read; the catch also lists
	            // IOException because release may declare it.
	            retriever.release();
	        }
	        catch (RuntimeException | java.io.IOException ex) {
	            // Ignore failures while cleaning up.
	        	ex.printStackTrace();
	        }
	    }
	    // A failed or missing frame is replaced by the iv_no_photo drawable, so callers get a
	    // placeholder instead of nothing.
	    if (bitmap == null) {
    		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_no_photo);
    	}
	    return bitmap;
	}
	
	/**
	 * 耗时的任务---获取缩略图
	 */
	private class GetThumbnailTask extends AsyncTask<String, Integer, String> {

		public GetThumbnailTask(){
			super();
		}

		@Override
		protected String doInBackground(String... strs) {
			// Sets the shared bitmap field from this background thread; updateView reads it after
			// the Handler message.
			bitmap = getVideoThumbnail(strs[0]);
			
			String thumbialName = FileManagerUtil.getLocalVideoThumbnail(strs[0]);
			// The thumbnail path is the thumbnail directory, plus a name derived from the video
			// path, plus ".jpg"; a file that already exists is reused, not rewritten.
			thumbnailPath = FileManagerUtil.getVideoThumbnailPath() + File.separator + thumbialName + ".jpg";
			
			File bitmapfile  = new File(thumbnailPath);  
			if(bitmapfile.exists() == false){
				FileManagerUtil.saveBitmap(bitmap,bitmapfile);
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute only posts a message, so showing the view goes through the same
			// handler path as every other update.
			handler.sendEmptyMessage(UPDATE_VIEW_THUMBNAIL);
		}
	}
	
	/**
	 * 处理图片选择返回的数据
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		LogUtil.i(TAG, "onActivityResult:requestCode="+requestCode+",resultCode="+resultCode);
		// Without a data Intent, for example when the user backs out, nothing changes.
		if(data != null){
			switch(requestCode){
				case RECORD_SUCCESS_REQUEST_CODE:
					// A recording counts only with this exact result code, and a local pick only
					// with resultCode 1.
					if(resultCode == MixinVideoRecordActivity.RECORD_SUCCESS_RESULT_CODE){ //录制视频成功
						videoPath = data.getStringExtra("video_url");//视频地址
						showVideoThumbnail(videoPath);//展示视频缩略图
						isSelectVideoAgain = "1";
						isUploadVideoSucess = "0";
					}
					break;
				case SELECT_LOCAL_VIDEO_CODE:
					if(resultCode == 1){ //本地选择视频
						videoPath = data.getStringExtra("path"); //视频地址
						thumbnailPath = data.getStringExtra("thumbnail"); //视频缩略图
						// Both extras are needed; only then are the thumbnail shown and the flags
						// updated.
						if(thumbnailPath != null && videoPath != null){
							File thumbImage = new File(thumbnailPath);
							if(thumbImage.exists() == false){
								showVideoThumbnail(videoPath);
							}else{
								// An existing thumbnail file is decoded directly, with no
								// retriever and no progress dialog.
								bitmap = BitmapUtils.loadBitmap(0, thumbnailPath);
								handler.sendEmptyMessage(UPDATE_VIEW_THUMBNAIL);
							}
							// These flag values force both a new object name and a full re-upload
							// of the video on the next uploadVideo call.
							isSelectVideoAgain = "1";
							isUploadVideoSucess = "0";
						}
						
					}
					break;
			}
		}
		
	}
	

	/**
	 * The host starts the Intents it receives with the matching request codes and reacts to
	 * onSuccess once both uploads finish.
	 */
	public interface Callback {
		void onRecordVideo(Intent intent);
		void onSelectLocalVideo(Intent intent);
		void onSuccess();
		void onFailed();
	}
	
	/**
	 * 防止用户短时间重复点击
	 */
	long currentTime = 0;

	@Override
	public void onClick(View v) {
		// Debounce: a click is accepted only when more than 1000 ms have passed since the last
		// accepted one. For example, a click accepted at 5000 ms means one at 5800 is dropped and
		// one at 6001 is accepted; dropped clicks do not move the timer.
		long tempTime = System.currentTimeMillis();
		if(tempTime - currentTime > 1000){
			currentTime = tempTime;
		}else{
			return;
		}
		switch(v.getId()){
			case R.id.iv_show_video:
				LogUtil.i(TAG, "预览视频");
				// Preview opens only after a local video path has been chosen.
				if(!TextUtils.isEmpty(videoPath)){
					LogUtil.i(TAG, "视频地址videoUrl="+videoPath);
					MixinVideoPlayerActivity.go2MixinVideoPlayer(context, true, videoPath, "");
				}
				break;
			case R.id.iv_cancel_select:
				LogUtil.i(TAG, "取消视频");
				cancelSelectVideo();
				break;
			case R.id.iv_select_video:
				LogUtil.i(TAG, "选择视频");
				selectVideoDialog.show(); //弹出选择视频dialog
				break;
		}
	}
	
}
