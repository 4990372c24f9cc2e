/*
 * Lets a screen pick one file through the system content picker, check it, show its name, and
 * upload it to OSS through MyOSSUtil behind a progress dialog. A click on clickView builds a
 * GET_CONTENT intent and hands it to Callback.onOpenFileManager. The host must start that intent
 * and forward the result to onActivityResult, which checks the file's type and size and stores its
 * path. uploadFile then runs an AsyncTask whose MyOSSUtil callbacks post messages to myhandler.
 * The handler updates or closes the dialog and reports to Callback. The picker result, the task
 * and the handler all share filePath, fileUrl and the progress counters.
 */
package com.norneren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyFilesUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.ShowProgressDialog;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;

public class UploadFileProvider implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; the host must start the picker intent with this
     * code, or the result is ignored.
     */
    public static final int FILE_SELECT_CODE = 273;
    private String TAG = UploadFileProvider.class.getSimpleName();
    private Context context;
    private View clickView;
    private View delView;
    private View ly_file_layout;
    private TextView tv_file_name;
    private ShowProgressDialog showProgressDialog;
    private String filePath = "";
    private String fileUrl = "";
    private String fileName = "";
    private String fileType = "*/*";
    /**
     * Only a positive value turns on the size check, so -1 or 0 allows any size.
     */
    private int maxFileSize = -1;//允许上传的文件大小（MB）
    /**
     * Bytes sent and total bytes from the last onProgress call, cast to int; showFileProcess reads
     * them on the handler's thread.
     */
    private int currentProcress = 0;
    private int countProcress = 0;
    private int currentIndex = 1;
    private boolean enable = true;
    private int pictureIndex = 0;
    private int loadCount = 0;
    private boolean isWPSFile = false;
    private Callback callback;
    private String enableText;

    private static final int FILE_UPLOAD_SUCCESS = 274;
    private static final int FILE_UPLOAD_FAIL = 275;
    private static final int UPDATE_FILE_CODE = 276;
    /**
     * Prefix used both in the OSS object key and in the public URL built for the upload.
     */
    private String urlPathKey = "file/";//上传到OSS云平台时的目录名，默认是file目录
    private MyOSSUtil myOSSUtil;

    @SuppressLint("HandlerLeak")
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILE_UPLOAD_SUCCESS:
                    showProgressDialog.dismiss();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    break;
                case FILE_UPLOAD_FAIL:
                    Util.toast(R.string.upload_file_failed);
                    showProgressDialog.dismiss();
                    if (callback != null) {
                        callback.onFailed();
                    }
                    break;
                case UPDATE_FILE_CODE:
                    showFileProcess();
                    break;

                default:
                    break;
            }
        }
    };

    public UploadFileProvider(final Context context, View clickView) {
        this.context = context;
        this.clickView = clickView;
        myOSSUtil = new MyOSSUtil(context);
        showProgressDialog = new ShowProgressDialog(context);
        clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the context given to the constructor to be an Activity.
                Util.hideSoftInputView((Activity) UploadFileProvider.this.context);
                // When disabled, a click only shows enableText if one was set, and no picker
                // intent is built.
                if (!enable) {
                    if (!TextUtils.isEmpty(enableText)) {
                        Util.toast(enableText);
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(fileType);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The catch covers only what onOpenFileManager throws, so the host must start the
                // activity inside that call for the missing-file-manager toast to appear.
                try {
                    if (callback != null) {
                        callback.onOpenFileManager(intent);
                    }
                } catch (ActivityNotFoundException ex) {
                    Util.toast("请安装文件管理器");
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnableText(String enableText) {
        this.enableText = enableText;
    }

    public void setIsWPSFile(boolean wpsFile) {

        this.isWPSFile = wpsFile;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * 清空文件数据
     */
    public void clearSelectFile() {
        // fileType also returns to any type, so a custom setFileType must be applied again after
        // clearing; the views are left as they are.
        currentIndex = 1;
        currentProcress = 0;
        countProcress = 0;
        filePath = "";
        fileUrl = "";
        fileName = "";
        fileType = "*/*";
    }

    /**
     * 显示上传进度
     */
    private void showFileProcess() {
        showProgressDialog.setImagesProcress(countProcress, currentProcress, context.getString(R.string.uploading_file));
    }

    public void setFileNameView(View ly_file_layout, TextView tv_file_name, View delView) {
        this.ly_file_layout = ly_file_layout;
        this.tv_file_name = tv_file_name;
        // The delete view is optional; only a non-null one gets this provider as its click
        // listener, which runs onClick below.
        if (delView != null) {
            this.delView = delView;
            this.delView.setOnClickListener(this);
        }
    }

    /**
     * 上传已选择的文件；未选择文件时直接回调成功
     */
    public void uploadFile() {
        // With no file picked, or after clearing, this reports success at once, so the caller's
        // submit flow goes on with whatever fileUrl already holds, such as one from initFileUrl.
        if (!TextUtils.isEmpty(filePath)) {
            showProgressDialog.setProgressText(context.getString(R.string.uploading_file));
            showProgressDialog.show();
            new UploadFileTask(filePath).execute();
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }

    }

    /**
     * 初始化文件路径，初始化成功后，会显示文件名称
     *
     * @param fileUrl
     * @param fileName
     * @param containLabel 是否需要”附件：“前缀
     */
    public void initFileUrl(String fileUrl, String fileName, boolean containLabel) {
        // Both views from setFileNameView are required, and a URL and a name must both be given;
        // otherwise no state changes.
        if (tv_file_name == null || ly_file_layout == null) {
            return;
        }
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        if (ly_file_layout.getVisibility() != View.VISIBLE) {
            ly_file_layout.setVisibility(View.VISIBLE);
        }
        String text = containLabel ? "附件：" + fileName : fileName;
        tv_file_name.setText(text);
        // The listener reads fileUrl when clicked, not when set: after a new pick clears it,
        // tapping the name does nothing until an upload succeeds.
        tv_file_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UploadFileProvider.this.fileUrl)) {
                    return;
                }
                initTipDialog();
            }
        });

    }

    /**
     * 初始化下载确认对话框
     */
    private void initTipDialog() {
        final DeleteDialog tipDialog = new DeleteDialog(context);
        // The dialog's single confirm button arrives as deleteCallback, which opens the stored URL
        // with ACTION_VIEW.
        tipDialog.showOneButtonSetText(context.getString(R.string.sure), context.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                // 用系统默认程序打开文件地址
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                try {
                    context.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Util.toast("没有可以打开该文件的应用");
                }
            }
        });
        tipDialog.show();
    }

    public void setDelViewVisibility(boolean isVisibility) {
        // Requires setFileNameView to have been called with a non-null delView.
        delView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void setClickViewVisibility(boolean isVisibility) {
        clickView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void setEnableUpload(boolean enable) {
        // This disables clicks on the view itself, so no toast appears; setEnable keeps clicks and
        // shows enableText instead.
        clickView.setEnabled(enable);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Turns the content Uri into a file-system path; an empty result rejects the
                    // pick before any state changes.
                    String filePath = MyFilesUtil.getPathByUri4kitkat(context, data
                            .getData());// data.getData()为文件Uri
                    if (TextUtils.isEmpty(filePath)) {
                        Util.toast("文件无效!");
                        return;
                    }
                    if (isWPSFile) {
                        if (!MyFilesUtil.isWPSFile(filePath)) {
                            Util.toast("文件无效，只能选择Word、Excel、Pdf或PPT相关文件！");
                            return;
                        }
                    }

                    File file = new File(filePath);
                    // Integer division truncates: a 5.9 MB file gives 5 and passes a 5 MB limit,
                    // while 6.0 MB gives 6 and is rejected.
                    int size = (int) (file.length() / 1024 / 1024);
                    LogUtil.d(TAG, "文件地址=" + file.getName() + "，文件大小=" + file.length() / 1024);
                    LogUtil.d(TAG, filePath);
                    if (maxFileSize > 0 && size > maxFileSize) {
                        Util.toast("文件大小不能超过" + maxFileSize + "MB，请重新选择！");
                        return;
                    }
                    loadCount = loadCount + 1;
                    this.filePath = filePath;
                    // Clearing the URL marks the new pick as not uploaded, so getFileUrl returns
                    // an empty string until the upload succeeds.
                    this.fileUrl = "";//清空服务器返回的地址
                    this.fileName = file.getName();
                    if (ly_file_layout != null && tv_file_name != null) {
                        ly_file_layout.setVisibility(View.VISIBLE);
                        // The label shows the full path here, while initFileUrl shows only the
                        // name.
                        tv_file_name.setText(filePath);
                    }

                }
                break;

            default:
                break;
        }
    }

    private class UploadFileTask extends AsyncTask<String, Integer, String> {
        private String path;

        public UploadFileTask(String path) {
            this.path = path;
        }

        @Override
        protected String doInBackground(String... params) {
            // Takes the text after the last dot, lowercased; for example, "/sdcard/Report.PDF"
            // gives "pdf".
            String exe = filePath.substring(filePath.lastIndexOf(".") + 1,
                    filePath.length()).toLowerCase();
            // The object name is "file", a timestamp down to milliseconds and the extension, so
            // picks made at different moments get different keys.
            String pictureName = "file" + Util.getNowStr("yyyyMMddHHmmssSSS") + "." + exe;
            String fileUrlPath = "http://img.files.example/" + urlPathKey + pictureName;
            LogUtil.d(TAG, "文件路径==" + fileUrlPath);
            // These callbacks only write fields and send messages; all dialog and callback work
            // happens in myhandler.
            myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {

                @Override
                public void onSuccess(String url) {
                    fileUrl = url;
                    myhandler.sendEmptyMessage(FILE_UPLOAD_SUCCESS);
                }

                @Override
                public void onFailure() {
                    myhandler.sendEmptyMessage(FILE_UPLOAD_FAIL);
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                    currentProcress = (int) currentSize;
                    countProcress = (int) totalSize;
                    myhandler.sendEmptyMessage(UPDATE_FILE_CODE);
                }

            });
            // The object key is the directory prefix plus the generated name, paired with the
            // matching public URL and the local path.
            myOSSUtil.uploadToOSS(urlPathKey + pictureName, fileUrlPath, path);

            // onPostExecute does nothing with this value; callers learn the outcome from myhandler
            // and read the URL through getFileUrl.
            return fileUrl;
        }

        @Override
        protected void onPostExecute(String ret) {
        }
    }

    /**
     * Implemented by the host screen to start the picker and to hear whether the upload succeeded
     * or failed.
     */
    public interface Callback {
        /**
         * 上传文件成功
         */
        void onSuccess();

        /**
         * 上传文件失败
         */
        void onFailed();

        /**
         * 打开文件选择管理器
         *
         * @param intent 请求打开文件管理器的intent，可以根据需要再次修改type
         */
        void onOpenFileManager(Intent intent);
    }

    @Override
    public void onClick(View v) {
        // Clicking the delete view clears all selection state and hides the file row; the name
        // text stays but is not visible.
        if (v == delView && ly_file_layout != null) {
            clearSelectFile();
            ly_file_layout.setVisibility(View.GONE);
        }
    }

}
