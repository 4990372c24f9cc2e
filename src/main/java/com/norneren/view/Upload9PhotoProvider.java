/*
 * Keeps a grid of photos the user picks or shoots, then uploads each one in turn to OSS and
 * collects the resulting URLs. The selection lives in the shared Bimp.tempSelectBitmapList. Every
 * screen to launch (album, preview, camera) goes to Callback.onTakePhoto, and the host must pass
 * results back to onActivityResult. uploadPhoto copies the selected paths, and each UploadFileTask
 * uploads one file. Its OSS callbacks post messages to myhandler, which moves currentIndex on and
 * starts the next task until all are sent. initUrls2View instead shows an existing URL string
 * read-only in the same grid.
 */
package com.norneren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ToggleButton;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.GalleryActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;
import cc.leme.jf.photo.util.PhotoFileUtils;
import cc.leme.jf.view.SelectPictureDialog;

import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.ShowProgressDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mt.circle.adapter.GridAdapter;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Upload9PhotoProvider {
	private String TAG = Upload9PhotoProvider.class.getSimpleName();
	
	private Context context;

	private AlertDialog dialog;

	private GridAdapter adapter;
	
	/**
	 * Semicolon-separated URLs of uploaded images; it is cleared when an upload starts from the
	 * first image and replaced by initUrls2View. getUrls returns this same builder, not a copy.
	 */
	private StringBuilder builder = new StringBuilder();
	
	private String isFaileUpload = "0" ; //0表示为进入上传，1表示已经上传开始失败，不再回调

	private SelectPictureDialog selectPictureDialog;

	private ShowProgressDialog showProgressDialog;

	private int currentProcress = 0; //已上传进度

	private int countProcress = 0; //总进度

	private int currentIndex = 0; // 当前第几个图片

	private int maxPhotoCount = 9; //最大选择的图片张数
	
	private String urlPathKey = "cicle/" ; //oss上传的路径

	private Callback callback;
	
	private ClassBrandAlbumAuditAdapter photoAdapter;
	
	private XGridView xgv_photo;
	
	private MyOSSUtil myOSSUtil ;
	
	/**
	 * Full-size file the camera writes to; onActivityResult reads it back and then deletes it.
	 */
	private File photoFile;
	private boolean photographing;// the album and the preview answer request code 80 too
	
	/**
	 * Paths copied from the selection when uploadPhoto runs; uploadPhotoTask indexes this list
	 * with currentIndex.
	 */
	private ArrayList<String> paths; 
	
	private String cid ; 
	
	private static final int IMAGE_UPLOAD_SUCCESS = 0x1001; // 上传成功

	private static final int IMAGE_UPLOAD_FAIL = 0x1002; // 上传失败

	private static final int UPDATE_IMAGE_CODE = 0x1008; // 更新上传进度

	private static final int IMAGE_UPLOAD_NEXT = 0x1009; // 下一张图片上传

	/**
	 * Clears the shared selection and the counters, so building a new provider drops images picked
	 * earlier; cid is read once here and used in every upload file name.
	 */
	public Upload9PhotoProvider(Context context, XGridView xgv_photo) {
		this.context = context;
		this.xgv_photo = xgv_photo;
		 myOSSUtil = new MyOSSUtil(context) ;
		cid = LemiApp.getInstance().getCid();
		clearSelectBitmapList();
		initDialog();
		initGridView();
	}
	
	/**
	 * Only passed to the album screen as "selectMax"; the grid code here does not check it.
	 */
	public void setMaxPhotoCount(int maxPhotoCount){
		this.maxPhotoCount = maxPhotoCount ;
	}

    /**
     * The prefix is joined directly to the file name in both the object key and the URL, so it
     * needs a trailing slash like the default.
     */
    public void setUrlPathKey(String urlPathKey){
        this.urlPathKey = urlPathKey ;
    }
	
	public void setCallback(Callback callback){
		this.callback = callback  ;
	}
	
	public StringBuilder getUrls(){
		return builder ;
	}

	private void initGridView() {
		xgv_photo.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(context);
		adapter.update();
		xgv_photo.setAdapter(adapter);
		xgv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Util.hideSoftInputView((Activity) context);
				// The position equal to the selection size is the cell after the last selected
				// image; tapping it opens the picker dialog, while any lower position previews
				// that image.
				if (arg2 == Bimp.tempSelectBitmapList.size()) {
					selectPictureDialog.show();
				} else {
					Intent intent = new Intent(context, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					if(callback != null){
						callback.onTakePhoto(intent);
					}
				}
			}
		});
	}

	/**
	 * 显示上传图片进度条
	 */
	private void showImageProcess() {
		// currentIndex counts from zero, so index 2 is shown as image 3; the counts come from the
		// current file's onProgress.
		String txt = String.format(context.getString(R.string.upload_image_please_wait_moment), currentIndex + 1);
		showProgressDialog.setImagesProcress(countProcress,currentProcress,txt);
	}

	/***
	 * 初始化对话框
	 */
	private void initDialog() {
		selectPictureDialog = new SelectPictureDialog(context);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback(){

			@Override
			public void selectPhotoCallback() {
				Intent intent = new Intent(context, AlbumActivity.class);
				intent.putExtra("selectMax", maxPhotoCount);
				if(callback != null){
					callback.onTakePhoto(intent);
				}
			}

			@Override
			public void photographCallback() {
				// Without a camera feature only a toast is shown and onTakePhoto is not called.
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA)) {
					LogUtil.i(TAG, "This device has camera!");
					photographing = true;
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// If storage is not mounted, no EXTRA_OUTPUT is set, so the camera returns
					// only a small bitmap in the result extras, which onActivityResult reads in
					// that case.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						photoFile = new File(PhotoFileUtils.SDPATH, "temp_"
								+ System.currentTimeMillis() + ".jpg");
						Uri imageUri = Uri
								.fromFile(photoFile);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					} else {
						LogUtil.d(TAG,
								"SD card is not avaiable/writeable right now.");
					}
					if(callback != null){
						callback.onTakePhoto(openCameraIntent);
					}
				} else {
					LogUtil.i(TAG, "This device has no camera!");
					Util.toast("未获取到可支持的相机");
				}
			}
			
		});
		showProgressDialog = new ShowProgressDialog(context);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LemiActivity.TAKE_PHOTO:
			// A photo is added only when the result follows photographCallback; the flag is
			// cleared after any result with this code, including a cancel.
			if (resultCode == Activity.RESULT_OK && photographing) {
				String fileName = String.valueOf(System.currentTimeMillis());
				ImageItem takePhoto = new ImageItem();
				Bitmap bm;
				// With storage mounted the camera wrote photoFile, so a scaled-down bitmap is
				// decoded from it; otherwise the bitmap from the result extras is used.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
				}else{
					Bundle bundle = data.getExtras();
					bm = (Bitmap) bundle.get("data");
				}
				if(null != bm){
					// The bitmap is recycled right after saving because the ImageItem keeps only
					// the saved file's path.
					PhotoFileUtils.saveBitmap(bm, fileName);
					if(!bm.isRecycled()){
						bm.recycle();
					}
				}
				PhotoFileUtils.galleryAddPic(context, PhotoFileUtils.SDPATH+ fileName + ".jpg");
				takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName+ ".jpg");
				if (photoFile != null) {
					PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath()); //原图片删除
				}
				LogUtil.d(TAG, takePhoto.getImagePath());
				Bimp.tempSelectBitmapList.add(takePhoto);
			}
			photographing = false;
			if(adapter != null){
				adapter.update();
			}
			break;
		// A result with this code only redraws the grid from the shared selection.
		case 81:
			if(adapter != null){
				adapter.update();
			}
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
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
			// Advances to the next path; with 3 paths, indices 0, 1 and 2 are uploaded, then index
			// 3 makes uploadPhotoTask post IMAGE_UPLOAD_SUCCESS.
			case IMAGE_UPLOAD_NEXT:
				currentIndex++;
				uploadPhotoTask();
				break;
			}
		};
	};
	
	public void showPhotoDialog() {
		if (selectPictureDialog != null) {
			selectPictureDialog.show();
		}
	}

	/**
	 * builder is left as it is, so getUrls still returns the last uploaded URLs after this.
	 */
	public void clearSelectBitmapList() {
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		currentProcress = 0 ;
		countProcress = 0 ;
		currentIndex = 0 ;
	}
	
	/**
	 * With nothing selected, onSuccess fires at once, no progress dialog appears and builder keeps
	 * its old content.
	 */
	public void uploadPhoto(){
		LogUtil.i(TAG, "uploadPhoto");
		Util.hideSoftInputView((Activity) context);
		paths = new ArrayList<String>() ;
		currentProcress = 0 ;
		countProcress = 0 ;
		currentIndex = 0 ;
		if (Bimp.tempSelectBitmapList.size() > 0) {
			for (ImageItem path : Bimp.tempSelectBitmapList) {
				paths.add(path.getImagePath());
			}
		}
		if(paths == null || paths.size() == 0){
			if(callback != null){
				callback.onSuccess();
			}
			return ;
		}
		uploadPhotoTask();
	}
	
	/**
	 * builder is cleared only at index 0, so any run that starts from the first image drops
	 * earlier partial URLs.
	 */
	private void uploadPhotoTask(){
		LogUtil.d(TAG, "currentIndex="+currentIndex);
		if (currentIndex == paths.size()) {
			myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
		} else {
			if (!showProgressDialog.isShowing()) {
				showProgressDialog.show();
			}
			if (currentIndex == 0) {
				builder.setLength(0);
			}
			new UploadFileTask(paths.get(currentIndex)).execute();
		}
	}

	
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		
		private String path ;
		
		public UploadFileTask(String path){
			this.path = path ;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
		@Override
		protected String doInBackground(String... strs) {
			isFaileUpload = "0" ;
			// The name is cid, a millisecond timestamp and the index, e.g. index 1 ends in
			// "1.jpg", so two images uploaded in the same millisecond still get different names.
			String captureFilename = cid + Util.getNowStr("yyyyMMddHHmmssSSS") + currentIndex + ".jpg";
			String url ;
			url = "http://img.photos.example/" + urlPathKey +captureFilename ;
			LogUtil.d(TAG, "url--"+url);
			// The shared myOSSUtil gets a new callback before each upload, replacing the one from
			// the previous image.
			myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
				
				@Override
				public void onSuccess(String url) {
					LogUtil.d(TAG, "UploadCallBack--onSuccess:"+currentIndex);
					builder.append(url);
					// A semicolon follows every URL but the last, so three paths give "u0;u1;u2".
					if(paths.size()>1&&currentIndex<paths.size()-1){
						builder.append(";");
					}
					myhandler.sendEmptyMessage(IMAGE_UPLOAD_NEXT);
				}
				
				@Override
				public void onFailure() {
					// On failure the URLs are dropped and the index goes back to 0, so the next
					// uploadPhoto starts over; the flag lets only the first failure after a task
					// starts show the toast and call onFailed.
					builder.setLength(0);
					currentIndex = 0;//上传失败，全部从头开始
					if(isFaileUpload.equals("0")){
						isFaileUpload = "1" ;
						myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
					}
				}
				
				@Override
				public void onProgress(long currentSize, long totalSize) {
					// Sizes are for the current file only, so the progress bar starts again for
					// each image.
					currentProcress=(int) currentSize;
					countProcress=(int)totalSize;
					myhandler.sendEmptyMessage(UPDATE_IMAGE_CODE);
				}
			});
			// The object key is the prefix plus the file name without the host that url carries;
			// the file sent comes from FileManagerUtil.getSmallImagePath for the selected path.
			myOSSUtil.uploadToOSS( urlPathKey + captureFilename,url,
                    FileManagerUtil.getSmallImagePath(path));
			return builder.toString();
		}
	}
	
	/**
	 * Hides the grid unless the string yields at least one URL, turns off the picker's item taps
	 * and puts the string in builder so a tap can open the image browser on it.
	 */
	public void initUrls2View(String urls){
		xgv_photo.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(urls)){
            builder.setLength(0);
            builder.append(urls);
            List<String> urlList = Util.getUrls(urls, "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
            LogUtil.i(TAG, "urlList size = " + urlList.size());
            if(urlList.size()>0){
                xgv_photo.setVisibility(View.VISIBLE);
                xgv_photo.setOnItemClickListener(null);
                if(photoAdapter == null){
                    photoAdapter = new ClassBrandAlbumAuditAdapter(context, urlList, false);
                    photoAdapter.setOnItemClickListener(new ClassBrandAlbumAuditAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                            // Parsed again from builder at tap time with a different suffix pair
                            // from the thumbnails.
                            List<String> urlList = Util.getUrls(builder.toString(), "@70q.jpg", "@900w_506h_0e_100sh.jpg");
                            Util.imageBrower(context, position, new ArrayList<String>(urlList));
                        }

                    });
                    // Columns follow the image count: up to 3 fit in one row, 4 form a 2x2 grid,
                    // and 5 or more use rows of 3.
                    if (urlList.size() <= 3) {
                        xgv_photo.setNumColumns(urlList.size());
                    } else if (urlList.size() == 4) {
                        xgv_photo.setNumColumns(2);
                    } else {
                        xgv_photo.setNumColumns(3);
                    }
                    xgv_photo.setAdapter(photoAdapter);

                }else{
                    // Later calls reuse the adapter and keep the column count set on the first
                    // call.
                    photoAdapter.bindData(urlList);
                }
            }

		}
	}
	
	/**
	 * onTakePhoto gets every intent this class wants launched, so the host can start it for a
	 * result; onSuccess and onFailed end an upload run.
	 */
	public interface Callback{
		public void onSuccess();
		public void onFailed();
		public void onTakePhoto(Intent intent);
	}
}
