/*
 * Holds one picked picture: its path, whether it is local or remote, a selection flag, and a
 * downsampled bitmap that getBitmap decodes from the path on first use and that is dropped
 * whenever the path changes.
 */
package cc.leme.jf.photo.util;

import android.graphics.Bitmap;

/**
 * 一张选中的图片：本地路径，或pathType为"1"时是已上传图片的地址
 */
public class ImageItem {

    public String imageId;
    public String imagePath;
    /** "0"：本地图片，"1"：网络地址 */
    public String pathType = "0";
    public boolean isSelected = false;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        this.bitmap = null;
    }

    /** 按显示大小压缩后的图片，只解码一次 */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = PhotoFileUtils.getSmallBitmap(imagePath);
        }
        return bitmap;
    }
}
