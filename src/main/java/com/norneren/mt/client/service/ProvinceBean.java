/*
 * Mutable id and name pair. Its picker text and toString both return pname, so the object can be
 * put straight into a picker list.
 */
package com.norneren.mt.client.service;

/**
 * 省份（注册时也用来放学校：id和名称）
 */
public class ProvinceBean {

	private String id;
	private String pname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	/** 选择器显示的文字 */
	public String getPickerViewText() {
		return pname;
	}

	@Override
	public String toString() {
		return getPickerViewText();
	}
}
