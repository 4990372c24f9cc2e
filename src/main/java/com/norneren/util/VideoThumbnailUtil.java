/*
 * Gets video thumbnails in two ways. getVideoThumbnailPath caches a JPEG in the thumbnail
 * directory, creating it on the first request, and returns its path. getVideoThumbnail extracts
 * one frame into a Bitmap without saving anything.
 */
package com.norneren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;

public class VideoThumbnailUtil {
    private static String TAG = VideoThumbnailUtil.class.getSimpleName();

    /**
     * 获取本地视频缩略图文件路径
     */
    public static String getVideoThumbnailPath(String localVideoPath) {
        File file = new File(localVideoPath);
        // A missing video yields null before any thumbnail path is built.
        if (!file.exists()) {
            return null;
        }
        String thumbnailPath = null;
        // 得到缩略图文件路径
        String thumbnail = FileManagerUtil
                .getLocalVideoThumbnail(localVideoPath);
        // The cache file name comes from FileManagerUtil's mapping of the video path, so the same
        // video maps to the same .jpg and is created only once.
        String thumbnailName = FileManagerUtil.getVideoThumbnailPath()
                + File.separator + thumbnail + ".jpg";
        LogUtil.i(TAG, "thumbnailPath=" + thumbnailName);
        File f = new File(thumbnailName);
        // An existing file is reused as is, even if it holds the placeholder image.
        if (!f.exists()) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localVideoPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);//视频缩略图文件不存在，创建缩略图并保存
            // When the system cannot build a thumbnail, the loading-background drawable is saved
            // instead.
            if (bitmap == null) {
                LemiApp lemiApp = LemiApp.getInstance();
                bitmap = BitmapFactory.decodeResource(lemiApp.getResources(), R.drawable.img_loading_bg);
            }
            if (bitmap != null) {
                FileManagerUtil.saveBitmap(bitmap, f);
                // The bitmap is recycled after saving because only the file path leaves this
                // method.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    LogUtil.i(TAG, "释放内存资源了");
                }
            }
        }
        // The path is returned without checking whether saveBitmap succeeded.
        thumbnailPath = thumbnailName;
        return thumbnailPath;

    }

    /**
     * 获取视频缩略图
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // Called with no argument, getFrameAtTime lets the retriever pick a representative
            // frame. Any exception above leaves bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; release failures
                // are only printed.
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
