/*
 * Public String fields for one study-space item, made Java-serializable with a fixed
 * serialVersionUID of 1.
 */
package com.norneren.home.bean;

import java.io.Serializable;

public class StudySpaceThreeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String listennum;

	public String title;

	public String time;

	public String url;

	public String photourl;

	public String id;

	public String showUrl;
	
	public String type;

}
