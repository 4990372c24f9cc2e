package com.norneren.course.bean;

public class CoursePPTBean implements java.io.Serializable {
}
