/*
 * Holds one duty person's id, name and photo URL, readable through getters only.
 */
package com.norneren.school.bean;

/**
 * 值日人员实体类
 */
public class DutyBean {

    private String dutyid;
    private String name;
    private String photourl;

    public String getDutyid() {
        return dutyid;
    }

    public String getName() {
        return name;
    }

    public String getPhotourl() {
        return photourl;
    }
}
