/*
 * Row record linking a local file to the address it received after upload, with plain getters and
 * setters and no checks.
 */
package com.norneren.client.db;

/**
 * 已上传文件（表 uploadfiles 的一行）：本地路径与上传后的地址
 */
public class UploadFileBean {

	/**
	 * Row id; 0 until set_id is called.
	 */
	private int _id;
	private String name;
	private String url;
	private String path;
	private String cid;
	/**
	 * Kept as text in whatever form the caller stores.
	 */
	private String time;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
}
