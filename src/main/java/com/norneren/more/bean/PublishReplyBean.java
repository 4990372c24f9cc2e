/*
 * Read-only reply entry with content, author names, avatars, a url and the time. Separate
 * replycontent and replyname fields sit beside the entry's own content and names. Every value is a
 * string and there are no setters, so this class never changes a value once it is set.
 */
package com.norneren.more.bean;

/**
 * 回复（评论）实体类
 */
public class PublishReplyBean {

    private String content;
    private String cphotourl;
    private String icon;
    private String nickname;
    private String opername;
    private String opertime;
    private String photourl;
    private String replycontent;
    private String replyname;
    private String url;
    private String username;

    public String getContent() {
        return content;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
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

    public String getUsername() {
        return username;
    }
}
