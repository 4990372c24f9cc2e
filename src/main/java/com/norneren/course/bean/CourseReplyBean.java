package com.norneren.course.bean;

public class CourseReplyBean implements java.io.Serializable {
}
