package com.norneren.course.bean;

public class CourseQuitBean implements java.io.Serializable {
}
