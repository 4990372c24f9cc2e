/*
 * Groups course entries under one sorthour and week, starting with an empty list that addItem
 * appends to.
 */
package com.norneren.school.bean;

import com.norneren.home.bean.CourseSyllabusBean;

import java.util.ArrayList;
import java.util.List;

public class TeacherSyllabusBean {

    private String sorthour;
    private String week;
    private List<CourseSyllabusBean> list = new ArrayList<>();

    public String getSorthour() {
        return sorthour;
    }

    public void setSorthour(String sorthour) {
        this.sorthour = sorthour;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * Returns the live list, so the caller's changes show up here. setList stores the caller's
     * list the same way, and addItem needs that list to be non-null.
     */
    public List<CourseSyllabusBean> getList() {
        return list;
    }

    public void setList(List<CourseSyllabusBean> list) {
        this.list = list;
    }

    public void addItem(CourseSyllabusBean bean){
        this.list.add(bean);
    }
}
