/*
 * Carries one injury record as nine private strings with getters only. Nothing in the class
 * assigns them, so each getter returns null until the fields are filled from outside its methods.
 * Code that displays a record has to handle null for any of them.
 */
package com.norneren.home.bean;

/**
 * 学生受伤记录
 */
public class InjuredStudentBean {

    private String bruisetype;
    private String cname;
    private String datetime;
    private String imgPath;
    private String location;
    private String photourl;
    private String position;
    private String remark;
    private String stuname;

    public String getBruisetype() {
        return bruisetype;
    }

    public String getCname() {
        return cname;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getLocation() {
        return location;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPosition() {
        return position;
    }

    public String getRemark() {
        return remark;
    }

    public String getStuname() {
        return stuname;
    }
}
