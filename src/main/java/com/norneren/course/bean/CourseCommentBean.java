/*
 * Carries one course review as strings: text, author names and icon, time, picture and rating.
 * Only getters exist, so the shown code reads these values and never changes them.
 */
package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程点评，由接口返回的JSON解析而来。
 */
public class CourseCommentBean implements Serializable {

    private String content;
    private String ename;
    private String icon;
    private String name;
    private String nickname;
    private String opertime;
    private String picture;
    /**
     * The rating stays the string it was received as, so callers must parse it before comparing or
     * averaging.
     */
    private String starValue;

    public String getContent() {
        return content;
    }

    public String getEname() {
        return ename;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPicture() {
        return picture;
    }

    public String getStarValue() {
        return starValue;
    }
}
