/*
 * Holds one album photo entry and parcels it so it can be passed between Android components. The
 * entry's praise and comment counts are kept as strings. The class extends BaseBean, but
 * writeToParcel and the Parcel constructor handle only the sixteen fields declared here. The write
 * order is not the declaration order: scps is sent after replytotal, and the constructor, reached
 * through CREATOR, mirrors that exact sequence.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norneren.home.bean.BaseBean;

public class ClassBrandAlbumBean extends BaseBean implements Parcelable {
	/**
	 * Every field starts as an empty string, so a bean from the no-argument constructor hands out
	 * "" rather than null until a setter or parcel read changes it.
	 */
	private String praisestate = "";//是否点赞 0：未点赞 1：已点赞
	private String id = "";//相册照片编号
	private String icon = "";//发布人头像地址
	private String photoname = "";//照片名称
	private String opermobile = "";//操作人手机号
	private String check = "";//类型
	private String photourl = "";//照片地址
	private String name = "";//操作人
	/**
	 * This count, like replytotal, is a string. It must be parsed before any arithmetic, e.g. "12"
	 * becomes 12 only through Integer.parseInt, which throws on "" or other non-digit text.
	 */
	private String praisecount = "";//点赞数量
	private String opertime = "";//时间
	private String classid = "";//班级编号
	private String replytotal = "";//评论数量

	private String typename = "";//类型名称
	private String cycle = "";//运营计划周期
	private String scps = "";//学校编号
	private String cycleTime = "";//运营计划开始结束时间

	public String getScps() {
		return scps;
	}

	public void setScps(String scps) {
		this.scps = scps;
	}

	public String getPraisestate() {
		return praisestate;
	}

	public void setPraisestate(String praisestate) {
		this.praisestate = praisestate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhotoname() {
		return photoname;
	}

	public void setPhotoname(String photoname) {
		this.photoname = photoname;
	}

	public String getOpermobile() {
		return opermobile;
	}

	public void setOpermobile(String opermobile) {
		this.opermobile = opermobile;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(String praisecount) {
		this.praisecount = praisecount;
	}

	public String getOpertime() {
		return opertime;
	}

	public void setOpertime(String opertime) {
		this.opertime = opertime;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getReplytotal() {
		return replytotal;
	}

	public void setReplytotal(String replytotal) {
		this.replytotal = replytotal;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getCycleTime() {
		return cycleTime;
	}

	public void setCycleTime(String cycleTime) {
		this.cycleTime = cycleTime;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// scps is written thirteenth, after replytotal and before typename, even though it is
		// declared after cycle. The constructor's thirteenth read must stay on scps, or typename,
		// cycle and cycleTime would each receive a neighbour's value.
		dest.writeString(this.praisestate);
		dest.writeString(this.id);
		dest.writeString(this.icon);
		dest.writeString(this.photoname);
		dest.writeString(this.opermobile);
		dest.writeString(this.check);
		dest.writeString(this.photourl);
		dest.writeString(this.name);
		dest.writeString(this.praisecount);
		dest.writeString(this.opertime);
		dest.writeString(this.classid);
		dest.writeString(this.replytotal);
		dest.writeString(this.scps);
		dest.writeString(this.typename);
		dest.writeString(this.cycle);
		dest.writeString(this.cycleTime);
	}

	public ClassBrandAlbumBean() {
	}

	/**
	 * Replaces the "" defaults with whatever was read, so a null written by the sender arrives as
	 * null.
	 */
	protected ClassBrandAlbumBean(Parcel in) {
		this.praisestate = in.readString();
		this.id = in.readString();
		this.icon = in.readString();
		this.photoname = in.readString();
		this.opermobile = in.readString();
		this.check = in.readString();
		this.photourl = in.readString();
		this.name = in.readString();
		this.praisecount = in.readString();
		this.opertime = in.readString();
		this.classid = in.readString();
		this.replytotal = in.readString();
		this.scps = in.readString();
		this.typename = in.readString();
		this.cycle = in.readString();
		this.cycleTime = in.readString();
	}

	/**
	 * Must keep the name CREATOR and stay static, because Android finds it by that name to rebuild
	 * the bean from a parcel.
	 */
	public static final Parcelable.Creator<ClassBrandAlbumBean> CREATOR = new Parcelable.Creator<ClassBrandAlbumBean>() {
		@Override
		public ClassBrandAlbumBean createFromParcel(Parcel source) {
			return new ClassBrandAlbumBean(source);
		}

		@Override
		public ClassBrandAlbumBean[] newArray(int size) {
			// Returns an array of the requested size with all slots null.
			return new ClassBrandAlbumBean[size];
		}
	};
}
