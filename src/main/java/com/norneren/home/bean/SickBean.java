/*
 * Read-only absence record of eight strings, covering classname, diseasename, days, heal,
 * opercontent, sex, starttime and stuname. Days is a string, so any count or sum needs parsing
 * first. All fields stay null until filled from outside the class.
 */
package com.norneren.home.bean;

/**
 * 因病缺课的学生
 */
public class SickBean {

    private String classname;
    private String days;
    private String diseasename;
    private String heal;
    private String opercontent;
    private String sex;
    private String starttime;
    private String stuname;

    public String getClassname() {
        return classname;
    }

    public String getDays() {
        return days;
    }

    public String getDiseasename() {
        return diseasename;
    }

    public String getHeal() {
        return heal;
    }

    public String getOpercontent() {
        return opercontent;
    }

    public String getSex() {
        return sex;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getStuname() {
        return stuname;
    }
}
