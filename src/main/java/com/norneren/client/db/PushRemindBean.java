/*
 * Holds one stored push reminder as a row record with plain getters and setters; every value
 * except the row id is a string.
 */
package com.norneren.client.db;

/**
 * 推送提醒（表 pushremind 的一行）
 */
public class PushRemindBean {

	/**
	 * Row id; 0 until set_id is called.
	 */
	private int _id;
	/** 功能类型 */
	private String type;
	/** 状态："1"未读 */
	private String state;
	/** 业务id */
	private String bid;
	private String cid;
	private String tid;
	/**
	 * Stored as text; no format is enforced here.
	 */
	private String time;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
