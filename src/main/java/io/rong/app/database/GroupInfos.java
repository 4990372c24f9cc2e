/*
 * Holds one grouplist row as plain fields with getters and setters. The conversation list reads it
 * when it needs a group's name and portrait. Rows are kept per account: myUserid names the
 * logged-in user the row belongs to, and lookups pass both the group id and that user id.
 */
package io.rong.app.database;

/**
 * One row of the local group list (table grouplist): a chat group of this user, its type, portrait and
 * status (1 taken off the conversation list, 2 listed, 3 pinned).
 */
public class GroupInfos {
	private int id;
	private String groupid;
	private String groupname;
	private String grouptype;
	private String portrait;
	/**
	 * Kept as a string, so the 1/2/3 codes are compared as text, e.g. "3" for pinned.
	 */
	private String status;
	private String myUserid;
	private String time;

	public GroupInfos() {
	}

	/**
	 * Leaves id, status and time unset (0, null, null) for the caller or the database to fill in.
	 */
	public GroupInfos(String groupid, String groupname, String grouptype, String portrait, String myUserid) {
		this.groupid = groupid;
		this.groupname = groupname;
		this.grouptype = grouptype;
		this.portrait = portrait;
		this.myUserid = myUserid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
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
}
