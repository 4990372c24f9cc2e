/*
 * Parcelable holder for push-channel registration data. The parcel constructor reads the six
 * strings in exactly the order writeToParcel writes them, so adding or moving a field means
 * changing both, or the values land in the wrong fields.
 */
package com.jf.baidu.pushmsg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送通道注册信息，登录推送服务器时上报（cmd 41）
 */
public class PushBean implements Parcelable {

	private String appid;
	private String userid;
	/** 推送通道的客户端id */
	private String channelid;
	private String requestid;
	private String tag;
	private String mobile;

	/**
	 * Leaves every field null; only channelid and mobile can be set afterward, and the rest arrive
	 * only through a parcel.
	 */
	public PushBean() {
	}

	protected PushBean(Parcel in) {
		appid = in.readString();
		userid = in.readString();
		channelid = in.readString();
		requestid = in.readString();
		tag = in.readString();
		mobile = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild the object from a parcel.
	 */
	public static final Creator<PushBean> CREATOR = new Creator<PushBean>() {
		@Override
		public PushBean createFromParcel(Parcel in) {
			return new PushBean(in);
		}

		@Override
		public PushBean[] newArray(int size) {
			return new PushBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appid);
		dest.writeString(userid);
		dest.writeString(channelid);
		dest.writeString(requestid);
		dest.writeString(tag);
		dest.writeString(mobile);
	}

	public String getAppid() {
		return appid;
	}

	public String getUserid() {
		return userid;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getRequestid() {
		return requestid;
	}

	public String getTag() {
		return tag;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
