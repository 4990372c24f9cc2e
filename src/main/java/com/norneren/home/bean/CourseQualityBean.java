/*
 * Read-only record of one classroom quality evaluation: place, course, evaluator name, time,
 * score, comment text, and links for a photo, a video thumbnail and the video. Every value, the
 * score included, is a string with a getter and no setter.
 */
package com.norneren.home.bean;

/**
 * 课堂质量评价
 */
public class CourseQualityBean {

    private String classPlace;
    private String content;
    private String courseName;
    private String id;
    private String name;
    private String opertime;
    private String photourl;
    private String score;
    private String videoimg;
    private String videourl;

    public String getClassPlace() {
        return classPlace;
    }

    public String getContent() {
        return content;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getId() {
        return id;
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

    public String getScore() {
        return score;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideourl() {
        return videourl;
    }
}
