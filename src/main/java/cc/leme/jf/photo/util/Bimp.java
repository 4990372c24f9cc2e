package cc.leme.jf.photo.util;

import java.util.ArrayList;

/**
 * 选图界面与发布界面共用的已选图片
 */
public class Bimp {

    /** 已处理（显示）的图片数 */
    public static int max = 0;

    /** 已选择的图片 */
    public static ArrayList<ImageItem> tempSelectBitmapList = new ArrayList<ImageItem>();
}
