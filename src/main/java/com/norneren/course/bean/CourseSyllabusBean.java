/*
 * Holds one lesson in the timetable as read-only strings: half-day marker, place, course name,
 * teacher and time.
 */
package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程表中的一节课，由接口返回的JSON解析而来。
 */
public class CourseSyllabusBean implements Serializable {

    /**
     * Kept as the raw string received, so any grouping by half-day is left to callers.
     */
    private String amPm;
    private String classPlace;
    private String ecName;
    private String managerName;
    private String time;

    public String getAmPm() {
        return amPm;
    }

    public String getClassPlace() {
        return classPlace;
    }

    public String getEcName() {
        return ecName;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getTime() {
        return time;
    }
}
