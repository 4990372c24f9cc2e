/*
 * Read-only dining review: the reviewer's name and icon, the comment text, the time, a photo link
 * and a type string, all exposed through getters without setters.
 */
package com.norneren.home.bean;

/**
 * 餐饮评价
 */
public class DinnderCommentBean {

    private String content;
    private String icon;
    private String name;
    private String opertime;
    private String photourl;
    private String type;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getType() {
        return type;
    }
}
