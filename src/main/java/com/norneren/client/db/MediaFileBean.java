/*
 * Describes one local media file as a row record, either built empty and filled through setters or
 * created from a File found on disk.
 */
package com.norneren.client.db;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地媒体文件（表 mediafiles 的一行）
 */
public class MediaFileBean implements Serializable {

	/**
	 * Row id; stays 0 until set_id is called.
	 */
	private int _id;
	private String name;
	/** 媒体类型（视频/音频） */
	private int type;
	private String path;
	private String cid;
	private String time;
	/** 文件大小，单位MB */
	private String size;
	private String fileExtension;
	private String videoThumbnail;

	public MediaFileBean() {
	}

	/**
	 * 扫描到的文件：名称、绝对路径、修改时间；cid为空串（选择视频时按空cid查询）
	 */
	public MediaFileBean(File file, int type) {
		// getName gives only the last path segment, while path keeps the absolute form.
		this.name = file.getName();
		this.path = file.getAbsolutePath();
		// size, fileExtension and videoThumbnail are not set by this constructor and stay null.
		this.type = type;
		this.cid = "";
		// lastModified is in milliseconds, and a missing file gives 0, which formats as the epoch.
		// The locale only affects formatting symbols; the device's default time zone decides the
		// clock time.
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(file.lastModified()));
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}
}
