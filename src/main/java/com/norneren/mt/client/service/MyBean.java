/*
 * Snapshot of the signed-in user built in one pass from a JSON object. The constructor copies
 * twenty-one keys into string fields, and the getters expose them. Only userName, cphotourl,
 * shortcutkeys, shortcutkeystr and ctype can be changed afterwards, through their setters, and
 * those changes affect only this in-memory object.
 */
package com.norneren.mt.client.service;

import org.json.JSONObject;

/**
 * 当前登录用户的基本信息，由登录返回的json生成
 */
public class MyBean {

	private String id;
	private String sid;
	private String userName;
	private String mobile;
	private String classid;
	private String classname;
	private String cphotourl;
	private String roles;
	private String rolestr;
	private String schoolname;
	private String scps;
	private String shortcutkeys;
	private String shortcutkeystr;
	private String pid;
	private String cid;
	private String did;
	private String levels;
	private String address;
	private String issigned;
	private String isschool;
	private String ctype;

	/**
	 * json must not be null. optString turns a missing key into "" and a non-string value into its
	 * text, so a numeric id 42 is stored as "42". Keys must match the response exactly, including
	 * case, as in userName.
	 */
	public MyBean(JSONObject json) {

		this.id = json.optString("id");
		this.sid = json.optString("sid");
		this.userName = json.optString("userName");
		this.mobile = json.optString("mobile");
		this.classid = json.optString("classid");
		this.classname = json.optString("classname");
		this.cphotourl = json.optString("cphotourl");
		this.roles = json.optString("roles");
		this.rolestr = json.optString("rolestr");
		this.schoolname = json.optString("schoolname");
		this.scps = json.optString("scps");
		this.shortcutkeys = json.optString("shortcutkeys");
		this.shortcutkeystr = json.optString("shortcutkeystr");
		this.pid = json.optString("pid");
		this.cid = json.optString("cid");
		this.did = json.optString("did");
		this.levels = json.optString("levels");
		this.address = json.optString("address");
		this.issigned = json.optString("issigned");
		this.isschool = json.optString("isschool");
		this.ctype = json.optString("ctype");
	}

	public String getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Changes only this object. Nothing here writes the new name back to storage or to the server.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getCphotourl() {
		return cphotourl;
	}

	public void setCphotourl(String cphotourl) {
		this.cphotourl = cphotourl;
	}

	public String getRoles() {
		return roles;
	}

	public String getRolestr() {
		return rolestr;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public String getScps() {
		return scps;
	}

	public String getShortcutkeys() {
		return shortcutkeys;
	}

	public void setShortcutkeys(String shortcutkeys) {
		this.shortcutkeys = shortcutkeys;
	}

	public String getShortcutkeystr() {
		return shortcutkeystr;
	}

	public void setShortcutkeystr(String shortcutkeystr) {
		this.shortcutkeystr = shortcutkeystr;
	}

	public String getPid() {
		return pid;
	}

	public String getCid() {
		return cid;
	}

	public String getDid() {
		return did;
	}

	public String getLevels() {
		return levels;
	}

	public String getAddress() {
		return address;
	}

	public String getIssigned() {
		return issigned;
	}

	public String getIsschool() {
		return isschool;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
}
