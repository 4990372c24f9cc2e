/*
 * Builds a comment input bar inside a given ViewGroup: a text box with an emoji filter, a send
 * button shown only while text is present, and one optional picture taken with the camera or
 * picked from the album. The chosen picture is held in the static Bimp.tempSelectBitmapList, which
 * this class clears on creation, on removal and in clearCommentData. The host activity must
 * forward onActivityResult for a picked or captured picture to appear. On send, text without a
 * picture goes straight to ReplyProviderCallback. With a picture, the image is uploaded first and
 * the handler reports either success with the text and URL, or failure.
 */
package com.norneren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.PhotoActivity;

import java.io.File;

public class CommentReplyProvider implements View.OnClickListener {

    private String TAG = CommentReplyProvider.class.getSimpleName();

    private Activity activity;
    private ViewGroup viewGroup;

    private EditText et_content;//输入的内容
    private TextView tv_send;//发送按钮
    private ImageView iv_camera;//添加图片按钮
    private ImageView iv_picture;//显示的图片
    private ImageView iv_remove;//删除图片

    /**
     * Records the last picture source. onActivityResult handles a camera result only when type is
     * 0, and choosing the album after the camera clears the shared selection.
     */
    private int type = 3;//0:照相，1:从相册选择 ，3：没有选择
    /**
     * The file the camera writes to; it is set only when external storage is mounted.
     */
    private File photoFile = null;//选择的照片文件
    /**
     * The uploaded image URL, set by the upload success callback and cleared whenever the picture
     * is removed.
     */
    private String url;

    /**
     * 文件上传工具
     */
    private MyOSSUtil myOSSUtil;

    private SelectPictureDialog selectPictureDialog;//选择照片对话框

    private ReplyProviderCallback callback;

    /**
     * 异步处理message what
     */
    private final int WHAT_SHOW_UPLOAD_FAILED = 1;
    private final int WHAT_SHOW_UPLOAD_SUCCESS = 2;

    /**
     * Bound to the constructing thread's looper; upload callbacks post here so hiding the
     * progress, the toast and the callback run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_UPLOAD_FAILED:
                    //上传图片到阿里云失败
                    Util.hideProgress();
                    Util.toast(R.string.upload_pictrue_failed);
                    if (callback != null) {
                        callback.onUploadImgFailed();
                    }
                    break;
                case WHAT_SHOW_UPLOAD_SUCCESS:
                    //上传图片到阿里云成功
                    Util.hideProgress();
                    if (callback != null) {
                        // The text is read again at success time and is not trimmed, unlike the
                        // picture-less send, which passes trimmed text.
                        callback.onSendContentOrImgUrl(et_content.getText().toString(), url);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Order matters: the views must be inflated before clearCommentData touches them, and that
     * call also wipes any picture selection left in the static Bimp state.
     */
    public CommentReplyProvider(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        this.viewGroup = viewGroup;
        this.myOSSUtil = new MyOSSUtil(activity);
        initView();
        initSelectPictureDialog();
        clearCommentData();
    }

    public void setCallback(ReplyProviderCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化view
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a non-null root attaches the layout to viewGroup and returns viewGroup
        // itself, so the lookups below search the whole container.
        View view = inflater.inflate(R.layout.common_comment_reply, viewGroup);
        iv_camera = (ImageView) view.findViewById(R.id.iv_camera);
        et_content = (EditText) view.findViewById(R.id.et_content);
        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
        iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
        tv_send = (TextView) view.findViewById(R.id.tv_send);

        // setFilters replaces any filters from the layout, leaving EmojiFilter as the only one.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});


        iv_camera.setOnClickListener(this);
        iv_picture.setOnClickListener(this);

        iv_remove.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is visible whenever the box holds at least one character, spaces
                // included; sending still ignores text that is only whitespace.
                if (editable.toString().length() > 0) {
                    if (tv_send.getVisibility() == View.GONE) {
                        tv_send.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv_send.getVisibility() == View.VISIBLE) {
                        tv_send.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 初始化选择照片对话框
     */
    private void initSelectPictureDialog() {
        selectPictureDialog = new SelectPictureDialog(activity);
        selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {

            @Override
            public void selectPhotoCallback() {
                // Coming from the camera, the shared activity list and selection are reset so the
                // album starts empty. selectMax 1 limits the album to one picture.
                if (type == 0) { //如果之前操作过照相，则清空数据，
                    PublicWay.activityList.clear();
                    Bimp.tempSelectBitmapList.clear();
                    Bimp.max = 0;
                }
                type = 1;
                Intent photoIntent = new Intent(activity,
                        AlbumActivity.class);
                photoIntent.putExtra("selectMax", 1);
                activity.startActivityForResult(photoIntent,
                        LemiActivity.TAKE_PHOTO);
                activity.overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void photographCallback() {
                type = 0;
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                String state = Environment.getExternalStorageState();
                // Without mounted storage no EXTRA_OUTPUT is given, so the camera returns only a
                // small bitmap in the result's data extra, which onActivityResult then uses.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    photoFile = new File(PhotoFileUtils.SDPATH, "temp_" + System.currentTimeMillis() + ".jpg");
                    Uri u = Uri.fromFile(photoFile);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                } else {
                    LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
                }
                // Both sources use request code TAKE_PHOTO; type tells them apart in
                // onActivityResult.
                activity.startActivityForResult(openCameraIntent,
                        LemiActivity.TAKE_PHOTO);
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_camera:
                selectPictureDialog.show();
                break;
            case R.id.iv_remove:
                //从 bitmap删除
                iv_picture.setVisibility(View.GONE);
                iv_remove.setVisibility(View.GONE);
                Bimp.tempSelectBitmapList.clear();
                Bimp.max = 0;
                url = "";
                break;
            case R.id.iv_picture:
                // Opens the full-size viewer only when the view has a tag holding an image path;
                // this class never sets one.
                if (view.getTag() != null) {
                    //图片点击
                    String imgPath = (String) view.getTag();
                    Intent intent = new Intent(activity, PhotoActivity.class);
                    intent.putExtra("imagePath", imgPath);
                    activity.startActivity(intent);
                }
                break;
            case R.id.tv_send:
                Util.hideSoftInputView(activity);
                //发送
                String content = et_content.getText().toString().trim();
                // Text that is only whitespace sends nothing, even with a picture selected.
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    if (Bimp.tempSelectBitmapList.size() > 0) {
                        Util.showProgress(activity, activity.getString(R.string.wait_to_upload_picture), true);
                        //先上传图片到阿里云
                        String path = Bimp.tempSelectBitmapList.get(0).imagePath;
                        // doInBackground is called directly, so the upload call runs on the
                        // current thread. The path comes from the constructor field, not the
                        // varargs.
                        new UploadFileTask(path).doInBackground();
                    } else {
                        if (callback != null) {
                            callback.onSendContentOrImgUrl(content, null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清空评论数据
     */
    public void clearCommentData() {
        et_content.getText().clear();
        et_content.setHint("请输入评论内容");
        iv_picture.setVisibility(View.GONE);
        iv_remove.setVisibility(View.GONE);
        // Bimp fields are static, so clearing them here affects every user of them.
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        url = "";
    }

    /**
     * 设置显示内容
     */
    public void setContentText(String content) {
        if (content != null) {
            et_content.setText(content);
        }
    }

    /**
     * 获得焦点
     */
    public void requestFocus() {
        et_content.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the send click does
        // through Util.hideSoftInputView.
        imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 显示的hint信息
     */
    public void setHint(String hint) {
        if (hint != null) {
            et_content.setHint(hint);
        }
    }

    /**
     * 上传文件到阿里云
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {

        private String path;

        public UploadFileTask(String path) {

            this.path = path;
        }

        @Override
        protected String doInBackground(String... strs) {

            // The name is the cid followed directly by a 17-digit millisecond timestamp and .jpg,
            // e.g. cid 42 gives 42 plus 17 digits plus .jpg, stored under the reply/ prefix.
            String captureFilename = LemiApp.getInstance().getCid() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
            String url = "http://img.files-cdn.example/reply/" + captureFilename;
            LogUtil.d(TAG, "路径==" + url);
            myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
                @Override
                public void onSuccess(String imgUrl) {
                    // 阿里云上传成功
                    CommentReplyProvider.this.url = imgUrl;
                    handler.sendEmptyMessage(WHAT_SHOW_UPLOAD_SUCCESS);

                }

                @Override
                public void onFailure() {
                    handler.sendEmptyMessage(WHAT_SHOW_UPLOAD_FAILED);
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {

                }

            });
            // The small-image path from FileManagerUtil is uploaded, not the original file.
            myOSSUtil.uploadToOSS("reply/"
                    + captureFilename, url, FileManagerUtil.getSmallImagePath(path));
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Activity结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        switch (requestCode) {
            case LemiActivity.TAKE_PHOTO:
                //选择照片 或者 拍照
                if (resultCode == Activity.RESULT_OK && type == 0) {
                    // A camera shot replaces any earlier selection, so at most one picture is
                    // kept.
                    Bimp.tempSelectBitmapList.clear();
                    String fileName = String.valueOf(System.currentTimeMillis());
                    ImageItem takePhoto = new ImageItem();

                    Bitmap bm;
                    // Mounted storage means the full photo went to photoFile and is decoded
                    // downscaled; otherwise the bitmap from the data extra is used.
                    if ("mounted".equals(Environment.getExternalStorageState())) {
                        bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
                    } else {
                        bm = (Bitmap) data.getExtras().get("data");
                    }
                    // The bitmap is saved under a millisecond name and the item's path is built to
                    // match, e.g. name "123" gives SDPATH + "123.jpg".
                    PhotoFileUtils.saveBitmap(bm, fileName);

                    takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName
                            + ".jpg");
                    // The temporary full-size capture is deleted once the small copy is saved.
                    if (photoFile != null) {
                        PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
                    }
                    LogUtil.d(TAG, takePhoto.getImagePath());
                    Bimp.tempSelectBitmapList.add(takePhoto);
                }
                showPicture();
                break;
            // Request code 81 only refreshes the preview from the shared selection.
            case 81:
                showPicture();
                break;
            default:
                break;
        }
    }

    private void showPicture() {
        //显示出图片
        if (Bimp.tempSelectBitmapList.size() > 0) {
            iv_picture.setVisibility(View.VISIBLE);
            // The preview shows the first selected item's bitmap, and the remove button appears
            // with it.
            iv_picture.setImageBitmap(Bimp.tempSelectBitmapList.get(0).getBitmap());
            iv_remove.setVisibility(View.VISIBLE);
        } else {
            iv_picture.setVisibility(View.GONE);
            iv_remove.setVisibility(View.GONE);
        }
    }

    /**
     * 回调
     */
    public interface ReplyProviderCallback {

        /**
         * text is the comment; imgUrl is null when no picture was sent.
         */
        public void onSendContentOrImgUrl(String text, String imgUrl);

        /**
         * Called after a failed image upload, once the progress is hidden and the toast shown.
         */
        public void onUploadImgFailed();

    }

}
