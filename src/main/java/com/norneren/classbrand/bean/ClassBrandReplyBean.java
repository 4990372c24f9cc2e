/*
 * Holds one reply on a class-board album item or video as plain strings, read through getters
 * only; nothing converts or checks the values.
 */
package com.norneren.classbrand.bean;

import java.io.Serializable;

/**
 * 班牌相册、视频的回复，由接口返回的JSON解析而来。
 */
public class ClassBrandReplyBean implements Serializable {

    /**
     * With no setters and no constructor arguments, every field stays null unless it is filled in
     * from outside the class, so callers must allow for null.
     */
    private String content;
    private String icon;
    private String id;
    private String mobile;
    private String name;
    private String oper;
    private String opername;
    private String opertime;
    private String photourl;
    private String replycontent;
    private String replyname;
    private String url;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOper() {
        return oper;
    }

    public String getOpername() {
        return opername;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public String getReplyname() {
        return replyname;
    }

    public String getUrl() {
        return url;
    }
}
