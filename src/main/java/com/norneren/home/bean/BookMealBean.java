/*
 * Holds one meal booking as strings: who booked it (name, mobile, operid), the eating date and
 * weekday, the portion count and a flag. Only the date, weekday, name and count have setters.
 */
package com.norneren.home.bean;

/**
 * 订餐记录：订餐人、日期、星期、份数和是否已订（flag 为 "0"）
 */
public class BookMealBean {

    private String eattime;
    private String flag;
    private String mobile;
    private String name;
    /**
     * The count is text, so using it as a number needs parsing, and parsing fails on non-numeric
     * values.
     */
    private String num;
    private String operid;
    private String week;

    public String getEattime() {
        return eattime;
    }

    public void setEattime(String eattime) {
        this.eattime = eattime;
    }

    public String getFlag() {
        return flag;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getOperid() {
        return operid;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
