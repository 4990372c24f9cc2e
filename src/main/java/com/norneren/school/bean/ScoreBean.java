/*
 * Holds one exam result as four plain strings (score, student name, subject, test time), each with
 * a getter and setter that store the value unchanged, null included, with no parsing or range
 * check.
 */
package com.norneren.school.bean;

/**
 * 成绩实体类
 */
public class ScoreBean implements BaseEntity {

    private String score;
    private String studentName;
    private String subject;
    private String testTime;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }
}
