/*
 * Read-only entry for a like or reply aimed at the user: who acted, their icon, the text, the
 * attached files and the time, all as strings.
 */
package com.norneren.more.bean;

/**
 * 赞我的/回复我的条目
 */
public class PraiseMeBean {

    private String content;
    private String files;
    private String icon;
    private String operTime;
    private String userName;

    public String getContent() {
        return content;
    }

    public String getFiles() {
        return files;
    }

    public String getIcon() {
        return icon;
    }

    public String getOperTime() {
        return operTime;
    }

    public String getUserName() {
        return userName;
    }
}
