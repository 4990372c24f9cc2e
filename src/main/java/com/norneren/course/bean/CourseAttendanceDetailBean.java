/*
 * Holds one student's roll-call entry as read-only strings, plus a selection flag that is the only
 * value code can change after parsing.
 */
package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程点名详情中的一名学生，由接口返回的JSON解析而来。
 */
public class CourseAttendanceDetailBean implements Serializable {

    private String id;
    private String nickname;
    private String photourl;
    private String status;
    private String terminfo_id;
    /**
     * Selection state kept by the client. setIsSelect changes it, and because the field is not
     * transient it travels with Java serialization.
     */
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getStatus() {
        return status;
    }

    public String getTerminfo_id() {
        return terminfo_id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
