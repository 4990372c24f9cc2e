/*
 * Holds one system message as strings. content and opertime have both getters and setters. id,
 * msgtype, msgtypestr, opername and operuser are set only through their setters, so this class
 * exposes just the text and the time for display.
 */
package com.norneren.more.bean;

/**
 * 系统消息实体类
 */
public class SystemMessageBean {

    private String content;
    private String opertime;
    private String id;
    private String msgtype;
    private String msgtypestr;
    private String opername;
    private String operuser;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setMsgtypestr(String msgtypestr) {
        this.msgtypestr = msgtypestr;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public void setOperuser(String operuser) {
        this.operuser = operuser;
    }
}
