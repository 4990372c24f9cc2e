/*
 * Read-only attendance entry of three strings (type, location and time), each null until filled
 * from outside the class.
 */
package com.norneren.home.bean;

/**
 * 个人考勤记录
 */
public class PersonAttendanceBean {

    private String attendtype;
    private String location;
    private String opertime;

    public String getAttendtype() {
        return attendtype;
    }

    public String getLocation() {
        return location;
    }

    public String getOpertime() {
        return opertime;
    }
}
