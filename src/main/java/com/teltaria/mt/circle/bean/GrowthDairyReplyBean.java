/*
 * A plain holder of comment fields, all kept as strings and all null until set. It does no parsing
 * or checking.
 */
package com.teltaria.mt.circle.bean;

/**
 * One comment on a circle post (cmd 104 action 1): who wrote what when, an optional picture (url), and the
 * comment it answers (replyid, replyname, replycontent).
 */
public class GrowthDairyReplyBean {
    private String id;
    private String content;
    private String masterid;
    /**
     * The time stays as the text it was given; nothing here parses or formats it.
     */
    private String opertime;
    private String opername;
    private String accesstype;
    /**
     * Null unless a picture was set.
     */
    private String url;
    private String cphotourl;
    private String mobile;
    /**
     * replycontent, replyname and replyid are set independently; nothing ties them together or
     * checks that they agree.
     */
    private String replycontent;
    private String replyname;
    private String replyid;

    /**
     * Setters store the value as given, including null or empty strings.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getOpername() {
        return opername;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public void setAccesstype(String accesstype) {
        this.accesstype = accesstype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public void setCphotourl(String cphotourl) {
        this.cphotourl = cphotourl;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getReplyname() {
        return replyname;
    }

    public void setReplyname(String replyname) {
        this.replyname = replyname;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }
}
