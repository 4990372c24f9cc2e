/*
 * Groups a list of ImageItem entries under a bucket name, with a separate count field that starts
 * at 0.
 */
package cc.leme.jf.photo.util;

import java.util.List;

/**
 * 照片实体类
 */
public class ImageBucket {

    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;

}
