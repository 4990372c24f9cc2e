package com.norneren.course.bean;

public class CourseAttendanceDetailBean implements java.io.Serializable {
}
