/*
 * Holds one row of a timetable as five string slots, first through fifth class. Each has a plain
 * getter and setter that store whatever is passed; nothing checks or orders the values, so a
 * period never set reads back as null.
 */
package com.norneren.school.bean;

/**
 * 课程表的一行：一天的五节课
 */
public class SyllabusBean implements BaseEntity {

    private String firstClass;
    private String fivthClass;
    private String fourthClass;
    private String secondClass;
    private String thirdClass;

    public String getFirstClass() {
        return firstClass;
    }

    public void setFirstClass(String firstClass) {
        this.firstClass = firstClass;
    }

    public String getFivthClass() {
        return fivthClass;
    }

    public void setFivthClass(String fivthClass) {
        this.fivthClass = fivthClass;
    }

    public String getFourthClass() {
        return fourthClass;
    }

    public void setFourthClass(String fourthClass) {
        this.fourthClass = fourthClass;
    }

    public String getSecondClass() {
        return secondClass;
    }

    public void setSecondClass(String secondClass) {
        this.secondClass = secondClass;
    }

    public String getThirdClass() {
        return thirdClass;
    }

    public void setThirdClass(String thirdClass) {
        this.thirdClass = thirdClass;
    }
}
