/*
 * Reads pictures downsampled toward 480x800 to save memory, writes bitmaps as JPEG under SDPATH,
 * deletes capture temp files, asks the media scanner to index a photo, and sums file or folder
 * sizes. getSmallBitmap decodes twice: first a bounds-only pass, then calculateInSampleSize turns
 * those bounds into a sample factor for the real decode.
 */
package cc.leme.jf.photo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片文件：压缩读取、保存到SDPATH、删除临时文件、计算大小
 */
public class PhotoFileUtils {

    private static final String TAG = "PhotoFileUtils";

    /** 保存照片的目录，以"/"结尾 */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/jf-mixin/photo/";

    /** 压缩后的最大宽高 */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 按480x800取样读取图片，减少内存占用；读不出时返回null
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Takes the smaller rounded ratio, so the result stays at least near the target on one side.
     * Example: 3000x4000 against 480x800 gives a width ratio of round(6.25)=6 and a height ratio
     * of 5, so the factor is 5 and the decode is 600x800.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // A ratio can round to 0 when one side is far under its limit. For example, 100x1000 gives
        // a width ratio of 0 and a height ratio of 1, so a floor of 1 is enforced.
        return inSampleSize < 1 ? 1 : inSampleSize;
    }

    /**
     * 把图片以jpg保存为SDPATH + picName + ".jpg"
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        // A null bitmap writes nothing and creates no folder.
        if (bm == null) {
            return;
        }
        File dir = new File(SDPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(SDPATH, picName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.d(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.d(TAG, e);
                }
            }
        }
    }

    /** 删除拍照时的临时文件 */
    public static void deleteTempFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /** 通知系统相册加入这张照片 */
    public static void galleryAddPic(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 文件或文件夹的大小
     * @param sizeType 1:B 2:KB 3:MB 4:GB
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        // A missing path counts as 0 bytes, since File.length returns 0 for it.
        long blockSize = file.isDirectory() ? getFilesSize(file) : file.length();
        // Units are binary, and any other sizeType, including SIZETYPE_B, returns bytes. Example:
        // 2621440 bytes as SIZETYPE_MB gives 2.5.
        switch (sizeType) {
            case SIZETYPE_KB:
                return blockSize / 1024d;
            case SIZETYPE_MB:
                return blockSize / 1048576d;
            case SIZETYPE_GB:
                return blockSize / 1073741824d;
            default:
                return blockSize;
        }
    }

    private static long getFilesSize(File dir) {
        long size = 0;
        // listFiles gives null for an unreadable folder, which then counts as 0 bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFilesSize(f) : f.length();
            }
        }
        return size;
    }
}
