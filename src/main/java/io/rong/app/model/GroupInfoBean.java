/*
 * Holds a group's ids, name, time and introduction strings, with no accessors.
 */
package io.rong.app.model;

public class GroupInfoBean {
	private String id;
	private String groupid;
	private String groupname;
	private String opertime;
	private String introduction;
}
