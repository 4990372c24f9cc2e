/*
 * Describes one timetable slot that links a class name, a course, a teacher and a classroom, each
 * by id and display name. Only courseName and name have getters. The other six fields have setters
 * only.
 */
package com.norneren.home.bean;

/**
 * 课表中一节课的班级、科目、老师和教室
 */
public class CourseSyllabusBean {

    private String courseName;
    private String name;
    private String classroomId;
    private String classroomName;
    private String courseId;
    private String id;
    private String teacherId;
    private String teacherName;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public void setClassroomName(String classroomName) {
        this.classroomName = classroomName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
