/*
 * Read-only record of one teacher's card swipe: the teacher name and the swipe time, both kept as
 * strings.
 */
package com.norneren.school.bean;

/**
 * 教师考勤记录
 */
public class TeacherAttendanceBean {

    private String dateTimeBrush; // 刷卡时间
    private String teacherName;

    public String getDateTimeBrush() {
        return dateTimeBrush;
    }

    public String getTeacherName() {
        return teacherName;
    }
}
