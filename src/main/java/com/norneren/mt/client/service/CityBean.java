/*
 * Mutable city entry with an id and a name. Picker text and toString both return cname, so a null
 * cname gives null text.
 */
package com.norneren.mt.client.service;

/**
 * 城市（市级）
 */
public class CityBean {

	private String id;
	private String cname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/** 选择器显示的文字 */
	public String getPickerViewText() {
		return cname;
	}

	@Override
	public String toString() {
		return getPickerViewText();
	}
}
