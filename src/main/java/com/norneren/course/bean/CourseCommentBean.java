package com.norneren.course.bean;

public class CourseCommentBean implements java.io.Serializable {
}
