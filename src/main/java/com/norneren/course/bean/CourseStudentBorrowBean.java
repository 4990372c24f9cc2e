/*
 * Holds one student secondment record (class, content, manager, teacher, time and a status
 * string), all read-only after parsing.
 */
package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 学生借调，由接口返回的JSON解析而来。
 */
public class CourseStudentBorrowBean implements Serializable {

    private String className;
    private String content;
    private String managerName;
    /**
     * Status is passed through as the server's raw string; the shown code does not map it to
     * labels.
     */
    private String status;
    private String teacherName;
    private String time;

    public String getClassName() {
        return className;
    }

    public String getContent() {
        return content;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTime() {
        return time;
    }
}
