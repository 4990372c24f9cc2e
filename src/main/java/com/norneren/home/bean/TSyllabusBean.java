/*
 * Groups the lessons of one period of a teacher's timetable: position identifies the period, and
 * addItem appends entries to a list that is created empty, so it is never null.
 */
package com.norneren.home.bean;

import com.norneren.school.bean.TeacherSyllabusBean;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师课表的一节：各天的课
 */
public class TSyllabusBean {

    private int position;
    private List<TeacherSyllabusBean> list = new ArrayList<>();

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this bean.
     */
    public List<TeacherSyllabusBean> getList() {
        return list;
    }

    public void addItem(TeacherSyllabusBean bean) {
        this.list.add(bean);
    }
}
