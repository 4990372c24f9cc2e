/*
 * Holds one child or device record taken from a JSON object, with getters, setters and a toString
 * that lists every field. All values, including coordinates and dates, are kept as strings, so
 * callers parse them where they need numbers.
 */
package com.norneren.mt.client.service;

import org.json.JSONObject;

public class ChildBean {
	
	private String tid;
	private String nickname;
	private String tmobile;
	private String longitude;
	private String latitude;
	private String loc;
	private String postime;
	private String ttype;
	private String photourl;
	private String validdate;
	
	/**
	 * optString turns missing keys into empty strings. The JSON keys "x" and "y" fill longitude
	 * and latitude, in that order.
	 */
	public ChildBean(JSONObject json){
		
		this.tid = json.optString("tid");
		this.nickname = json.optString("nickname");
		this.tmobile = json.optString("tmobile");
		this.longitude = json.optString("x");
		this.latitude = json.optString("y");
		this.loc = json.optString("loc");
		this.postime = json.optString("postime");
		this.ttype = json.optString("ttype");
		this.photourl = json.optString("photourl");
		this.validdate = json.optString("validdate");
	}
	
	/**
	 * Leaves every field null, unlike the JSON constructor, which gives empty strings. Code
	 * reading beans from either source must handle both null and empty.
	 */
	public ChildBean(){
		
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTmobile() {
		return tmobile;
	}

	public void setTmobile(String tmobile) {
		this.tmobile = tmobile;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getPostime() {
		return postime;
	}

	public void setPostime(String postime) {
		this.postime = postime;
	}

	public String getTtype() {
		return ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getValiddate() {
		return validdate;
	}

	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}

	@Override
	public String toString() {
		return "ChildBean [tid=" + tid + ", nickname=" + nickname
				+ ", tmobile=" + tmobile + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", loc=" + loc + ", postime="
				+ postime + ", ttype=" + ttype + ", photourl=" + photourl
				+ ", validdate=" + validdate + "]";
	}
	
	
}
