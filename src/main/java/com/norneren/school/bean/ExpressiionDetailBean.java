/*
 * Holds one performance record entry, with its icon, operation time and teacher name, readable
 * through getters only.
 */
package com.norneren.school.bean;

/**
 * 表现记录明细实体类
 */
public class ExpressiionDetailBean {

    private String icon;
    private String opertime;
    private String teachername;

    public String getIcon() {
        return icon;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getTeachername() {
        return teachername;
    }
}
