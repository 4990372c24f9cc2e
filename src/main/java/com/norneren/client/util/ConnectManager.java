/*
 * Holds the image and video upload servlet endpoints as shared string constants.
 */
package com.norneren.client.util;

public class ConnectManager {
	
	public static final String UPLOAD_IMAGE_SERVICE = "http://www.upload-server.example/leme/servlet/FileUpload";
	public static final String UPLOAD_VIDEO_SERVICE = "http://www.upload-server.example:9380/pbc/servlet/FileUpload";
	
	
}
