/*
 * Read-only holder of one reply: access type, time, text, author name and photo, and a URL,
 * exposed through getters only.
 */
package cc.leme.jf.mt.client.bean;

/**
 * 一条回复（作业回复等）：由服务器返回的json解析，字段名即json的键
 */
public class CommentReplyBean {

    private String accesstype;
    private String opertime;
    private String content;
    private String username;
    private String cphotourl;
    private String url;

    public String getAccesstype() {
        return accesstype;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public String getUrl() {
        return url;
    }
}
