/*
 * Uploads every file in the error-log directory to object storage one at a time, then reports each
 * uploaded URL to the JSON service and deletes the local file when the service answers code "0".
 * init() lists the directory and starts the chain. For each file, the upload task's storage
 * callback posts WHAT_SUBMIT_DATA to the handler. The reply to submitData, success or error, then
 * calls uploadNextFile, which advances currentIndex and posts WHAT_UPLOAD_FILE to start the next
 * file. currentIndex, isUploading, url and fileList are shared across these steps, so init() must
 * run before any of them, and the chain stops once currentIndex reaches the list size.
 */
package com.norneren.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 上传错误日志文件到阿里云，上传成功后删除本地文件（异步方式）
 */
public class UploadErrorLogUtil {

    /**
     * 类名
     */
    private String TAG = UploadErrorLogUtil.class.getSimpleName();

    /**
     * 当前上传文件的下标
     */
    private int currentIndex = 0;

    /**
     * 阿里云文件url地址
     */
    private String url;

    /**
     * 是否正在上传
     */
    private boolean isUploading = false;

    /**
     * 错误日志文件列表
     */
    private List<File> fileList;

    /**
     * 异步处理message what
     */
    private final int WHAT_SUBMIT_DATA = 1;
    private final int WHAT_UPLOAD_FILE = 2;

    /**
     * 文件上传工具
     */
    private MyOSSUtil myOSSUtil;

    /**
     * context
     */
    private Context context;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object; storage and network callbacks post here so each next step runs back on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SUBMIT_DATA: {
                    submitData();
                }
                break;
                case WHAT_UPLOAD_FILE: {
                    uploadErrorLogToOss();
                }
                break;
                default:
                    break;
            }
        }

    };

    public UploadErrorLogUtil(Context context) {
        this.context = context;
        myOSSUtil = new MyOSSUtil(LemiApp.getInstance());
    }

    /**
     * 初始化
     */
    public void init() {
        String dirPath = FileManagerUtil.getErrorLogPath();
        fileList = FileUtil.listFilesInDir(dirPath);
        // fileList is null when the directory does not exist, so nothing is uploaded and the later
        // steps, which index into fileList, must not run. An empty directory gives an empty list,
        // and uploadErrorLogToOss just logs the end.
        if (fileList == null) {
            LogUtil.d(TAG, "init: " + dirPath + " is not exist");
            return;
        }
        uploadErrorLogToOss();
    }

    /**
     * 上传错误日志文件到阿里云
     */
    private void uploadErrorLogToOss() {
        // The isUploading guard prevents a second upload while one is in flight. Once currentIndex
        // has passed the last file, e.g. index 3 of 3 files, the chain ends here.
        if (currentIndex < fileList.size() && !isUploading) {
            String filePath = fileList.get(currentIndex).getAbsolutePath();
            // doInBackground is called directly instead of through execute(), so it runs on the
            // current thread and onPostExecute is not invoked. The null constructor argument is
            // not read, because the path comes from the varargs.
            new UploadFileTask(null).doInBackground(filePath);
        } else {
            LogUtil.d(TAG, "upload end. " + currentIndex);
        }
    }

    /**
     * 提交上传日志数据到服务器
     */
    private void submitData() {
        JSONObject request = getDataParam();
        LogUtil.d(TAG, "submitData=" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.d(TAG, "submitData:" + jsonObject);
                String code = jsonObject.optString("code");
                // Only reply code "0" deletes the local file; any other code leaves it on disk,
                // where a later init() lists it again.
                if ("0".equals(code)) {
                    // 上传成功，删除文件
                    String path = fileList.get(currentIndex).getAbsolutePath();
                    boolean isDel = FileUtil.deleteFile(path);
                    LogUtil.d(TAG, "删除了文件:" + path + " --" + isDel);
                }

                // 继续上传下个文件
                uploadNextFile();
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                // A network error also moves on, so one failing file does not stop the rest; that
                // file stays on disk.
                volleyError.printStackTrace();
                // 继续上传下个文件
                uploadNextFile();
            }
        });
    }

    /**
     * 得到上传日志参数接口
     */
    private JSONObject getDataParam() {
        JsonRequest request = new JsonRequest();
        // Every field is fixed except cid and errorurl. errorurl is the URL stored by the storage
        // success callback, so this must run after that callback.
        request.put("cmd", "111");
        request.put("action", "1");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("tid", "0");
        request.put("type", "2");
        request.put("errorurl", url);
        return request.getJsonObject();
    }

    /**
     * 异步上传任务
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {

        private String path;

        public UploadFileTask(String path) {

            this.path = path;
        }

        @Override
        protected String doInBackground(String... strs) {

            Date now = new Date();
            // A timestamp to the second gives object names of the form cid_ plus 14 digits plus
            // .log.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String fileName = df.format(now);

            // 上传到阿里云
            String captureFilename = LemiApp.getInstance().getCid() +
                    "_" + fileName + ".log";
            // This locally built URL is only logged, passed to the uploader and returned; the URL
            // reported to the server is the one handed back in onSuccess.
            String url = "http://img.files-cdn.example/mxteacher/error_log/" + captureFilename;
            LogUtil.d(TAG, "url=" + url);
            String path = strs[0];
            File file = new File(path);
            // Size is logged in whole kilobytes by integer division, e.g. 1500 bytes logs 1.
            LogUtil.d(TAG, "文件地址=" + file.getName() + ",文件大小=" + file.length() / 1024);
            // Set before the upload starts and cleared only in uploadNextFile, whichever way the
            // file ends.
            isUploading = true;
            myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
                @Override
                public void onSuccess(String imgUrl) {
                    // 阿里云上传成功，提交到服务器
                    UploadErrorLogUtil.this.url = imgUrl;
                    handler.sendEmptyMessage(WHAT_SUBMIT_DATA);
                }

                // A storage failure skips straight to the next file without contacting the server,
                // so the local file is kept.
                @Override
                public void onFailure() {
                    // 阿里云上传失败，继续上传下个文件
                    uploadNextFile();
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {

                }

            });
            // The object key matches the path part of the URL built above.
            myOSSUtil.uploadLargeFile("mxteacher/error_log/"
                    + captureFilename, url, path);
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * 上传下一个文件
     */
    private void uploadNextFile() {
        // url is cleared so the next file cannot reuse the previous URL. The index advances before
        // the message is posted, so the handler picks the next file.
        url = "";
        currentIndex++;
        isUploading = false;
        handler.sendEmptyMessage(WHAT_UPLOAD_FILE);
    }

}
