/*
 * Serializable value object for one group photo album: its id, owning group id, name, operation
 * time, photo count, description and cover photo URL, all kept as strings, plus an integer code.
 * The fields are only read and written through plain getters and setters, with no validation or
 * conversion.
 */
package io.rong.app.model;

import java.io.Serializable;

public class GroupAlbum implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String groupid;
	private String albumname;
	private String opertime;
	private String photonum;
	private String albumdesc;
	private String photourl;
	/**
	 * The only non-string field; it has a getter and setter but is left out of toString.
	 */
	private int code;
	@Override
	public String toString() {
		// Builds a readable dump of the seven string fields; null fields print as "null", and code
		// is not included.
		return "GroupAlbum [id=" + id + ", groupid=" + groupid
				+ ", albumname=" + albumname + ", opertime=" + opertime
				+ ", photonum=" + photonum + ", albumdesc=" + albumdesc
				+ ", photourl=" + photourl + "]";
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getAlbumname() {
		return albumname;
	}
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}
	public String getOpertime() {
		return opertime;
	}
	public void setOpertime(String opertime) {
		this.opertime = opertime;
	}
	public String getPhotonum() {
		return photonum;
	}
	public void setPhotonum(String photonum) {
		this.photonum = photonum;
	}
	public String getAlbumdesc() {
		return albumdesc;
	}
	public void setAlbumdesc(String albumdesc) {
		this.albumdesc = albumdesc;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
}
