/*
 * Holds one managed device's record as twelve strings: identifiers, mode flags, screen data, a
 * remark and a version. It is Parcelable, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor, called through CREATOR, move the fields in declaration
 * order, so both lists must change together. Fields start as null until a setter or parcel read
 * fills them.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceManagerBean implements Parcelable {
	private String id;
	private String deviceid;
	private String name;
	private String newest;
	private String classid;
	private String deviceLock;
	private String mode;
	private String examMode;
	private String screentime;
	private String screenshot;
	private String remark;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewest() {
		return newest;
	}

	public void setNewest(String newest) {
		this.newest = newest;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getDeviceLock() {
		return deviceLock;
	}

	public void setDeviceLock(String deviceLock) {
		this.deviceLock = deviceLock;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getExamMode() {
		return examMode;
	}

	public void setExamMode(String examMode) {
		this.examMode = examMode;
	}

	public String getScreentime() {
		return screentime;
	}

	public void setScreentime(String screentime) {
		this.screentime = screentime;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Position is the only key: the constructor's ninth read is screentime because screentime
		// is the ninth write. Adding a write before it without the matching read would hand
		// screentime the new value and shift remark and version too.
		dest.writeString(this.id);
		dest.writeString(this.deviceid);
		dest.writeString(this.name);
		dest.writeString(this.newest);
		dest.writeString(this.classid);
		dest.writeString(this.deviceLock);
		dest.writeString(this.mode);
		dest.writeString(this.examMode);
		dest.writeString(this.screentime);
		dest.writeString(this.screenshot);
		dest.writeString(this.remark);
		dest.writeString(this.version);
	}

	public DeviceManagerBean() {
	}

	/**
	 * A null written by the sender is read back as null, since readString does not substitute a
	 * default.
	 */
	protected DeviceManagerBean(Parcel in) {
		this.id = in.readString();
		this.deviceid = in.readString();
		this.name = in.readString();
		this.newest = in.readString();
		this.classid = in.readString();
		this.deviceLock = in.readString();
		this.mode = in.readString();
		this.examMode = in.readString();
		this.screentime = in.readString();
		this.screenshot = in.readString();
		this.remark = in.readString();
		this.version = in.readString();
	}

	/**
	 * Found by the platform under the exact name CREATOR; newArray returns an array of nulls of
	 * the requested size.
	 */
	public static final Parcelable.Creator<DeviceManagerBean> CREATOR = new Parcelable.Creator<DeviceManagerBean>() {
		@Override
		public DeviceManagerBean createFromParcel(Parcel source) {
			return new DeviceManagerBean(source);
		}

		@Override
		public DeviceManagerBean[] newArray(int size) {
			return new DeviceManagerBean[size];
		}
	};
}
