/*
 * Binds a list of ImageViews to photo slots and uploads the local picks. Tapping a clickable slot
 * opens a picture dialog, and its camera or album intent goes to the host through
 * Callback.onTakePhoto. The host must pass the result back into onActivityResult, which stores the
 * first picked item for the active slot and shows it. Picks pass through the shared static
 * Bimp.tempSelectBitmapList, which is cleared and reseeded when the active slot changes.
 * uploadPhoto sends local picks one at a time in slot order: each success posts a message that
 * advances the index and starts the next task, and results collect in a semicolon-joined builder
 * that getUrl maps back to slots.
 */
package com.norneren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import cc.leme.jf.photo.util.PublicWay;
import cc.leme.jf.view.SelectPictureDialog;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.ShowProgressDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.activity.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片显示、上传图片
 */
public class UploadPhotoProvider {
    private String TAG = UploadPhotoProvider.class.getSimpleName();
    @SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_UPLOAD_SUCCESS:
                    showProgressDialog.dismiss();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    break;
                case IMAGE_UPLOAD_FAIL:
                    Util.toast(R.string.upload_picture_failed);
                    showProgressDialog.dismiss();
                    if (callback != null) {
                        callback.onFailed();
                    }
                    break;
                case UPDATE_IMAGE_CODE:
                    showImageProcess();
                    break;
                case IMAGE_UPLOAD_NEXT:
                    // Advancing the index only after onSuccess has appended its result means the
                    // separator check there still reads the index of the file just sent.
                    currentIndex++;
                    uploadPhotoTask();
                    break;

                default:
                    break;
            }
        }

    };
    private static final int IMAGE_UPLOAD_FAIL = 4098;
    private static final int IMAGE_UPLOAD_NEXT = 4105;
    private static final int IMAGE_UPLOAD_SUCCESS = 4097;
    private static final int UPDATE_IMAGE_CODE = 4104;
    private Context context;
    private ImageItem[] imageItemArray;//选择是根据下标
    private SelectPictureDialog selectPictureDialog;
    private List<ImageView> viewList;
    private ShowProgressDialog showProgressDialog;//上传进度框
    /**
     * Byte counts from the latest onProgress report, read by showImageProcess; currentIndex is the
     * position in paths of the file being uploaded.
     */
    private int currentProcress = 0;
    private int countProcress = 0;
    private int currentIndex = 0;
    private int maxPhotoCount = 1;// 多选图片最大数,默认一个
    /**
     * Offset added to the image number shown in the progress text.
     */
    private int pictureIndex = 0;
    /**
     * Slot that the next dialog result is written to; starts at slot 0.
     */
    private int imageViewIndex = 0;

    private boolean[] canClickArray;// 是否可点击加载图片
    private String[] urlArray;// 保存多个url地址
    private File photoFile;// 相机文件路径

    private int type = 3;// 拍照类型3 默认为初始化值,0为照像;1为选相册

    private Callback callback;
    private String cid = "";
    /**
     * Upload results for one uploadPhoto run, joined with ";" in the order of paths.
     */
    private StringBuilder builder = new StringBuilder();
    private MyOSSUtil myOSSUtil;
    private String urlPathKey = "cicle/";// 默认图片目录/cicle/图片名称
    /**
     * Set to "1" after the first failure report of a task, so repeated onFailure calls post only
     * one IMAGE_UPLOAD_FAIL.
     */
    private String isFaileUpload = "0";
    private List<String> paths;
    private int[] loadCountArray;// 每个下标的图片加载次数
    public interface Callback {
        void onTakePhoto(Intent intent);

        void onSuccess();

        void onFailed();
    }

    /**
     * All arrays are sized to the view list, so each slot index is valid for every array; the
     * constructor also clears the shared static selection state before wiring up the dialog and
     * listeners.
     */
    public UploadPhotoProvider(Context context, List<ImageView> viewList) {
        this.context = context;
        this.viewList = viewList;
        canClickArray = new boolean[viewList.size()];
        for (int i = 0; i < canClickArray.length; i++) {
            canClickArray[i] = true;
        }
        myOSSUtil = new MyOSSUtil(context);
        cid = LemiApp.getInstance().getCid();
        imageItemArray = new ImageItem[viewList.size()];
        urlArray = new String[viewList.size()];
        loadCountArray = new int[viewList.size()];
        clearSelectBitmapList();
        initDialog();
        initView();
    }

    public void setViewClick(int index, boolean canClick) {
        // Indexes at or past the end are ignored; a negative index is not checked.
        if (index < viewList.size()) {
            canClickArray[index] = canClick;
        }
    }

    public void setUrlPathKey(String urlPathKey) {
        this.urlPathKey = urlPathKey;
    }

    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public StringBuilder getUrls() {
        return builder;
    }

    /**
     * A slot with no local pick returns its remote URL or "". A slot with a pick reads the upload
     * results: if picks sit in slots 0 and 2 and the builder holds "a;b", slot 2 counts two picks
     * up to itself and returns "b".
     */
    public String getUrl(int viewIndex) {
        String urlData;
        if (imageItemArray[viewIndex] == null ) {
            urlData = this.urlArray[viewIndex] == null ? "" : this.urlArray[viewIndex];
        } else {
                urlData = builder.toString();
                if (urlData.length() == 0) {
                    urlData = "";
                } else {
                    // A single upload has no separator, so the whole builder is that slot's URL.
                    if (urlData.contains(";")) {
                        String[] urlArray = urlData.split(";");
                        int noNullCount = 0;
                        for (int i = 0; i < imageItemArray.length; i++) {
                            if ( imageItemArray[i] != null ) {
                                noNullCount ++;
                            }
                            if ( i == viewIndex ) {
                                break;
                            }
                        }
                        urlData = urlArray[noNullCount - 1];
                    }
                }
        }
        return urlData;
    }

    /**
     * 初始化监听事件
     */
    private void initView() {
        for (int i = 0; i < viewList.size(); i++) {
            ImageView imageView = viewList.get(i);
            // The tag is the slot index that both listeners read back.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideSoftInputView((Activity) context);
                    if (v.getTag() != null) {
                        int index = (int) v.getTag();
                        if (canClickArray[index]) {
                            // Choosing a new slot reseeds the shared list with only that slot's
                            // current pick, so the dialog starts from this slot's state; tapping
                            // the same slot again keeps the list as it is.
                            if (index != imageViewIndex) {
                                Bimp.tempSelectBitmapList.clear();
                                imageViewIndex = index;
                                if (imageItemArray[index] != null) {
                                    Bimp.tempSelectBitmapList.add(imageItemArray[index]);
                                }
                            }
                            LogUtil.i(TAG, "imageViewIndex=" + imageViewIndex);

                            selectPictureDialog.show();
                        }
                    }

                }
            });
            // Long press previews the slot: a local pick by file path, otherwise the stored remote
            // URL.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getTag() != null) {
                        int index = (int) v.getTag();
                        if (imageItemArray[index] != null) {
                            Intent intent = new Intent(context,
                                    PhotoActivity.class);
                            intent.putExtra("imagePath",
                                    imageItemArray[index].getImagePath());
                            context.startActivity(intent);
                        } else if (urlArray[index] != null) {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(urlArray[index]);
                            Util.imageBrower(context, 0, urls);
                        }
                    }
                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver the click when the finger lifts.
                    return false;
                }
            });
        }
    }

    public void displayImageByUrl(int viewIndex, String loadUrl, DisplayImageOptions options) {
        if (!TextUtils.isEmpty(loadUrl)) {
            // Storing the URL lets getUrl, the long-press preview and showPicture treat the slot
            // as filled without a local pick.
            urlArray[viewIndex] = loadUrl;
            ImageLoader.getInstance().displayImage(loadUrl, viewList.get(viewIndex),
                    options);
        }
    }

    /**
     * 显示上传进度
     */
    private void showImageProcess() {
        // The number shown is pictureIndex + currentIndex + 1, so with offset 0 the second file
        // shows as 2.
        String txt = String.format(
                context.getString(R.string.upload_image_please_wait_moment), pictureIndex + currentIndex + 1);
        showProgressDialog.setImagesProcress(countProcress, currentProcress, txt);
    }

    /**
     * 初始化选择照片
     */
    private void initDialog() {
        selectPictureDialog = new SelectPictureDialog(context);
        selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
            @Override
            public void selectPhotoCallback() {
                // Coming from the camera, the shared album state is reset so the album starts with
                // no earlier picks.
                if (type == 0) {
                    PublicWay.activityList.clear();
                    Bimp.tempSelectBitmapList.clear();
                    Bimp.max = 0;
                }
                type = 1;
                Intent intent = new Intent(context,
                        AlbumActivity.class);
                // The host starts the intent; this class only prepares it.
                intent.putExtra("selectMax", maxPhotoCount);
                if (callback != null) {
                    callback.onTakePhoto(intent);
                }
            }

            @Override
            public void photographCallback() {
                // 判断当前设备是否支持拍照
                if (context.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA)) {
                    LogUtil.i(TAG, "This device has camera!");
                    // 系统常量， 启动相机的关键
                    type = 0;
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // 创建一个以当前时间为名称的文件
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // With storage mounted, the camera writes full size to this temp file;
                        // otherwise no output URI is set and the result comes back as a thumbnail
                        // in the "data" extra.
                        photoFile = new File(PhotoFileUtils.SDPATH, "temp_"
                                + System.currentTimeMillis() + ".jpg");
                        Uri imageUri = Uri.fromFile(photoFile);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        LogUtil.d(TAG,
                                "SD card is not avaiable/writeable right now.");
                    }
                    if (callback != null) {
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

    /**
     * 获取拍取照片、选择相册结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult:requestCode=" + requestCode
                + ",resultCode=" + resultCode);
        switch (requestCode) {
            case LemiActivity.TAKE_PHOTO:// 拍照
                // The type check drops camera results when the last dialog choice was the album.
                if (resultCode == Activity.RESULT_OK && type == 0) {
                    // 以当前时间作为文件名
                    String fileName = String.valueOf(System.currentTimeMillis());
                    ImageItem takePhoto = new ImageItem();
                    Bitmap bm;
                    if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
                        // Reads a scaled-down copy of the temp file, which is then saved under a
                        // new time-based name and deleted.
                        bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
                    } else {
                        bm = (Bitmap) data.getExtras().get("data");
                    }
                    if (bm != null) {
                        PhotoFileUtils.saveBitmap(bm, fileName);
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                    // 将保存的图片加入相册
                    PhotoFileUtils.galleryAddPic(context, PhotoFileUtils.SDPATH + fileName + ".jpg");

                    takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName + ".jpg");
                    if (photoFile != null) {
                        PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
                    }
                    LogUtil.d(TAG, takePhoto.getImagePath());
                    // Inserting at the front makes the new photo the item showPicture assigns to
                    // the slot.
                    Bimp.tempSelectBitmapList.add(0, takePhoto);
                }
                // This runs even when the camera is cancelled, so the slot is redrawn from the
                // shared list and its load count still goes up.
                showPicture();
                break;
            // Album result: AlbumActivity is expected to have filled the shared list, so only the
            // redraw is needed.
            case 81:// 选择相册
                showPicture();
                break;
        }
    }

    /**
     * 加载本地照片
     */
    public void showPicture() {
        // Counts every redraw of the slot, including those with no new pick; getLoadCount reports
        // it.
        loadCountArray[imageViewIndex] ++;

        if (Bimp.tempSelectBitmapList.size() > 0) {
            // Emptying the URL means the slot's remote image no longer counts once a local pick
            // replaces it.
            urlArray[imageViewIndex] = "";

            // Each slot holds only the first selected item. An empty list puts the slot back to
            // the add placeholder unless it shows a remote URL.
            imageItemArray[imageViewIndex] = Bimp.tempSelectBitmapList.get(0);
            viewList.get(imageViewIndex).setImageBitmap(Bimp.tempSelectBitmapList.get(0)
                    .getBitmap());
        } else {
            imageItemArray[imageViewIndex] = null;
            if (TextUtils.isEmpty(urlArray[imageViewIndex])) {
                viewList.get(imageViewIndex).setImageResource(R.drawable.addphoto);
            }
        }
    }

    public ImageItem getImageItem(int position) {
        return imageItemArray[position];
    }

    /**
     * 获取加载次数
     * @param position
     * @return
     */
    public int getLoadCount(int position){
        return loadCountArray[position];
    }
    /**
     * 设置当前显示图片,默认为0
     *
     * @param pictureIndex
     */
    public void setPictureIndex(int pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    /**
     * 显示相片框
     */
    public void showPhotoDialog() {
        if (selectPictureDialog != null) {
            selectPictureDialog.show();
        }
    }

    /**
     * 清空选择本地图片
     */
    public void clearSelectBitmapList() {
        // Resets the static selection shared with the album screens as well as this provider's
        // upload counters.
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        currentProcress = 0;
        countProcress = 0;
        currentIndex = 0;
    }

    /**
     * 上传OSS服务
     */
    public void uploadPhoto() {
        Util.hideSoftInputView((Activity) context);

        paths = new ArrayList<>();

        currentProcress = 0;
        countProcress = 0;
        currentIndex = 0;

        // Paths follow slot order, skipping empty slots; getUrl relies on this order to map
        // results back to slots.
        for (int i = 0; i < imageItemArray.length; i++) {
            if (imageItemArray[i] != null) {
                paths.add(imageItemArray[i].getImagePath());
            }
        }

        if (paths.size() > 0) {
            uploadPhotoTask();
        } else {
            // With nothing to upload, success is reported at once and the builder keeps its
            // earlier contents.
            if(callback != null){
                callback.onSuccess();
            }
        }

    }

    /**
     * 开始上传
     */
    private void uploadPhotoTask() {
        LogUtil.d(TAG, "currentIndex=" + currentIndex);
        // Reaching the end of paths is the only way an upload run succeeds.
        if (currentIndex == paths.size()) {
            myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
        }
            else {

            if (!showProgressDialog.isShowing()) {
                showProgressDialog.show();
            }

            // The builder is cleared only at the first file, so results of later files add to it.
            if (currentIndex == 0) {
                builder.setLength(0);
            }
            // One task per file; the next one starts from the handler after the IMAGE_UPLOAD_NEXT
            // message.
            new UploadFileTask(paths.get(currentIndex)).execute();

        }
    }

    /**
     * 上传文件到OSS,路径为 urlPathKey + 文件名
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {

        private String path;

        public UploadFileTask(String path) {
            this.path = path;
        }

        @Override
        protected String doInBackground(String... strs) {
            // The failure flag resets for each file, so each task can report one failure.
            isFaileUpload = "0";

            // The name joins cid, a millisecond timestamp and the file's index, so two files sent
            // in the same millisecond still get different names.
            String captureFilename = cid + Util.getNowStr("yyyyMMddHHmmssSSS") + currentIndex + ".jpg";
            String url = "http://img.photos.example/" + urlPathKey
                    + captureFilename;
            LogUtil.d(TAG, "url--" + url);

            // The callback is set again on the shared MyOSSUtil for each file, so only the latest
            // task's callback is in place.
            myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {

                @Override
                public void onSuccess(String result) {
                    builder.append(result);
                    // A separator follows every result but the last: with three paths, indexes 0
                    // and 1 add ";" and index 2 does not, giving "a;b;c".
                    if (paths.size() > 1 && currentIndex <= paths.size() - 2) {
                        builder.append(";");
                    }
                    myhandler.sendEmptyMessage(IMAGE_UPLOAD_NEXT);
                }

                @Override
                public void onFailure() {
                    // A failure drops all results of the run and rewinds the index, so the next
                    // uploadPhoto starts from the first file.
                    builder.setLength(0);// 清空上传图片内容
                    currentIndex = 0;
                    if (isFaileUpload.equals("0")) {
                        isFaileUpload = "1";
                        myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
                    }
                }

                @Override
                public void onProgress(long current, long totalSize) {
                    // Byte counts are cast to int; the handler reads these fields when it updates
                    // the dialog.
                    currentProcress = (int) current;
                    countProcress = (int) totalSize;
                    myhandler.sendEmptyMessage(UPDATE_IMAGE_CODE);
                }
            });
            // The upload sends the small copy of the image from FileManagerUtil, not the original
            // file.
            myOSSUtil.uploadToOSS(urlPathKey + captureFilename, url, FileManagerUtil.getSmallImagePath(path));
            // The returned string goes to onPostExecute, which does nothing; results reach callers
            // only through the builder.
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


}
