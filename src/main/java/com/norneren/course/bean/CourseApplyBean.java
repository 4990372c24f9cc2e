package com.norneren.course.bean;

public class CourseApplyBean implements java.io.Serializable {
}
