/*
 * A plain holder for one group's id, name, description, photo URL, group type and last-message
 * time. Values come in through the constructors and setters and are read back through the getters.
 */
package com.norneren.mt.client.service;

/**
 * 群组（班级群、自建群）
 */
public class RoomBean {

	private String id;
	private String name;
	private String desc;
	private String photourl;
	private String grouptype;
	/** 最后一条消息的时间，用于排序 */
	private String lasttime = "";

	public RoomBean() {
	}

	/**
	 * Leaves photourl and grouptype null. desc can only be given here or in the four-argument
	 * constructor, because it has no setter.
	 */
	public RoomBean(String id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	/**
	 * Argument order differs from the three-argument form: the photo URL comes third and desc
	 * fourth.
	 */
	public RoomBean(String id, String name, String photourl, String desc) {
		this.id = id;
		this.name = name;
		this.photourl = photourl;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
	}

	/**
	 * Starts as an empty string, not null, and this class has no setter for it.
	 */
	public String getLasttime() {
		return lasttime;
	}
}
