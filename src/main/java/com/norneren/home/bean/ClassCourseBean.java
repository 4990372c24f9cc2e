/*
 * Pairs a teaching class with a course, each by id and name. All four fields have setters, but
 * only courseId has a getter.
 */
package com.norneren.home.bean;

/**
 * 任课班级及其科目
 */
public class ClassCourseBean {

    private String courseId;
    private String classId;
    private String className;
    private String courseName;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
