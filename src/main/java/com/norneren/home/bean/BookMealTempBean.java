/*
 * Read-only temporary meal booking: a name, a number and an operation time, all strings with
 * getters and no setters.
 */
package com.norneren.home.bean;

/**
 * 临时订餐记录
 */
public class BookMealTempBean {

    private String name;
    private String number;
    private String opertime;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getOpertime() {
        return opertime;
    }
}
