package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程成果，由接口返回的JSON解析而来。
 */
public class CourseResultBean implements Serializable {

    private String commentCount;
    private String content;
    private String courseName;
    private String creators;
    private String hasPraise;
    private String id;
    private String operId;
    private String operName;
    private String opertime;
    private String photourl;
    private String praiseCount;
    private String videoimg;
    private String videourl;

    public String getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreators() {
        return creators;
    }

    public String getHasPraise() {
        return hasPraise;
    }

    public String getId() {
        return id;
    }

    public String getOperId() {
        return operId;
    }

    public String getOperName() {
        return operName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideourl() {
        return videourl;
    }
}
