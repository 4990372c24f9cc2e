package com.norneren.course.bean;

public class CourseStudentBorrowBean implements java.io.Serializable {
}
