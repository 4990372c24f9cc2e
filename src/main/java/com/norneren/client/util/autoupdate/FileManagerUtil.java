/*
 * Builds and hands out the app's folders on external storage, writes bitmaps as JPEG files, and
 * makes reduced copies of large images. Every folder getter creates its directory on demand with
 * mkdirs and returns the path, so callers can write into it straight away. getSmallImagePath ties
 * the parts together: it checks the source size and looks for an existing reduced copy. If there
 * is none, it decodes a small bitmap, saves it into the small-image cache folder through
 * saveBitmapIsExist, and then recycles it.
 */
package com.norneren.client.util.autoupdate;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import cc.leme.jf.photo.util.PhotoFileUtils;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManagerUtil {

    private static final String TAG = "FileManagerUtil";
    /**
     * Read once when the class loads, from the external storage root; it ends with a separator, so
     * each folder constant below is just a subfolder name appended to it, with no trailing
     * separator of its own.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory() + File.separator + "mixin_gardener"
            + File.separator;
    private static final String IMAGE_PATH = BASE_PATH + "image_cache";// 图片缓存的路径
    private static final String SAVE_IMAGE_PATH = BASE_PATH + "save_image";// 保存图片的路径
    private static final String VIDEO_RECORD = BASE_PATH + "video_record";
    private static final String VOICE_RECORD = BASE_PATH + "voice_record";
    private static final String VOICE_CACHE = BASE_PATH + "voice_cache";//语音的缓存路径
    private static final String DATA_ACHACE_PATH = BASE_PATH + "data_achace";
    public static final String SEPARATOR = File.separator;
    private static final String VIDEO_CACHE = BASE_PATH + "video_cache";
    private static final String VIDEO_THUMBNAIL_CACHE = BASE_PATH + "video_thumbnail_cache";
    private static final String IMAGE_SMALL_CACHE = BASE_PATH + "image_small_cache";
    private static final String APK_ERROR_LOG_PATH = BASE_PATH + "error_log";//apk 崩溃日志


    /**
     * 本地的缓存录像的路径
     */
    public static String getVideoRecordFolder() {
        // Creates the folder and any missing parents on first use; the mkdirs result is not
        // checked, so the path is returned even if creation failed. The other folder getters
        // follow the same pattern.
        File file = new File(VIDEO_RECORD);
        if (!file.exists()) {
            file.mkdirs();
        }
        return VIDEO_RECORD;
    }

    /**
     * 本地的缓存语音的路径
     */
    public static String getVoiceRecordPath() {
        File file = new File(VOICE_RECORD);
        if (!file.exists()) {
            file.mkdirs();
        }
        return VOICE_RECORD;
    }

    /**
     * When filename is given, the path built from the cache root, a separator and filename is
     * itself created as a directory; a null or empty filename returns the cache root.
     */
    public static String getVoiceCachePath(String filename) {
        String path = VOICE_CACHE;
        if (!TextUtils.isEmpty(filename)) {
            path += SEPARATOR + filename;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 保存图片的路径
     */
    public static String getSaveImagePath() {
        File file = new File(SAVE_IMAGE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return SAVE_IMAGE_PATH;
    }

    public static String getVideoCacheFolder() {
        File file = new File(VIDEO_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return VIDEO_CACHE;
    }

    public static String getImageCache() {
        File file = new File(IMAGE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return IMAGE_PATH;
    }

    public static String getVideoThumbnailPath() {
        File file = new File(VIDEO_THUMBNAIL_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return VIDEO_THUMBNAIL_CACHE;
    }


    /**
     * Turns a path into a flat name without touching the disk: every slash is removed, then the
     * text from the last dot on. For example /sdcard/v/a.mp4 becomes sdcardva. A path with no
     * slash leaves file_name empty, so the result is an empty string, as it is for null or empty
     * input.
     */
    public static String getLocalVideoThumbnail(String filepath) {
        String file_name = "";
        if (TextUtils.isEmpty(filepath)) {
            return file_name;
        }
        LogUtil.d(TAG, "filepath=" + filepath + ",=" + filepath.indexOf("/"));
        if (filepath.indexOf("/") >= 0) {
            file_name = filepath.replace("/", "");
        }
        int lastfileIndex = file_name.lastIndexOf(".");
        if (lastfileIndex >= 0) {
            file_name = file_name.substring(0, lastfileIndex);
        }

        return file_name;
    }

    public static String getImageSmallCache() {
        File file = new File(IMAGE_SMALL_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return IMAGE_SMALL_CACHE;
    }


    /**
     * Unlike the other folder getters, returns the File for the data cache folder rather than its
     * path string.
     */
    public static File getDataCache() {

        File file = new File(DATA_ACHACE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    public static String  getErrorLogPath(){
        File file = new File(APK_ERROR_LOG_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return APK_ERROR_LOG_PATH;
    }

    /**
     * Writes bm as JPEG at quality 50; a null bitmap writes nothing and creates no file. Errors
     * are only printed, so the caller gets no sign of failure.
     */
    public static void saveBitmap(Bitmap bm, File picName) {
        //图像保存到文件中
        FileOutputStream foutput = null;
        try {
            if (null != bm) {
                // Opening the stream creates picName or truncates an existing file.
                foutput = new FileOutputStream(picName);

                bm.compress(Bitmap.CompressFormat.JPEG, 50, foutput);

                foutput.flush();
                foutput.close();
                // Clearing the reference after a normal close keeps the finally block from closing
                // again; that block only closes the stream when an exception left it open.
                foutput = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != foutput) {
                try {
                    foutput.flush();
                    foutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * 保存文件，已存在时先删除
     *
     * @param bm
     * @param path
     */
    public static void saveBitmapIsExist(Bitmap bm, String path) {
        //图像保存到文件中
        FileOutputStream foutput = null;
        try {
            File picName = new File(path);
            // Any existing file is deleted before the stream is opened, so the new JPEG replaces
            // it; the delete result is not checked.
            if (picName.exists()) {
                picName.delete();
            }
            foutput = new FileOutputStream(picName);
            // bm must not be null: compress on null throws NullPointerException, which neither
            // catch clause handles, after the file has already been opened.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, foutput);
            foutput.flush();
            foutput.close();
            foutput = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != foutput) {
                try {
                    foutput.flush();
                    foutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * 获取压缩的路径,
     *
     * @param imagePath
     */
    public static  String getSmallImagePath(String imagePath) {
        // The size comes from PhotoFileUtils with unit code 2, which the log below labels KB; the
        // threshold 1.5f * 1024 is 1536 of that unit, and at or below it the original path is
        // returned unchanged.
        double fileSize = PhotoFileUtils.getFileOrFilesSize(imagePath, 2);
        LogUtil.d(TAG, fileSize + "KB:,大小" + fileSize / 1024d + "," + imagePath);
        String smallPath = imagePath;
        if (fileSize > 1.5f * 1024) {//大于1.5M进入压缩模式
            File file = new File(imagePath);
            String smallFilePath = "";
            String smallFileName = "";
            if (file.isFile() && file.exists()) {
                if (imagePath.contains(".")) {
                    // Every dot in the whole path becomes _small., so /sdcard/p/x.jpg gives
                    // /sdcard/p/x_small.jpg; this sibling path is only checked for reuse below,
                    // never written.
                    smallFilePath = imagePath.replace(".", "_small.");
                } else {
                    smallFilePath = imagePath;
                }
                if (file.getName().contains(".")) {
                    // For x.jpg the name becomes x_small.jpg, and the cache path below appends
                    // .jpg again, giving x_small.jpg.jpg in the small-image cache folder.
                    smallFileName = file.getName().replace(".", "_small.");
                } else {
                    smallFileName = file.getName() + "_small";
                }
                LogUtil.d(TAG, "smallFilePath=" + smallFilePath);
                LogUtil.d(TAG, "smallFileName=" + smallFileName);
            } else {
                // When imagePath is not an existing file, smallFilePath stays empty and the
                // current time in milliseconds becomes the cache file name.
                smallFileName = String.valueOf(System.currentTimeMillis());
            }
            File file_cache = new File(smallFilePath);
            // An existing sibling copy is reused without decoding anything.
            if (file_cache.isFile() && file_cache.exists()) {
                smallPath = smallFilePath;
            } else {
                smallPath = FileManagerUtil.getImageSmallCache() + File.separator + smallFileName + ".jpg";
                Bitmap bm = PhotoFileUtils.getSmallBitmap(imagePath);
                // saveBitmapIsExist overwrites any earlier file at smallPath; the bitmap is
                // recycled right after because it is only needed for this write.
                saveBitmapIsExist(bm, smallPath);
                if (null != bm && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
        LogUtil.d(TAG, "set this.imagePath=" + imagePath + ",result=" + smallPath);
        return  smallPath;
    }

}
