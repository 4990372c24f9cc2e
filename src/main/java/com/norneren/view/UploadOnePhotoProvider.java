/*
 * Lets one clicked view pick, preview and upload a single picture. A click opens a dialog whose
 * album or camera choice becomes an Intent handed to the host through Callback. The host forwards
 * results to onActivityResult, which builds the picture in the static Bimp.tempSelectBitmapList,
 * optionally sends it to cropping, and shows it in the ImageView. uploadPhoto then sends
 * picturePath to storage through MyOSSUtil on an AsyncTask; progress, next-step, success and
 * failure all come back through myhandler. getUrls returns the uploaded address, or the URL set by
 * displayImageByUrl when nothing was picked.
 */
package com.norneren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;
import cc.leme.jf.photo.util.PhotoFileUtils;
import cc.leme.jf.view.SelectPictureDialog;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.ShowProgressDialog;
import com.norneren.more.activity.CropImageActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.activity.PhotoActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 发送一张图片  
 */
public class UploadOnePhotoProvider {

	private String TAG = UploadOnePhotoProvider.class.getSimpleName();
	private ImageView iv_photo;
	private Context context;
	//弹出的图片选择对话框
	private SelectPictureDialog selectPictureDialog;
	private View v_click;
	/**
	 * Holds the uploaded addresses, joined by ";" when there are several; emptied when an upload
	 * run starts at index 0 or when an upload fails.
	 */
	private StringBuilder builder=new StringBuilder();
	/**
	 * Set to "1" by the first failure of a task so that IMAGE_UPLOAD_FAIL is sent at most once per
	 * task.
	 */
	private String isFaileUpload = "0";
	private int currentProcress = 0 ;//当前已上传大小
	private int countProcress = 0 ;//图片总长度
	private int currentIndex = 0;	//图片上传的当前索引
	/**
	 * Passed to the album as "selectMax".
	 */
	private int maxPhotoCount= 1;//最多一张图片
	private boolean enable= true;
	private String enableText;
	/**
	 * Offset added to the number shown in the progress text: with pictureIndex 2 and currentIndex
	 * 0, the text shows 3.
	 */
	private int pictureIndex = 0;
	//显示上传图片进度对话框
	private ShowProgressDialog showProgressDialog;
	private AlertDialog dialog;

	private Callback callback;
	
	private MyOSSUtil myOSSUtil;
	private String cid;//用户id
	private String loadUrl;//来自于url加载
	/**
	 * Raised by every showPicture call and every decoded crop; getUrls returns loadUrl only while
	 * this is zero and picturePath is empty.
	 */
	private int loadCount = 0;//只加载一次，就算多次发送还是url
	private ArrayList<String> paths;
	private String urlPathKey = "cicle/";//存放到图片服务器的key
	private File photoFile;
	/**
	 * Set true only on the camera path and false on the album path, so a TAKE_PHOTO result builds
	 * a camera image only after the camera was chosen.
	 */
	private boolean photographing;// the album answers request code 80 too
	private boolean isZoomPicture = false;//是否开启拍照后裁剪
	private String picturePath = "";
	/**
	 * 上传图片进度的显示
	 */
	private static final int IMAGE_UPLOAD_SUCCESS = 0X1001;//上传图片成功
	private static final int IMAGE_UPLOAD_FAIL = 0X1002;//上传图片失败
	private static final int UPDATE_IMAGE_CODE = 0X1008;
	/**
	 * 当前图片上传成功后，处理下一张
	 */
	private static final int IMAGE_UPLOAD_NEXT = 0X1009;
	
	
	
	/**
	 * Created with the no-argument constructor, so it runs on the thread that built this object.
	 * Upload callbacks post here, which keeps dialog and Callback work on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler myhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case IMAGE_UPLOAD_SUCCESS:
				showProgressDialog.dismiss();
				if(callback != null){
					callback.onSuccess();
				}
				break;
			case IMAGE_UPLOAD_FAIL:
				Util.toast(R.string.upload_picture_failed);
				showProgressDialog.dismiss();
				if(callback != null){
					callback.onFailed();
				}
				break;
			case UPDATE_IMAGE_CODE:
				showImageProcess();
				break;
			case IMAGE_UPLOAD_NEXT:
				// The index is advanced before re-entering: with one path, 0 becomes 1, which
				// equals paths.size(), so uploadPhotoTask sends IMAGE_UPLOAD_SUCCESS.
				currentIndex++;
				uploadPhotoTask();
				break;
			}
		}
	};
	
	
	/**
	 * context is cast to Activity in click and upload handling, so it must be an Activity.
	 */
	public UploadOnePhotoProvider(Context context,View v_click,ImageView iv_photo){
		this.context=context;
		this.v_click=v_click;
		this.iv_photo = iv_photo;
		myOSSUtil = new MyOSSUtil(context);
		cid = LemiApp.getInstance().getCid();
		
		// This also resets isZoomPicture to false, so setIsZoomPicture must be called after
		// construction.
		clearSelectBitmapList();
		initDialog();
		initView();
	}
	
	/**
	 * 通过url加载地址
	 * @param url
	 */
	public void displayImageByUrl(String url,DisplayImageOptions options){
		// An empty url leaves the previous loadUrl and the image unchanged.
		if(!TextUtils.isEmpty(url)){
			loadUrl = url;
			ImageLoader.getInstance().displayImage(loadUrl,iv_photo,options);
		}
	}

	/**
	 * 是否允许点击，默认允许，false表示不允许
	 * @param enable
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * 不能使用提示语，enable为false时才能生效
	 * @param enableText
	 */
	public void setEnableText(String enableText) {
		this.enableText = enableText;
	}

	/**
	 * 设置最多可以选择的图片数量
	 * @param maxPhotoCount
	 */
	public void setMaxPhotoCount(int maxPhotoCount) {
		this.maxPhotoCount = maxPhotoCount;
	}

	/**
	 * 设置上传进度的回调
	 * @param callback
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 设置上传图片key，默认为  cicle/，注意末尾的斜杆  /
	 * @param urlPathKey
	 */
	public void setUrlPathKey(String urlPathKey) {
		this.urlPathKey = urlPathKey;
	}

	/**
	 * 设置是否打开图片裁剪
	 * @param isZoomPicture
	 */
	public void setIsZoomPicture(boolean isZoomPicture) {
		this.isZoomPicture = isZoomPicture;
	}

	/**
	 * 获取图片地址
	 * @return
	 */
	public String getUrls(){
		// Example: after displayImageByUrl and no pick, the loaded URL is returned. After a pick,
		// builder is returned, and it holds only what the last upload run appended.
		if(loadCount == 0 && TextUtils.isEmpty(picturePath))
			return loadUrl == null ? "":loadUrl;
		else
			return builder.toString();
	}

	public String getPicturePath(){
		return  picturePath;
	}

	/**
	 * 初始化按钮点击
	 */
	private void initView() {
		v_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // With enable false, a click only shows enableText, and only if that text is set.
                Util.hideSoftInputView((Activity)context);
                if(!enable){
                	if(!TextUtils.isEmpty(enableText)){
                		Util.toast(enableText);
					}
				}else//弹出选择图片对话框
					selectPictureDialog.show();
				
			}
		});
		
		//点击的视图不是图片本身时，点击图片可查看大图
		if(v_click != iv_photo)
			iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				// A local pick is previewed first, and only when enabled; otherwise a loaded URL
				// opens in the image browser even when disabled.
				if(!TextUtils.isEmpty(picturePath) && enable){
					LogUtil.i(TAG,"view image path:" + picturePath);
					Intent intent = new Intent(context, PhotoActivity.class);
					intent.putExtra("imagePath", picturePath);
					context.startActivity(intent);
				}
				else if(!TextUtils.isEmpty(loadUrl)){
					ArrayList<String> path = new ArrayList<>();
					path.add(loadUrl);

					Util.imageBrower(context,0,path);
				}

				}
			});
		
		
	}

	 
	/**
	 * 显示上传图片进度
	 */
	private void showImageProcess() {
		// The picture number is pictureIndex plus currentIndex plus one, because currentIndex
		// counts from zero.
		String process=String.format(context.getString(R.string.upload_image_please_wait_moment),pictureIndex +currentIndex+1);
		showProgressDialog.setImagesProcress(countProcress,currentProcress, process);
	}

	 
	/**
	 * 弹出图片选择对话框
	 */
	private void initDialog() {
		selectPictureDialog=new SelectPictureDialog(context);
		//设置回调
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			@Override
			public void selectPhotoCallback() {
				photographing = false;
				Intent intent = new Intent(context, AlbumActivity.class);
				intent.putExtra("selectMax",maxPhotoCount);
				// Nothing is launched without a Callback; the host starts the Intent itself.
				if(callback != null){
					callback.onTakePhoto(intent);
				}

			}

			@Override
			public void photographCallback() {
				//判断是否有照相功能，没有则不允许照相
				if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
					LogUtil.i(TAG, "This device has no camera!");
					Util.toast("未获取到可支持的相机");
					return;
				}else{
					LogUtil.i(TAG, "This device has camera!");
					photographing = true;
					//照相功能
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					/**  
					 * 拍照后的图片存到该文件  
					 */
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						photoFile = new File(PhotoFileUtils.SDPATH,("temp_"+System.currentTimeMillis())+".jpg");
						Uri uri = Uri.fromFile(photoFile);  
						  
						/**  
						 * 这样就将文件的存储方式和uri指定到了Camera应用中  
						 */
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
					}else{  
						LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");  
					}

					if(callback != null){
						callback.onTakePhoto(cameraIntent);
					}

				}

			}
		});
		//显示进度对话框
		showProgressDialog=new ShowProgressDialog(context);
	}

	/**
	 * The host must forward its results here; only TAKE_PHOTO and ZOOM_PHOTO request codes are
	 * handled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "onActivityResult:" + "requestCode=" + requestCode + ",resultCode=" + resultCode);

		switch (requestCode) {
			case LemiActivity.TAKE_PHOTO:
					// When this block is skipped, the steps below use whatever the shared list
					// already holds, which is how an album result with the same code reaches
					// showPicture.
					if (resultCode == Activity.RESULT_OK && photographing) {


						Bimp.tempSelectBitmapList.clear();
						Bimp.max = 1;

						// The picture is re-saved under SDPATH with this timestamp name, and the
						// camera's temp file is deleted afterwards.
						String fileName = String.valueOf(System.currentTimeMillis());
						Bitmap bm;
						ImageItem takePhoto = new ImageItem();

						if("mounted".equals(Environment.getExternalStorageState()) && photoFile != null)
							bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
						else if(data != null ) {
							Bundle extras = data.getExtras();
							bm = (Bitmap) extras.get("data");
						}else{
							// Neither a file nor result data: the switch is left without cropping
							// or showing anything.
							break;
						}
						// 存储相片
						   if (bm != null) {
							   PhotoFileUtils.saveBitmap(bm, fileName);
							// 删除bm
							   if (bm.isRecycled()) {
							    bm.recycle();
							   }
						   }

						PhotoFileUtils.galleryAddPic(context, PhotoFileUtils.SDPATH + fileName + ".jpg");
						takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName + ".jpg");

						if (photoFile != null) {
							PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
						}
						LogUtil.d(TAG,takePhoto.getImagePath());

						Bimp.tempSelectBitmapList.add(takePhoto);

					}

				// Only the first list item is cropped; an empty list starts no crop.
				if(isZoomPicture){
					if(Bimp.tempSelectBitmapList.size() > 0) {
						Intent intent = new Intent(context, CropImageActivity.class);
						intent.putExtra("image", Bimp.tempSelectBitmapList.get(0).getImagePath());
						if (callback != null) {
							callback.onZoomPicture(intent);
						}
					}
				}
				else{
					showPicture();
				}
			break;
			case LemiActivity.ZOOM_PHOTO://裁剪返回
				handleZoomPicture(data);
			break;
		}
	}

	/**
	 * 图片裁剪返回
	 * @param data
	 */
	private void handleZoomPicture(Intent data){
		// A null Intent, missing "croppedImage" bytes or an undecodable array each leave the
		// selection and picturePath unchanged.
		if(data != null) {
			byte[] bis = data.getByteArrayExtra("croppedImage");
			if( bis != null) {
				Bitmap photo = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				if(photo != null){
					Bimp.tempSelectBitmapList.clear();
					Bimp.max = 1;
					// Counting the crop stops getUrls from returning the loaded URL.
					loadCount++;
					iv_photo.setImageBitmap(photo);

					String fileName = String.valueOf(System.currentTimeMillis());
					PhotoFileUtils.saveBitmap(photo, fileName);
					if (photo.isRecycled()) {
						photo.recycle();
					}
					picturePath = PhotoFileUtils.SDPATH + fileName + ".jpg";
					LogUtil.d(TAG, "handleZoomPicture:picturePath=" + picturePath);
				}
			}
		}
	}

	/**
	 * 显示图片
	 */
	public void showPicture() {
		// The count rises even when the list is empty. In that case picturePath is cleared and the
		// image is hidden, or shows the add-photo drawable when it is the clicked view itself.
		loadCount++;
		if(Bimp.tempSelectBitmapList.size() > 0) {
			picturePath = Bimp.tempSelectBitmapList.get(0).getImagePath();
			iv_photo.setVisibility(View.VISIBLE);
			iv_photo.setImageBitmap(Bimp.tempSelectBitmapList.get(0).getBitmap());

		}
		else
		{
			picturePath = "";
			//如果是点击图片本身选择，不需要隐藏图片，否则隐藏
			if(v_click != iv_photo)
				iv_photo.setVisibility(View.GONE);
			else
			{
				iv_photo.setVisibility(View.VISIBLE);
				iv_photo.setImageResource(R.drawable.addphoto);
			}
		}
	}

	public int getLoadCount() {
		return loadCount;
	}

	/**
	 * 设置给进度条的图片索引
	 * @param pictureIndex
	 */
	public void setPictureIndex(int pictureIndex) {
		this.pictureIndex = pictureIndex;
	}

	/**
	 * 可供外部显示图片弹出框
	 */
	public void showPhotoDialog(){
		if(selectPictureDialog != null)
			selectPictureDialog.show();
	}

	/**
	 * 清除选择的图片
	 */
	public void clearSelectBitmapList() {
		// Clears the static list shared with the album and crop code, so a selection left from
		// earlier use is not shown.
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		currentProcress = 0 ;//当前已上传大小
		countProcress = 0 ;//图片总长度
		currentIndex = 0;//从0开始
		picturePath = "";//清空已选图片路径
		isZoomPicture = false;//不开启裁剪
	}

	/**
	 * 开始上传，结果回调到Callback
	 */
	public void uploadPhoto() {
		// With no picturePath, onSuccess is called at once, without a progress dialog, and builder
		// is left as it was.
		Util.hideSoftInputView((Activity)context);
		paths = new ArrayList<>();
		currentProcress = 0 ;//当前已上传大小
		countProcress = 0 ;//图片总长度
		currentIndex = 0;//从0开始
		if(!TextUtils.isEmpty(picturePath)) {
			paths.add(picturePath);
			uploadPhotoTask();
		}
		else if(callback != null)
			callback.onSuccess();
	}

	/**
	 * 上传图片
	 */
	private void uploadPhotoTask() {
		LogUtil.d(TAG, "currentIndex=" + currentIndex);
		// Reached with currentIndex equal to the path count only through IMAGE_UPLOAD_NEXT, after
		// the last file succeeded.
		if(currentIndex == paths.size()){
			myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
		}
		else{
			if(!showProgressDialog.isShowing())
				showProgressDialog.show();

			// Resetting only at index 0 lets addresses from later files accumulate in one builder.
			if(currentIndex == 0)
				builder.setLength(0);

			new UploadFileTask(paths.get(currentIndex)).execute();
		}
	}
	
	/**
	 * 图片上传进度线程处理
	 */
	private class UploadFileTask extends AsyncTask<String,Integer,String>{
		private String path;
		/**
		 * 初始化文件上传
		 * 
		 * @param local_url
		 *            本地文件url
		 */
		public UploadFileTask(String local_url) {
			this.path = local_url;
		}
		 
		@Override
		protected String doInBackground(String... params) {
			isFaileUpload = "0";

			// The name joins cid, a millisecond timestamp and the index, so two files in one run
			// get different names even within the same millisecond.
			String capture_filename = cid + Util.getNowStr("yyyyMMddHHmmssSSS") + currentIndex + ".jpg";
			String url = "http://img.cdn.example/" + urlPathKey + capture_filename;
			LogUtil.d(TAG,"url--"+url);

			// The shared MyOSSUtil gets a new callback for each task, replacing the one from the
			// previous file.
			myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
				@Override
				public void onSuccess(String url) {// 上传成功
					builder.append(url);
					//有多张添加分号
					if(paths.size() > 1 && currentIndex < paths.size()-1)
						builder.append(";");

					myhandler.sendEmptyMessage(IMAGE_UPLOAD_NEXT);
				}
				@Override
				public void onFailure() {/** 从此处捕获到图片上传失败信息 */
					builder.setLength(0);//清空已上传的地址，因为失败不保留
					// Resetting the index means a later run starts again from the first file.
					currentIndex = 0;
					if(isFaileUpload.equals("0")){
						isFaileUpload = "1";
						myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
					}
				}
				@Override
				public void onProgress(long currentSize, long totalSize) {
					/** 图片上传进度 */
					currentProcress=(int) currentSize;
					countProcress=(int) totalSize;
					myhandler.sendEmptyMessage(UPDATE_IMAGE_CODE);
				}
			});

			// FileManagerUtil.getSmallImagePath(path) supplies the file that is sent, not path
			// itself.
			myOSSUtil.uploadToOSS(urlPathKey + capture_filename,url,FileManagerUtil.getSmallImagePath(path));
			
			// The returned text is builder at this moment, and onPostExecute ignores it; results
			// travel only through myhandler.
			return builder.toString();
		}
		@Override
		protected void onPostExecute(String path) {
			
		}
	}



	/**
	 * onTakePhoto gets an album or camera Intent, and onZoomPicture a crop Intent. Their results
	 * are processed only if the host forwards them to onActivityResult with TAKE_PHOTO and
	 * ZOOM_PHOTO respectively.
	 */
	public interface Callback{
		public void onSuccess();
		public void onFailed();
		public void onTakePhoto(Intent intent);
		public void onZoomPicture(Intent intent);
	}
	
}
