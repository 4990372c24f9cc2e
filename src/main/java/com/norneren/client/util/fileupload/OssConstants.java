/*
 * Holds the object storage host URLs, the upload folder for each kind of content, suffixes for
 * resized image variants, and the token service address. Folder constants end with a slash and the
 * hosts end with one too, so each OSSHOST_ value is a host joined to a folder, and a file name can
 * be appended directly.
 */
package com.norneren.client.util.fileupload;

/**
 * Folder constants without a host, such as HOMEWORK_IMAGE or REPLY_IMAGE, have no OSSHOST_
 * counterpart here; HOMEWORK_VIDEO is built on HOMEWORK_IMAGE, giving homework/video/.
 */
public class OssConstants {
    //oss服务地址
    public static final String OSSHOST = "http://img.appvendor.example/";
    //oss扩展服务
    public static final String OSSHOST_EXPAND = "http://imgprocess.appvendor.example/";
    //oss基础图片存放目录
    public static final String BASE_IMAGE = "base/";
    //oss 文件存放目录
    public static final String OSS_FILE = "file/";
    //基础图片的存放路径
    public static final String OSSHOST_BASE_IMAGE = OSSHOST + BASE_IMAGE;
    //班级风采
    public static final String CLASS_BRAND_IMAGE = "classimage/";
    /**
     * Built from literal pieces rather than from CLASS_BRAND_IMAGE, so it does not follow changes
     * to that constant.
     */
    public static final String OSSHOST_CLASS_BRAND_IMAGE = OSSHOST + "c" + "alss" + "imag" + "e/";
    //班级风采视频
    public static final String CLASS_BRAND_VIDEO = "classvideo/";
    /**
     * Built from CLASS_BRAND_VIDEO, so renaming that folder also changes this URL.
     */
    public static final String OSSHOST_CLASS_BRAND_VIDEO = OSSHOST + CLASS_BRAND_VIDEO;
    //班级风采视频录像缩略图
    public static final String VIDEO_IMAGE = "classvideo/smallimage/";
    /**
     * VIDEO_IMAGE is a literal subfolder of classvideo/, so this URL points at smallimage beneath
     * the class video folder.
     */
    public static final String OSSHOST_CLASS_BRAND_VIDEO_IMAGE = OSSHOST + VIDEO_IMAGE;
    //圈圈图片存放位置
    public static final String CIRCLE_IMAGE = "cicle/";
    //圈图片的存放路径
    public static final String OSSHOST_CIRCLE_IMAGE = OSSHOST + CIRCLE_IMAGE;
    //头像存放位置
    public static final String HEAD_IMAGE = "headphoto/";
    //公告存放图片目录
    public static final String NOTICE_IMAGE = "notice/";
    //公告存放文件目录
    public static final String NOTICE_FILE = "office/";
    //头像图片的存放路径
    public static final String OSSHOST_HEAD_IMAGE = OSSHOST + HEAD_IMAGE;
    //公告文件存放路径
    public static final String OSSHOST_NOTICE_FILE = OSSHOST + NOTICE_FILE;
    //公告图片的存放路径
    public static final String OSSHOST_NOTICE_IMAGE = OSSHOST + NOTICE_IMAGE;
    //作业图片目录
    public static final String HOMEWORK_IMAGE = "homework/";
    //作业视频目录
    public static final String HOMEWORK_VIDEO = HOMEWORK_IMAGE + "video/";
    //实践活动存放目录
    public static final String PRACTICAL_IMAGE = "practical/";
    //保卫处存放目录
    public static final String SAFE_IMAGE = "safe/";
    //所有回复的存放目录 孩子相关的所有回复存放位置
    public static final String REPLY_IMAGE = "reply/";
    //其它的存放目录
    public static final String OTHER_IMAGE = "other/";
    //oss其它图片放置位置
    public static final String OSSHOST_OTHER_IMAGE = OSSHOST + OTHER_IMAGE;
    //错误日志存放位置
    public static final String ERROR_LOG = "mxteacher/error_log/";
    //小图片处理后缀
    public static final String SMALL_PHOTO = "@300w_300h_0e_100sh.jpg";
    //小图片处理后缀
    public static final String SMALL_PHOTO_ONE = "@900w_506h_0e_100sh.jpg";

    //大图片处理后缀
    public static final String BIG_PHOTO = "@70q.jpg";
    //oss服务地址
    public static final String OSS_SERVICE = "http://www.appvendor.example/oss/AppTokenServer";
}
