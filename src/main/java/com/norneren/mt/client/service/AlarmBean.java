/*
 * Holds one alarm entry read from a JSON object and exposes it through plain getters and setters.
 */
package com.norneren.mt.client.service;

import org.json.JSONObject;

public class AlarmBean{
	
	private String clockid = "";
	private String week = "";
	private String startTime = "";
	private String clockstate = "";
	
	/**
	 * optString gives an empty string for a missing key, so every field is non-null after this
	 * runs. The state is read from the camel-case key "clockState".
	 */
	public AlarmBean(JSONObject json){
		this.clockid = json.optString("clockid");
		this.week = json.optString("week");
		this.startTime = json.optString("startTime");
		this.clockstate = json.optString("clockState");
	}

	public String getClockid() {
		return clockid;
	}

	public void setClockid(String clockid) {
		this.clockid = clockid;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getClockstate() {
		return clockstate;
	}

	public void setClockstate(String clockstate) {
		this.clockstate = clockstate;
	}
	
	
}
