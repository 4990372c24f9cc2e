/*
 * Student entry with five strings. Only praise has a setter, so it is the one value a caller can
 * change on an existing instance; the rest stay as first filled.
 */
package com.norneren.home.bean;

/**
 * 刷卡点赞的学生
 */
public class NFCPraiseBean {

    private String cname;
    private String nickname;
    private String photourl;
    private String praise;
    private String sex;

    public String getCname() {
        return cname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getSex() {
        return sex;
    }
}
