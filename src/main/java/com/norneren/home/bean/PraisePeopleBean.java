/*
 * Read-only entry for one person: icon, id, name, username and oper, each a string that stays null
 * unless filled from outside the class.
 */
package com.norneren.home.bean;

/**
 * 点赞的人
 */
public class PraisePeopleBean {

    private String icon;
    private String id;
    private String name;
    private String oper;
    private String username;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOper() {
        return oper;
    }

    public String getUsername() {
        return username;
    }
}
