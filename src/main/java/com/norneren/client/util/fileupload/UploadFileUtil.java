/*
 * Uploads one local video or image file as a form to a fixed upload servlet and returns the reply
 * text from the request's post. Each method builds the action URL from the class code and wraps
 * the file in a single FormFile. It then passes the caller's progress callback unchanged to post.
 */
package com.norneren.client.util.fileupload;

import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;

import java.io.File;

public class UploadFileUtil {

    /**
     * Callers implement this to receive progress and total counts; this class only forwards it and
     * never calls it itself.
     */
    public interface FileUPloadProgressInterface{
        void fileUploadProgressCallback(int progress, int total);
    }
    
    
    /**
     * @param savePath
     *            :待上传视频的路径
     * @param tidcid
     *            :班级代码
     * */
    public static String upLoadVideo(String savePath,
                                     String tidcid ,final FileUPloadProgressInterface progressInterface) {
        String actionUrl ;
        String result = "";
        String PUBLIC_HOST = "http://www.appvendor.example:9380";
        String SERVLET = "/pbc/servlet/FileUpload";
        // tidcid is concatenated without encoding and tid is always 0; for tidcid 12 the query is
        // ?tid=0&cid=12&mtype=m.
        actionUrl = PUBLIC_HOST + SERVLET + "?tid=0" + "&cid=" + tidcid + "&mtype=m";
        // Any exception, including one from a missing file, is logged and swallowed, so the caller
        // then gets the empty string back.
        try {
            // 存放上传视频的文件路径
            File file = new File(savePath);
            FormFile formfile = new FormFile(file.getName(), file, "video",
                    "application/octet-stream");
            UpLoadImageFileRequest request = new UpLoadImageFileRequest();
            result = request.post(actionUrl, new FormFile[]{formfile}, progressInterface);
            LogUtil.d("upload", "upload success,url=" + result);
        } catch (Exception e) {
            LogUtil.d("upload", "upload error");
            LogUtil.d("mx", e);
        }
        LogUtil.d("upload", "upload end");
        return result;
    }

    /**
     * 
     * @param savePath 待上传图片的路径
     * @param tidcid  班级代码
     */
    public static String upLoadImage(String savePath,
                                   	 String tidcid ,final FileUPloadProgressInterface progressInterface) {
        String actionUrl ;
        String result = "";
        // 上传图片的路径
        String PUBLIC_HOST = "http://www.appvendor.example/leme";
        String SERVLET = "/servlet/FileUpload";
        actionUrl = PUBLIC_HOST + SERVLET + "?tid=0" + "&cid=" + tidcid + "&mtype=m";
        try {
            // 存放上传图片的文件路径
            File file = new File(savePath);
            // Same flow as the video upload, but with a different host path and the form field
            // named image instead of video; the content type is application/octet-stream in both.
            FormFile formfile = new FormFile(file.getName(), file, "image",
                    "application/octet-stream");
            UpLoadVideoFileRequest request = new UpLoadVideoFileRequest();
            result = request.post(actionUrl, new FormFile[]{formfile},progressInterface );
            LogUtil.d("upload", "upload success,url=" + result);
        } catch (Exception e) {
            LogUtil.d("upload", "upload error");
            LogUtil.d("mx", e);
        }
        LogUtil.d("upload", "upload end");
        return result;
    }
}
