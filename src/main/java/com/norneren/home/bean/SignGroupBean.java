/*
 * Named group that collects sign-in records. Its list starts as an empty ArrayList, so addItem
 * works right after construction.
 */
package com.norneren.home.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到分组及其记录
 */
public class SignGroupBean {

    private String id;
    private String name;
    private List<SignBean> list = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<SignBean> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference rather than copying it; passing null makes later addItem
     * calls throw NullPointerException.
     */
    public void setList(List<SignBean> list) {
        this.list = list;
    }


    public SignGroupBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addItem(SignBean bean) {
        this.list.add(bean);
    }
}
