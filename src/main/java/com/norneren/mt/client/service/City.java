/*
 * Immutable region row holding an id, its parent id and its name.
 */
package com.norneren.mt.client.service;

/**
 * 省市县表city中的一行：_id, pid(上级id, 省的pid为0), fname(名称)
 */
public class City {

	private String id;
	private String pid;
	private String fname;

	public City(String id, String pid, String fname) {
		this.id = id;
		this.pid = pid;
		this.fname = fname;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getFname() {
		return fname;
	}

	/** 选择器显示的文字 */
	public String getPickerViewText() {
		return fname;
	}

	/**
	 * Delegates to getPickerViewText, so any widget that renders toString shows just the name,
	 * never the ids.
	 */
	@Override
	public String toString() {
		return getPickerViewText();
	}
}
