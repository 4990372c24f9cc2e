/*
 * Holds one attendee's name, photo URL, attendance state and id as plain strings, each written
 * through a setter. The state is kept as text, not as a number or enum.
 */
package com.norneren.home.bean;

/**
 * 点名详情中的一个人：姓名、头像和考勤状态
 */
public class AttendanceDetailsBean {

    private String name;
    private String photourl;
    private String state;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setId(String id) {
        this.id = id;
    }
}
