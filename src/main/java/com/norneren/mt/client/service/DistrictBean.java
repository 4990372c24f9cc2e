/*
 * Mutable district entry that pairs an id with dname. Unlike the city and province beans, it has
 * no picker text and no toString override.
 */
package com.norneren.mt.client.service;

/**
 * 区县
 */
public class DistrictBean {

	private String id;
	private String dname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}
}
