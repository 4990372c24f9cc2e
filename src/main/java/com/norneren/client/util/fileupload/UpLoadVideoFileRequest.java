package com.norneren.client.util.fileupload;

/**
 * 上传视频文件：与图片相同的 multipart/form-data 上传
 */
public class UpLoadVideoFileRequest extends UpLoadImageFileRequest {
}
