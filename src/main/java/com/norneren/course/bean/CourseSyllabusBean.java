package com.norneren.course.bean;

public class CourseSyllabusBean implements java.io.Serializable {
}
