/*
 * Carries one device's status and display settings as twenty-two strings and makes it Parcelable
 * for passing between Android components. The fourteen fields before the configuration marker
 * describe the device and its reported state. The eight after it hold display setting codes.
 * writeToParcel sends all twenty-two in declaration order, and the Parcel constructor, invoked by
 * CREATOR, reads them back in that order. No field has an initialiser, so any value never set
 * stays null.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceBean implements Parcelable {

	/**
	 * All fields default to null. A bean built with the no-argument constructor parcels those
	 * nulls, and readString returns them as null on the other side.
	 */
	private String model;
	private String color;
	private String status;
	private String heartbeat;
	private String restartflag;
	private String newest;
	private String scps;
	private String sname;
	private String cname;
	private String deviceid;
	private String autoplay;
	private String autoplay_id;
	private String classid;
	private String screenshot;
	//配置
	private String cartoonMode;//卡通模式 0关闭 1打开
	private String colorStyle;//色彩风格 0标准 1鲜艳 2真实
	private String volume;
	private String ledFull;//全屏
	private String align;//对齐 0左 1居中 2右
	private String fontColor;//字体颜色 0黑色 1红色
	private String sizeflag;
	private String colorflag;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(String heartbeat) {
		this.heartbeat = heartbeat;
	}

	public String getRestartflag() {
		return restartflag;
	}

	public void setRestartflag(String restartflag) {
		this.restartflag = restartflag;
	}

	public String getNewest() {
		return newest;
	}

	public void setNewest(String newest) {
		this.newest = newest;
	}

	public String getScps() {
		return scps;
	}

	public void setScps(String scps) {
		this.scps = scps;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getAutoplay() {
		return autoplay;
	}

	public void setAutoplay(String autoplay) {
		this.autoplay = autoplay;
	}

	public String getAutoplay_id() {
		return autoplay_id;
	}

	public void setAutoplay_id(String autoplay_id) {
		this.autoplay_id = autoplay_id;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}

	public String getCartoonMode() {
		return cartoonMode;
	}

	public void setCartoonMode(String cartoonMode) {
		this.cartoonMode = cartoonMode;
	}

	public String getColorStyle() {
		return colorStyle;
	}

	public void setColorStyle(String colorStyle) {
		this.colorStyle = colorStyle;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getLedFull() {
		return ledFull;
	}

	public void setLedFull(String ledFull) {
		this.ledFull = ledFull;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getSizeflag() {
		return sizeflag;
	}

	public void setSizeflag(String sizeflag) {
		this.sizeflag = sizeflag;
	}

	public String getColorflag() {
		return colorflag;
	}

	public void setColorflag(String colorflag) {
		this.colorflag = colorflag;
	}

	@Override
	public int describeContents() {
		// Returns 0: only strings are written, never file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in declaration order, and the constructor below must read the same twenty-two
		// values in the same order. Otherwise every field after the first mismatch takes its
		// neighbour's value. For example, swapping the autoplay and autoplay_id writes alone would
		// store each in the other's field on the receiving side.
		dest.writeString(this.model);
		dest.writeString(this.color);
		dest.writeString(this.status);
		dest.writeString(this.heartbeat);
		dest.writeString(this.restartflag);
		dest.writeString(this.newest);
		dest.writeString(this.scps);
		dest.writeString(this.sname);
		dest.writeString(this.cname);
		dest.writeString(this.deviceid);
		dest.writeString(this.autoplay);
		dest.writeString(this.autoplay_id);
		dest.writeString(this.classid);
		dest.writeString(this.screenshot);
		dest.writeString(this.cartoonMode);
		dest.writeString(this.colorStyle);
		dest.writeString(this.volume);
		dest.writeString(this.ledFull);
		dest.writeString(this.align);
		dest.writeString(this.fontColor);
		dest.writeString(this.sizeflag);
		dest.writeString(this.colorflag);
	}

	/**
	 * Leaves every field null.
	 */
	public DeviceBean() {
	}

	/**
	 * The parcel carries no names or counts, only values in sequence. An extra or missing read
	 * here therefore desynchronises every field that follows it.
	 */
	protected DeviceBean(Parcel in) {
		this.model = in.readString();
		this.color = in.readString();
		this.status = in.readString();
		this.heartbeat = in.readString();
		this.restartflag = in.readString();
		this.newest = in.readString();
		this.scps = in.readString();
		this.sname = in.readString();
		this.cname = in.readString();
		this.deviceid = in.readString();
		this.autoplay = in.readString();
		this.autoplay_id = in.readString();
		this.classid = in.readString();
		this.screenshot = in.readString();
		this.cartoonMode = in.readString();
		this.colorStyle = in.readString();
		this.volume = in.readString();
		this.ledFull = in.readString();
		this.align = in.readString();
		this.fontColor = in.readString();
		this.sizeflag = in.readString();
		this.colorflag = in.readString();
	}

	/**
	 * Android finds this static field by the exact name CREATOR when it rebuilds a DeviceBean from
	 * a parcel.
	 */
	public static final Parcelable.Creator<DeviceBean> CREATOR = new Parcelable.Creator<DeviceBean>() {
		@Override
		public DeviceBean createFromParcel(Parcel source) {
			return new DeviceBean(source);
		}

		@Override
		public DeviceBean[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new DeviceBean[size];
		}
	};
}
