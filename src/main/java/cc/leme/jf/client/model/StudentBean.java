/*
 * Carries one student's data between screens, either as a Parcelable or through Java
 * serialization. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them, since a Parcel keeps no field names; a new field has to go in at the same spot in
 * both. isSelect is a UI flag that travels with the data.
 */
package cc.leme.jf.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 学生：由服务器返回的json解析（字段名即json的键），可在界面间传递
 */
public class StudentBean implements Parcelable, Serializable {

	/**
	 * Fixed version id so serialized instances still load after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String nickname;
	private String photourl;
	private String classid;
	private String className;
	private String content;
	private String starValue;
	private String state;
	private String tmobile;
	private boolean isSelect = false;

	public StudentBean() {
	}

	protected StudentBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		nickname = in.readString();
		photourl = in.readString();
		classid = in.readString();
		className = in.readString();
		content = in.readString();
		starValue = in.readString();
		state = in.readString();
		tmobile = in.readString();
		// The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads as
		// true.
		isSelect = in.readByte() != 0;
	}

	/**
	 * Parcelable requires this static CREATOR so the framework can rebuild single instances and
	 * arrays from a Parcel.
	 */
	public static final Creator<StudentBean> CREATOR = new Creator<StudentBean>() {
		@Override
		public StudentBean createFromParcel(Parcel in) {
			return new StudentBean(in);
		}

		@Override
		public StudentBean[] newArray(int size) {
			return new StudentBean[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getContent() {
		return content;
	}

	public String getStarValue() {
		return starValue;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTmobile(String tmobile) {
		this.tmobile = tmobile;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(nickname);
		dest.writeString(photourl);
		dest.writeString(classid);
		dest.writeString(className);
		dest.writeString(content);
		dest.writeString(starValue);
		dest.writeString(state);
		dest.writeString(tmobile);
		dest.writeByte((byte) (isSelect ? 1 : 0));
	}
}
