/*
 * Holds one friendlist row as plain fields. It is read wherever a chat user's name or portrait is
 * needed, e.g. a message's sender or a private conversation's title. Rows are per account, found
 * by the other user's userid together with myUserid. Callers may fill blanks on a row they
 * receive, so a row can mix stored values with values supplied by a message.
 */
package io.rong.app.database;

/**
 * One row of the local friend list (table friendlist): a chat user as this user knows him. status: 0 a
 * stranger or no request yet, 1 a request sent, 2 friends.
 */
public class UserInfos {
	/**
	 * Database row id. It has only a setter, so it is written when a row is loaded and never read
	 * through this class.
	 */
	private int _id;
	private String mid;
	/**
	 * The other user's chat id; message sender ids are matched against it.
	 */
	private String userid;
	private String username;
	private String portrait;
	private String status;
	private String myUserid;
	private String time;
	private String address;
	/** First letter of the name's pinyin, as the contact list groups by it. */
	private String letter;
	/** 1 a parent, 2 a teacher, as the contact list tells them apart. */
	private String friendType;

	public void set_Id(int _id) {
		this._id = _id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMyUserid() {
		return myUserid;
	}

	public void setMyUserid(String myUserid) {
		this.myUserid = myUserid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getFriendType() {
		return friendType;
	}

	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}
}
