package com.norneren.course.bean;

public class CourseSignupBean implements java.io.Serializable {
}
