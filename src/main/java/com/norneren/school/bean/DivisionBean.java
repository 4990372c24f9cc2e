/*
 * Describes one grade within a division together with the classes that belong to it.
 */
package com.norneren.school.bean;

import cc.leme.jf.client.model.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * 学部/年级实体类，带该年级下的班级列表
 */
public class DivisionBean {

    private String division; // 学部
    private String gradename; // 年级名称
    private String id;
    /**
     * The list starts empty and no setter replaces it, so getList never returns null on an
     * instance built by the constructor.
     */
    private List<Classes> list = new ArrayList<>(); // 班级列表

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the live list, not a copy, so any change made through it changes this bean.
     */
    public List<Classes> getList() {
        return list;
    }
}
