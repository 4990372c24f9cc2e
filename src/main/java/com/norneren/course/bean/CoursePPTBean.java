package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程课件，由接口返回的JSON解析而来。
 */
public class CoursePPTBean implements Serializable {

    private String courseId;
    private String ecName;
    private String fileName;
    private String fileurl;
    private String id;
    private String managerId;
    private String managerName;
    private String opertime;
    private String photourl;
    private String remark;
    private String summary;
    private String videoimg;
    private String videourl;
    private String yearId;

    public String getCourseId() {
        return courseId;
    }

    public String getEcName() {
        return ecName;
    }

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

    public String getRemark() {
        return remark;
    }

    public String getSummary() {
        return summary;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getYearId() {
        return yearId;
    }
}
