/*
 * Value object for one file part of a multipart upload: the filename sent, the file whose bytes
 * are read, the form field name and its content type.
 */
package com.norneren.client.util;

import java.io.File;

/**
 * 上传的文件：文件名、文件、表单字段名、内容类型
 */
public class FormFile {

	private String filname;
	private File file;
	private String parameterName;
	private String contentType = "application/octet-stream";

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		// A null content type keeps the octet-stream default.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
