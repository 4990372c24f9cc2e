/*
 * Sign-in record of eleven strings, including the address, lat and lng as text, and a time. Only
 * id, name, opertime and state have setters, so those four can be rewritten on an existing record.
 * Address, flag, icon, lat, lng, mobile and type stay as first filled.
 */
package com.norneren.home.bean;

/**
 * 签到记录
 */
public class SignBean {

    private String address;
    private String flag;
    private String icon;
    private String id;
    private String lat;
    private String lng;
    private String mobile;
    private String name;
    private String opertime;
    private String state;
    private String type;

    public String getAddress() {
        return address;
    }

    public String getFlag() {
        return flag;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Coordinates come back as strings, so a caller must parse them, e.g. with Double.parseDouble,
     * before doing any arithmetic.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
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

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }
}
