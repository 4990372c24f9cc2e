/*
 * Read-only pay slip entry with an id and a years value, both strings.
 */
package com.norneren.home.bean;

/**
 * 工资条
 */
public class WageBean {

    private String id;
    private String years;

    public String getId() {
        return id;
    }

    public String getYears() {
        return years;
    }
}
