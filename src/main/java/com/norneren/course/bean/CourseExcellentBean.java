package com.norneren.course.bean;

public class CourseExcellentBean implements java.io.Serializable {
}
