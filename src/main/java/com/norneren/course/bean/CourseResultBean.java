package com.norneren.course.bean;

public class CourseResultBean implements java.io.Serializable {
}
