/*
 * Uploads a single FormFile by wrapping it in a one-element array for UpLoadImageFileRequest, with
 * no progress reporting.
 */
package com.norneren.client.util;

import com.norneren.client.util.fileupload.UpLoadImageFileRequest;

/**
 * 上传一个文件（multipart/form-data），返回服务器的应答（文件地址）
 */
public class SocketHttpRequester {

	public String post(String path, FormFile file) throws Exception {
		return new UpLoadImageFileRequest().post(path, new FormFile[]{file}, null);
	}
}
