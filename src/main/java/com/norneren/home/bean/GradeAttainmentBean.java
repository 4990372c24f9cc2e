/*
 * Groups a grade's id and name with the GradeQeidBean items evaluated for it. The item list has no
 * initializer, so getGradeQeidBeans returns null until setGradeQeidBeans supplies one.
 */
package com.norneren.home.bean;

import java.util.ArrayList;

/**
 * 年级达成度：年级及其评价项
 */
public class GradeAttainmentBean {

    private String gradeid;
    private String gradename;
    private ArrayList<GradeQeidBean> gradeQeidBeans;

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public ArrayList<GradeQeidBean> getGradeQeidBeans() {
        return gradeQeidBeans;
    }

    public void setGradeQeidBeans(ArrayList<GradeQeidBean> gradeQeidBeans) {
        this.gradeQeidBeans = gradeQeidBeans;
    }
}
