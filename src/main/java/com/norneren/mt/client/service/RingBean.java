/*
 * Holds a ringtone id and name read from the ringid and ringname keys of a JSON object, with
 * optString turning a missing key into an empty string.
 */
package com.norneren.mt.client.service;

import org.json.JSONObject;

public class RingBean {
	private String ringid = "";// 铃声id
	private String ringname = "";// 铃声名称

	public RingBean(JSONObject o) {
		this.ringid = o.optString("ringid");
		this.ringname = o.optString("ringname");
	}

	public String getRingname() {
		return ringname;
	}

	public void setRingname(String ringname) {
		this.ringname = ringname;
	}

	public String getRingid() {
		return ringid;
	}

	public void setRingid(String ringid) {
		this.ringid = ringid;
	}

}
