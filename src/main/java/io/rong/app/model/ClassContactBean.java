/*
 * Holds one class contact as parsed fields, with getters for what the list shows: name, type,
 * mobile, photo and letter. id and stuno have only setters, so they are filled in but never read
 * back through this class.
 */
package io.rong.app.model;

/**
 * One contact of the class address book: a parent or a teacher (type 2) with mobile (prefixed t or p),
 * photo and student number, and the first letter the list sorts and groups by.
 */
public class ClassContactBean {
	private String id;
	private String nickname;
	private String type;
	private String tmobile;
	private String photourl;
	private String stuno;
	/**
	 * Set by the caller; the bean does not derive it from nickname.
	 */
	private String letter;

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTmobile() {
		return tmobile;
	}

	public void setTmobile(String tmobile) {
		this.tmobile = tmobile;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public void setStuno(String stuno) {
		this.stuno = stuno;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
