/*
 * Read-only holder for one class's average score in a course. Every value, including the scores,
 * is a string, so callers must parse them before doing any arithmetic.
 */
package com.norneren.home.bean;

/**
 * 班级科目平均分
 */
public class SumAverageScoreBean {

    private String classname;
    private String course;
    private String score;
    private String score_ljc;

    public String getClassname() {
        return classname;
    }

    public String getCourse() {
        return course;
    }

    public String getScore() {
        return score;
    }

    public String getScore_ljc() {
        return score_ljc;
    }
}
