/*
 * Read-only entry of ten strings: a file name and URL, a video URL and image, a manager id and
 * name, a photo URL, a title and a time. No method assigns them, so every getter returns null
 * until the fields are filled from outside the class.
 */
package com.norneren.home.bean;

/**
 * 实践活动的课件
 */
public class PracticalPPTBean {

    private String fileName;
    private String fileurl;
    private String id;
    private String managerId;
    private String managerName;
    private String opertime;
    private String photourl;
    private String practiceTitle;
    private String videoimg;
    private String videourl;

    public String getFileName() {
        return fileName;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPracticeTitle() {
        return practiceTitle;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideourl() {
        return videourl;
    }
}
